package net.lanranor.util;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.database.AppgradeDatabase;

/**
 * Strings, colours, flags and config lists of an event. A value the event's backend stored in
 * table meta, under the resource's name, wins over the app's own resources. Without a slug the
 * current event is meant.
 */
public class ResourceManager {

    public static String getString(int resId) {
        return getString(resId, AppgradeApplication.getCurrentEventSlug());
    }

    public static String getString(int resId, String eventSlug) {
        Context context = AppgradeApplication.getContext();
        String value = retrieve(context.getResources().getResourceEntryName(resId), eventSlug);
        return TextUtils.isEmpty(value) ? context.getString(resId) : value;
    }

    /**
     * By resource name; "" when neither the event nor the app has it.
     */
    public static String getString(String name) {
        String value = retrieve(name, AppgradeApplication.getCurrentEventSlug());
        if (!TextUtils.isEmpty(value)) {
            return value;
        }
        Context context = AppgradeApplication.getContext();
        int resId = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return resId == 0 ? "" : context.getString(resId);
    }

    public static int getColor(int resId) {
        return getColor(resId, AppgradeApplication.getCurrentEventSlug());
    }

    public static int getColor(int resId, String eventSlug) {
        Context context = AppgradeApplication.getContext();
        String value = retrieve(context.getResources().getResourceEntryName(resId), eventSlug);
        return TextUtils.isEmpty(value) ? ContextCompat.getColor(context, resId) : Color.parseColor(value);
    }

    /**
     * On for "1" or "true"; absent means off.
     */
    public static boolean getFlag(String name) {
        String value = retrieve(name, AppgradeApplication.getCurrentEventSlug());
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    public static List<String> getConfigList(String name) {
        return getConfigList(name, AppgradeApplication.getCurrentEventSlug());
    }

    /**
     * A comma-separated value, trimmed; absent gives an empty list.
     */
    public static List<String> getConfigList(String name, String eventSlug) {
        List<String> list = new ArrayList<>();
        for (String item : retrieve(name, eventSlug).split(",")) {
            if (!TextUtils.isEmpty(item.trim())) {
                list.add(item.trim());
            }
        }
        return list;
    }

    private static String retrieve(String name, String eventSlug) {
        String value = AppgradeDatabase.getInstance().retrieveResource(name, eventSlug);
        return value == null ? "" : value;
    }
}
