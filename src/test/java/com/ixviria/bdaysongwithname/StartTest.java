/*
 * Follows the start path one step at a time: setting up the splash starts the main start screen,
 * which is then built from that very intent, and tapping its start button must open home.
 */
package com.ixviria.bdaysongwithname;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ixviria.bdaysongwithname.Activity.BD_Activity_home;
import com.ixviria.bdaysongwithname.Activity.BD_MainstartActivity;
import com.ixviria.bdaysongwithname.Activity.BD_SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensMainStartWhoseStartOpensHome() {
        BD_SplashActivity splash = Robolectric.setupActivity(BD_SplashActivity.class);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(BD_MainstartActivity.class.getName(), next.getComponent().getClassName());

        BD_MainstartActivity main = Robolectric.buildActivity(BD_MainstartActivity.class, next).setup().get();
        // The start button must open home directly, with no other screen started before it.
        main.findViewById(R.id.start).performClick();
        assertEquals(BD_Activity_home.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
