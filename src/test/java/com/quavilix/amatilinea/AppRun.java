package com.quavilix.amatilinea;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.quavilix.amatilinea.Models.Device;
import com.quavilix.amatilinea.StartScreen.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start: runs the app from its launcher activity in the Android host (Robolectric)
 * against the stand-in player, lets the 3-second search run, prints the players the Search tab
 * lists and writes a screenshot to target/start.png. Not a test; plain "mvn test" leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {

    @Test
    public void run() throws Exception {
        AppHost host = new AppHost();
        try {
            StartActivity start = host.launch();
            host.announce();
            AppHost.idleFor(3500);
            ListView found = (ListView) start.findViewById(R.id.search_devices_list);
            System.out.println("Players found:");
            for (int i = 0; i < found.getCount(); i++) {
                Device device = (Device) found.getItemAtPosition(i);
                System.out.println("  " + device.getName() + " at " + device.getIp());
            }
            View screen = start.getWindow().getDecorView();
            screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, 1080, 1920);
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/start.png");
        } finally {
            host.stop();
        }
    }
}
