package net.lanranor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.stub.EventBackend;

/**
 * The start: boots the app as a phone would, on Robolectric, its host here. It starts the backend
 * stand-in, points the app at it, launches the manifest's launcher activity (with the manifest's
 * Application class), runs the download the app starts to its end, and writes the screen to
 * target/start/home.png; with -Dscreens=all also each drawer entry's screen. Surefire's default
 * run does not pick it up: mvn test -Dtest=AppStart [-Dscreens=all]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        EventBackend backend = new EventBackend();
        System.setProperty("appgrade.backend.url", backend.start());
        try {
            Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
            runStartedServices();
            screenshot(activity, "home");

            if ("all".equals(System.getProperty("screens"))) {
                Menu menu = ((NavigationView) activity.findViewById(R.id.left_drawer)).getMenu();
                for (int i = 0; i < menu.size(); i++) {
                    String title = menu.getItem(i).getTitle().toString();
                    AppgradeTestCase.tapDrawerEntry(activity, i);
                    runStartedServices();
                    screenshot(activity, (i + 1) + "-" + title.replaceAll("\\W+", "_"));
                }
            }
        } finally {
            backend.stop();
        }
    }

    /**
     * Runs each service the app started, as the system would, and waits until its download has
     * told the screens it is done.
     */
    private static void runStartedServices() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        Intent service;
        while ((service = shadowOf(application).getNextStartedService()) != null) {
            boolean[] done = {false};
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    done[0] = true;
                }
            };
            LocalBroadcastManager.getInstance(application).registerReceiver(receiver, new IntentFilter("UPDATE_DONE"));
            Class<? extends Service> serviceClass = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(serviceClass, service).create().startCommand(0, 1);
            for (int wait = 0; !done[0] && wait < 600; wait++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            LocalBroadcastManager.getInstance(application).unregisterReceiver(receiver);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void screenshot(MainActivity activity, String name) throws IOException {
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/start/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written: " + file.getAbsolutePath());
    }
}
