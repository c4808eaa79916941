/*
 * Adds a repeating status poll and an on-screen volume panel, driven by the hardware volume keys,
 * to the base activity. Each volume key press sends a step request through mAPIHelper and calls
 * showVolume, which inflates the panel once, moves the local level by 2 and attaches the panel to
 * mLayout. A delayed check removes the panel once more than one second passes with no key press or
 * slider change and no drag in progress. Releasing the slider sends the dragged level. Both
 * handlers are stopped in onPause and restarted in onResume.
 */
package com.quavilix.amatilinea;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.quavilix.amatilinea.Utils.APIHelper;

import java.util.Calendar;

public class AmatiActivity extends AmatiStartActivity {

    /**
     * Not set by this class; while it is null, showVolume only logs and removeVolume does nothing.
     */
    protected FrameLayout mLayout;
    private Handler looper;
    private Handler volumeHandler;
    /**
     * Level tracked locally and shown on the slider; it changes only through key presses, in steps
     * of 2, and not through dragging.
     */
    public int oldVolume;
    /**
     * Last slider progress reported by the listener; it is sent to the API when a drag ends.
     */
    private int newVolume;
    /**
     * Second of the minute (0–59) of the latest key press or slider event, compared with the clock
     * by check_need_in_volume.
     */
    private int lastNeedInVolume;
    private SeekBar volume;
    private RelativeLayout volumePanel;
    /**
     * True while the user drags the slider, which keeps the panel shown past the timeout.
     */
    private boolean volumePanelTouched;


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAPIHelper = new APIHelper(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (looper != null) {
            looper.removeCallbacks(check_status);
        }
        if (volumeHandler != null) {
            volumeHandler.removeCallbacks(check_need_in_volume);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Status polling starts only for builds whose TYPE is not 0; post runs the first check at
        // once.
        if (BuildConfig.TYPE != 0) {
            if (looper == null) {
                looper = new Handler();
            }

            looper.post(check_status);
        }

        if (volumeHandler == null) {
            volumeHandler = new Handler();
        }

        // onPause cancelled the panel-removal check; a panel still shown gets it again.
        if (volumePanel != null && volumePanel.getParent() != null) {
            volumeHandler.postDelayed(check_need_in_volume, 1000);
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing looper stops check_status, because its run reposts only while looper is
        // non-null; clearing volumeHandler likewise ends the panel check.
        if (looper != null) {
            looper = null;
        }
        if (volumeHandler != null) {
            volumeHandler = null;
        }
        super.onDestroy();
    }

    Runnable check_status = new Runnable() {
        public void run() {
            if (looper != null) {
                // The request tag is queued in lastResponse before the call, and the check then
                // reposts itself every 3000 ms.
                lastResponse.add("status");
                mAPIHelper.getStatus();
                looper.postDelayed(check_status, 3000);
            }
        }
    };

    public void showVolume(boolean up) {
        // Each call schedules its own check one second later, and all checks read the shared
        // lastNeedInVolume, so later presses extend how long the panel stays.
        volumeHandler.postDelayed(check_need_in_volume, 1000);
        lastNeedInVolume = Calendar.getInstance().get(Calendar.SECOND);

        if (volumePanel == null) {
            // The panel is inflated and laid out only on the first call and reused afterwards.
            volumePanel = (RelativeLayout) ((LayoutInflater) getBaseContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.volume_panel, null);

            RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            progressParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            volumePanel.setLayoutParams(progressParams);
            volume = (SeekBar) volumePanel.findViewById(R.id.volumeBar);
        }

        if (up) {
            // For example, with max 15 and oldVolume 14, an up press gives 15.
            oldVolume = Math.min(oldVolume + 2, volume.getMax());
        } else {
            // Steps of 2 that never go below 0 nor above the seek bar's max.
            if (oldVolume >= 2) {
                // From 1, a down press leaves the level at 1.
                oldVolume -= 2;
            }
        }

        volume.setProgress(oldVolume);

        // The listener is replaced on every call; it refreshes lastNeedInVolume on each change, so
        // an active slider keeps the panel alive.
        volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Calendar c = Calendar.getInstance();
                newVolume = progress;
                lastNeedInVolume = c.get(Calendar.SECOND);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Calendar c = Calendar.getInstance();
                volumePanelTouched = true;
                lastNeedInVolume = c.get(Calendar.SECOND);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Calendar c = Calendar.getInstance();
                lastNeedInVolume = c.get(Calendar.SECOND);
                volumePanelTouched = false;

                lastResponse.add("set_vol");
                mAPIHelper.setVolume(newVolume);

            }
        });

        if (mLayout != null) {
            // Removing before adding avoids adding a view that already has a parent, which throws,
            // and puts the panel on top; removing a view that is not attached does nothing.
            // mLayout stays disabled while the panel shows.
            mLayout.removeView(volumePanel);
            mLayout.addView(volumePanel);
            mLayout.setEnabled(false);
        } else {
            Log.d("debug", "No mLayout");
        }

    }

    Runnable check_need_in_volume = new Runnable() {
        public void run() {
            Log.d("VOLUME", "check need in volume");

            if (volumeHandler != null) {
                Calendar c = Calendar.getInstance();
                Log.d("VOLUME", "now: " + c.get(Calendar.SECOND));
                Log.d("VOLUME", "diff: " + (c.get(Calendar.SECOND) - lastNeedInVolume));

                // keep waiting while at most one second has passed, allowing for the minute wrap-around
                if (c.get(Calendar.SECOND) - lastNeedInVolume <= 1 &&
                        (c.get(Calendar.SECOND) - lastNeedInVolume <= -59 ||
                                c.get(Calendar.SECOND) - lastNeedInVolume >= 0)) {
                    // Differences of 0 or 1 wait, and -59 (last 59, now 0) counts as one second;
                    // for example, last 58 and now 0 gives -58, so the panel may go.
                    Log.d("VOLUME", "wait");
                    volumeHandler.postDelayed(check_need_in_volume, 500);
                } else {

                    // Past the timeout, an ongoing drag keeps rechecking every 500 ms.
                    if (volumePanelTouched) {
                        Log.d("VOLUME", "volumePanelTouched");
                        volumeHandler.postDelayed(check_need_in_volume, 500);
                    } else {
                        Log.d("VOLUME", "remove Panel");
                        // No repost happens here, so this chain of checks ends.
                        removeVolume();
                    }
                }
            }
        }
    };

    public void removeVolume() {
        if (mLayout != null) {
            mLayout.removeView(volumePanel);
            // Re-enables mLayout, which showVolume disabled while the panel was shown.
            mLayout.setEnabled(true);
        }

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        // Both actions of the volume keys are consumed, so the system volume does not change; only
        // ACTION_DOWN, key repeats included, sends a step.
        boolean eventhandled = true;

        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (action == KeyEvent.ACTION_DOWN) {
                    lastResponse.add("vol-up");
                    mAPIHelper.volUp();
                    showVolume(true);
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (action == KeyEvent.ACTION_DOWN) {
                    lastResponse.add("vol-down");
                    mAPIHelper.volDown();
                    showVolume(false);
                }
                break;
            default:
                eventhandled = super.dispatchKeyEvent(event);
        }

        return eventhandled;
    }
}
