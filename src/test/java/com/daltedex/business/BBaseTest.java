package com.daltedex.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.daltedex.business.base.AccountConfig;
import com.daltedex.business.base.DefaultBconfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BBaseTest {

    @Test
    public void initBBaseAppLoadsTheAccountConfigAndSetsTheInitStatus() {
        // Reset so the status checked below comes from this init alone.
        bbase.Ext.setCurBBaseInitStatus(bbase.BBaseInitStatus.NONE);
        bbase.Ext.initBBaseApp(RuntimeEnvironment.getApplication(), new DefaultBconfig());

        AccountConfig account = bbase.account();
        assertEquals("com.pelvalix.dimmer.nightfilter.nightmode", account.getPkg());
        assertNotNull(account.getMaterial().getEnter());
        assertTrue(AccountConfig.isMaterialCanUse(account.getMaterial().getEnter()));
        assertEquals("auto", account.getDavinci().getDomain());
        // App init leaves the status at INITIALIZING; widget init completes it.
        assertEquals(bbase.BBaseInitStatus.INITIALIZING, bbase.initStatus());
        assertFalse(bbase.isDebug());
    }

    @Test
    public void initBBaseWidgetsCompletesOnlyWithAToken() {
        bbase.Ext.initBBaseApp(RuntimeEnvironment.getApplication(), null);
        final boolean[] result = new boolean[2];
        bbase.OnBBaseInitOKCallBack callBack = new bbase.OnBBaseInitOKCallBack() {
            @Override
            public void initSuccess() {
                result[0] = true;
            }

            @Override
            public void initFail() {
                result[1] = true;
            }
        };
        bbase.Ext.initBBaseWidgets(callBack);
        // Without a token initFail is called and the status stays INITIALIZING.
        assertTrue(result[1]);
        assertEquals(bbase.BBaseInitStatus.INITIALIZING, bbase.initStatus());

        // Once a token is given, the same call succeeds, sets COMPLETE and exposes the token.
        TestBackend.giveToken("token-1");
        bbase.Ext.initBBaseWidgets(callBack);
        assertTrue(result[0]);
        assertEquals(bbase.BBaseInitStatus.COMPLETE, bbase.initStatus());
        assertEquals("token-1", bbase.getToken());
    }
}
