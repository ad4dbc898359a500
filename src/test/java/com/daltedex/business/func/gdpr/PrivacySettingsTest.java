package com.daltedex.business.func.gdpr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.content.Intent;

import com.daltedex.business.R;
import com.daltedex.business.base.DefaultBconfig;
import com.daltedex.business.bbase;
import com.daltedex.business.ui.PrivacyConsentDialog;
import com.daltedex.tark.privacy.IRegionURL;
import com.daltedex.tark.privacy.PrivacyPolicyHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PrivacySettingsTest {

    /**
     * Each region gets a distinct URL, so the assertions show which region was picked.
     */
    private static IRegionURL urls(final String name) {
        return new IRegionURL() {
            public String getCN() {
                return "https://cn.example/" + name;
            }

            public String getUS() {
                return "https://us.example/" + name;
            }

            public String getEEA() {
                return "https://eea.example/" + name;
            }

            public String getOther() {
                return "https://other.example/" + name;
            }
        };
    }

    @After
    public void tearDown() {
        // The locale default is process-wide and is put back here even when an assertion fails.
        Locale.setDefault(Locale.US);
    }

    @Test
    public void thePrivacyPageOpensTheRegionsLinksAndKeepsTheUsersChoices() {
        // A German locale is expected to select the EEA links.
        Locale.setDefault(Locale.GERMANY);
        final List<Boolean> told = new ArrayList<>();
        Application app = RuntimeEnvironment.getApplication();
        // The subclass records every allowPersonalizedUsageCollect call in told, in order.
        bbase.Ext.initBBaseApp(app, new DefaultBconfig() {
            @Override
            public IRegionURL getPrivacyPolicyURL() {
                return urls("policy");
            }

            @Override
            public IRegionURL getUserAgreementURL() {
                return urls("eula");
            }

            @Override
            public void allowPersonalizedUsageCollect(boolean isAllow) {
                told.add(isAllow);
            }
        });

        bbase.gdprV2().startToSettingPage(app);
        // startToSettingPage only starts an activity. The activity is built from the captured
        // intent so it gets the same extras.
        Intent page = shadowOf(app).getNextStartedActivity();
        PrivacySettingsActivity activity = Robolectric.buildActivity(PrivacySettingsActivity.class, page).setup().get();

        activity.findViewById(R.id.bbase_privacy_policy).performClick();
        assertEquals("https://eea.example/policy", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.bbase_privacy_agreement).performClick();
        assertEquals("https://eea.example/eula", shadowOf(activity).getNextStartedActivity().getDataString());

        activity.findViewById(R.id.bbase_privacy_usage_switch).performClick();
        assertFalse(bbase.gdprV2().isUsageCollectEnabled());
        // Exactly one call, with false: turning the usage switch off reports once.
        assertEquals(List.of(false), told);
        activity.findViewById(R.id.bbase_privacy_ads_switch).performClick();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent instanceof PrivacyConsentDialog);
        // The dialog's buttons are the children of its content's first view. The child at index 2
        // is expected to decline ads, which the two asserts below check.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) consent.findViewById(android.R.id.content)).getChildAt(0);
        buttons.getChildAt(2).performClick();
        assertFalse(PrivacyPolicyHelper.getInst(app).isSubscribeAdvertisementEnabled());
        // The switch must show the declined state, not the state its own click would have set.
        assertFalse(((CompoundButton) activity.findViewById(R.id.bbase_privacy_ads_switch)).isChecked());
    }
}
