package pelvoria.belgotraque;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

public class activity_settings extends Activity {
    database_handler DB = new database_handler(this);
    belgotraque_library BT = new belgotraque_library() ;
    private String strURLCheckLogin = "https://app.example/Watchers-AppWeb/WS/watchers_checkuser.php";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Link toggle button
        final ToggleButton swWifi = (ToggleButton) findViewById(R.id.swWIFI);
        final ToggleButton swFreeze = (ToggleButton) findViewById(R.id.swFreeze);
        final Button cmdResetDB =  (Button) findViewById(R.id.cmdResetDB);

        // Linking password resetting ==============
        final TextView txtNewPass ;
        final TextView txtRepeatNewPass ;
        final Button cmdChangePassword ;

        txtNewPass = (TextView) findViewById(R.id.txtNewPassword);
        txtRepeatNewPass = (TextView) findViewById(R.id.txtRepeatNewPassword);
        cmdChangePassword = (Button) findViewById(R.id.cmdChangePassword);
        // ==== Fin linking

        // Check & set toggle button according to setting value
        String strTransfertOnlyViaWifi = DB.checkTransfertOnlyWifi();
        if ( strTransfertOnlyViaWifi.equals("N")) {
            swWifi.setChecked(false);
        } else {
            swWifi.setChecked(true);
        }

        // Ecriture du status FREEZE PICTURE dans le widget graphique
        String strFreezePicture = DB.checkFreezeTransfert();
        if ( strFreezePicture.equals("N")) {
            swFreeze.setChecked(false);
        } else {
            swFreeze.setChecked(true);
        }

        // Modification dans la base de données si le bouton change de status
        swWifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isChecked will be
                // true if the swWifi is on
                // false if the swWifi is off

                if ( isChecked ) {
                    DB.setOnTransfertOnlyWifi(); // activating WIFI only
                    Toast.makeText(getApplicationContext(), "WIFI only transfer activated", Toast.LENGTH_SHORT).show();
                } else {
                    DB.setOffTransfertOnlyWifi(); // activating WIFI and xG
                    Toast.makeText(getApplicationContext(), "xG + WIFI transfer activated", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Modification dans la base de données si le bouton change de status
        swFreeze.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isChecked will be
                // true if the swFreeze is on
                // false if the swFreeze is off

                if ( isChecked ) {
                    DB.setOnFreezeTransfert(); // activating Freeze
                    Toast.makeText(getApplicationContext(), "Freeze transfer activated", Toast.LENGTH_SHORT).show();
                } else {
                    DB.setOffFreezeTransfert(); // Disabling Freeze
                    Toast.makeText(getApplicationContext(), "Freeze transfer disabled", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Fin boutons

        // Pictures db clearing
        cmdResetDB.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if ( DB.resetPicDatabase() ) {
                    Toast.makeText(getApplicationContext(), "Picture database RESET OK", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Password resetting
        cmdChangePassword.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Ecriture du texte saisi dans une variable
                String strNewPass;
                String strRepeNewPass;
                Boolean passwordUpdateOK = true;    // A happy world

                strNewPass = txtNewPass.getText().toString();
                strRepeNewPass = txtRepeatNewPass.getText().toString();
                // Clean mouse made error with spoces
                strNewPass = strNewPass.replaceAll(" ", "");
                strRepeNewPass = strRepeNewPass.replaceAll(" ", "");

                txtNewPass.setText(strNewPass); txtRepeatNewPass.setText(strRepeNewPass);

                // Password empty ?
                if (strNewPass.equals("")) {
                    Toast.makeText(getApplicationContext(), "Error. New password field empty !", Toast.LENGTH_SHORT).show();
                } else if (strRepeNewPass.equals("")) {
                    Toast.makeText(getApplicationContext(), "Error. New repeat password field empty !", Toast.LENGTH_SHORT).show();
                } else if (!strNewPass.equals(strRepeNewPass)) {
                    Toast.makeText(getApplicationContext(), "Error. Two passwords are different", Toast.LENGTH_SHORT).show();
                } else {
                    String strCurLogin;         // Current login of the holder
                    strCurLogin = DB.getSettingValue("USERNAME");   // Get the username

                    final String strApplVer = getResources().getString(R.string.applVersion);

                    String strCheckLoginResponse;   // Chaine de retour de l'appel à la fonction

                    strCheckLoginResponse = BT.HTTPCheckLogin(strURLCheckLogin, strCurLogin, strNewPass, "Y", strApplVer);

           // Ok, we had the password updated on the Web server. Next step should be to update the local password for future logins ....
                    // Only an answer that starts with 1 means the server took the new password
                    if ( null != strCheckLoginResponse && strCheckLoginResponse.split("\\|")[0].equals("1") ) {
                        String[] strValues;     // String tableau des valeurs splitées de la réponse
                        String strUserId;
                        strValues = strCheckLoginResponse.split("\\|");
                        strUserId = strValues[1];
                        DB.refreshLocalLogin(strCurLogin, strNewPass, strUserId);
                        Toast.makeText(getApplicationContext(), "Password changed ! (NET + Local)", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "ERROR during password update (NET)", Toast.LENGTH_SHORT).show();
                    }
                }
            }
       });

    }

    // Menu stuff ---=========================
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Form main menu ....
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.belgorage_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    // This manage the action when Option menu item selected by user
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent myIntent;

        switch( item.getItemId() ) {
            case R.id.url:
                myIntent = new Intent(this, SelectUrlActivity.class);
                // Name of the file to load next
                startActivity(myIntent);
                break;
            case R.id.settings:
                myIntent = new Intent(this, activity_settings.class);
                // Name of the file to load next
                startActivity(myIntent);
                break;
            case R.id.spool:
                myIntent = new Intent(this, activity_post_status.class);
                // Name of the file to load next
                startActivity(myIntent);
                break;
            case R.id.picture:
                myIntent = new Intent(this, MainActivity.class);
                // Name of the file to load next
                startActivity(myIntent);
                break;
            case R.id.about:
                myIntent = new Intent(this, activity_about.class);
                // Name of the file to load next
                startActivity(myIntent);
                break;
            case R.id.message:
                myIntent = new Intent(this, activity_message.class);
                // Name of the file to load next
                startActivity(myIntent);
                break;
            case R.id.exit:
                finishAffinity();
                break;
            case R.id.exitLogin:
                // Erase last upload time and date in local DB ;
                DB.deleteSettingValue("lastDateTime");

                // Call the Login screen software
                myIntent = new Intent(getBaseContext(), activity_login.class);
                startActivity(myIntent);
                finish();
                break;
            default:
                break;
        }
        return true;
    }


}
