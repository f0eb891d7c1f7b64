/*
 * Shows five image buttons, each opening SelectedUrlActivity with a section name in the
 * EXTRA_SESSION_ID extra, plus the options menu shared by the other screens. That section name is
 * the only link to the next screen. SelectedUrlActivity upper-cases it and compares it with fixed
 * names to pick its list of links, so a changed string gives an empty list. The menu handler
 * starts the chosen screen, and the logout item also clears the lastDateTime setting so that the
 * login screen asks for credentials again.
 */
package pelvoria.belgotraque;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

public class SelectUrlActivity extends Activity {
    /**
     * Built with this activity as its context when the object is constructed; used here only by
     * the logout menu item.
     */
    database_handler DB = new database_handler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_url);

        // All five buttons follow the same pattern: a new intent to SelectedUrlActivity that
        // carries only the section name.
        ImageView imgButForecast = findViewById(R.id.imgButForecast);
        imgButForecast.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), SelectedUrlActivity.class);
                // Matched after upper-casing against FORECASTS in SelectedUrlActivity; the other
                // four names map the same way, e.g. "Satellite imagery" becomes SATELLITE IMAGERY.
                intent.putExtra("EXTRA_SESSION_ID", "Forecasts");
                startActivity(intent);
            }
        });

        ImageView imgButSatMaps = findViewById(R.id.imgButSatMaps);
        imgButSatMaps.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), SelectedUrlActivity.class);
                intent.putExtra("EXTRA_SESSION_ID", "Satellite imagery");
                startActivity(intent);
            }
        });

        ImageView imgButRadar = findViewById(R.id.imgButRadar);
        imgButRadar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), SelectedUrlActivity.class);
                intent.putExtra("EXTRA_SESSION_ID", "Radars");
                startActivity(intent);
            }
        });

        ImageView imgButSynMaps = findViewById(R.id.imgButSynMaps);
        imgButSynMaps.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), SelectedUrlActivity.class);
                intent.putExtra("EXTRA_SESSION_ID", "Synoptic maps");
                startActivity(intent);
            }
        });

        ImageView imgButWeathMaps = findViewById(R.id.imgButWeathMaps);
        imgButWeathMaps.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), SelectedUrlActivity.class);
                intent.putExtra("EXTRA_SESSION_ID", "Weather model maps");
                startActivity(intent);
            }
        });

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the same menu resource as the other screens, so each of them offers the same
        // items.
        getMenuInflater().inflate(R.menu.belgorage_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Each case except exit starts its screen on top of this one; exitLogin also finishes this
        // one. Ids with no case are ignored, but the method still returns true and so reports the
        // selection as handled.
        switch (item.getItemId()) {
            case R.id.settings:
                Intent settings = new Intent(SelectUrlActivity.this, activity_settings.class);
                startActivity(settings);
                break;
            case R.id.message:
                Intent imsg = new Intent(SelectUrlActivity.this, activity_message.class);
                startActivity(imsg);
                break;
            case R.id.about:
                Intent iabout = new Intent(SelectUrlActivity.this, activity_about.class);
                startActivity(iabout);
                break;
            case R.id.exit:
                // Finishes this activity and the activities below it in the same task that share
                // its affinity.
                finishAffinity();
                break;
            case R.id.picture:
                Intent ipic = new Intent(SelectUrlActivity.this, MainActivity.class);
                startActivity(ipic);
                break;
            case R.id.spool:
                Intent ispool = new Intent(SelectUrlActivity.this, activity_post_status.class);
                startActivity(ispool);
                break;
            case R.id.exitLogin:
                // activity_login skips its form while lastDateTime is under 10 hours old, so
                // removing it here makes the login screen ask again. finish() then drops this
                // screen from the back stack.
                DB.deleteSettingValue("lastDateTime");
                Intent iExitLogin = new Intent(getBaseContext(), activity_login.class);
                startActivity(iExitLogin);
                finish();
                break;
            case R.id.url:
                // Starts a fresh copy of this same screen on top of the current one.
                Intent iurl = new Intent(SelectUrlActivity.this, SelectUrlActivity.class);
                startActivity(iurl);
                break;

        }

        return true;
    }

}
