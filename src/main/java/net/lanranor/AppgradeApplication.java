package net.lanranor;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.notification.model.NotificationAdditionalData;
import net.lanranor.util.ResourceManager;

/**
 * The application: holds the event being shown and the theme colours of that event.
 */
public class AppgradeApplication extends Application {

    public static int mainColor;
    public static int backgroundColor;
    public static int sideMenuColor;
    public static int listSectionColor;
    public static int disabledColor;

    private static Context sContext;
    private static String sCurrentEventSlug;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        sCurrentEventSlug = null;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(sContext));
        configColors();
        // Pushes reach NotificationReceiver (see the manifest); opening one calls this handler. A push
        // shows as the receiver's notification also while the app is open.
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .setNotificationOpenedHandler(new OneSignal.NotificationOpenedHandler() {
                    @Override
                    public void notificationOpened(OSNotificationOpenResult result) {
                        openPush(NotificationAdditionalData.get(result.notification.payload.additionalData));
                    }
                })
                .init();
    }

    /**
     * Starts MainActivity anew on the push's event and target (MainActivity reads them on create).
     */
    private static void openPush(NotificationAdditionalData data) {
        sContext.startActivity(new Intent(sContext, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .putExtra(MainActivity.EVENT_SLUG, data.getSlug())
                .putExtra(MainActivity.NOTIFICATION_MODE, data.getMode())
                .putExtra(MainActivity.NOTIFICATION_LINK, data.getLink()));
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * The app's own (root) event.
     */
    public static String getAppEventSlug() {
        return sContext.getString(R.string.app_event_slug);
    }

    public static String getCurrentEventSlug() {
        return sCurrentEventSlug != null ? sCurrentEventSlug : getAppEventSlug();
    }

    public static void setCurrentEventSlug(String eventSlug) {
        sCurrentEventSlug = eventSlug;
        configColors();
    }

    /**
     * Reads the theme colours of the current event; its stored config wins over the app's own.
     */
    public static void configColors() {
        mainColor = ResourceManager.getColor(R.color.main_bar_color);
        backgroundColor = ResourceManager.getColor(R.color.background_color);
        sideMenuColor = ResourceManager.getColor(R.color.side_menu_color);
        listSectionColor = ResourceManager.getColor(R.color.list_section_color);
        disabledColor = ResourceManager.getColor(R.color.disabled_color);
    }
}
