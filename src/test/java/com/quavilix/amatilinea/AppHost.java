package com.quavilix.amatilinea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mikepenz.materialdrawer.Drawer;
import com.quavilix.amatilinea.MainScreen.MainActivity;
import com.quavilix.amatilinea.StartScreen.StartActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.PlayerStandIn;

/**
 * Plays the host's part for the tests and AppRun: starts the stand-in player, points last.fm's
 * host at it through the proxy properties, launches activities as Android does, plays the
 * network's part of service discovery and runs the main looper while replies come back.
 */
public class AppHost {
    public static final String SERVICE_TYPE = "_http._tcp.";
    public final PlayerStandIn player;

    public AppHost() throws Exception {
        player = new PlayerStandIn();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(player.getPort()));
    }

    public void stop() {
        // The proxy properties stay: a late cover request goes nowhere but to this machine.
        player.stop();
    }

    public StartActivity launch() {
        return start(StartActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** Reports the stand-in as a found service and resolves it to 127.0.0.1 and its port. */
    public void announce() throws Exception {
        NsdManager nsd = RuntimeEnvironment.getApplication().getSystemService(NsdManager.class);
        NsdServiceInfo service = new NsdServiceInfo();
        service.setServiceName(player.getName());
        service.setServiceType(SERVICE_TYPE);
        for (NsdManager.DiscoveryListener listener : shadowOf(nsd).getDiscoveryListeners(SERVICE_TYPE)) {
            listener.onServiceFound(service);
        }
        service.setHost(InetAddress.getLoopbackAddress());
        service.setPort(player.getPort());
        for (NsdManager.ResolveListener listener : shadowOf(nsd).getResolveListeners(service)) {
            listener.onServiceResolved(service);
        }
    }

    /** Runs the main looper until the condition holds, for up to ten seconds of real time. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** Runs the looper, its clock standing still, until every request the activity sent is answered. */
    public static void settle(AmatiStartActivity activity) throws Exception {
        await(() -> activity.lastResponse.isEmpty());
    }

    /** Launches the app, finds the stand-in and taps it: the main screen, its first replies in. */
    public MainActivity connect() throws Exception {
        StartActivity start = launch();
        announce();
        idleFor(3500);
        shadowOf((ListView) start.findViewById(R.id.search_devices_list)).performItemClick(0);
        MainActivity main = next(start, MainActivity.class);
        settle(main);
        return main;
    }

    /** Picks item n of the popup menu that the button opens. */
    public static void menu(View button, int n) {
        button.performClick();
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        items.performItemClick(null, n, n);
    }

    /** Picks item n of the list dialog shown last. */
    public static void choose(int n) {
        ListView items = ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView();
        items.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0);
        items.layout(0, 0, 1080, 1920);
        items.performItemClick(items.getChildAt(n), n, n);
    }

    /** Waits for a picture in the view; the image loader's own thread batches on the looper clock. */
    public static void awaitImage(ImageView view) throws Exception {
        await(() -> {
            idleFor(20);
            return view.getDrawable() != null;
        });
    }

    /** Waits until every AsyncTask started so far has run and its result is handed on. */
    public static void drain() throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... none) {
                return null;
            }

            @Override
            protected void onPostExecute(Void none) {
                done.set(true);
            }
        }.execute();
        await(done::get);
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Launches the activity that the given one started, as Android would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    private static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    /** The user comes back to the activity from the one it opened. */
    public static void comeBack(Activity activity) {
        controllers.get(activity).pause().resume();
    }

    /** The device turns: Android saves the activity's state and starts it anew from that state. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T rotate(T activity) {
        ActivityController<?> controller = controllers.get(activity).recreate();
        controllers.put(controller.get(), controller);
        return (T) controller.get();
    }

    /** Taps an item of the main screen's drawer: 2 radio, 3 files, 5 settings. */
    public static void drawer(MainActivity main, int position) {
        tapRow(ReflectionHelpers.<Drawer>getField(main, "mDrawer").getRecyclerView(), position, 0);
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The texts of a list's rows, each row's texts joined by spaces. */
    public static String rows(ViewGroup list) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            text.append(texts(list.getChildAt(i)).trim()).append('\n');
        }
        return text.toString();
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    /** Row n of a RecyclerView, laid out; its view with that id, or the row itself for id 0. */
    public static View row(RecyclerView list, int n, int id) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.scrollToPosition(n);
        list.layout(0, 0, 1080, 1920);
        View row = list.findViewHolderForAdapterPosition(n).itemView;
        return id == 0 ? row : row.findViewById(id);
    }

    public static void tapRow(RecyclerView list, int n, int id) {
        row(list, n, id).performClick();
    }
}
