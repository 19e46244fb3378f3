/*
 * Checks that ResourceManager looks up strings, colours, flags and lists in an event's meta rows
 * and falls back to the app's own resources when that event has no such row. meta inserts one
 * app-mode row of that kind for a slug.
 */
package net.lanranor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.Test;

import java.util.List;

import net.lanranor.AppgradeTestCase;
import net.lanranor.R;

public class ResourceManagerTest extends AppgradeTestCase {

    private static void meta(String slug, String name, String info) {
        insert("meta", "event_slug", slug, "mode", "app", "link", "0", "name", name, "info", info);
    }

    @Test
    public void eventValueWinsOverTheAppsAndFallsBack() {
        // app_name is set only for EVENT and the section colour only for "other", so each event
        // has one value of its own and falls back for the other.
        meta(EVENT, "app_name", "Summit Guide");
        meta("other", "list_section_color", "#00FF00");

        assertEquals("Summit Guide", ResourceManager.getString(R.string.app_name));
        assertEquals("Summit Guide", ResourceManager.getString("app_name"));
        // "other" has no app_name row, so the value comes from R.string.app_name.
        assertEquals("Appgrade", ResourceManager.getString(R.string.app_name, "other"));
        assertEquals(Color.GREEN, ResourceManager.getColor(R.color.list_section_color, "other"));
        // Without a slug the current event is used, which has no colour row, so the resource
        // colour is returned.
        assertEquals(Color.parseColor("#E8672A"), ResourceManager.getColor(R.color.list_section_color));
        // An unknown name gives an empty string rather than an error.
        assertEquals("", ResourceManager.getString("no_such_resource"));
    }

    @Test
    public void flagsAndConfigListsComeFromTheEventsMeta() {
        meta(EVENT, "event_restricted", "true");
        // A value of "0" reads as false, and a flag with no row is false too.
        meta(EVENT, "event_login_disable", "0");
        // The list is split on commas, trimmed and stripped of empty items: "name, email,,phone"
        // gives name, email, phone.
        meta(EVENT, "lead_retrieved_required_fields", "name, email,,phone");

        assertTrue(ResourceManager.getFlag("event_restricted"));
        assertFalse(ResourceManager.getFlag("event_login_disable"));
        assertFalse(ResourceManager.getFlag("message_group_disable"));
        assertEquals(List.of("name", "email", "phone"), ResourceManager.getConfigList("lead_retrieved_required_fields"));
        assertTrue(ResourceManager.getConfigList("lead_retrieved_required_fields", "other").isEmpty());
    }
}
