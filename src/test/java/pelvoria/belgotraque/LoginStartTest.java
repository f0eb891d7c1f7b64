/*
 * Checks the login screen at launch: with no saved lastDateTime it stays put, and with one from an
 * hour ago it opens the main screen at once and finishes.
 */
package pelvoria.belgotraque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginStartTest {

    @Test
    public void launcherShowsLoginAndRecentLoginGoesOn() {
        activity_login login = Robolectric.buildActivity(activity_login.class).setup().get();
        assertNotNull(login.findViewById(R.id.txtusername));
        assertEquals("Enter", ((Button) login.findViewById(R.id.cmdenter)).getText().toString());
        // A fresh install has no lastDateTime, so nothing is started.
        assertEquals(null, Shadows.shadowOf(login).getNextStartedActivity());

        // The value is in epoch seconds, not milliseconds; one hour old is recent enough to skip
        // login.
        new database_handler(RuntimeEnvironment.getApplication())
                .setSettingValue("lastDateTime", Long.toString(System.currentTimeMillis() / 1000L - 3600));
        activity_login again = Robolectric.buildActivity(activity_login.class).setup().get();
        Intent next = Shadows.shadowOf(again).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(again.isFinishing());
    }
}
