/*
 * Checks MainActivity's jobs on a device that looks logged in: status lights, camera capture and
 * quota, saving a picture record, GPS, compass, the live switch, permission answers and teardown.
 * @Before seeds the settings MainActivity reads, adds an accelerometer and a magnetometer, and
 * registers a camera app. Each test then builds the screen and feeds it network states, sensor
 * events, locations or activity results directly. Lights are checked by the drawable resource each
 * ImageView was created from.
 */
package pelvoria.belgotraque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** The main screen: status lights, camera, saving, GPS, compass, live switch, permissions. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final database_handler db = new database_handler(app);
    /**
     * compass() sends events through this manager, and the teardown tests ask it whether the
     * screen still listens.
     */
    private final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);

    @Before
    public void loggedInDevice() {
        // Points external storage and the public folders at one directory shared by the whole run.
        DeviceStorage.use();
        // QUOTAPIC is what makes the screen treat the device as logged in;
        // notLoggedInGoesToLoginAndStartsNothing deletes it to get the login redirect.
        db.setSettingValue("USERNAME", "ann");
        db.setSettingValue("LASTFIRSTNAME", "Ann");
        db.setSettingValue("QUOTAPIC", "5");
        db.setSettingValue("UILEVELTXT", "Expert");
        db.setSettingValue("BUSY", "NO");
        db.setSettingValue("LIVE", "0");
        // Without these sensors, the getDefaultSensor lookups in compass() would return null.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        // Registers a camera app for ACTION_IMAGE_CAPTURE, so the capture intent resolves on the
        // test device.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "device.camera";
        camera.activityInfo.name = "device.camera.Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    private static MainActivity main() {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drops whatever startup launched, so a later getNextStartedActivity returns only what the
        // test triggered.
        shadowOf(m).clearNextStartedActivities();
        return m;
    }

    private static int light(Activity a, int id) {
        // Returns the drawable resource the light was set from, for example
        // R.drawable.status_green_small.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void network(Integer type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null removes the active network; any other value gives a connected network of that type.
        shadowOf(cm).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The device lies flat; the magnetic field vector is given in the device's axes. */
    private void compass(float... magnetic) {
        // Gravity only along z means the device lies flat and face up, so the heading depends only
        // on the field's x and y.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {0, 0, 9.81f}).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)).setValues(magnetic).build());
    }

    private static Intent shoot(MainActivity m) {
        m.findViewById(R.id.imgShoot).performClick();
        // Null when the screen started no activity, as happens when the quota is used up.
        return shadowOf(m).getNextStartedActivity();
    }

    @Test
    public void statusLightsShowStorageQuotaQueueFreezeAndNetwork() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // One unsent record plus the freeze flag make the queue and transfer lights red.
        db.insertPicRecord("BW_1.jpg", "", "1", "2", "0", "N", "17/12/2026 10:00:00", "B");
        db.setOnFreezeTransfert();
        network(ConnectivityManager.TYPE_WIFI);
        MainActivity m = main();
        // The title ends with UILEVELTXT in lower case.
        assertTrue(m.getTitle().toString().endsWith(" - expert"));
        assertEquals(R.drawable.status_green_small, light(m, R.id.imgSD));
        assertEquals(R.drawable.status_green_small, light(m, R.id.imgQT));
        assertEquals(R.drawable.status_red_small, light(m, R.id.imgPost));
        assertEquals(R.drawable.status_red_small, light(m, R.id.imgTX));
        assertEquals(R.drawable.status_green_small, light(m, R.id.imgNet));
        network(null);
        // Advancing the clock five seconds lets the periodic network check run and notice the lost
        // network.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(R.drawable.status_red_small, light(m, R.id.imgNet));

        db.removeOneFromQuota();
        // A remaining quota of 3 shows orange, 0 shows red, and the full 5 shows green.
        db.setSettingValue("UQRQTY", "3");
        // With the record's send status set to "2" and the freeze lifted, both the queue and
        // transfer lights turn green.
        db.updateImageSendStatus("BW_1.jpg", "2");
        db.setOffFreezeTransfert();
        // A fresh screen is built because the lights are read from the database when the screen
        // starts.
        MainActivity few = main();
        assertEquals(R.drawable.status_orange_small, light(few, R.id.imgQT));
        assertEquals(R.drawable.status_green_small, light(few, R.id.imgPost));
        assertEquals(R.drawable.status_green_small, light(few, R.id.imgTX));
        db.setSettingValue("UQRQTY", "0");
        assertEquals(R.drawable.status_red_small, light(main(), R.id.imgQT));
    }

    @Test
    public void shootTakesOneFromQuotaAndOpensTheCamera() {
        MainActivity m = main();
        // Shooting takes one from the quota before the camera opens: UQRQTY goes from 5, the
        // QUOTAPIC seeded in @Before, to 4.
        Intent camera = shoot(m);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output goes through the app's FileProvider, whose authority is the package name plus
        // ".provider".
        assertEquals("pelvoria.belgotraque.provider", out.getAuthority());
        // The file name is built from a counter, USERNAME, LASTFIRSTNAME and a 14-digit timestamp.
        assertTrue(out.getLastPathSegment(), out.getLastPathSegment().matches("BW_1_ann_Ann_\\d{14}\\.jpg"));
        File target = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Belgorage/" + out.getLastPathSegment());
        // The empty target file is created before the camera starts.
        assertTrue(target.exists());
        assertEquals("4", db.getSettingValue("UQRQTY"));

        // A cancel gives the shot back, taking the quota from 4 back to 5.
        shadowOf(m).receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertEquals("You cancelled picture aquisition ....", ShadowToast.getTextOfLatestToast());
        assertEquals("5", db.getSettingValue("UQRQTY"));
        // Result code 1 is neither OK nor CANCELED; the second shot takes 5 to 4, and this error
        // result gives it back to 5 as well.
        shadowOf(m).receiveResult(shoot(m), 1, null);
        assertEquals("Error during picture acquisition ....", ShadowToast.getTextOfLatestToast());
        assertEquals("5", db.getSettingValue("UQRQTY"));

        db.setSettingValue("UQRQTY", "0");
        // With no quota left nothing starts, a toast warns, and the quota light turns red on the
        // same screen.
        assertNull(shoot(m));
        assertEquals("Maximum quota/day reached ! No more picture allowed today", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.status_red_small, light(m, R.id.imgQT));
    }

    @Test
    public void notLoggedInGoesToLoginAndStartsNothing() {
        // Without QUOTAPIC the screen counts as logged out.
        db.deleteSettingValue("QUOTAPIC");
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(activity_login.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        assertTrue(m.isFinishing());
        // The screen finishes before it asks for any permission or registers for sensor events.
        assertNull(shadowOf(m).getLastRequestedPermission());
        assertFalse(shadowOf(sensors).hasListener(m));
    }

    @Test
    public void pictureTakenWhileTheScreenIsRecreatedIsStillSaved() {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        // The shot is taken on the first instance, which recreate then replaces.
        Intent camera = shoot(screen.get());
        MainActivity again = screen.recreate().get();
        // The result is delivered to the new instance directly; a successful save there shows the
        // pending photo survived the recreation.
        again.onActivityResult(MainActivity.REQUEST_TAKE_PHOTO, Activity.RESULT_OK, null);
        again.findViewById(R.id.cmdSubmit).performClick();
        assertEquals("Data successfuly saved towards local database", ShadowToast.getTextOfLatestToast());
        // The saved record carries the same file name the first instance handed to the camera.
        assertEquals(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment(), db.getUnsentPictureName());
    }

    @Test
    public void closedScreenLetsGoOfSensorsGpsAndChecks() {
        network(ConnectivityManager.TYPE_WIFI);
        // Granting in the shadow app lets the permission check pass, so the result call below
        // starts location updates.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity m = screen.get();
        m.onRequestPermissionsResult(1, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_GRANTED});
        // After destroy, the screen must have let go of its sensor listener and its location
        // updates.
        screen.pause().stop().destroy();
        assertFalse(shadowOf(sensors).hasListener(m));
        assertTrue(shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .getRequestLocationUpdateListeners().isEmpty());
        network(null);
        db.setSettingValue("BUSY", "YES");
        // Thirty seconds is well past the five that updated the net light in the status test, yet
        // here it stays green and no toast shows even with BUSY on (PushJobsTest gets ALREADY BUSY
        // that way), so the periodic checks stopped with the screen.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertEquals(R.drawable.status_green_small, light(m, R.id.imgNet));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void saveStoresThePictureRecordOncePerCapture() {
        MainActivity m = main();
        m.findViewById(R.id.cmdSubmit).performClick();
        // Saving before any capture is refused.
        assertEquals("ERROR No photo to save", ShadowToast.getTextOfLatestToast());

        Intent camera = shoot(m);
        shadowOf(m).receiveResult(camera, Activity.RESULT_OK, null);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(50.85034);
        here.setLongitude(4.35171);
        // The location is handed straight to the screen's listener method, with no LocationManager
        // involved.
        m.onLocationChanged(here);
        // This field gives heading 333 in sector NW, as traced in
        // compassShowsHeadingAndSectorLabels.
        compass(1, 2, -1);
        ((RadioButton) m.findViewById(R.id.radioDuring)).setChecked(true);
        ((TextView) m.findViewById(R.id.txtNote)).setText("wall cloud");
        // With radioDuring checked the record's moment is D, and a successful save clears the note
        // field.
        m.findViewById(R.id.cmdSubmit).performClick();
        assertEquals("Data successfuly saved towards local database", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(m, R.id.txtNote));

        Cursor c = db.getReadableDatabase().rawQuery("select picname, comment, latitude, longitude, heading, direction,"
                + " picdate, stmoment, try, sent from belgoragewatchers_images", null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment(), c.getString(0));
        // Coordinates are stored rounded to four decimals (50.85034 becomes 50.8503); try and sent
        // both start at 0.
        assertEquals("wall cloud|50.8503|4.3517|333|NW|D|0|0", c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3)
                + "|" + c.getString(4) + "|" + c.getString(5) + "|" + c.getString(7) + "|" + c.getInt(8) + "|" + c.getInt(9));
        // picdate has two-digit day and month fields, a four-digit year and then the time, the
        // same shape as the dates passed to insertPicRecord.
        assertTrue(c.getString(6).matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d"));
        c.close();

        // The first save consumes the capture, so a second save is refused and the table keeps one
        // row.
        m.findViewById(R.id.cmdSubmit).performClick();
        assertEquals("ERROR No photo to save", ShadowToast.getTextOfLatestToast());
        assertEquals(1, db.getNrOfRec());
    }

    @Test
    public void grantedLocationFeedsPositionAndProviderLight() {
        MainActivity m = main();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Request code 1 with a grant makes the screen register for GPS updates.
        m.onRequestPermissionsResult(1, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_GRANTED});
        LocationManager gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(50.85034);
        here.setLongitude(-4.35171);
        // simulateLocation goes through the LocationManager and its listeners, unlike the direct
        // call in the save test.
        shadowOf(gps).simulateLocation(here);
        ShadowLooper.idleMainLooper();
        // Shown to four decimals with a hemisphere letter; the negative longitude keeps its minus
        // sign and gets W, while the settings keep the full value.
        assertEquals("50.8503 N", text(m, R.id.txtLat));
        assertEquals("-4.3517 W", text(m, R.id.txtLong));
        assertEquals("50.85034", db.getSettingValue("CURLAT"));
        assertEquals("-4.35171", db.getSettingValue("CURLONG"));

        // Turning the provider off turns the light red and opens an alert dialog; turning it back
        // on restores green.
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ShadowLooper.idleMainLooper();
        assertEquals(R.drawable.status_red_small, light(m, R.id.imgGPS));
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ShadowLooper.idleMainLooper();
        assertEquals(R.drawable.status_green_small, light(m, R.id.imgGPS));
    }

    @Test
    public void locationCheckLightsGreenOnlyWithPermission() {
        // Only create runs; activity_main is set by hand so that the imgGPS view exists for
        // getGPSStatus to light.
        checkLocation check = Robolectric.buildActivity(checkLocation.class).create().get();
        check.setContentView(R.layout.activity_main);
        check.getGPSStatus();
        assertEquals(R.drawable.status_green_small, light(check, R.id.imgGPS));
        // Emptying the package's requested-permissions list is what turns the light red, so the
        // check reads that list.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions = new String[0];
        check.getGPSStatus();
        assertEquals(R.drawable.status_red_small, light(check, R.id.imgGPS));
    }

    @Test
    public void deniedPermissionsWarn() {
        MainActivity m = main();
        int[] denied = {PackageManager.PERMISSION_DENIED};
        // Code 1 is the location request and code 3 the camera one; each refusal shows its own
        // toast, and no location listener gets registered.
        m.onRequestPermissionsResult(1, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, denied);
        assertEquals("This application NEEDS location permission authorization", ShadowToast.getTextOfLatestToast());
        m.onRequestPermissionsResult(3, new String[] {Manifest.permission.CAMERA}, denied);
        assertEquals("This application NEEDS camera authorization", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .getRequestLocationUpdateListeners().isEmpty());

        // Storage refused, location granted, in the order that the screen asks them
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        int toasts = ShadowToast.shownToastCount();
        // Reuses the permission list the screen last requested. PERMISSION_GRANTED is 0, so the
        // three zeros are grants too, and only the first entry is refused.
        m.onRequestPermissionsResult(1, shadowOf(m).getLastRequestedPermission().requestedPermissions, new int[] {
                PackageManager.PERMISSION_DENIED, 0, 0, 0, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The refused first entry raises no toast, while the location grants register exactly one
        // listener.
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(1, shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .getRequestLocationUpdateListeners().size());
    }

    @Test
    public void compassShowsHeadingAndSectorLabels() {
        MainActivity m = main();
        // Traced: for a flat device with field (1, 2, -1), the horizontal part (1, 2) lies
        // atan(1/2) ≈ 26.6° clockwise of the top edge, so the top edge faces about 360 − 26.6 =
        // 333.4°, shown as 333 in the NW sector.
        compass(1, 2, -1);
        assertEquals("333\u00B0 NW", text(m, R.id.txtHeading));
        // Sectors are 45° wide and centred on the eight points, so their edges sit at 22.5 + 45k:
        // 22.4 is still N, 22.5 is already NE, and from 337.5 on it is N again.
        double[] edges = {0, 22.4, 22.5, 67.4, 67.5, 112.5, 157.5, 202.5, 247.5, 292.5, 337.4, 337.5, 359.9};
        String[] labels = {"N", "N", "NE", "NE", "E", "SE", "S", "SW", "W", "NW", "NW", "N", "N"};
        for (int i = 0; i < edges.length; i++) {
            assertEquals("at " + edges[i], labels[i], m.displayHeading(edges[i]));
        }
        // displayHeading also writes the label to the screen; 359.9 shows as 359, so the degrees
        // are cut off, not rounded.
        assertEquals("359\u00B0 N", text(m, R.id.txtHeading));
    }

    @Test
    public void liveSwitchStoresLive() {
        CheckBox live = main().findViewById(R.id.chkLive);
        // Each change is written to LIVE at once, without any save button.
        live.setChecked(true);
        assertEquals("1", db.getSettingValue("LIVE"));
        live.setChecked(false);
        assertEquals("0", db.getSettingValue("LIVE"));
    }
}
