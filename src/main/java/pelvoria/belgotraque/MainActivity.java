package pelvoria.belgotraque;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Main screen: takes a picture within the daily quota, shows GPS position and compass heading,
 * saves the picture record locally and pushes pending data periodically.
 */
public class MainActivity extends Activity implements SensorEventListener, LocationListener, Runnable {
    static final int REQUEST_TAKE_PHOTO = 1;
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 1;
    private static final int MY_PERMISSION_WRITE_EXTERNAL_STORAGE = 2;
    private static final int MY_PERMISSION_USE_CAMERA = 3;
    private static final int MY_PERMISSION_USE_INTERNET = 4;
    // Declare checks classes
    checkSDCard        chkSD = new checkSDCard();
    belgotraque_library BT   = new belgotraque_library();
    checkNetwork    CHKNET   = new checkNetwork();
    private database_handler DBHnd;
    database_handler DB      = new database_handler(this);

    // Create a player object for playing the received audio
    AudioPlayer mPlayer = new AudioPlayer();

    // File variables
    private File photoFile = null;

    // Compass variables
    private float[] gravity = new float[3];
    private float[] smoothed = new float[3];
    private float[] geomagnetic = new float[3];
    private float[] orientation = new float[3];
    private float[] rotation = new float[9];
    private double bearing = 0;

    // Sensor variables
    private SensorManager sensorManager;
    private Sensor sensorGravity;
    private Sensor sensorMagnetic;
    private GeomagneticField geomagneticField = null;

    // Handlers of the periodic checks, released when the screen is destroyed
    private Handler handlerCheckConnectivity, handlerpushDataToInternet, handlerFirstPush;

    private String shotImageName = null;
    private String phoneID       = null;

    /**
     * Set to 1 to show the diagnostic toasts.
     */
    public Integer debug = 0;
    public boolean gotValidImage   = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Check if user is logged in
        if (DB.getSettingValue("QUOTAPIC") == null)   {
            // User is not logged in, we create a new login object and go to the Login screen
            DB.deleteSettingValue("lastDateTime");
            Intent i = new Intent(getBaseContext(), activity_login.class);
            startActivity(i);
            // Close this screen because the login class will be called from onCreate
            finish();
            return;
        }
        // Refresh quota counter from db
        DB.refreshQuota();

        // Append the user level to the title
        String levelSuffix = DB.getSettingValue("UILEVELTXT") != null ? " - " + DB.getSettingValue("UILEVELTXT").toLowerCase()
                : "";
        setTitle(getTitle().toString() + levelSuffix);
        setContentView(R.layout.activity_main);

        // Allow network access on the main thread
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // Define Sensor Manager
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensorGravity = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorMagnetic = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        sensorManager.registerListener(this, sensorGravity, SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(this, sensorMagnetic, SensorManager.SENSOR_DELAY_NORMAL);

        // Init connectivity manager in order to check connectivity
        final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // TelephonyManager allows to interrogated the device on "active network" attached
        final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // Define imageView
        final ImageView imgSD = (ImageView) findViewById(R.id.imgSD);
        final ImageView imgShoot = (ImageView) findViewById(R.id.imgShoot);
        final ImageView imgNet = (ImageView) findViewById(R.id.imgNet);
        final ScrollView sv = (ScrollView)findViewById(R.id.mainScreenScrollView);
        final EditText notesET = (EditText)findViewById(R.id.txtNote);

        // To interact with the local database attached to the APP
        DBHnd = new database_handler(this);

        // By default, we set the red icon to alert user
        imgSD.setImageResource(R.drawable.status_red_small);
        // check if the SDCard is available and display result on minimap
        if (chkSD.checkSDCardAvailable()) {
            // Set the green status on the map
            imgSD.setImageResource(R.drawable.status_green_small);
        }

        // See if we have data to send
        checkPostQueue();

        // See if we need to enforce freeze transfer
        checkFreezeMode();

        //checkQuota
        ImageView imgQT      = (ImageView) findViewById(R.id.imgQT);
        // A missing value or "0" shows red, 1 to 3 shows orange, and anything above 3 shows green.
        // The value must parse as an integer.
        if (DBHnd.getSettingValue("UQRQTY")!=null && (!DBHnd.getSettingValue("UQRQTY").equals("0"))) {
            int UQRQTY = Integer.parseInt(DBHnd.getSettingValue("UQRQTY"));
            if (UQRQTY <= 3) {   // 3 is the level where we want to warn user for - 3 left pictures
                //Quota not reached but less than 3, we warn user with orange light
                imgQT.setImageResource(R.drawable.status_orange_small);
            } else {   //> 3
                // Set the green status on the map
                imgQT.setImageResource(R.drawable.status_green_small);
            }
        } else { // No quota left or no entry in database
            imgQT.setImageResource(R.drawable.status_red_small);
        }

        BT.freePushData();

        // Request the permissions the app needs
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.INTERNET,
                             Manifest.permission.READ_SMS, Manifest.permission.ACCESS_FINE_LOCATION , Manifest.permission.ACCESS_COARSE_LOCATION},
                MY_PERMISSIONS_REQUEST_LOCATION);

        // define the onclick for toolbar image full screen shoot
        imgShoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (debug == 1) {
                    Toast.makeText(getApplicationContext(), "Picture acquisition program started ...", Toast.LENGTH_SHORT).show();
                }
                // Call camera procedure
                captureStormPicture();
            }
        });

        CheckBox liveButton = (CheckBox) findViewById(R.id.chkLive);
        liveButton.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                // Insert live flag in settings db
                if (isChecked){
                   DB.setSettingValue("LIVE" , "1");
                } else {
                   DB.setSettingValue("LIVE" , "0");
                }
            }
        });
        // Save picture record in local database
        final Button cmdSubmit = (Button) findViewById(R.id.cmdSubmit);
        // Returning false lets the touch go on to the click listener below.
        cmdSubmit.setOnTouchListener(new Button.OnTouchListener(){
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });

        cmdSubmit.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(final View view) {

             // gotValidImage is true only after a successful capture and is cleared after each
             // save, so each photo can be saved once.
             if (!gotValidImage) {
                 Toast.makeText(getApplicationContext(),"ERROR No photo to save",Toast.LENGTH_LONG).show();
                 return;
             }
             TextView txtLat = (TextView)findViewById(R.id.txtLat);
             TextView txtLong = (TextView)findViewById(R.id.txtLong);
             TextView txtHeading = (TextView)findViewById(R.id.txtHeading);
             TextView notesText = (TextView)findViewById(R.id.txtNote);

             // Keeps only the text before the first space of the displayed coordinate.
             String SLat = txtLat.getText().toString().split(" ")[0];
             String SLong = txtLong.getText().toString().split(" ")[0];
             String SHeading = txtHeading.getText().toString();
             String notes =  notesText.getText().toString();

             // Check which option is selected about 'instant' of the picture in relationship with the storm
             RadioGroup rgRadioInstant = (RadioGroup) findViewById(R.id.radioInstant);
             int selectedID      = rgRadioInstant.getCheckedRadioButtonId();
             RadioButton rdoWhen      = (RadioButton)findViewById(selectedID);

             // Create SQL datetime
             Calendar cal = Calendar.getInstance();
             SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
             String SDateTime = sdf.format(cal.getTime());
             // Extract Radio button value
             String SWhen;
             // Maps the radio label to a one-letter code. A label not listed gives an empty code.
             if (rdoWhen.getText().toString().equalsIgnoreCase("BEFORE"))
                 SWhen = "B";
             else if (rdoWhen.getText().toString().equalsIgnoreCase("DURING"))
                     SWhen = "D";
                 else if (rdoWhen.getText().toString().equalsIgnoreCase("AFTER"))
                      SWhen = "A";
                  else if (rdoWhen.getText().toString().equalsIgnoreCase("INVESTIGATION"))
                      SWhen = "I";
                  else
                      SWhen = "";

             String SOrientDesc = displayHeading(bearing);
             // Keeps only the digits of the heading text. For example, "237° SW" becomes "237".
             String SOrientDeg  = SHeading.replaceAll("[^0-9]","");

             // Store backup image name
             String imageFileName = shotImageName.substring(shotImageName.lastIndexOf("/") + 1);

             if (DBHnd.insertPicRecord(imageFileName, notes, SLat, SLong, SOrientDeg, SOrientDesc, SDateTime, SWhen)) {
                 Toast.makeText(getApplicationContext(), "Data successfuly saved towards local database", Toast.LENGTH_LONG).show();
                 checkPostQueue();
             } else {
                 Toast.makeText(getApplicationContext(), "ERROR during local database insert", Toast.LENGTH_LONG).show();
             }
             // Change Button color for test
             cmdSubmit.setBackgroundResource(R.color.turquoise);
             // Clear the flag so the same photo cannot be inserted again. The screen is reset
             // below.
             gotValidImage = false;
             // Empty screen for future ref
             final ImageView imgShoot = (ImageView) findViewById(R.id.imgShoot);
             notesText.setText("");
             imgShoot.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.acquire2));
         }

        });

        // Check if internet connectivity exits and display result on minimap
        handlerCheckConnectivity = new Handler();
        // run() is called directly, so the first check happens at once, and each run then posts
        // the next one 5 seconds later.
        new Runnable() {
            int compteur = 0;
            public void run() {
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

                // check connectivity
                if(activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()) {
                    // Set the green status on the map
                    imgNet.setImageResource(R.drawable.status_green_small);
                } else {
                    // Set the red status on the map
                    imgNet.setImageResource(R.drawable.status_red_small);
                }

                // Refresh the freeze mode indicator
                checkFreezeMode();
                handlerCheckConnectivity.postDelayed(this, 5000);

            }
        }.run();


        notesET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Posting delays the scroll until after layout, so the notes field ends up
                    // visible at the bottom.
                    sv.post(new Runnable() {
                        @Override
                        public void run() {
                            sv.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                }
            }
        });


        handlerpushDataToInternet = new Handler();
        final Runnable pushDataToInternet = new Runnable() {

            public void run() {
                // Run with background priority
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

                // check if freeze mode, and send only if necessary
                if (DB.checkFreezeTransfert().equals("N"))  {
                    // BUSY guards against overlapping sends. It is set before any network work and
                    // is reset to "NO" further down whether or not anything was sent.
                    if (DB.getSettingValue("BUSY").equals("NO")) {
                        DB.setSettingValue("BUSY", "YES");

                        // Try to send data if internet connectivity exists
                        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                        // check connectivity
                        if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()) {
                            // Network type stays NA unless we are on a mobile network
                            String SNT = "NA";

                            // SNT stays "NA" on Wi-Fi and on any mobile network type not listed in
                            // the switch.
                            if (activeNetworkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
                                switch (telephonyManager.getNetworkType()) {
                                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                                    case TelephonyManager.NETWORK_TYPE_CDMA:
                                    case TelephonyManager.NETWORK_TYPE_EDGE:
                                    case TelephonyManager.NETWORK_TYPE_GPRS:
                                    case TelephonyManager.NETWORK_TYPE_IDEN:
                                        SNT = "2G";
                                        break;
                                    case TelephonyManager.NETWORK_TYPE_UMTS:
                                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                                    case TelephonyManager.NETWORK_TYPE_HSPA:
                                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                                        SNT = "3G";
                                        break;
                                    case TelephonyManager.NETWORK_TYPE_LTE:
                                        SNT = "4G";
                                        break;
                                }
                            }

                            // Before sending pictures, check also for transmission option and send pictures
                            if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI ||
                                    (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE &&
                                     DB.checkTransfertOnlyWifi().equals("N") && (!SNT.equals("2G")) )
                                  ) {


                                // Read back database to find records who are not yet sent
                                DB.sendLastPictureMetadata();

                                // Get next record in log table db to send in background
                                String nextPictureName = DB.getUnsentPictureName();

                                if (nextPictureName != null) {
                                    // Launch the background service that posts the picture
                                    Intent intent = new Intent(MainActivity.this, backgroundPostImage.class);
                                    // Pass the picture name to the service
                                    intent.putExtra(backgroundPostImage.PARAM_IN_MSG, nextPictureName);
                                    // Start service
                                    startService(intent);
                                }


                                // Refresh the pending posts indicator
                                checkPostQueue();

                                if (DB.getSettingValue("LIVE").equals("1"))  {
                                    String Slat = DB.getSettingValue("CURLAT");
                                    String Slog = DB.getSettingValue("CURLONG");
                                    String SUID = DB.getSettingValue("USERID");
                                    // We do the data post only if all value are determined
                                    // Else - for instance if we use emulator, we have no lat, long ...
                                    if (!"".equals(Slat) && !"".equals(Slog) && !"".equals(SUID)) {
                                        BT.postLiveData(Slat, Slog, SUID);
                                    }
                                }


                            }
                        }

                        DB.setSettingValue("BUSY" , "NO");

                    } else {
                        Toast.makeText(getApplicationContext(), "ALREADY BUSY", Toast.LENGTH_LONG).show();
                    }
                }
                // Run again every 30 seconds
                handlerpushDataToInternet.postDelayed(this, 30000);
            }
        };

        // Define a handler to launch each X seconds the network runnable
        handlerFirstPush = new Handler();
        // Define delay for first transmission -
        handlerFirstPush.postDelayed( new Runnable() { public void run() { pushDataToInternet.run(); }}, 5000 );

    } //end OnCREATE

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String  permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // If request is cancelled, the result arrays are empty. Location is not first in
                // the request, so its result is found by name.
                int locationIndex = Arrays.asList(permissions).indexOf(Manifest.permission.ACCESS_FINE_LOCATION);
                if (locationIndex >= 0
                        && grantResults[locationIndex] == PackageManager.PERMISSION_GRANTED) {

                    //noinspection MissingPermission
                    if (ActivityCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_COARSE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED
                            ) {
                        //Request location updates:
                        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
                        // Updates come from GPS only, at most every 2000 ms and only after a move
                        // of at least 5 metres.
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 5, this);
                    }

                } else {

                    // permission denied, boo! Disable the
                    // functionality that depends on this permission.
                    Toast.makeText(getApplicationContext(),"This application NEEDS location permission authorization", Toast.LENGTH_LONG).show();
                }
                return;
            }

            case MY_PERMISSION_WRITE_EXTERNAL_STORAGE: {
                // Warn only when the permission was explicitly denied
                if (grantResults.length > 0
                        && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(),"This application NEEDS write to storage authorization", Toast.LENGTH_LONG).show();
                }
                return;
            }

            case MY_PERMISSION_USE_CAMERA: {
                // Warn only when the permission was explicitly denied
                if (grantResults.length > 0
                        && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(),"This application NEEDS camera authorization", Toast.LENGTH_LONG).show();
                }
                return;
            }

            case MY_PERMISSION_USE_INTERNET: {
                // Warn only when the permission was explicitly denied
                if (grantResults.length > 0
                        && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(),"This application NEEDS internet authorization", Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }


    // Call from taking the picture
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        if (requestCode == REQUEST_TAKE_PHOTO) {

            if (resultCode == RESULT_OK) {

                // The picture is done and we simply display the screen again with picture in it
                String shotImage=photoFile.toString();

                // Only a successful capture sets this flag, which unlocks the submit button.
                gotValidImage = true;

                if (debug == 1) {
                    Toast.makeText(getApplicationContext(), "onActRes : Image OK" + shotImage, Toast.LENGTH_LONG).show();
                }

                displayPhoto(shotImage);


            } else {
                if (resultCode == RESULT_CANCELED) {
                    Toast.makeText(getApplicationContext(), "You cancelled picture aquisition ....", Toast.LENGTH_SHORT).show();
                    // Gives back the quota unit taken in captureStormPicture, since no usable
                    // photo was produced.
                    DB.addOneFromQuota();    // we need to readd one to quota
                    gotValidImage = false;
                } else { // some other resultCode like (1)
                    Toast.makeText(getApplicationContext(), "Error during picture acquisition ....", Toast.LENGTH_SHORT).show();
                    DB.addOneFromQuota();    // we need to readd one to quota
                    gotValidImage = false;
                }
            }
        }
    }

    // The picture's name is kept when the screen is recreated while the camera app is open
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("shotImageName", shotImageName);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        shotImageName = savedInstanceState.getString("shotImageName");
        if (shotImageName != null) {
            photoFile = new File(shotImageName);
        }
    }

    // Lets go of the sensors, the GPS and the periodic checks; none started if onCreate went to login
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(this);
            handlerCheckConnectivity.removeCallbacksAndMessages(null);
            handlerpushDataToInternet.removeCallbacksAndMessages(null);
            handlerFirstPush.removeCallbacksAndMessages(null);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.belgorage_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    // Deal with menu selection
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.about:
                startActivity(new Intent(this, activity_about.class));
                break;
            case R.id.exit:
                // finishAffinity does not stop this method, so LIVE is still reset after it.
                finishAffinity();
                DB.setSettingValue("LIVE" , "0");  // Live Off on exit
                break;
            case R.id.exitLogin:
                // Go back to login activity
                DB.deleteSettingValue("lastDateTime");
                DB.setSettingValue("LIVE" , "0");  // Live Off on exit
                Intent i = new Intent(getBaseContext(), activity_login.class);
                startActivity(i);
                // Close this screen because the login class will be called from onCreate
                finish();
                break;
            case R.id.message:
                //Go to the Message Activity
                startActivity(new Intent(this, activity_message.class));
                break;
            case R.id.picture:
                startActivity(new Intent(this, MainActivity.class));
                break;
            case R.id.settings:
                //Start the Setting Activity
                startActivity(new Intent(this, activity_settings.class));
                break;
            case R.id.url:
                //Start the Url Activity
                startActivity(new Intent(this, SelectUrlActivity.class));
                break;
            case R.id.spool:
                //Start the post status Activity
                startActivity(new Intent(this, activity_post_status.class));
                break;
            case R.id.skycam:
                Intent skycamStart = new Intent(this, activity_skycam.class);
                Toast.makeText(getApplicationContext(), "Coming soon ...", Toast.LENGTH_SHORT).show();
                break;
        }
        return true;
    }



    @Override
    public void onLocationChanged(Location location) {
        TextView tv1=(TextView)findViewById(R.id.txtLat);
        TextView tv2=(TextView)findViewById(R.id.txtLong);

        // Convert values to string
        String SLat = BT.ConvertLatLong(location.getLatitude(), "LAT");
        String SLong = BT.ConvertLatLong(location.getLongitude(),"LONG");
        // Store current Lat & Long in settings db in order to use it while publishing to db
        DB.setSettingValue("CURLAT", Double.toString(location.getLatitude()));
        DB.setSettingValue("CURLONG", Double.toString(location.getLongitude()));
        // At least Lat needs to be in the right format to display
        if (SLat != null) {
            tv1.setText(SLat);
        }
        if (SLong != null) {
            tv2.setText(SLong);
        }

    }

    @Override
    public void onProviderDisabled(String provider) {
        ((ImageView)findViewById(R.id.imgGPS)).setImageResource(R.drawable.status_red_small);
        if (debug==1){
            Toast.makeText(getBaseContext(), "Gps turned off ", Toast.LENGTH_LONG).show();
        }
        // Shown every time the GPS provider is disabled while updates are registered.
        showGPSSettingsAlert();
    }

    @Override
    public void onProviderEnabled(String provider) {
        ((ImageView)findViewById(R.id.imgGPS)).setImageResource(R.drawable.status_green_small);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) { }

    @Override
    public void onSensorChanged(SensorEvent event) {

        // Remove noise from sensor
        if(event.sensor.getType()==Sensor.TYPE_ACCELEROMETER) {
            smoothed = BT.LowPassFilter(event.values, gravity);
            // Copy the values into gravity instead of reassigning it, so gravity stays its own
            // array while smoothed is replaced on every event.
            gravity[0] = smoothed[0];
            gravity[1] = smoothed[1];
            gravity[2] = smoothed[2];
        } else if(event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD){
            smoothed = BT.LowPassFilter(event.values, geomagnetic);
            geomagnetic[0] = smoothed[0];
            geomagnetic[1] = smoothed[1];
            geomagnetic[2] = smoothed[2];
        }

        // Process data
        SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic);
        SensorManager.getOrientation(rotation, orientation);

        // Calculate bearing
        bearing = orientation[0];
        bearing = Math.toDegrees(bearing);
        // Adding the declination turns the magnetic heading into a true heading, but only when a
        // field model has been set.
        if (geomagneticField != null) {
            bearing += geomagneticField.getDeclination();
        }
        // Normalize to values between 0 and 360
        if (bearing<0) {
            bearing += 360;
        }
        // Display result
        displayHeading(bearing);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Only an unreliable magnetometer is reported, since it is the sensor that decides the
        // heading.
        if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD && accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE) {
            Toast.makeText(getBaseContext(), "Compass acquisition not reliable", Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public void run() {

    }

    /**
     * Updates the heading text as "<degrees>° <label>" and returns the label alone. cmdSubmit
     * stores that label as the orientation description.
     */
    public String displayHeading(double bearing) {
        // Get textview
        final TextView homeTextView = (TextView) findViewById(R.id.txtHeading);
        // Splits the circle into 16 sectors of 22.5° each, and each compass label covers two
        // neighbouring sectors, so N covers 0–22.5° and 337.5–360°. For example, 100 / 22.5 = 4.44
        // gives range 4, which is "E", and 350 / 22.5 = 15.55 gives range 15, which is "N". A
        // range outside 0..15 leaves the label empty.
        int range = (int) (bearing / (360f / 16f));
        String dirTxt = "";
        if (range == 15 || range == 0) {
            dirTxt = "N";
        }
        if (range == 1 || range == 2) {
            dirTxt = "NE";
        }
        if (range == 3 || range == 4) {
            dirTxt = "E";
        }
        if (range == 5 || range == 6) {
            dirTxt = "SE";
        }
        if (range == 7 || range == 8) {
            dirTxt = "S";
        }
        if (range == 9 || range == 10) {
            dirTxt = "SW";
        }
        if (range == 11 || range == 12) {
            dirTxt = "W";
        }
        if (range == 13 || range == 14) {
            dirTxt = "NW";
        }
        // Set direction attribute
        homeTextView.setText(((int) bearing) + "\u00B0 " + dirTxt);
        return dirTxt;
    }

    // Check the status of pending pictures
    public void checkPostQueue() {
        // Red whenever at least one picture is still waiting to be sent.
        int pendingNbr = DBHnd.getNrOfPendingToSend();
        final ImageView imgPost      = (ImageView) findViewById(R.id.imgPost);
        if (pendingNbr > 0) {
            // Set the red status on the map
            imgPost.setImageResource(R.drawable.status_red_small);
        } else {
            // Set the green status on the map
            imgPost.setImageResource(R.drawable.status_green_small);
        }
    }

    // In case transfer is off, we can block it manually in this organization
    public void checkFreezeMode() {
        final ImageView imgTX      = (ImageView) findViewById(R.id.imgTX);
        // "Y" means transfers are frozen. The push loop only sends when this is "N".
        if (DBHnd.checkFreezeTransfert().equals("Y")) {
            // Set the red status on the map
            imgTX.setImageResource(R.drawable.status_red_small);
        } else {
            // Set the green status on the map
            imgTX.setImageResource(R.drawable.status_green_small);
        }
    }
    
    // Capture picture code
    private void captureStormPicture() {

        final ImageView imgQT      = (ImageView) findViewById(R.id.imgQT);

        // Launch the camera to take the picture
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if(cameraIntent.resolveActivity(getPackageManager()) !=null) {

            // Check quota
            if (DB.removeOneFromQuota().equals(1)){
                Toast.makeText(getApplicationContext(), "Maximum quota/day reached ! No more picture allowed today", Toast.LENGTH_SHORT).show();
                imgQT.setImageResource(R.drawable.status_red_small);    // Set the red status on the map
                return;
            }

            try {
                photoFile = createImageFile();

            } catch (IOException ex) {
                Toast.makeText(getApplicationContext(), "Error in captureStormPicture", Toast.LENGTH_SHORT).show();
            }

            if(photoFile != null) {
                // The authority string must match the FileProvider declared for this app. The
                // camera app writes the full-size image into photoFile through this URI.
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "pelvoria.belgotraque.provider", photoFile));
                startActivityForResult(cameraIntent, REQUEST_TAKE_PHOTO);
            }
        }
    } // end captureStormPicture

    private File createImageFile() throws IOException {

        //We create the different folder requested if they do not exist yet
        final String[] ArrSubFolder = { "Belgorage", "Belgorage-Before", "Belgorage-During", "Belgorage-After", "Belgorage-Investigation" };
        for (int i = 0; i < ArrSubFolder.length; i++) {
            // Create the temp storage dir
            String tmpSPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + java.io.File.separator
                    + ArrSubFolder[i] + java.io.File.separator;
            File dStorageDir = new File(tmpSPath);

            //if the folder does not exist we create it
            if (!dStorageDir.exists()) {
                if (dStorageDir.mkdirs()) {
                    if (debug==1) {
                        Toast.makeText(getApplicationContext(), tmpSPath + " created", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (debug==1) {
                        Toast.makeText(getApplicationContext(), tmpSPath + " NOT created", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

        // Create an image file name
        String tmpSPath = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES) + java.io.File.separator
                + ArrSubFolder[0] + java.io.File.separator;

        // The name is built from the picture counter, two user settings and a timestamp string.
        // The file always goes into the first folder of ArrSubFolder.
        String tmpFileName = "BW_" + DB.getPictureCounter()
                + "_" + DB.getSettingValue("USERNAME") + "_"
                + DB.getSettingValue("LASTFIRSTNAME") + "_"
                + BT.IsoDateTime()
                + ".jpg";

        shotImageName = tmpSPath + tmpFileName;
        final File shootName = new File(shotImageName);


        try {
            // The empty file is created now so the camera app has an existing target for
            // EXTRA_OUTPUT.
            shootName.createNewFile();
        } catch (IOException e) {
            Toast.makeText(getApplicationContext(),"Unable to create new file ...", Toast.LENGTH_SHORT).show();
        }

        return shootName;
    }    //end createImageFile

    // Display current picture
    private void displayPhoto(String shotImage) {
        final ImageView imgShoot = (ImageView) findViewById(R.id.imgShoot);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at half width and half height, a quarter of the pixels, so a 4000×3000 photo is
        // shown as 2000×1500. The file on disk is unchanged.
        options.inSampleSize = 2;
        imgShoot.setImageBitmap(BitmapFactory.decodeFile(shotImage, options));
        if (debug==1) {
            Toast.makeText(getApplicationContext(), shotImage, Toast.LENGTH_LONG).show();
        }
        refreshGallery(shotImage, getApplicationContext());
    }

   //Function to warn user is GPS is set off
    public void showGPSSettingsAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
 
        // Setting Dialog Title
        alertDialog.setTitle("GPS settings");
        // Setting Dialog Message
        alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");
        // On pressing Settings button
        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        });
        // on pressing cancel button
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
             dialog.cancel();
            }
        });
        // Showing Alert Message
        alertDialog.show();
    }

    /**
     * Asks the media scanner to index the file so the picture shows up in the phone gallery.
     */
    public void refreshGallery(String shotImage, final Context conn) {
        // Prepare Intent to forward picture so it is accessible from the phone gallery

        Intent GallIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(shotImage);
        Uri contentUri = Uri.fromFile(f);
        GallIntent.setData(contentUri);
        conn.sendBroadcast(GallIntent);
    }

} //end MainActivity
