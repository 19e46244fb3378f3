package net.lanranor.notification.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.appgrade.main.MainActivity;

/**
 * The additional data of a push, under the keys of MainActivity's launch extras: the module it
 * refreshes and opens ("entity_name", empty for a plain push), its element ("element_id": the
 * entry or mail id, or a module's link), its event ("event_slug", else the current event) and the
 * entities it depends on ("dependency": {"person": [ids]}).
 */
public class NotificationAdditionalData {

    private String mMode;
    private String mSlug;
    private String mLink;
    private long mId;
    private final HashMap<String, List<Long>> mDependency = new HashMap<>();

    /**
     * Never null: a push without additional data is a plain push of the current event.
     */
    public static NotificationAdditionalData get(JSONObject additionalData) {
        JSONObject data = additionalData != null ? additionalData : new JSONObject();
        NotificationAdditionalData result = new NotificationAdditionalData();
        result.mMode = data.optString(MainActivity.NOTIFICATION_MODE);
        result.mSlug = data.optString(MainActivity.EVENT_SLUG, AppgradeApplication.getCurrentEventSlug());
        result.mLink = data.optString(MainActivity.NOTIFICATION_LINK);
        result.mId = data.optLong(MainActivity.NOTIFICATION_LINK);
        JSONObject dependency = data.optJSONObject("dependency");
        if (dependency != null) {
            for (Iterator<String> keys = dependency.keys(); keys.hasNext(); ) {
                String key = keys.next();
                JSONArray ids = dependency.optJSONArray(key);
                List<Long> list = new ArrayList<>();
                for (int i = 0; ids != null && i < ids.length(); i++) {
                    list.add(ids.optLong(i));
                }
                result.mDependency.put(key, list);
            }
        }
        return result;
    }

    public String getMode() {
        return mMode;
    }

    public String getSlug() {
        return mSlug;
    }

    /**
     * The element as text, as MainActivity opens it.
     */
    public String getLink() {
        return mLink;
    }

    /**
     * The element's id; 0 when it is no number.
     */
    public long getId() {
        return mId;
    }

    public HashMap<String, List<Long>> getDependency() {
        return mDependency;
    }
}
