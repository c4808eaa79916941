/*
 * Entry screen that either runs on generated test data or lets the user find a device. In a build
 * whose TYPE is 0 it sets a fixed URL and feeds a generated status straight to onResponse;
 * otherwise it sets up the toolbar and the two-tab pager. It holds mUrl and mNsdHelper, which
 * SearchFragment fills in. onResponse accepts a status only if it holds a "volume" value, stores
 * it with mUrl in the application and opens MainActivity; anything else shows a no-response toast.
 */
package com.quavilix.amatilinea.StartScreen;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;

import com.quavilix.amatilinea.AmatiApp;
import com.quavilix.amatilinea.AmatiStartActivity;
import com.quavilix.amatilinea.BuildConfig;
import com.quavilix.amatilinea.MainScreen.MainActivity;
import com.quavilix.amatilinea.R;
import com.quavilix.amatilinea.Utils.NsdHelper;
import com.quavilix.amatilinea.Utils.TestDataGenerator;

import org.json.JSONObject;

public class StartActivity extends AmatiStartActivity {
    private TabLayout tabLayout;
    private AdapterStartFragments fragmentAdapter;

    /**
     * Base address of the chosen device; it must be set before onResponse saves the status.
     */
    public String mUrl;

    /**
     * Created by SearchFragment and torn down here on pause and on destroy, so tearDown can run
     * twice.
     */
    public NsdHelper mNsdHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_start);

        // TYPE 0 skips the toolbar and pager setup entirely.
        if (BuildConfig.TYPE.intValue() == 0) {
            //use test data instead of a real device
            mUrl = "http://192.168.1.16/";
            onResponse(TestDataGenerator.generateStatus());
        } else {
            Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);
            ActionBar ab = getSupportActionBar();
            if (ab != null) {
                ab.setDisplayShowHomeEnabled(true);
                ab.setElevation(0f);
            }

            ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
            fragmentAdapter = new AdapterStartFragments(getSupportFragmentManager(), this);
            viewPager.setAdapter(fragmentAdapter);

            tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
            tabLayout.setupWithViewPager(viewPager);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        if (mNsdHelper != null) {
            mNsdHelper.tearDown();
        }
        super.onPause();
    }

    @Override
    public void onDestroy(){
        if (mNsdHelper != null) {
            mNsdHelper.tearDown();
        }
        super.onDestroy();
    }

    @Override
    public void onResponse(String response) {
        Log.d("debug", "response: " + response);
        // A null or empty response counts as no answer.
        if (response == null || response.equals(""))
            showToast(getString(R.string.no_response));
        else {
        /* checking whether the response is correct */
            try {
                // optInt falls back to -1 when the key is missing or not a number. Example:
                // {"volume":40} gives 40 and opens the main screen; {"state":"play"} gives -1 and
                // shows the toast. A real volume of -1 is also rejected.
                Integer volume = new JSONObject(response).optInt("volume", -1);
                Log.d("debug", "volume: " + volume);
                if (volume != -1) {
                    Log.d("debug", "mURL: " + mUrl);
                    ((AmatiApp) getApplication()).status.setStatus(response, mUrl);
                    Intent mIntent = new Intent(this, MainActivity.class);
                    startActivity(mIntent);
                } else showToast(getString(R.string.no_response));
            } catch (Exception e) {
                // Unparsable JSON is no valid status either.
                e.printStackTrace();
                // A response that is not valid JSON is treated the same as no response.
                showToast(getString(R.string.no_response));
            }
        }
    }
}
