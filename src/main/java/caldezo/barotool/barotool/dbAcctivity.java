/*
 * Shows stored pressure readings in a list, converted to the unit set in preferences. onCreate
 * applies the theme, reads the unit and range preferences, then starts LoadReadingsTask, which
 * fills readings and later builds the adapter. A long press on a row opens a context menu whose
 * first item deletes and second edits, each handled by a listener that works on this activity's
 * shared fields.
 */
package caldezo.barotool.barotool;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class dbAcctivity extends Activity {
    BaseAdapter adapter;
    String[] menuTitles;
    ListView listView;
    int orientation;
    String units;
    String unitLabel = "";
    public double maxValue = 1010.0;
    public double minValue = 970.0;
    SharedPreferences prefs;
    View dialogView;
    TextView editField;
    String theme = "dark";

    /**
     * Multiplier from hPa to the display unit, set by LoadReadingsTask before loading;
     * EditConfirmListener divides by it to store hPa again.
     */
    Double unitFactor = 1.0;


    /**
     * Shared with the adapter and with the delete and edit listeners, which index it by list
     * position.
     */
    ArrayList readings = new ArrayList();

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int context_id = item.getItemId();

        // Item ids are the indexes given in onCreateContextMenu, so they index menuTitles
        // directly; returning true ends the menu handling here.
        String menu_title = menuTitles[context_id];


        return true;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme is set before super.onCreate and setContentView so that it applies to this
        // activity's views.
        if(PreferenceManager.getDefaultSharedPreferences(this).getString("pref_theme", "dark").equals("dark")) {
            setTheme(R.style.BlackTheme);
            theme = "dark";
        } else {
            setTheme(R.style.LightTheme);
            theme = "light";
        }
        super.onCreate(savedInstanceState);

        menuTitles = getResources().getStringArray(R.array.db_ac_menu);

        setContentView(R.layout.activity_db_acctivity);
        orientation = getResources().getConfiguration().orientation;

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        units = prefs.getString("pref_Units","hPa");
        // The range preferences are stored as strings and are parsed into doubles here.
        maxValue = Double.parseDouble(prefs.getString("pref_max_value", "1010"));
        minValue = Double.parseDouble(prefs.getString("pref_min_value", "970"));

        new LoadReadingsTask(this).execute(1);
    } // end onCreate

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        if (view.getId() == R.id.listView) {
            AdapterView.AdapterContextMenuInfo adaptercontextmenuinfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
            menu.setHeaderTitle(getResources().getString(R.string.db_ac_menu_title));

            for (int i = 0; i < menuTitles.length; i++)
                menu.add(Menu.NONE, i, i, menuTitles[i]);

            // The listeners are tied by position: item 0 deletes and item 1 edits, so the
            // db_ac_menu array needs at least two entries in that order.
            menu.getItem(0).setOnMenuItemClickListener(new DeleteItemListener(this));
            menu.getItem(1).setOnMenuItemClickListener(new EditItemListener(this));

        } // end if

    } // end onCreateContextmenu

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.db_acctivity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
