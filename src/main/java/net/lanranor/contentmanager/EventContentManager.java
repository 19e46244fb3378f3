package net.lanranor.contentmanager;

import android.app.IntentService;
import android.content.Intent;

/**
 * Placeholder until the download lands: downloads nothing.
 */
public class EventContentManager extends IntentService {

    public EventContentManager() {
        super("EventContentManager");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }
}
