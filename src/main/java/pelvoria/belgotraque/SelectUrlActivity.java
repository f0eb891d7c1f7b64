package pelvoria.belgotraque;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

public class SelectUrlActivity extends Activity {
    database_handler DB = new database_handler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_url);

        ImageView imgButton1 = findViewById(R.id.imgButForecast);
        imgButton1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), SelectedUrlActivity.class);
                intent.putExtra("EXTRA_SESSION_ID", "Forecasts");
                startActivity(intent);
            }
        });

        ImageView imgButton2 = findViewById(R.id.imgButSatMaps);
        imgButton2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), SelectedUrlActivity.class);
                intent.putExtra("EXTRA_SESSION_ID", "Satellite imagery");
                startActivity(intent);
            }
        });

        ImageView imgButton3 = findViewById(R.id.imgButRadar);
        imgButton3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), SelectedUrlActivity.class);
                intent.putExtra("EXTRA_SESSION_ID", "Radars");
                startActivity(intent);
            }
        });

        ImageView imgButton4 = findViewById(R.id.imgButSynMaps);
        imgButton4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), SelectedUrlActivity.class);
                intent.putExtra("EXTRA_SESSION_ID", "Synoptic maps");
                startActivity(intent);
            }
        });

        ImageView imgButton5 = findViewById(R.id.imgButWeathMaps);
        imgButton5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), SelectedUrlActivity.class);
                intent.putExtra("EXTRA_SESSION_ID", "Weather model maps");
                startActivity(intent);
            }
        });

    }


    @Override
    public boolean onCreateOptionsMenu(Menu ArrayParam) {
        getMenuInflater().inflate(R.menu.belgorage_menu, ArrayParam);
        return super.onCreateOptionsMenu(ArrayParam);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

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
                DB.deleteSettingValue("lastDateTime");
                Intent iExitLogin = new Intent(getBaseContext(), activity_login.class);
                startActivity(iExitLogin);
                finish();
                break;
            case R.id.url:
                Intent iurl = new Intent(SelectUrlActivity.this, SelectUrlActivity.class);
                startActivity(iurl);
                break;

        }

        return true;
    }

}
