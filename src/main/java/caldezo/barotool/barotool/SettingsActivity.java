/*
 * Settings screen that applies the stored theme and shows SettingsFragment as its only content.
 * The fragment is added only on a fresh start, because after recreation the fragment manager
 * restores the one it already had.
 */
package caldezo.barotool.barotool;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

/**
 * This is activity for showing and changing users settings.
 */


public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // check theme
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String theme = prefs.getString("pref_theme", "dark");

        // Must run before super.onCreate so the preference views are built with the chosen theme.
        if (theme.equals("dark")) {
            this.setTheme(R.style.BlackTheme);
        } else {
            this.setTheme(R.style.LightTheme);
        }


        super.onCreate(savedInstanceState);
        // Skipped after recreation, which prevents a second SettingsFragment from being placed
        // over the restored one.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }
}
