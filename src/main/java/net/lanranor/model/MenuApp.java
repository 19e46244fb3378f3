package net.lanranor.model;

import android.content.Context;
import android.database.Cursor;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.util.ResourceManager;

/**
 * One entry of the drawer menu: the screen it opens (mode and link) and its title.
 */
public class MenuApp {

    private final String mMode;
    private final String mLink;
    private final String mInfo;

    private MenuApp(Cursor cursor) {
        mMode = cursor.getString(cursor.getColumnIndex("mode"));
        mLink = cursor.getString(cursor.getColumnIndex("link"));
        mInfo = cursor.getString(cursor.getColumnIndex("info"));
    }

    /**
     * Fills the drawer with the current event's stored menu. Each item's order is its index in the
     * returned list. The lead entry is marked new until it is first opened.
     */
    public static List<MenuApp> configMainMenu(Menu menu) {
        menu.clear();
        List<MenuApp> menuApps = new ArrayList<>();
        boolean isLeadMenuNew = AppgradeApplication.getContext()
                .getSharedPreferences(AppgradeApplication.getCurrentEventSlug(), Context.MODE_PRIVATE)
                .getBoolean("isLeadMenuNew", true);
        Cursor cursor = AppgradeDatabase.getInstance().retrieveMenuByType("main_menu");
        while (cursor.moveToNext()) {
            MenuApp menuApp = new MenuApp(cursor);
            String title = menuApp.mInfo;
            if (isLeadMenuNew && "lead".equals(menuApp.mMode)) {
                title = String.format(ResourceManager.getString(R.string.menu_new_mark), title);
            }
            MenuItem item = menu.add(Menu.NONE, cursor.getInt(cursor.getColumnIndex("_id")), menuApps.size(), title);
            item.setCheckable(true);
            menuApps.add(menuApp);
        }
        cursor.close();
        return menuApps;
    }

    public String getMode() {
        return mMode;
    }

    public String getLink() {
        return mLink;
    }

    public String getInfo() {
        return mInfo;
    }
}
