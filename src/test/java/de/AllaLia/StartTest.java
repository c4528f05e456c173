/*
 * Checks under Robolectric, with native graphics, that the application object is a GlobalApp with
 * its context and analytics set, that its uncaught-exception handler passes a throwable on to the
 * handler stored in its defaultExceptionHandler field, and that the package declares both
 * Einstellungen and fahrzeuge as launcher activities. It then starts fahrzeuge from a launcher
 * intent and checks its list adapter and the ad view heading its layout before rendering the
 * window.
 */
package de.AllaLia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher does and writes the first screen to target/fahrzeuge.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Test
    public void launcherIntentOpensVehicleListWithGlobalAppCreated() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GlobalApp);
        assertNotNull(GlobalApp.appContext);
        assertNotNull(GlobalApp.analytics);
        // A crash is reported and then handed on to the handler that was there before.
        List<Throwable> handedOn = new ArrayList<>();
        ((GlobalApp) RuntimeEnvironment.getApplication()).defaultExceptionHandler = (thread, th) -> handedOn.add(th);
        // The field is replaced before the crash, so the earlier handler is this lambda; the
        // singleton-list check proves the throwable arrives exactly once.
        Exception crash = new Exception("crash");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertEquals(Collections.singletonList(crash), handedOn);

        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("de.AllaLia");
        List<String> launchers = new ArrayList<>();
        // setPackage limits the query to this app, so only its launcher activities from the loaded
        // manifest are listed.
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0)) {
            launchers.add(info.activityInfo.name);
        }
        assertTrue(launchers.contains("de.AllaLia.Einstellungen"));
        assertTrue(launchers.contains("de.AllaLia.fahrzeuge"));

        Class<? extends Activity> launcher = Class.forName("de.AllaLia.fahrzeuge").asSubclass(Activity.class);
        // The launcher intent is reused, so the activity sees the same action and category as from
        // the home screen; setup() runs the lifecycle through resume to visible.
        Activity activity = Robolectric.buildActivity(launcher, main.setClassName("de.AllaLia", launcher.getName())).setup().get();
        // Idling the main looper runs tasks posted during startup before the views are checked.
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = activity.findViewById(R.id.ListView01);
        assertNotNull(list.getAdapter());
        // The banner must be the very first child of linearLayoutFahrzeuge, not just somewhere in
        // it.
        assertTrue(((android.view.ViewGroup) activity.findViewById(R.id.linearLayoutFahrzeuge)).getChildAt(0) instanceof AdView);

        View decor = activity.getWindow().getDecorView();
        // Native graphics gives the decor view a real measured size; a width or height of zero
        // would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/fahrzeuge.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(png.length() > 0);
    }
}
