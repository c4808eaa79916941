/*
 * Builds the screen from its layout, installs the toolbar as the action bar so an up arrow shows,
 * and fills two text views from format strings: one with the URL held by the application's status
 * object, the other with the build's version name.
 */
package com.quavilix.amatilinea.SettingsScreen;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.quavilix.amatilinea.AmatiApp;
import com.quavilix.amatilinea.BuildConfig;
import com.quavilix.amatilinea.R;

/**
 * Settings screen, opened from the drawer: shows the player the app is connected to and the app's
 * version. The up arrow goes back.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle(R.string.drawer_item_settings);
        setSupportActionBar(mToolbar);
        // Only valid after setSupportActionBar, which is what gives the activity a support action
        // bar to enable.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ((TextView) findViewById(R.id.settings_player)).setText(getString(R.string.player, ((AmatiApp) getApplication()).status.getUrl()));
        ((TextView) findViewById(R.id.settings_version)).setText(getString(R.string.version, BuildConfig.VERSION_NAME));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Finishing returns to whatever screen opened this one; any other item goes to the default
        // handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
