package com.dorvetia.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import standin.StandIns;

/**
 * The app's start (tools/start.sh): MainActivity created and resumed in Robolectric with the
 * stand-ins up, its first page loaded; prints what the shell shows and writes target/app-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @BeforeClass
    public static void startStandIns() throws Exception {
        StandIns.start();
    }

    @Test
    public void start() throws Exception {
        // A phone with internet: the launch check asks the site's stand-in for an update.
        AppRun.online(org.robolectric.RuntimeEnvironment.getApplication(), true);
        MainActivity activity = AppRun.start();
        // The local shell page (assets/public/index.html) finishes and sends the WebView to the shop.
        AppRun.finishPage(activity);
        AppRun.open(activity, AppRun.HOME);

        View decor = activity.getWindow().getDecorView();
        System.out.println("URL loaded: " + AppRun.webView(activity).getUrl());
        System.out.println("Header: " + AppRun.visibleTexts(shellView(activity, "nativeHeader")));
        System.out.println("Dock: " + AppRun.visibleTexts(shellView(activity, "nativeDock")));

        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/app-start.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window: " + png.getAbsolutePath());
    }

    private static View shellView(MainActivity activity, String field) throws ReflectiveOperationException {
        java.lang.reflect.Field f = MainActivity.class.getDeclaredField(field);
        f.setAccessible(true);
        return (View) f.get(activity);
    }

}
