package net.lanranor.contentmanager;

import android.app.IntentService;
import android.content.Intent;

import net.lanranor.AppgradeApplication;
import net.lanranor.appgrade.main.MainActivity;

/**
 * Downloads the content of the event named by the extra "event_slug" (else the current event),
 * then broadcasts "config_broadcast", "menu_broadcast" (when the event has a menu) and
 * "UPDATE_DONE", each with the event's slug.
 */
public class EventContentManager extends IntentService {

    public EventContentManager() {
        super("EventContentManager");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String eventSlug = intent.getStringExtra(MainActivity.EVENT_SLUG);
        new ContentManager(eventSlug != null ? eventSlug : AppgradeApplication.getCurrentEventSlug()).updateAll();
    }
}
