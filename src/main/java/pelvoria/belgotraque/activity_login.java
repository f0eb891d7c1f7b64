/*
 * Runs the login screen: it either skips straight to MainActivity when the last login is recent,
 * or checks the typed credentials when the button is pressed. The check first calls
 * BT.HTTPCheckLogin; when that returns null, it falls back to DB.checkLocalLogin. On a remote
 * success the user details from the reply are saved as settings. On either success the login time
 * is stored, a beep may play and MainActivity replaces this screen. The stored lastDateTime is the
 * shared state that the other screens' logout items delete to force this form again.
 */
package pelvoria.belgotraque;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class activity_login extends Activity {

    belgotraque_library BT = new belgotraque_library();
    database_handler DB = new database_handler(this);
    AudioPlayer mPlayer = new AudioPlayer();

    /**
     * Passed through BT.cdString with "D" before use; the result is the address given to
     * HTTPCheckLogin.
     */
    private String strURLCheckLogin = "aHR0cHM6Ly9iZWxnb3JhZ2UuYmUvQmVsZ29yYWdlV2F0Y2hlcnMtQXBwV2ViL1dTL2JlbGdvcmFnZXdhdGNoZXJzX2NoZWNrdXNlci5waHA=";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);


        // Seconds since the epoch, taken once when the screen is created. This same value is saved
        // as lastDateTime on a successful login, even if the button is pressed later.
        Long unixTime = System.currentTimeMillis() / 1000L;
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        TextView lblMsg = (TextView) findViewById(R.id.lblmsg);

        final Button cmdEnter = (Button) findViewById(R.id.cmdenter);
        // Returning false leaves the touch unconsumed, so the click listener below still fires.
        cmdEnter.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        DB.setSettingValue("BUSY", "NO");

        // lastDateTime is absent when no login has been stored or after a logout; then only the
        // last user name is filled in.
        Boolean bLoginStillValid = false;
        String lastLoginDateTime = DB.getSettingValue("lastDateTime");
        if (lastLoginDateTime == null) {                                                            // first time execution
            String lastUserName = DB.checkLastLoginName();
            if (lastUserName != null ) {
                TextView edt = (TextView) findViewById(R.id.txtusername);
                edt.setText(lastUserName);
            }
        } else {
            Long ldate = Long.parseLong(lastLoginDateTime);
            // 10 * 3600 = 36000 seconds. E.g. a stored time of 1000 and a current time of 36999
            // give 35999, still valid; at 37000 the difference is 36000 and the form is shown.
            if ((unixTime - ldate) < 10 * 3600) {                                                   // 10 heures
                bLoginStillValid = true;
            }
        }


        // The rest of onCreate still runs after finish(), so the button listener is attached on
        // this path too.
        if (bLoginStillValid) {
            Intent iEntry = new Intent(getBaseContext(), MainActivity.class);
            startActivity(iEntry);
            finish();
        }



        cmdEnter.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                connectivityManager.getActiveNetworkInfo();
                telephonyManager.getNetworkType();
                String sVersion = getResources().getString(R.string.applVersion);
                String sResult = "";

                TextView txtUsername = (TextView) findViewById(R.id.txtusername);
                TextView txtPassword = (TextView) findViewById(R.id.txtpassword);

                String sUser = txtUsername.getText().toString();                                         // Mandatory : user name
                String sPswd = txtPassword.getText().toString();                                         // Mandatory : password

                // All whitespace is removed, not just trimmed: "jo hn " becomes "john".
                sUser = sUser.replaceAll("\\s+", "");
                sPswd = sPswd.replaceAll("\\s+", "");

                // Checked after stripping, so a field holding only spaces counts as missing.
                if (sUser.equals("")) {
                    Toast.makeText(getApplicationContext(), "Mandatory user name is missing", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (sPswd.equals("")) {
                    Toast.makeText(getApplicationContext(), "Mandatory password is missing", Toast.LENGTH_SHORT).show();
                    return;
                }


                String strURL;
                strURL = BT.cdString(strURLCheckLogin, "D");

                String strResult;

                // A null result leads to the local check below. Otherwise the reply is read as
                // pipe-separated fields: code, user id, first name and, optionally, quota, UI
                // level id and UI level text.
                strResult = BT.HTTPCheckLogin(strURL, sUser, sPswd, "N", sVersion);

                if ((strResult != null)) {
                    String[] separated = strResult.split("\\|");
                    strResult = separated[0];
                    String sUserId = separated[1];  // USER_ID
                    String FirstName = separated[2];
                    // Code 1 accepts the login, -1 means access is frozen, and any other code
                    // rejects it; only code 1 sets sResult, so only it leads on to MainActivity.
                    switch (strResult) {
                        case "1":
                            sResult = "1";                                                          // 1 = login ok

                            DB.setSettingValue("USERNAME", sUser);                                  // Username : login name
                            DB.setSettingValue("USERID", sUserId);
                            DB.setSettingValue("LASTFIRSTNAME", FirstName);
                            DB.setSettingValue("LIVE", "0");
                            DB.refreshLocalLogin(sUser, sPswd, sUserId);

                            DB.setSettingValue("USERPASS", DB.hashPassword(sUser, sPswd));
                            DB.setSettingValue("LOGINNAME", sUser);


                            // The quota and UI level fields are read only when the reply has more
                            // than three parts.
                            if (separated.length > 3) {                                             // Set user Quota
                                String sQuota = separated[3];
                                String sUILevelID = separated[4];
                                String sUILevelTXT = separated[5];
                                DB.setSettingValue("QUOTAPIC", sQuota);
                                DB.setSettingValue("UILEVELID", sUILevelID);
                                DB.setSettingValue("UILEVELTXT", sUILevelTXT);
                            }

                            lblMsg.setText("NET Login accepted, rerouting ...");
                            break;
                        case "-1":
                            lblMsg.setText("Access frozen, please contact Stormclub");
                            break;
                        default:
                            lblMsg.setText("Login NOT accepted");
                            break;
                    }
                } else {
                    // A result of "0" rejects the login; any other result is split into a code and
                    // a local user id, and only code 1 is accepted.
                    strResult = DB.checkLocalLogin(sUser, sPswd);                                   // Verify local credentials
                    if (strResult.equals("0")) {
                        lblMsg.setText("Login NOT accepted");
                    } else {
                        String[] separatedLocal = strResult.split("\\|");
                        strResult = separatedLocal[0];
                        String sLocalUserId = separatedLocal[1];
                        switch (strResult) {
                            case "1":
                                sResult = "1";                                                      // 1 = login ok
                                lblMsg.setText("LOCAL Login accepted, rerouting ...");
                                break;
                            default:
                                break;
                        }
                    }
                }


                // Reached after either a remote or a local success.
                if (sResult.equals("1")) {
                    DB.refreshQuota();
                    AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    // The beep plays only in normal ringer mode; silent and vibrate modes stay
                    // quiet.
                    switch (am.getRingerMode()) {
                        case AudioManager.RINGER_MODE_SILENT:
                            break;
                        case AudioManager.RINGER_MODE_VIBRATE:
                            break;
                        case AudioManager.RINGER_MODE_NORMAL:
                            mPlayer.play(getApplicationContext(), R.raw.biptx3);
                            break;
                    }

                    // Writing lastDateTime lets the next start of this screen skip the form for 10
                    // hours.
                    DB.setSettingValue("lastDateTime", unixTime.toString());
                    Intent iEntry = new Intent(getBaseContext(), MainActivity.class);
                    startActivity(iEntry);
                    finish();
                }


                // Clears the status text five seconds after each press, whatever the outcome.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        lblMsg.setText("");
                    }
                }, 5000);                                                                           // 5000 = 5 secondes

            }
        });
    }


}
