package net.lanranor.contentmanager;

import android.app.IntentService;
import android.content.Intent;

import net.lanranor.AppgradeApplication;

/**
 * Downloads the user's new mails of the current event, off the UI thread; RequestsManager
 * broadcasts "update_mail_broadcast" when they are stored.
 */
public class UpdateMailManager extends IntentService {

    public UpdateMailManager() {
        super("UpdateMailManager");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        RequestsManager.getMails(AppgradeApplication.getCurrentEventSlug());
    }
}
