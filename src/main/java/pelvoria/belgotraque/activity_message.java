/*
 * Shows the static message layout and the options menu shared with the other screens; no data is
 * loaded here.
 */
package pelvoria.belgotraque;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

public class activity_message extends Activity {
    /**
     * Used only by the logout menu item.
     */
    database_handler DB = new database_handler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.belgorage_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.settings:
                Intent settings = new Intent(activity_message.this, activity_settings.class);
                startActivity(settings);
                break;
            case R.id.message:
                // Starts another copy of this screen on top of the current one.
                Intent imsg = new Intent(activity_message.this, activity_message.class);
                startActivity(imsg);
                break;
            case R.id.about:
                Intent iabout = new Intent(activity_message.this, activity_about.class);
                startActivity(iabout);
                break;
            case R.id.exit:
                // Closes this screen and those below it in the task that share its affinity.
                finishAffinity();
                break;
            case R.id.picture:
                Intent ipic = new Intent(activity_message.this, MainActivity.class);
                startActivity(ipic);
                break;
            case R.id.spool:
                Intent ispool = new Intent(activity_message.this, activity_post_status.class);
                startActivity(ispool);
                break;
            case R.id.exitLogin:
                // Clearing lastDateTime makes activity_login show its form instead of skipping
                // ahead; finish() removes this screen from the back stack.
                DB.deleteSettingValue("lastDateTime");
                Intent iExitLogin = new Intent(getBaseContext(), activity_login.class);
                startActivity(iExitLogin);
                finish();
                break;
            case R.id.url:
                Intent iurl = new Intent(activity_message.this, SelectUrlActivity.class);
                startActivity(iurl);
                break;
        }

        // Returning true marks every selection as handled, including ids with no case.
        return true;
    }
}
