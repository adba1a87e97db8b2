package com.jalnelix.sword;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.jalnelix.sword.host.util.LaunchTimePrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void applicationStartsAndRecordsTheLaunchTime() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof WDIMEApplication);
        long elapsed = LaunchTimePrefs.getElapsedSinceStart(app);
        assertTrue("elapsed " + elapsed, elapsed >= 0 && elapsed < 60000);
    }
}
