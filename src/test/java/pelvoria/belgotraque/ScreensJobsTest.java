/*
 * Opens each screen with Robolectric, drives its buttons, toggles and menu, and checks what it
 * shows, what it stores through database_handler, which toasts appear and which intents it starts.
 * The helpers open a fully set-up activity, read a TextView's text and take the next intent the
 * activity started. Each test therefore reads intents in the order its clicks made them. Before
 * every test the settings the screens read are written, and refreshQuota then fills the remaining
 * count from the quota of 5, which the queue screen shows.
 */
package pelvoria.belgotraque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Settings, queue status, links, about, messages, the menu and skycam. */
@RunWith(RobolectricTestRunner.class)
public class ScreensJobsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The test and the screens share the application's database, so values stored here are what
     * the screens read, and the reverse.
     */
    private final database_handler db = new database_handler(app);

    @Before
    public void loggedIn() {
        db.setSettingValue("QUOTAPIC", "5");
        db.setSettingValue("UILEVELTXT", "Expert");
        db.setSettingValue("BUSY", "NO");
        db.setSettingValue("LIVE", "0");
        db.setSettingValue("lastDateTime", "1");
        // Called after QUOTAPIC is set, so that the remaining count is filled from 5.
        db.refreshQuota();
    }

    private static <T extends Activity> T open(Class<T> screen) {
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // its views and options menu exist on return.
        return Robolectric.buildActivity(screen).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Intent next(Activity a) {
        // Each call takes the oldest start not yet read, or null when there is none.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void settingsTogglesStoreFlagsAndResetEmptiesPictures() {
        // One stored picture gives the reset something to empty.
        db.insertPicRecord("BW_1.jpg", "", "1", "2", "0", "N", "17/12/2026 10:00:00", "B");
        activity_settings s = open(activity_settings.class);
        ToggleButton wifi = s.findViewById(R.id.swWIFI);
        ToggleButton freeze = s.findViewById(R.id.swFreeze);
        // The toggles open on the stored defaults: Wi-Fi only on, freeze off.
        assertTrue(wifi.isChecked());
        assertTrue(!freeze.isChecked());
        wifi.setChecked(false);
        freeze.setChecked(true);
        // Switching a toggle stores its flag at once, with no save step.
        assertEquals("N", db.getSettingValue("ONLYWIFI"));
        assertEquals("Y", db.getSettingValue("FREEZETFT"));
        // A new screen reads the stored N back into its toggle.
        assertTrue(!((ToggleButton) open(activity_settings.class).findViewById(R.id.swWIFI)).isChecked());
        s.findViewById(R.id.cmdResetDB).performClick();
        assertEquals("Picture database RESET OK", ShadowToast.getTextOfLatestToast());
        // The reset empties the picture table and also clears QUOTAPIC, which setup had set to 5.
        assertEquals(0, db.getNrOfRec());
        assertNull(db.getSettingValue("QUOTAPIC"));

        // The password change checks the new field, then the repeat field, then that the two
        // match, and stops at the first failure with its toast.
        s.findViewById(R.id.cmdChangePassword).performClick();
        assertEquals("Error. New password field empty !", ShadowToast.getTextOfLatestToast());
        ((TextView) s.findViewById(R.id.txtNewPassword)).setText("a b");
        s.findViewById(R.id.cmdChangePassword).performClick();
        assertEquals("Error. New repeat password field empty !", ShadowToast.getTextOfLatestToast());
        ((TextView) s.findViewById(R.id.txtRepeatNewPassword)).setText("abc");
        s.findViewById(R.id.cmdChangePassword).performClick();
        assertEquals("Error. Two passwords are different", ShadowToast.getTextOfLatestToast());
        // The typed a b comes back as ab, so the screen drops the space from the new password.
        assertEquals("ab", text(s, R.id.txtNewPassword));
    }

    @Test
    public void queueStatusListsPicturesNotFullySent() {
        activity_post_status empty = open(activity_post_status.class);
        // With no pictures the count reads Up to date and the oldest date NA.
        assertEquals("0 - Up to date", text(empty, R.id.txtNrOfPending));
        assertEquals("NA", text(empty, R.id.txtOldest));

        db.insertPicRecord("BW_1.jpg", "", "1", "2", "0", "N", "16/12/2026 09:00:00", "B");
        db.insertPicRecord("BW_2.jpg", "hail", "1", "2", "90", "E", "17/12/2026 10:00:00", "D");
        db.updateImageSendStatus("BW_1.jpg", "2");
        // The screen was opened before the inserts, so the refresh button is what reloads it.
        empty.findViewById(R.id.cmdRefreshPost).performClick();
        // The count and the oldest and newest dates take in BW_1 although its status is 2. The
        // list holds only BW_2, numbered from 1.
        assertEquals("2", text(empty, R.id.txtNrOfPending));
        assertEquals("16/12/2026 09:00:00", text(empty, R.id.txtOldest));
        assertEquals("17/12/2026 10:00:00", text(empty, R.id.txtNewest));
        ListView list = empty.findViewById(R.id.listPending);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(list.getAdapter().getItem(0).toString().startsWith("Pic name (1) : BW_2.jpg"));
        assertEquals("Expert  ( E )", text(empty, R.id.txtUserLevel));
        // Quota and remaining both show 5, filled by setup's refreshQuota and not yet used.
        assertEquals("5", text(empty, R.id.txtUserQuota));
        assertEquals("5", text(empty, R.id.txtRemaining));
    }

    @Test
    public void categoryLinksOpenTheirAddresses() {
        SelectUrlActivity select = open(SelectUrlActivity.class);
        // The radar button starts the links screen with the category name as EXTRA_SESSION_ID.
        select.findViewById(R.id.imgButRadar).performClick();
        Intent category = next(select);
        assertEquals("Radars", category.getStringExtra("EXTRA_SESSION_ID"));
        // Building the links screen from that same intent hands it the category.
        SelectedUrlActivity links = Robolectric.buildActivity(SelectedUrlActivity.class, category).setup().get();
        assertEquals("Radars", text(links, R.id.textSectionName));
        ListView list = links.findViewById(R.id.listOfURL);
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("Radar METEOX", list.getAdapter().getItem(2));
        // Clicking position 2 starts a view intent for that entry's address.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        Intent browse = next(links);
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("http://www.meteox.com/freezoom/meteox-static-zoom.html?lat=50.2966&lon=3.3289", browse.getDataString());
    }

    @Test
    public void fixedLinksOpenTheirAddressesAndCategories() {
        activity_url_listing listing = open(activity_url_listing.class);
        // Each fixed link starts a view intent for its own address; the trigger button starts the
        // category screen instead.
        listing.findViewById(R.id.txturlsat1).performClick();
        assertEquals("http://www.sat24.com", next(listing).getDataString());
        listing.findViewById(R.id.textHailsSize).performClick();
        assertEquals("https://kachelmannwetter.com/de/hagel/belgien/20180413-1535z.html", next(listing).getDataString());
        listing.findViewById(R.id.cmdTrigger).performClick();
        assertEquals(SelectUrlActivity.class.getName(), next(listing).getComponent().getClassName());
    }

    @Test
    public void aboutShowsVersionConditionsAndLinks() {
        activity_about about = open(activity_about.class);
        assertEquals("Current version : 1.0.   Modified : 17/12/2026", text(about, R.id.txtViewVersion));
        assertTrue(text(about, R.id.txtCondGen).startsWith("General conditions of use\n"));
        // Runs the tasks waiting on the main looper before the links are clicked.
        ShadowLooper.idleMainLooper();
        about.findViewById(R.id.txtOnlineHelp).performClick();
        // The help link is compared with the userGuideURL string resource rather than a fixed
        // address.
        assertEquals(app.getString(R.string.userGuideURL), next(about).getDataString());
        about.findViewById(R.id.txtRequestForm).performClick();
        assertEquals("https://www.stormclub.example/formulaire-de-contact-application-mobile", next(about).getDataString());
    }

    @Test
    public void everyScreenMenuLeadsToItsScreens() {
        // Each of these seven screens carries the same menu.
        Class<?>[] screens = {MainActivity.class, activity_about.class, activity_settings.class, activity_message.class,
            activity_post_status.class, SelectUrlActivity.class, activity_url_listing.class};
        // Items and targets pair by index; the picture item leads to MainActivity.
        int[] items = {R.id.about, R.id.settings, R.id.message, R.id.picture, R.id.spool, R.id.url};
        Class<?>[] targets = {activity_about.class, activity_settings.class, activity_message.class, MainActivity.class,
            activity_post_status.class, SelectUrlActivity.class};
        for (Class<?> screen : screens) {
            Activity a = open(screen.asSubclass(Activity.class));
            // Drops the starts made while opening, so only the menu clicks' intents are read.
            shadowOf(a).clearNextStartedActivities();
            assertTrue(screen + " menu", shadowOf(a).getOptionsMenu().findItem(R.id.exitLogin) != null);
            for (int i = 0; i < items.length; i++) {
                shadowOf(a).clickMenuItem(items[i]);
                assertEquals(screen + " item " + i, targets[i].getName(), next(a).getComponent().getClassName());
            }
            // Set again on each pass because the previous logout cleared it, so the null below
            // proves this pass's logout.
            db.setSettingValue("lastDateTime", "1");
            shadowOf(a).clickMenuItem(R.id.exitLogin);
            assertEquals(activity_login.class.getName(), next(a).getComponent().getClassName());
            assertNull(db.getSettingValue("lastDateTime"));
            assertTrue(a.isFinishing());
            // A fresh instance is opened because the first one is already finishing.
            Activity b = open(screen.asSubclass(Activity.class));
            shadowOf(b).clickMenuItem(R.id.exit);
            assertTrue(screen + " exit", b.isFinishing());
        }
        MainActivity main = open(MainActivity.class);
        shadowOf(main).clearNextStartedActivities();
        // On the main screen the skycam item only shows a toast and starts nothing.
        shadowOf(main).clickMenuItem(R.id.skycam);
        assertEquals("Coming soon ...", ShadowToast.getTextOfLatestToast());
        assertNull(next(main));
    }

    @Test
    public void skycamKeepsItsSettingsChecksFieldsAndShoots() {
        DeviceStorage.use();
        activity_skycam k = open(activity_skycam.class);
        // The saving mode starts on single when nothing is stored.
        assertEquals(R.id.radioSingle, ((RadioGroup) k.findViewById(R.id.radioSavingMode)).getCheckedRadioButtonId());
        k.findViewById(R.id.cmdTest).performClick();
        // Toasts are counted over the whole test, so four means the test button raised four
        // messages, the last about the password.
        assertEquals(4, ShadowToast.shownToastCount());
        assertEquals("Please mention a valid password", ShadowToast.getTextOfLatestToast());

        ((TextView) k.findViewById(R.id.txtPicPrefix)).setText("roof");
        ((TextView) k.findViewById(R.id.txtFTPPort)).setText("2121");
        ((RadioGroup) k.findViewById(R.id.radioSavingMode)).check(R.id.radioCumulative);
        // Save stores the fields, with the cumulative mode written as CUMULATIVE under SKMODE, and
        // a new screen reads them back.
        k.findViewById(R.id.cmdSave).performClick();
        assertEquals("Settings saved", ShadowToast.getTextOfLatestToast());
        assertEquals("CUMULATIVE", db.getSettingValue("SKMODE"));
        activity_skycam again = open(activity_skycam.class);
        assertEquals("2121", text(again, R.id.txtFTPPort));
        assertEquals(R.id.radioCumulative, ((RadioGroup) again.findViewById(R.id.radioSavingMode)).getCheckedRadioButtonId());

        // Start launches the camera with an output address from the app's provider. That address
        // is the skycam folder, then the prefix roof, an underscore, fourteen digits and .jpg.
        again.findViewById(R.id.cmdStart).performClick();
        Intent camera = next(again);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue(out.toString(), out.toString().matches("content://pelvoria.belgotraque.provider/skycam/roof_\\d{14}\\.jpg"));
        // Feeding the capture back as cancelled makes the screen toast the cancellation.
        shadowOf(again).receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertEquals("You cancelled picture aquisition ....", ShadowToast.getTextOfLatestToast());
    }
}
