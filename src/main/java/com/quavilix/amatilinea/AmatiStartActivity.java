/*
 * Base activity holding the API helper and a first-in first-out queue of request tags for
 * subclasses. The queue is created in onCreate, the helper is set by subclasses and dropped in
 * onDestroy, and onResponse does nothing until overridden.
 */
package com.quavilix.amatilinea;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.quavilix.amatilinea.Utils.APIHelper;

import java.util.LinkedList;
import java.util.Queue;

public class AmatiStartActivity extends AppCompatActivity {

    public APIHelper mAPIHelper;
    public Queue<String> lastResponse;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lastResponse = new LinkedList<String>();
    }

    @Override
    protected void onDestroy() {
        if (mAPIHelper != null) {
            mAPIHelper = null;
        }
        super.onDestroy();
    }

    public void onResponse(String response) {
        //override and handle responses
    }

    public void showToast(String info) {
        Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
    }
}
