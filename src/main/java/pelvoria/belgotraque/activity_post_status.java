package pelvoria.belgotraque;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class activity_post_status extends Activity {
    private database_handler DBHnd ;
    private ArrayAdapter<String> listAdapter ;
    private ListView mainListView ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_status);

        DBHnd = new database_handler(this) ;  // DB handler creation

        // Triggers the display of current pending list
        displayStatus();

        // Listener to refresh post status view on demand
        Button cmdRefresh = (Button) findViewById(R.id.cmdRefreshPost);

        cmdRefresh.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                displayStatus();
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
                DBHnd.deleteSettingValue("lastDateTime");

                myIntent = new Intent(getBaseContext(), activity_login.class);
                startActivity(myIntent);
                finish();
                break;
            default:
                break;
        }
        return true;
    }

    // This display the load of the pending picture
    private void displayStatus() {
        displayPendingRecord();
        listOfPendingPicture();
        displayLevelQuota();
    }
    private void displayPendingRecord() {
        TextView txtNrOfPending = (TextView)findViewById(R.id.txtNrOfPending);
        TextView txtOldest = (TextView)findViewById(R.id.txtOldest);
        TextView txtNewest = (TextView)findViewById(R.id.txtNewest);
        int nrPic ;

        nrPic = DBHnd.getNrOfRec();
        String strOldest = "NA" ;
        String strNewest = "NA";

        if ( nrPic > 0 ) {
            strOldest = DBHnd.getOldest() ;
            strNewest = DBHnd.getNewest() ;
        }

        if ( nrPic > 0 ) {
            txtNrOfPending.setText(Integer.toString(nrPic));
        } else {
            txtNrOfPending.setText("0 - Up to date");
        }
        txtOldest.setText(strOldest) ; txtNewest.setText(strNewest);
    }
    private void listOfPendingPicture() {

        // Current list of picture to upload
        List<String> myList = DBHnd.getAllPendingPicture();

        ArrayList<String> pendingList = new ArrayList<String>(myList);  // Passage du retour de DBHandler en ArrayList

        ListView lv = (ListView) findViewById(R.id.listPending);            // Connection à la liste

        /* This is the array adapter, it takes the context of the activity as a
         * first parameter, the type of list view as a second parameter and your
         * array as a third parameter. */
        ArrayAdapter arrayAdapter = new ArrayAdapter(
                this,
                R.layout.row_list_pending_picture,      // Récupération de la mise en page configurée dans les row-item
                pendingList );

        lv.setAdapter(arrayAdapter);
    }
    // Diplay of User quota and level
    private void displayLevelQuota() {
        String userLevel ;
        String userQuota ;
        String userRemain ;
        TextView txtUserLevel = (TextView)findViewById(R.id.txtUserLevel);
        userLevel = DBHnd.getSettingValue("UILEVELTXT");
        txtUserLevel.setText(userLevel + "  ( " + userLevel.substring(0,1).toUpperCase() + " )");
        TextView txtUserQuota = (TextView)findViewById(R.id.txtUserQuota);
        userQuota = DBHnd.getSettingValue("QUOTAPIC");

        if ( userQuota != null ) {
            txtUserQuota.setText(userQuota);
        }

        // Diplay of remaining quota ....
        TextView txtRemaining = (TextView)findViewById(R.id.txtRemaining);
        userRemain = DBHnd.getSettingValue("UQRQTY");
        txtRemaining.setText(userRemain);

    }
}
