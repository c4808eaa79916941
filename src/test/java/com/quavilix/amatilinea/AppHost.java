package com.quavilix.amatilinea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavilix.amatilinea.StartScreen.StartActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.time.Duration;
import java.util.concurrent.Callable;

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
        player.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    public StartActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(StartActivity.class, intent).setup().get();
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

    /** Lets the requests sent so far come back, with the looper's clock standing still. */
    public static void settle() throws Exception {
        for (int quiet = 0; quiet < 20; ) {
            Thread.sleep(10);
            quiet = shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Launches the activity that the given one started, as Android would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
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

    /** Taps row n of a RecyclerView. */
    public static void tapRow(RecyclerView list, int n, int id) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(n).itemView.findViewById(id).performClick();
    }
}
