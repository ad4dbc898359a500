package com.daltedex.deatting;

import static org.junit.Assert.assertFalse;

import com.daltedex.usage.UsageRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeattingTest {

    @Test
    public void initialisesAndFindsTheDeviceUnsupported() {
        Deatting.initialize(RuntimeEnvironment.getApplication(), UsageRecorder::record);
        Deatting.startAutoMonitor();
        assertFalse(Deatting.isServerSwitchOn());

        Deatting.startMonitor();
        Deatting.stopAutoMonitor();
    }
}
