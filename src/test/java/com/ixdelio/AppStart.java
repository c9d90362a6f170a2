/*
 * Launches the app inside Robolectric with native graphics. A quick HTTP probe decides whether a
 * local Backend must first be started on the port taken from TaxiUtil.MAIN_URL. When it is
 * started, both Google URL settings are pointed at it before AppDriver launches the app, so the
 * first screen's requests reach it. The launched activity's decor view is then drawn into a bitmap
 * and its texts are printed.
 */
package com.ixdelio;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ixdelio.util.TaxiUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import backend.Backend;

/**
 * The app's start, doing the host's part: starts the backend stand-in when nothing answers at the
 * backend setting's address, launches the manifest's launcher activity, writes target/screen.png
 * and prints the screen's visible texts.
 * Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        if (!answers(TaxiUtil.MAIN_URL)) {
            Backend backend = Backend.start(Integer.parseInt(TaxiUtil.MAIN_URL.replaceAll(".*:(\\d+)/.*", "$1")));
            TaxiUtil.GOOGLE_API_URL = backend.googleUrl();
            TaxiUtil.GOOGLE_MAPS_URL = TaxiUtil.GOOGLE_API_URL;
        }
        Activity activity = AppDriver.launchApp();
        View root = activity.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so this relies on launchApp returning only
        // after the decor view has been laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName() + " (target/screen.png)");
        // texts joins the visible strings with " | ", and this prints one per line.
        System.out.println(AppDriver.texts(root).replace(" | ", "\n"));
    }

    /**
     * Any HTTP response, whatever its status code, counts as an answer; only an exception while
     * connecting or reading, such as a refused connection or the one-second connect timeout, gives
     * false.
     */
    private static boolean answers(String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(1000);
            c.getResponseCode();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

}
