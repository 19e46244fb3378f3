/*
 * Provides the single SQLite access point for the app's event data. A lazily created singleton
 * opens a writable database through the nested SQLiteOpenHelper, and every query and write method
 * then works on that one shared static handle. Nearly every table carries an event_slug column, so
 * most reads and writes scope themselves to the slug AppgradeApplication.getCurrentEventSlug()
 * returns at call time; changing that slug changes what every later call sees. List queries join
 * bookmark, category, attachment and meta rows around an entity and hand the open Cursor back to
 * the caller, who must close it. Note and lead writes also replace their dependent attachment and
 * relation rows, and the helper either builds the full schema on a fresh install or runs numbered
 * migration steps in order.
 */
package net.lanranor.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import java.util.Calendar;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.database.version.DatabaseVersion10;
import net.lanranor.database.version.DatabaseVersion11;
import net.lanranor.database.version.DatabaseVersion12;
import net.lanranor.database.version.DatabaseVersion13;
import net.lanranor.database.version.DatabaseVersion14;
import net.lanranor.database.version.DatabaseVersion15;
import net.lanranor.database.version.DatabaseVersion16;
import net.lanranor.database.version.DatabaseVersion17;
import net.lanranor.database.version.DatabaseVersion18;
import net.lanranor.database.version.DatabaseVersion19;
import net.lanranor.database.version.DatabaseVersion20;
import net.lanranor.database.version.DatabaseVersion21;
import net.lanranor.database.version.DatabaseVersion22;
import net.lanranor.database.version.DatabaseVersion23;
import net.lanranor.database.version.DatabaseVersion24;
import net.lanranor.database.version.DatabaseVersion25;
import net.lanranor.database.version.DatabaseVersion26;
import net.lanranor.database.version.DatabaseVersion27;
import net.lanranor.database.version.DatabaseVersion28;
import net.lanranor.database.version.DatabaseVersion29;
import net.lanranor.database.version.DatabaseVersion3;
import net.lanranor.database.version.DatabaseVersion30;
import net.lanranor.database.version.DatabaseVersion31;
import net.lanranor.database.version.DatabaseVersion4;
import net.lanranor.database.version.DatabaseVersion5;
import net.lanranor.database.version.DatabaseVersion6;
import net.lanranor.database.version.DatabaseVersion7;
import net.lanranor.database.version.DatabaseVersion8;
import net.lanranor.database.version.DatabaseVersion9;
import net.lanranor.model.AsyncEntity;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Entity;
import net.lanranor.model.Interaction;
import net.lanranor.model.Lead;
import net.lanranor.model.Note;
import net.lanranor.model.User;
import net.lanranor.util.StringNormalizer;

/**
 * Only getInstance can build it, and building it has the side effect of assigning the static
 * handle that every method here relies on, including the static updateLastUpdateForTable.
 */
public class AppgradeDatabase {
    /**
     * Set once in the constructor and shared by all callers. It stays null until getInstance has
     * run at least once, so any earlier use, such as a direct call to the static
     * updateLastUpdateForTable, throws NullPointerException.
     */
    public static SQLiteDatabase mSqliteDatabase;
    private static AppgradeDatabase sDatabase = null;
    /**
     * Schema version handed to SQLiteOpenHelper. Raising it needs a matching oldVersion branch at
     * the end of onUpgrade, and createAllTables must already describe the resulting schema,
     * because a fresh install runs onCreate and never runs the migration steps.
     */
    private static final int DATABASE_VERSION = 31;

    /**
     * Opening the writable database runs onCreate on a first launch, or onUpgrade when the stored
     * version is below DATABASE_VERSION, before any query can run. Write-ahead logging lets
     * readers keep reading while a write transaction is in progress.
     */
    private AppgradeDatabase() {
        DatabaseHelper databaseHelper = new DatabaseHelper();

        mSqliteDatabase = databaseHelper.getWritableDatabase();
        mSqliteDatabase.enableWriteAheadLogging();
    }

    /**
     * synchronized, so two threads racing on the first call cannot both run the constructor and
     * open the database twice; every later call just returns the cached instance.
     */
    public static synchronized AppgradeDatabase getInstance() {
        // Singleton pattern
        if (sDatabase == null) {
            sDatabase = new AppgradeDatabase();
        }
        return sDatabase;
    }

    public long retrieveLastUpdateForType(String type) {
        return retrieveLastUpdateForType(type, AppgradeApplication.getCurrentEventSlug());
    }

    /**
     * Reads the stored lastUpdate for one data type in one event. The key (type, event_slug)
     * allows at most one matching row, and when there is none the method returns 0.
     */
    public long retrieveLastUpdateForType(String type, String eventSlug) {
        long lastUpdate = 0;
        Cursor cursor = mSqliteDatabase.query(
                "updateTable",
                new String[]{"lastUpdate"},
                "type = ? AND event_slug = ?",
                new String[]{type, eventSlug}, null, null, null
        );
        // moveToFirst returns false when no row matches, which leaves lastUpdate at its initial 0.
        if (cursor.moveToFirst()) {
            lastUpdate = cursor.getLong(cursor.getColumnIndex("lastUpdate"));
        }
        cursor.close();
        return lastUpdate;
    }

    public Cursor retrieveMenuByType(String type) {
        String hideLeadMenu = "";
        // A team id of 0 appends a filter that drops menu rows whose mode is 'lead'; any other
        // team id leaves the string empty, so the same statement then lists every menu row of the
        // type.
        if (User.getTeamId() == 0) {
            hideLeadMenu = " AND mode != 'lead' ";  // hide lead menu if team is not set
        }
        // type and slug are bound as arguments, and the optional lead filter is spliced in before
        // ORDER BY sort, so items come back in ascending sort order.
        return mSqliteDatabase.rawQuery(
                "SELECT * FROM menu WHERE type = ? AND event_slug = ? " + hideLeadMenu + " ORDER BY sort",
                new String[]{type, AppgradeApplication.getCurrentEventSlug()});
    }

    /**
     * Lists the current event's home_menu items together with an optional subtitle. The LEFT JOIN
     * keeps menu items that have no 'home_button_subtitle' meta row, leaving their subtitle null.
     * Because meta's key is (mode, link, name, event_slug) and all four are fixed in the ON
     * clause, at most one meta row matches each item, so the join never multiplies menu rows.
     */
    public Cursor retrieveHomeMenu() {
        String rawQuery = "SELECT menu.*, "
                + "meta.info AS subtitle "
                + " FROM menu"
                + " LEFT JOIN meta ON "
                + "meta.link=menu._id AND "
                + "meta.mode='menu' " + " AND "
                + "meta.type='entity_meta' " + " AND "
                + "meta.name='home_button_subtitle' " + " AND "
                + "meta.event_slug='" + AppgradeApplication.getCurrentEventSlug() + "' "
                + " WHERE "
                + "menu.type='home_menu' " + " AND "
                + "menu.event_slug='" + AppgradeApplication.getCurrentEventSlug() + "' "
                + " ORDER BY sort";

        return mSqliteDatabase.rawQuery(rawQuery, null);
    }

    /**
     * True when the current event has at least one menu row of the given mode.
     */
    public boolean hasMenuByMode(String mode) {
        boolean hasMenu = false;
        Cursor cursorCount = mSqliteDatabase.rawQuery(
                "SELECT COUNT(*) FROM menu" +
                        " WHERE mode = ? AND " +
                        "event_slug = ? ",
                new String[]{mode, AppgradeApplication.getCurrentEventSlug()});

        // COUNT(*) without GROUP BY returns exactly one row even when nothing matches, so
        // moveToFirst succeeds and column 0 then simply holds 0. The other has-any methods below
        // read their counts the same way.
        cursorCount.moveToFirst();
        if (cursorCount.getInt(0) > 0) {
            hasMenu = true;
        }
        cursorCount.close();
        return hasMenu;
    }

    /**
     * Returns only the columns a plain company list needs, ordered by name with SQLite's default
     * binary text comparison, unlike the localized ordering used by retrieveAllCompaniesByType.
     */
    public Cursor retrieveAllCompanies() {
        return mSqliteDatabase.query(
                "company",
                new String[]{"_id", "name", "premium", "photo", "product_count"},
                "event_slug = ?",
                new String[]{AppgradeApplication.getCurrentEventSlug()}, null, null, "name");
    }

    /**
     * True when any product of the current event has premium equal to 1. premium is an INTEGER
     * column, so SQLite converts the quoted '1' to the number 1 before comparing, and rows stored
     * with 1 match.
     */
    public boolean hasAnyPremiumProduct() {
        boolean hasPremium = false;

        Cursor cursorCount = mSqliteDatabase.rawQuery("SELECT COUNT(*) FROM product" +
                        " WHERE premium = '1' AND "
                        + "event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'",
                null);

        cursorCount.moveToFirst();
        if (cursorCount.getInt(0) > 0) {
            hasPremium = true;
        }
        cursorCount.close();
        return hasPremium;
    }

    /**
     * Same one-row count check as hasAnyPremiumProduct, applied to companies of the current event.
     */
    public boolean hasAnyPremiumCompany() {
        boolean hasPremium = false;

        Cursor cursorCount = mSqliteDatabase.rawQuery("SELECT COUNT(*) FROM company WHERE premium = '1' AND event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'", null);
        cursorCount.moveToFirst();
        if (cursorCount.getInt(0) > 0) {
            hasPremium = true;
        }
        cursorCount.close();
        return hasPremium;
    }

    /**
     * Tells whether any recommendation bookmark points at a row of the named table that has the
     * given type. entity is spliced in as a table name, so it must name a table with _id, type and
     * event_slug columns, such as person or company.
     */
    public boolean hasAnyRecommendation(String entity, String type) {
        boolean hasRecommendation = false;

        String query = "SELECT COUNT(*) FROM bookmark"
                + " INNER JOIN " + entity + " ON  " + entity + "._id = bookmark.link"
                + " AND " + entity + ".type = ?"
                + " AND " + entity + ".event_slug = ?"
                + " WHERE bookmark.type = 'recommendation'"
                + " AND bookmark.mode = ?"
                + " AND bookmark.event_slug = ?";

        // Placeholders bind in text order: type and slug for the joined table, then entity again
        // as bookmark.mode, then the slug for the bookmark. For entity 'company', a bookmark is
        // counted only if its mode is 'company' and its link equals the _id of a company of the
        // requested type in the same event.
        Cursor cursorCount = mSqliteDatabase.rawQuery(query, new String[]{type, AppgradeApplication.getCurrentEventSlug(), entity, AppgradeApplication.getCurrentEventSlug()});
        cursorCount.moveToFirst();
        if (cursorCount.getInt(0) > 0) {
            hasRecommendation = true;
        }
        cursorCount.close();
        return hasRecommendation;
    }

    /**
     * Reads one person's participant_agenda rows in the current event; the numeric id is turned
     * into a string only because selection arguments are strings.
     */
    public Cursor retrieveParticipantSchedule(long person_id) {
        return mSqliteDatabase.query("participant_agenda",
                new String[]{"_id", "name", "startdate", "enddate"},
                "person_id = ? AND event_slug = ?",
                new String[]{String.valueOf(person_id), AppgradeApplication.getCurrentEventSlug()}, null, null, null);
    }

    /**
     * Builds the person list for one type with favorite and recommendation flags and one display
     * category. queryComplement is inserted verbatim after 'person.type = ?'. When search is
     * non-empty, '%search%' is bound as a second argument, so queryComplement must then hold
     * exactly one more placeholder, e.g. ' AND person.search_ascii LIKE ?'; when search is empty
     * it must hold none, because the argument count has to match the placeholders.
     */
    public Cursor retrieveAllPersonsByType(String type, String queryComplement, boolean showOnlyFavorite, boolean showOnlyRecommendation, String categoryIds, Interaction interaction, String search) {
        String categoryQuery;
        // categoryIds is a ready comma-separated id list placed inside IN ( ... ), for example
        // '3,7'. An empty or null value skips category filtering entirely; a non-empty one adds an
        // INNER JOIN, so only persons linked to at least one of those categories remain.
        if (TextUtils.isEmpty(categoryIds)) {
            categoryQuery = "";
        } else {
            categoryQuery = " INNER JOIN categoryRelation" +
                    " ON categoryRelation.link=person._id" +
                    " AND categoryRelation.mode = 'person'" +
                    " AND categoryRelation.category_id IN ( " + categoryIds + " ) " +
                    " AND categoryRelation.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";
        }
        // A second alias of categoryRelation keeps the display-category lookup separate from the
        // filtering join above, so filtering by category does not limit which category supplies
        // the displayed name and color.
        String categoryRelationTableName = "categoryRelation2";
        String categoryTableName = "category";
        // LEFT JOINs keep persons with no category at all. The color conditions sit in the ON
        // clause, so a linked category without a non-empty color leaves category_name and
        // category_color null rather than removing the person.
        String categoryRelationTable = " LEFT JOIN categoryRelation AS " + categoryRelationTableName +
                " ON  " + categoryRelationTableName + ".mode = 'person'" +
                " AND " + categoryRelationTableName + ".link = person._id" +
                " AND " + categoryRelationTableName + ".event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" +
                " LEFT JOIN category AS " + categoryTableName +
                " ON  " + categoryTableName + "._id = " + categoryRelationTableName + ".category_id" +
                " AND " + categoryTableName + ".color NOT NULL " +
                " AND " + categoryTableName + ".color!= '' " +
                " AND " + categoryTableName + ".event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

        String likeQuery;
        // With an interaction whose id is non-zero, an INNER JOIN keeps only persons who have a
        // 'like' bookmark on that interaction's entity and id. A null interaction or one with id 0
        // adds no join, so the list is not filtered by likes.
        if (interaction != null && interaction.getId() != 0) { //If is from a like list, return just person that made like
            likeQuery = " INNER JOIN bookmark" +
                    " ON bookmark.from_person=person._id" +
                    " AND bookmark.mode='" + interaction.getEntity() + "'" +
                    " AND bookmark.type='like'" +
                    " AND bookmark.link=" + interaction.getId() +
                    " AND bookmark.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";
        } else
            likeQuery = "";

        // INNER JOIN when only recommended or favorite persons are requested
        String bookmarkTableNameRecommendation = "bookmarkrecommendation";
        // showOnlyRecommendation switches this join between INNER, which drops persons without an
        // active recommendation bookmark in this event, and LEFT, which keeps everyone and yields
        // null in the recommendation column.
        String bookmarksQueryRecommendation = (showOnlyRecommendation ? " INNER JOIN " : " LEFT JOIN ") + "bookmark AS " + bookmarkTableNameRecommendation +
                " ON " + bookmarkTableNameRecommendation + ".link=person._id" +
                " AND " + bookmarkTableNameRecommendation + ".mode='person' " +
                " AND " + bookmarkTableNameRecommendation + ".type = 'recommendation'" +
                " AND " + bookmarkTableNameRecommendation + ".active = 1 " +
                " AND " + bookmarkTableNameRecommendation + ".event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

        String bookmarkTableNameFavorite = "bookmarkfavorite";
        // Same switch for favorites: INNER keeps only persons with an active favorite bookmark,
        // while LEFT keeps all persons and exposes the flag in the favorite column, null when
        // absent.
        String bookmarksQueryFavorite = (showOnlyFavorite ? " INNER JOIN " : " LEFT JOIN ") + "bookmark AS " + bookmarkTableNameFavorite +
                " ON " + bookmarkTableNameFavorite + ".link = person._id" +
                " AND " + bookmarkTableNameFavorite + ".mode='person' " +
                " AND " + bookmarkTableNameFavorite + ".type = 'favorite'" +
                " AND " + bookmarkTableNameFavorite + ".active = 1 " +
                " AND " + bookmarkTableNameFavorite + ".event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

        // The joins can produce several rows per person, one per category relation, bookmark or
        // like; GROUP BY person._id folds them into one row and SQLite takes the non-aggregated
        // joined columns from one row of each group. Persons with a null or empty name are
        // excluded, and COLLATE LOCALIZED orders names with the device locale's collator.
        String queryText = "SELECT person.*, " +
                bookmarkTableNameFavorite + ".active AS favorite, " +
                bookmarkTableNameRecommendation + ".active AS recommendation, " +
                categoryTableName + ".name AS category_name, " +
                categoryTableName + ".color AS category_color" +
                " FROM person" + categoryQuery + likeQuery + bookmarksQueryFavorite + bookmarksQueryRecommendation +
                categoryRelationTable +
                " WHERE person.type = ? " + queryComplement + " AND person.name NOT NULL " +
                " AND person.name != '' " +
                " AND person.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" +
                " GROUP BY person._id" +
                " ORDER BY person.name COLLATE LOCALIZED ASC";

        // type is always the first bound argument; the search pattern is bound second only when
        // search is non-empty, matching the placeholder rule described above.
        return !TextUtils.isEmpty(search) ? mSqliteDatabase.rawQuery(queryText, new String[]{type, "%" + search + "%"}) : mSqliteDatabase.rawQuery(queryText, new String[]{type});
    }

    /**
     * Lists the current team's leads of one type with their rating bookmark and first attachment
     * source. queryComplement and search follow the same placeholder rule as
     * retrieveAllPersonsByType.
     */
    public Cursor retrieveAllLeadsByType(String type, String queryComplement, String search) {
        // A rating bookmark can reach a lead either through temp_link equal to lead._id or through
        // link equal to lead.ralf_id. link '0' is excluded so that leads with ralf_id 0 are not
        // all matched by one bookmark. Example: lead _id 5 with ralf_id 0 and a bookmark with
        // temp_link 5 and link '0' matches through the temp_link branch only.
        String bookmarkRating = " LEFT JOIN bookmark"
                + " ON (bookmark.temp_link=lead._id"
                + " OR ( bookmark.link=lead.ralf_id AND bookmark.link!='0'"
                + ")) "
                + " AND bookmark.mode='lead'"
                + " AND bookmark.type = 'rating' "
                + " AND bookmark.active =1 "
                + " AND bookmark.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

        // Only active rating bookmarks are joined, so bookmark_rating is null for unrated leads.
        // Rows sort by rating descending, and because SQLite treats null as smaller than any
        // value, unrated leads follow rated ones; equal ratings fall back to localized name order.
        // The team filter uses User.getTeamId() at call time.
        String queryText = "SELECT lead.*, "
                + "attachment.source, "
                + "bookmark.active AS bookmark_active, "
                + "bookmark.value AS bookmark_rating, "
                + "bookmark.info AS bookmark_comment"
                + " FROM lead"
                + bookmarkRating
                + " LEFT JOIN attachment ON "
                + " attachment.link = lead._id AND "
                + "attachment.mode = 'lead'" + " AND "
                + "attachment.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'"
                + " WHERE lead.type = ? "
                + queryComplement
                + " AND lead.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "' "
                + " AND lead.team = " + User.getTeamId()
                + " GROUP BY lead._id"
                + " ORDER BY bookmark.value DESC, lead.name COLLATE LOCALIZED ASC";

        return !TextUtils.isEmpty(search) ? mSqliteDatabase.rawQuery(queryText, new String[]{type, "%" + search + "%"}) : mSqliteDatabase.rawQuery(queryText, new String[]{type});
    }

    /**
     * Fetches one lead by local _id in the current event; the id is a long, so it is written
     * straight into the SQL text.
     */
    public Cursor retrieveLeadById(long lead_id) {
        String queryText = "SELECT * FROM lead" +
                " WHERE _id = " + lead_id +
                " AND   event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";
        return mSqliteDatabase.rawQuery(queryText, null);
    }

    /**
     * Returns only the _id of active leads of the current team whose scanned_info equals the
     * argument exactly. String.valueOf turns a null argument into the text 'null', so a null scan
     * is compared against that literal instead of failing.
     */
    public Cursor retrieveLeadByScannedInfo(String scanned_info) {
        String queryText = "SELECT _id FROM lead" +
                " WHERE scanned_info = ?" +
                " AND team = " + User.getTeamId() +
                " AND active = 1 " +
                " AND event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "' ";
        return mSqliteDatabase.rawQuery(queryText, new String[]{String.valueOf(scanned_info)});
    }

    /**
     * True when the given entity row still has attachments with sync = 0 in the current event;
     * entity is bound as attachment.mode while entity_id is written into the SQL.
     */
    public boolean entityHasAttachmentNotSynced(String entity, long entity_id) {
        boolean hasAttachmentNotSynced = false;

        Cursor cursorCount = mSqliteDatabase.rawQuery(
                "SELECT COUNT(*) FROM attachment"
                        + " WHERE link = " + entity_id
                        + " AND mode = ?"
                        + " AND sync = 0"
                        + " AND event_slug = ?",
                new String[]{entity, AppgradeApplication.getCurrentEventSlug()});

        cursorCount.moveToFirst();
        if (cursorCount.getInt(0) > 0) {
            hasAttachmentNotSynced = true;
        }
        cursorCount.close();
        return hasAttachmentNotSynced;
    }

    /**
     * Finds persons of the current event by credential_id. credential_id is not part of person's
     * key, so the cursor can hold zero, one or several rows.
     */
    public Cursor retrievePersonByCredentialId(String credential_id) {
        String queryText = "SELECT * FROM person WHERE credential_id = ? " +
                " AND   event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";
        return mSqliteDatabase.rawQuery(queryText, new String[]{String.valueOf(credential_id)});
    }

    /**
     * Lists sub-events of one type that are already published and visible at the user's premium
     * level, each with a favorite flag and image attachment source. queryComplement and search
     * follow the same placeholder rule as retrieveAllPersonsByType.
     */
    public Cursor retrieveAllSubeventByType(String type, String queryComplement, boolean showOnlyFavorite, String categoryIds, String search) {
        String categoryQuery;
        if (TextUtils.isEmpty(categoryIds)) {
            categoryQuery = "";
        }else{
            categoryQuery = " INNER JOIN categoryRelation ON " +
                    " categoryRelation.link=subevent._id AND " +
                    " categoryRelation.mode = 'subevent' " +
                    " AND categoryRelation.category_id IN ( " + categoryIds + " ) " +
                    " AND categoryRelation.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";
        }

        // showOnlyFavorite turns this into an INNER JOIN that keeps only sub-events with an active
        // favorite bookmark; otherwise it is a LEFT JOIN that just supplies the flag.
        String bookmarkTableNameFavorite = "bookmarkfavorite";
        String bookmarksQueryFavorite = (showOnlyFavorite ? " INNER JOIN " : " LEFT JOIN ") + "bookmark AS " + bookmarkTableNameFavorite +
                " ON " + bookmarkTableNameFavorite + ".link=subevent._id" +
                " AND " + bookmarkTableNameFavorite + ".mode='subevent' " +
                " AND " + bookmarkTableNameFavorite + ".type = 'favorite'" +
                " AND " + bookmarkTableNameFavorite + ".active = 1 " +
                " AND " + bookmarkTableNameFavorite + ".event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

        // bookmark_favorite_id and bookmark_favorite_ralf_id expose the joined favorite bookmark's
        // own ids, null when there is none. pub_time is compared with now in seconds (milliseconds
        // divided by 1000, e.g. 5000 ms becomes 5). user_level is tested with a bitwise AND: level
        // 0 always shows, while level 2 shows for premium 3 (2 & 3 = 2) but not for premium 1 (2 &
        // 1 = 0).
        String queryText = "SELECT subevent.*, " +
                "attachment.source, " +
                bookmarkTableNameFavorite + ".active AS bookmark_favorite_active," +
                bookmarkTableNameFavorite + "._id AS bookmark_favorite_id," +
                bookmarkTableNameFavorite + ".ralf_id AS bookmark_favorite_ralf_id" +
                " FROM subevent" + categoryQuery + bookmarksQueryFavorite +
                " LEFT JOIN attachment ON " +
                "attachment.link = " +
                "subevent._id AND " +
                "attachment.type = 'image'" +
                " AND attachment.mode = 'subevent'" +
                " AND attachment.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" +
                " WHERE subevent.type = ? " + queryComplement + " AND subevent.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" +
                " AND subevent.pub_time < " + Calendar.getInstance().getTimeInMillis() / 1000 +
                " AND (subevent.user_level = 0 OR " +
                "subevent.user_level & " + User.getPremium() + ")" +
                " GROUP BY subevent._id" +
                " ORDER BY subevent.start_time ASC, subevent.name ASC";
        return !TextUtils.isEmpty(search) ? mSqliteDatabase.rawQuery(queryText, new String[]{type, "%" + search + "%"}) : mSqliteDatabase.rawQuery(queryText, new String[]{type});
    }

    /**
     * True when the current event has at least one sub-event of the type whose pub_time and
     * end_time both lie before now in seconds; it only counts the fetched rows.
     */
    public boolean hasAnyPastSubeventByType(String type) {
        String queryText = "SELECT subevent.*" +
                " FROM subevent" +
                " WHERE subevent.type = ? " +
                " AND subevent.event_slug = ?" +
                " AND subevent.pub_time < " + Calendar.getInstance().getTimeInMillis() / 1000 +
                " AND subevent.end_time < " + Calendar.getInstance().getTimeInMillis() / 1000;
        Cursor cursor = mSqliteDatabase.rawQuery(queryText, new String[]{type, AppgradeApplication.getCurrentEventSlug()});
        boolean hasRows = cursor.getCount() > 0;
        cursor.close();
        return hasRows;
    }

    /**
     * Company counterpart of retrieveAllPersonsByType that also exposes a visited flag and the
     * link of a related note. queryComplement and search obey the same placeholder rule.
     */
    public Cursor retrieveAllCompaniesByType(String type, String queryComplement, boolean showOnlyFavorite, boolean showOnlyRecommendation, String categoryIds, String search) {
        String categoryQuery;
        if (TextUtils.isEmpty(categoryIds)) {
            categoryQuery = "";
        } else {
            categoryQuery = " INNER JOIN categoryRelation" +
                    " ON " + " categoryRelation.link=company._id " +
                    " AND categoryRelation.mode= 'company'" +
                    " AND categoryRelation.category_id IN ( " + categoryIds + " ) " +
                    " AND categoryRelation.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";
        }
        String categoryRelationTableName = "categoryRelation2";
        String categoryTableName = "category";
        String categoryRelationTable = " LEFT JOIN categoryRelation AS " + categoryRelationTableName +
                " ON  " + categoryRelationTableName + ".mode = 'company'" +
                " AND " + categoryRelationTableName + ".link = company._id" +
                " AND " + categoryRelationTableName + ".event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" +
                " LEFT JOIN category AS " + categoryTableName +
                " ON  " + categoryTableName + "._id = " + categoryRelationTableName + ".category_id" +
                " AND " + categoryTableName + ".color NOT NULL " +
                " AND " + categoryTableName + ".color!= '' " +
                " AND " + categoryTableName + ".event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

        String bookmarkTableNameRecommendation = "bookmarkrecommendation";
        String bookmarksQueryRecommendation = (showOnlyRecommendation ? " INNER JOIN " : " LEFT JOIN ") + "bookmark AS " + bookmarkTableNameRecommendation +
                " ON " + bookmarkTableNameRecommendation + ".link=company._id" +
                " AND " + bookmarkTableNameRecommendation + ".mode='company' " +
                " AND " + bookmarkTableNameRecommendation + ".type = 'recommendation'" +
                " AND " + bookmarkTableNameRecommendation + ".active = 1 " +
                " AND " + bookmarkTableNameRecommendation + ".event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

        String bookmarkTableNameFavorite = "bookmarkfavorite";
        String bookmarksQueryFavorite = (showOnlyFavorite ? " INNER JOIN " : " LEFT JOIN ")
                + "bookmark AS " + bookmarkTableNameFavorite +
                " ON " + bookmarkTableNameFavorite + ".link=company._id" +
                " AND " + bookmarkTableNameFavorite + ".mode='company' " +
                " AND " + bookmarkTableNameFavorite + ".type = 'favorite'" +
                " AND " + bookmarkTableNameFavorite + ".active = 1 " +
                " AND " + bookmarkTableNameFavorite + ".event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

        String bookmarkTableNameVisited = "bookmarkvisited";
        // The visited join is always LEFT, so it only supplies the visited column and never
        // filters. This fragment has no leading space; it follows bookmarksQueryFavorite, whose
        // text ends in a closing quote, which keeps the tokens apart. Moving it after a fragment
        // that ends in an identifier would glue the two together.
        String bookmarksQueryVisit = "LEFT JOIN bookmark AS " + bookmarkTableNameVisited +
                " ON " + bookmarkTableNameVisited + ".link=company._id" +
                " AND " + bookmarkTableNameVisited + ".mode='company' " +
                " AND " + bookmarkTableNameVisited + ".type = 'visited'" +
                " AND " + bookmarkTableNameVisited + ".active = 1 " +
                " AND " + bookmarkTableNameVisited + ".event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

        // note_relation_link is non-null when at least one note is related to the company; with
        // several notes GROUP BY keeps a single value per company.
        String notesQuery = " LEFT JOIN note_relation" +
                " ON  note_relation.link" +
                "=company._id" +
                " AND note_relation.mode ='company' " +
                " AND note_relation.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

        String queryText = "SELECT company.*, " +
                "note_relation.link AS note_relation_link, " +
                bookmarkTableNameFavorite + ".active AS favorite, "
                + bookmarkTableNameVisited + ".active AS visited, "
                + bookmarkTableNameRecommendation + ".active AS recommendation, " +
                categoryTableName + ".name AS category_name, " +
                categoryTableName + ".color AS category_color" +
                " FROM company" + categoryQuery + notesQuery + bookmarksQueryFavorite + bookmarksQueryVisit + bookmarksQueryRecommendation +
                categoryRelationTable +
                " WHERE company.type = ? " + queryComplement + " AND company.name NOT NULL " +
                " AND company.name != '' " +
                " AND company.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" +
                " GROUP BY company._id" +
                " ORDER BY company.name COLLATE LOCALIZED ASC";

        return !TextUtils.isEmpty(search) ? mSqliteDatabase.rawQuery(queryText, new String[]{type, "%" + search + "%"}) : mSqliteDatabase.rawQuery(queryText, new String[]{type});
    }

    // this query returns a list of places with one company related with bookmark favorite
    public Cursor retrieveAllFavoriteCompaniesWithPlace() {
        // Returns one place _id for each pairing of a place with a favorited company in the
        // current event. There is no GROUP BY, so a place holding two favorited companies appears
        // twice.
        String query = "SELECT place._id FROM place" +
                " INNER JOIN rel_company_place" +
                " ON  rel_company_place.place_id=place._id" +
                " AND rel_company_place.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" +
                " INNER JOIN bookmark" +
                " ON  bookmark.link=rel_company_place.company_id" +
                " AND bookmark.mode = 'company' " +
                " AND bookmark.type = 'favorite' " +
                " AND bookmark.active = 1 " +
                " AND bookmark.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" +
                " WHERE place.event_slug = '" + AppgradeApplication.getCurrentEventSlug() +"'";

        return mSqliteDatabase.rawQuery(query, null);
    }

    // this query returns a list of places with one company related with bookmark visited
    public Cursor retrieveAllVisitedCompaniesWithPlace() {
        // Same place lookup as retrieveAllFavoriteCompaniesWithPlace but driven by active
        // 'visited' bookmarks; duplicate place ids can appear in the same way.
        String query = "SELECT place._id FROM place" +
                " INNER JOIN rel_company_place" +
                " ON  rel_company_place.place_id=place._id" +
                " AND rel_company_place.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" +
                " INNER JOIN bookmark" +
                " ON  bookmark.link=rel_company_place.company_id" +
                " AND bookmark.mode = 'company' " +
                " AND bookmark.type = 'visited' " +
                " AND bookmark.active = 1 " +
                " AND bookmark.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" +
                " WHERE place.event_slug = '" + AppgradeApplication.getCurrentEventSlug() +"'";

        return mSqliteDatabase.rawQuery(query, null);
    }

    /**
     * Fetches one company with its place name and id. The LEFT JOINs keep a company that has no
     * place, with null place columns, and a company linked to several places yields one row per
     * place.
     */
    public Cursor retrieveCompanyById(long company_id) {
        String rawQuery = "SELECT company.*, " +
                "place.name AS place_name, "+
                "place._id AS place__id" +
                " FROM company" +
                " LEFT JOIN rel_company_place" +
                " ON rel_company_place.company_id=company._id" +
                " AND rel_company_place.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" +
                " LEFT JOIN place" +
                " ON place._id=rel_company_place.place_id" +
                " AND place.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" +
                " WHERE company._id= ?" +
                " AND company.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";
        return mSqliteDatabase.rawQuery(rawQuery, new String[]{String.valueOf(company_id)});
    }

    /**
     * Active bookmarks of any type pointing at this entity in the current event; the id is quoted,
     * so it is compared with link as text, which matches how link is stored as TEXT.
     */
    public Cursor retrieveBookmarkByEntityId(Entity entity) {
        String rawQuery = "SELECT * FROM bookmark WHERE "
                + "link='" + entity.getId() + "' "
                + "AND mode='" + entity.getEntity() + "' "
                + "AND active = 1 "
                + "AND event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

        return mSqliteDatabase.rawQuery(rawQuery, null);
    }

    /**
     * Bookmarks for an entity that may not have a server id yet: a row matches through temp_link
     * equal to the local id, or through link equal to getRalfId when that link is not '0'. Only
     * active bookmarks of the entity's mode in the current event are returned.
     */
    public Cursor retrieveBookmarkByAsyncEntityId(AsyncEntity entity) {
        String rawQuery = "SELECT * FROM bookmark WHERE ( "
                + "temp_link=" + entity.getId() + " OR ( "
                + "link='" + entity.getRalfId() + "' AND link!='0' )"
                + ")  "
                + "AND mode='" + entity.getEntity() + "' " + " "
                + "AND active = 1 "
                + "AND event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

        return mSqliteDatabase.rawQuery(rawQuery, null);
    }
    
    /**
     * Comment bookmarks on an interaction, oldest pub_date first, each with its author's name and
     * photo. The INNER JOIN drops comments whose from_person has no person row in the current
     * event.
     */
    public Cursor retrieveCommentsByEntityId(Interaction interactionEntity) {
        String rawQuery = "SELECT bookmark.*,"
                + "person.name AS person_name,"
                + "person.photo AS person_photo"
                + " FROM bookmark INNER JOIN person "
                + " ON "
                + "person._id=bookmark.from_person "
                + "AND person.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'"
                + " WHERE bookmark.link='" + interactionEntity.getId() + "' "
                + "AND bookmark.mode='" + interactionEntity.getEntity() + "' "
                + "AND bookmark.active= 1 "
                + "AND bookmark.type='comment' "
                + "AND bookmark.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'"
                + " ORDER BY pub_date";

        return mSqliteDatabase.rawQuery(rawQuery, null);
    }

    /**
     * Rewrites the stored fields of an existing bookmark, matched by local _id in the current
     * event. temp_link and event_slug are not in the values, so they keep what createBookmark
     * stored; an id with no row updates nothing.
     */
    public void updateBookmark(Bookmark bookmark) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("ralf_id", bookmark.getRalfId());
        contentValues.put("ext_id", bookmark.getExtId());
        contentValues.put("active", bookmark.getActive());
        contentValues.put("name", bookmark.getName());
        contentValues.put("info", bookmark.getInfo());
        contentValues.put("value", bookmark.getValue());
        contentValues.put("mode", bookmark.getMode());
        contentValues.put("link", bookmark.getLink());
        contentValues.put("type", bookmark.getType());
        contentValues.put("sync", bookmark.isSynced());
        contentValues.put("last_update", bookmark.getLastUpdate());
        contentValues.put("from_person", bookmark.getFromPerson());
        contentValues.put("pub_date", bookmark.getPubDate());

        mSqliteDatabase.update("bookmark", contentValues, "_id=?  AND event_slug =?", new String[]{String.valueOf(bookmark.getId()), AppgradeApplication.getCurrentEventSlug()});
    }

    /**
     * Inserts a bookmark into the current event and returns the generated _id, or -1 when
     * SQLiteDatabase.insert fails, for example when value, mode or link is null, since those
     * columns are NOT NULL.
     */
    public long createBookmark(Bookmark bookmark) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("ralf_id", bookmark.getRalfId());
        contentValues.put("ext_id", bookmark.getExtId());
        contentValues.put("active", bookmark.getActive());
        contentValues.put("name", bookmark.getName());
        contentValues.put("info", bookmark.getInfo());
        contentValues.put("value", bookmark.getValue());
        contentValues.put("mode", bookmark.getMode());
        contentValues.put("link", bookmark.getLink());
        contentValues.put("temp_link", bookmark.getTempLink());
        contentValues.put("type", bookmark.getType());
        contentValues.put("sync", bookmark.isSynced());
        contentValues.put("last_update", bookmark.getLastUpdate());
        contentValues.put("from_person", bookmark.getFromPerson());
        contentValues.put("pub_date", bookmark.getPubDate());
        contentValues.put("event_slug", AppgradeApplication.getCurrentEventSlug());
       // '_id' is the null-column hack, which only matters for empty ContentValues; these values
       // are never empty.
       return mSqliteDatabase.insert("bookmark", "_id", contentValues);
    }

    /**
     * Deletes by local _id within the current event.
     */
    public void deleteBookmark(Bookmark bookmark) {
        mSqliteDatabase.delete("bookmark", "_id=?  AND event_slug =?", new String[]{String.valueOf(bookmark.getId()), AppgradeApplication.getCurrentEventSlug()});
    }

    /**
     * Stores the total for one (type, mode, link) in the current event. CONFLICT_REPLACE against
     * the key (type, mode, link, event_slug) makes this an upsert: storing 3 and then 5 for the
     * same key leaves one row with count 5.
     */
    public void updateBookmarkCount(String type, String mode, String link, int count) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("event_slug", AppgradeApplication.getCurrentEventSlug());
        contentValues.put("type", type);
        contentValues.put("mode", mode);
        contentValues.put("link", link);
        contentValues.put("count", count);

        mSqliteDatabase.insertWithOnConflict("bookmark_count", "mode", contentValues, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The query is used as given, without normalization, and any LIKE wildcards it contains (% and
     * _) keep their wildcard meaning inside the pattern.
     */
    public Cursor getCompaniesMatches(String query) {
        String selection = "search_ascii LIKE ? AND event_slug = ?";
        String[] selectionArgs = new String[]{"%" + query + "%", AppgradeApplication.getCurrentEventSlug()};

        return mSqliteDatabase.query("company", new String[]{"_id", "name"}, selection, selectionArgs, null, null, "name");
    }

    /**
     * Companies assigned to one stand id through rel_company_place. stand_id is quoted, and SQLite
     * converts it to a number for the comparison with the INTEGER place._id.
     */
    public Cursor retrieveCompanyByStandId(long stand_id) {
        String query = "SELECT company.name, company._id" +
                " FROM company" +
                " INNER JOIN rel_company_place" +
                " ON  rel_company_place.company_id=company._id" +
                " AND rel_company_place.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" +
                " INNER JOIN place" +
                " ON place._id=rel_company_place.place_id AND place._id='" + stand_id + "' " +
                " AND place.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" +
                " WHERE company.event_slug = '" + AppgradeApplication.getCurrentEventSlug() +"'";

        return mSqliteDatabase.rawQuery(query, null);
    }

    /**
     * Only companies with at least one place in the current event; GROUP BY keeps one row per
     * company, and place__id comes from one of that company's places.
     */
    public Cursor retrieveCompaniesWithPlaces() {
        String rawQuery = "SELECT company.*, " +
                "place._id AS place__id" +
                " FROM company" +
                " INNER JOIN rel_company_place" +
                " ON rel_company_place.company_id=company._id" +
                " AND rel_company_place.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" +
                " INNER JOIN place" +
                " ON place._id=rel_company_place.place_id" +
                " AND place.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" +
                " WHERE company.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" +
                " GROUP BY company._id" +
                " ORDER BY name COLLATE LOCALIZED ASC";

        return mSqliteDatabase.rawQuery(rawQuery, null);
    }

    /**
     * Returns the link of every floorplan menu row in the current event.
     */
    public Cursor retrieveFloorplanType() {
        String rawQuery = "SELECT link FROM menu WHERE mode = 'floorplan'"+
                " AND event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";
        return mSqliteDatabase.rawQuery(rawQuery, null);
    }

    /**
     * Reads background_image meta info for the current event whatever its mode and link, so more
     * than one row can come back if several entities define it.
     */
    public Cursor retrieveFloorplanImageUrl() {
        String queryText = "SELECT info FROM meta WHERE name='background_image' AND type='entity_meta' AND event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";
        return mSqliteDatabase.rawQuery(queryText, null);
    }

    /**
     * Categories linked to one entity row. entityTable is bound as categoryRelation.mode, while
     * entityId is written into the SQL; GROUP BY removes duplicates from repeated relations.
     */
    public Cursor retrieveCategoryByEntityId(String entityTable, long entityId) {
        String queryText = "SELECT category.* " +
                " FROM category" +
                " INNER JOIN categoryRelation" +
                " ON " + " categoryRelation.category_id = category._id" +
                " AND categoryRelation.mode = ?" +
                " AND categoryRelation.link = " + entityId +
                " AND categoryRelation.event_slug = ?" +
                " WHERE category.event_slug = ?" +
                " GROUP BY category._id ORDER BY category.name";
        return mSqliteDatabase.rawQuery(queryText, new String[]{entityTable, AppgradeApplication.getCurrentEventSlug(), AppgradeApplication.getCurrentEventSlug()});
    }

    /**
     * Child categories, those with a non-zero parent, used by at least one row of the given table
     * and type. entityName is both bound as the relation mode and spliced in as a table name, so
     * it must be a real table with _id and type. Ordering by parent then name keeps each parent's
     * children together.
     */
    public Cursor retrieveSubcategoryByEntity(String entityName, String entityType) {
        String queryText = "SELECT category.* " +
                " FROM category" +
                " INNER JOIN categoryRelation" +
                " ON " + " categoryRelation.category_id = category._id" +
                " AND categoryRelation.mode = ? "+
                " AND categoryRelation.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" +
                " INNER JOIN " + entityName +
                " ON " + entityName + "._id=categoryRelation.link" +
                " AND " + entityName + ".type = ? " +
                " WHERE category.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" +
                " AND category.parent !=0" +
                " GROUP BY category._id" +
                " ORDER BY category.parent, category.name";

        return mSqliteDatabase.rawQuery(queryText, new String[]{entityName, entityType});
    }

    /**
     * Same lookup as retrieveSubcategoryByEntity without the parent filter, so every category used
     * by rows of that table and type comes back, sorted by name.
     */
    public Cursor retrieveCategoryByEntity(String entityName, String entityType) {
        String queryText = "SELECT category.* " +
                " FROM category" +
                " INNER JOIN categoryRelation" +
                " ON " + " categoryRelation.category_id = category._id" +
                " AND categoryRelation.mode = ? " +
                " AND categoryRelation.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" +
                " INNER JOIN " + entityName +
                " ON " + entityName + "._id=categoryRelation.link" +
                " AND " + entityName + ".type = ?" +
                " WHERE category.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" +
                " GROUP BY category._id" +
                " ORDER BY category.name";

        return mSqliteDatabase.rawQuery(queryText, new String[]{entityName, entityType});
    }

    /**
     * Top-level categories of the current event, those with parent 0 or null, whose _id appears as
     * the parent of at least one category.
     */
    public Cursor retrieveSuperCategoryByEntity() {
        String queryText = "SELECT * " +
                " FROM category" +
                " WHERE _id IN (" +
                " SELECT DISTINCT(parent) FROM category WHERE parent != 0 OR parent IS NOT NULL) AND event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" +
                " AND (parent =0" +
                " OR parent IS NULL)" +
                " GROUP BY _id" +
                " ORDER BY name";
        return mSqliteDatabase.rawQuery(queryText, null);
    }

    /**
     * Categories with parent 0 that are never used as anybody's parent and are linked to rows of
     * the given table and type.
     */
    public Cursor retrieveNoParentCategory(String entityName, String entityType) {
        String queryText = "SELECT category.* " +
                " FROM category" +
                " INNER JOIN categoryRelation" +
                " ON " + " categoryRelation.category_id = category._id" +
                " AND categoryRelation.mode = ? " +
                " AND categoryRelation.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" +
                " INNER JOIN " + entityName +
                " ON " + entityName + "._id=categoryRelation.link" +
                " AND " + entityName + ".type = ?" +
                " WHERE category.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" +
                " AND category._id NOT IN " +
                "(SELECT DISTINCT(parent) FROM category) " +
                " AND parent=0" +
                " GROUP BY category._id" +
                " ORDER BY category.parent, category.name";

        return mSqliteDatabase.rawQuery(queryText, new String[]{entityName, entityType});
    }

    /**
     * Places assigned to one company, each row also carrying that company's company_place_name.
     */
    public Cursor retrievePlaceByCompanyId(long companyId) {
        String queryText = "SELECT place.*, " +
                "company.company_place_name AS company_company_place_name" +
                " FROM place" +
                " INNER JOIN rel_company_place" +
                " ON rel_company_place.place_id=place._id" +
                " AND rel_company_place.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" +
                " INNER JOIN company" +
                " ON company._id=rel_company_place.company_id" +
                " AND company._id=" + companyId +
                " AND company.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" +
                " WHERE place.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

        return mSqliteDatabase.rawQuery(queryText, null);
    }

    /**
     * Every non-floor place of the current event with one linked company. LEFT JOINs keep places
     * without a company, and GROUP BY leaves one row per place even when several companies share
     * it.
     */
    public Cursor retrieveAllStands() {
        String queryText = "SELECT place.*, " +
                "company._id AS company__id, " +
                "company.name AS company_name" +
                " FROM place" +
                " LEFT JOIN rel_company_place" +
                " ON rel_company_place.place_id=place._id" +
                " AND rel_company_place.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" +
                " LEFT JOIN company" +
                " ON company._id=rel_company_place.company_id" +
                " AND company.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" +
                " WHERE place.type != 'floor' " +
                " AND place.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" +
                " GROUP BY place._id";

        return mSqliteDatabase.rawQuery(queryText, null);
    }

    /**
     * Places of one type with only the columns a list needs.
     */
    public Cursor retrievePlaceByType(String type) {
        return mSqliteDatabase.query(
                "place",
                new String[]{"_id", "name", "info", "floor"},
                "type = ? AND event_slug= ?",
                new String[]{type, AppgradeApplication.getCurrentEventSlug()}, null, null, null);
    }

    /**
     * Narrows retrievePlaceByType to places whose info equals the argument exactly.
     */
    public Cursor retrievePlaceByTypeAndInfo(String type, String info) {
        return mSqliteDatabase.query(
                "place",
                new String[]{"_id", "name", "info", "floor"},
                "type = ? AND info = ? AND event_slug = ?",
                new String[]{type, info, AppgradeApplication.getCurrentEventSlug()}, null, null, null);
    }

    /**
     * Places of any type other than wall, stand, hidden_wall and floor that have a non-null info.
     * GROUP BY type, info returns one row per distinct pair, ordered by info.
     */
    public Cursor retrieveAllVisibleServicesName() {
        String rawQuery = "SELECT * FROM place" +
                " WHERE type NOT IN ('wall','stand','hidden_wall', 'floor') " +
                " AND info IS NOT NULL " +
                " AND event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" +
                " GROUP BY type, info ORDER BY info";

        return mSqliteDatabase.rawQuery(rawQuery, null);
    }

    /**
     * Reuses retrieveAllVisibleServicesName and only counts its rows, closing the cursor before
     * returning.
     */
    public boolean hasAnyVisibleService() {
        Cursor cursor = retrieveAllVisibleServicesName();
        boolean hasRows = cursor.getCount() > 0;
        cursor.close();
        return hasRows;
    }

    /**
     * True when the current event has at least one company row, using the same one-row COUNT read
     * as hasMenuByMode.
     */
    public boolean hasExhibitors() {
        boolean hasExhibitors = false;

        Cursor cursorCount = mSqliteDatabase.rawQuery(
                "SELECT COUNT(*) FROM company WHERE event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'",
                null);
        cursorCount.moveToFirst();
        if (cursorCount.getInt(0) > 0) {
            hasExhibitors = true;
        }

        cursorCount.close();
        return hasExhibitors;
    }

    /**
     * LIMIT 1 caps the cursor at one row, so getCount is 0 or 1 and SQLite can stop at the first
     * company that has a place.
     */
    public boolean hasExhibitorsWithStands() {
        String queryText = "SELECT company._id AS company__id" +
                " FROM place" +
                " INNER JOIN rel_company_place" +
                " ON rel_company_place.place_id=place._id" +
                " AND rel_company_place.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" +
                " INNER JOIN company" +
                " ON company._id=rel_company_place.company_id" +
                " AND company.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" +
                " WHERE place.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" +
                " LIMIT 1";

        Cursor cursor = mSqliteDatabase.rawQuery(queryText, null);
        boolean hasRows = cursor.getCount() > 0;
        cursor.close();
        return hasRows;
    }

    /**
     * Aggregates without GROUP BY return a single row; when the current event has no places, every
     * column in it is null.
     */
    public Cursor retrieveMapMaxSize(){
        String queryText = "SELECT MAX(x) AS MAX_X, MAX(y) AS MAX_Y, MAX(height) AS MAX_HEIGHT, MAX(width) AS " +
                "MAX_WIDTH " +
                " FROM place" +
                " WHERE place.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

        return mSqliteDatabase.rawQuery(queryText, null);
    }

    /**
     * One advertisement by _id in the current event.
     */
    public Cursor retrieveAdvertisementById(long id) {
        return mSqliteDatabase.query(
                "advertisement",
                new String[]{"_id", "type", "link", "mode", "photo"},
                "_id = ? AND event_slug= ?",
                new String[]{String.valueOf(id), AppgradeApplication.getCurrentEventSlug()}, null, null, null);
    }

    /**
     * All advertisements of one type in the current event, in no declared order.
     */
    public Cursor retrieveAdvertisementsByType(String type) {
        return mSqliteDatabase.query(
                "advertisement",
                new String[]{"_id", "type", "link", "mode", "photo"},
                "type = ? AND event_slug= ?",
                new String[]{type, AppgradeApplication.getCurrentEventSlug()}, null, null, null);
    }

    /**
     * Product counterpart of retrieveAllPersonsByType that also exposes the product's thumbnail
     * source. queryComplement and search follow the same placeholder rule.
     */
    public Cursor retrieveAllProducts(String type, String queryComplement, boolean showOnlyFavorite, boolean showOnlyRecommendation, String categoryIds, String search) {
        String bookmarkTableNameRecommendation = "bookmarkrecommendation";
        String bookmarksQueryRecommendation = (showOnlyRecommendation ? " INNER JOIN " : " LEFT JOIN ") + "bookmark AS " + bookmarkTableNameRecommendation +
                " ON " + bookmarkTableNameRecommendation + ".link=product._id" +
                " AND " + bookmarkTableNameRecommendation + ".mode='product' " +
                " AND " + bookmarkTableNameRecommendation + ".type = 'recommendation'" +
                " AND " + bookmarkTableNameRecommendation + ".active = 1 " +
                " AND " + bookmarkTableNameRecommendation + ".event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

        String bookmarkTableNameFavorite = "bookmarkfavorite";
        String bookmarksQueryFavorite = (showOnlyFavorite ? " INNER JOIN " : " LEFT JOIN ")
                + "bookmark AS " + bookmarkTableNameFavorite +
                " ON " + bookmarkTableNameFavorite + ".link=product._id" +
                " AND " + bookmarkTableNameFavorite + ".mode='product' " +
                " AND " + bookmarkTableNameFavorite + ".type = 'favorite'" +
                " AND " + bookmarkTableNameFavorite + ".active = 1 " +
                " AND " + bookmarkTableNameFavorite + ".event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

        String categoryQuery;
        if (TextUtils.isEmpty(categoryIds)) {
            categoryQuery = "";
        } else {
            categoryQuery = " INNER JOIN categoryRelation" +
                    " ON " + " categoryRelation.link=product._id  AND " +
                    "categoryRelation.mode= 'product' " +
                    " AND categoryRelation.category_id IN ( " + categoryIds + " ) " +
                    " AND categoryRelation.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";
        }

        String categoryRelationTableName = "categoryRelation2";
        String categoryTableName = "category";
        String categoryRelationTable = " LEFT JOIN categoryRelation AS " + categoryRelationTableName +
                " ON  " + categoryRelationTableName + ".mode = 'product'" +
                " AND " + categoryRelationTableName + ".link = product._id" +
                " AND " + categoryRelationTableName + ".event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" +
                " LEFT JOIN category AS " + categoryTableName +
                " ON  " + categoryTableName + "._id = " + categoryRelationTableName + ".category_id" +
                " AND " + categoryTableName + ".color NOT NULL " +
                " AND " + categoryTableName + ".color!= '' " +
                " AND " + categoryTableName + ".event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

        // Only 'thumbnail' attachments are joined; a product with several thumbnails still yields
        // one row after GROUP BY product._id, with the source taken from one of them.
        String queryText = "SELECT product.*, " +
                "attachment.source, " +
                bookmarkTableNameFavorite + ".active AS favorite," +
                bookmarkTableNameRecommendation + ".active AS recommendation, " +
                categoryTableName + ".name AS category_name, " +
                categoryTableName + ".color AS category_color" +
                " FROM product" + categoryRelationTable +
                " LEFT JOIN attachment ON " +
                "attachment.link = " +
                "product._id AND " +
                "attachment.type = 'thumbnail'" +
                " AND attachment.mode = 'product'" +
                " AND attachment.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" +
                categoryQuery + bookmarksQueryFavorite + bookmarksQueryRecommendation +
                " WHERE product.type = ? " + queryComplement + " AND product.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" +
                " GROUP BY product._id" +
                " ORDER BY product.name COLLATE LOCALIZED ASC";

        return !TextUtils.isEmpty(search) ? mSqliteDatabase.rawQuery(queryText, new String[] {type, "%" + search + "%"}) : mSqliteDatabase.rawQuery(queryText, new String[] {type});
    }

    /**
     * One product with its thumbnail, owning company and place, all LEFT JOINed so missing
     * relations yield null columns instead of dropping the product.
     */
    public Cursor retrieveProductById(long product_id) {
        String queryText = "SELECT product.*, " +
                "attachment.source," +
                "company.name AS company_name, " +
                "company._id AS company__id, " +
                "company.company_place_name AS company_company_place_name, " +
                "company.photo AS company_photo, " +
                "place.name AS place_name, " +
                "place._id AS place__id" +
                " FROM product" +
                " LEFT JOIN attachment ON " +
                "attachment.link=" +
                "product._id AND " +
                "attachment.type = 'thumbnail'" + " AND " +
                "attachment.mode = 'product' " +
                " AND attachment.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" +
                " LEFT JOIN company" +
                " ON company._id=product.company" +
                " AND company.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" +
                " LEFT JOIN place" +
                " ON place._id=product.place" +
                " AND place.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" +
                " WHERE product._id=" + product_id +
                " AND product.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

        return mSqliteDatabase.rawQuery(queryText, null);
    }

    /**
     * Sources of one product's attachments of a given type. Rows with an empty source are skipped,
     * and so are rows with a null source, because the <> comparison is then null rather than true.
     */
    public Cursor retrieveAttachmentsByProductId(long product_id, String attachment_type) {
        return mSqliteDatabase.query(
                "attachment",
                new String[]{"source"},
                "link=? AND mode=? AND type =? AND source <> '' AND event_slug = ?",
                new String[]{String.valueOf(product_id), "product", attachment_type, AppgradeApplication.getCurrentEventSlug()}, null, null, null);
    }

    /**
     * Every non-empty attachment source and type for any entity table and id.
     */
    public Cursor retrieveAttachmentsByEntityId(String entityName, long entityId) {
        return mSqliteDatabase.query(
                "attachment",
                new String[]{"source", "type" },
                "link=? AND mode=? AND source <> '' AND event_slug = ?",
                new String[]{String.valueOf(entityId), entityName, AppgradeApplication.getCurrentEventSlug()}, null, null, null);
    }

    /**
     * Ongoing counterpart of retrieveAllPersonsByType, ordered by start date then name. The
     * display category is aliased category2, so category_name and category_color come from that
     * alias.
     */
    public Cursor retrieveAllOnGoingsByType(String type, String queryComplement, boolean showOnlyFavorite, boolean showOnlyRecommendation, String categoryIds, String search) {
        String categoryQuery;
        if (TextUtils.isEmpty(categoryIds)) {
            categoryQuery = "";
        } else {
            categoryQuery = " INNER JOIN categoryRelation" +
                    " ON " + " categoryRelation.link=ongoing._id" + " AND " +
                    "categoryRelation.mode= 'ongoing'" +
                    " AND categoryRelation.category_id IN ( " + categoryIds + " ) " +
                    " AND categoryRelation.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";
        }

        String bookmarkTableNameRecommendation = "bookmarkrecommendation";
        String bookmarksQueryRecommendation = (showOnlyRecommendation ? " INNER JOIN " : " LEFT JOIN ") + "bookmark AS " + bookmarkTableNameRecommendation +
                " ON " + bookmarkTableNameRecommendation + ".link=ongoing._id" +
                " AND " + bookmarkTableNameRecommendation + ".mode='ongoing' " +
                " AND " + bookmarkTableNameRecommendation + ".type = 'recommendation'" +
                " AND " + bookmarkTableNameRecommendation + ".active = 1 " +
                " AND " + bookmarkTableNameRecommendation + ".event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

        String bookmarkTableNameFavorite = "bookmarkfavorite";
        String bookmarksQueryFavorite = (showOnlyFavorite ? " INNER JOIN " : " LEFT JOIN ") + "bookmark AS " + bookmarkTableNameFavorite +
                " ON " + bookmarkTableNameFavorite + ".link=ongoing._id" +
                " AND " + bookmarkTableNameFavorite + ".mode='ongoing' " +
                " AND " + bookmarkTableNameFavorite + ".type = 'favorite'" +
                " AND " + bookmarkTableNameFavorite + ".active = 1 " +
                " AND " + bookmarkTableNameFavorite + ".event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

        String categoryRelationTableName = "categoryRelation2";
        String categoryTableName = "category2";
        String categoryRelationTable = " LEFT JOIN categoryRelation AS " + categoryRelationTableName +
                " ON  " + categoryRelationTableName + ".mode = 'ongoing'" +
                " AND " + categoryRelationTableName + ".link = ongoing._id" +
                " AND " + categoryRelationTableName + ".event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" +
                " LEFT JOIN category AS " + categoryTableName +
                " ON  " + categoryTableName + "._id = " + categoryRelationTableName + ".category_id" +
                " AND " + categoryTableName + ".color NOT NULL " +
                " AND " + categoryTableName + ".color!= '' " +
                " AND " + categoryTableName + ".event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

        String queryText = "SELECT ongoing.* , " +
                bookmarkTableNameFavorite + ".active AS favorite, " +
                bookmarkTableNameRecommendation + ".active AS recommendation, " +
                categoryTableName + ".name AS category_name, " +
                categoryTableName + ".color AS category_color" +
                " FROM ongoing" + categoryQuery + bookmarksQueryFavorite + bookmarksQueryRecommendation +
                categoryRelationTable +
                " WHERE ongoing.type = ? " +
                queryComplement + " AND ongoing.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" +
                " GROUP BY ongoing._id" +
                " ORDER BY ongoing.startdate ASC, ongoing.name ASC";
        return !TextUtils.isEmpty(search) ? mSqliteDatabase.rawQuery(queryText, new String[] {type, "%" + search + "%"}) : mSqliteDatabase.rawQuery(queryText, new String[] {type});
    }

    /**
     * Lists ongoing items with questions enabled, each with a category name and two question
     * counts. Both modes need startdate <= currentDate and enddate >= endDate; with
     * isOnGoingSession false, enddate < currentDate is also required. Example with currentDate 100
     * and endDate 50: an item running 40 to 80 passes both modes, while one running 90 to 120
     * passes only the true mode, since 120 is not below 100.
     */
    public Cursor retrieveOnGoingSessionsByTime(Long currentDate, Long endDate, boolean isOnGoingSession) {

        String filterQuery;
        if(isOnGoingSession){
            filterQuery = " WHERE ongoing.startdate <= " + currentDate + " AND ongoing.enddate >= " + endDate;
        }else{
            filterQuery = " WHERE ongoing.startdate <= " + currentDate + " AND ongoing.enddate >= " + endDate + " AND ongoing.enddate < " + currentDate;
        }

        // The INNER JOIN keeps only items whose 'question_enable' meta info is '1' in the current
        // event.
        String metaTable = " INNER JOIN meta ON  meta.mode = 'ongoing'" +
                " AND meta.link = ongoing._id" +
                " AND meta.name = 'question_enable'" +
                " AND meta.info = '1' " +
                " AND meta.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

        // Correlated subquery that counts this item's questions with status 2 or 3; it is
        // evaluated once per outer row.
        String questionCount = " SELECT COUNT(_id) FROM question WHERE  " +
                "question.link = ongoing._id AND question.mode = 'ongoing' AND (" +
                "question.status= 2   OR " +
                " question.status= 3) AND " +
                "question.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

        // Second correlated subquery, counting this item's questions with status 0 and exposed as
        // question_count_pending.
        String questionPendingCount = " SELECT COUNT(_id) FROM question WHERE  " +
                "question.link = ongoing._id AND question.mode = 'ongoing' AND " +
                "question.status= 0" +
                " AND question.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

        // Plain LEFT JOIN with no color condition, so an item with several categories shows one
        // category name chosen by GROUP BY.
        String categoryRelationTable = " LEFT JOIN categoryRelation ON  categoryRelation.mode = 'ongoing'" +
                " AND categoryRelation.link = ongoing._id" +
                " AND categoryRelation.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" +
                " LEFT JOIN category ON  category._id = categoryRelation.category_id" +
                " AND category.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

        String queryText = "SELECT ongoing._id,ongoing.name,ongoing.startdate,ongoing.enddate,category.name AS category, " + " ( " + questionCount + " ) as question_count , " + " ( " + questionPendingCount + " ) as question_count_pending " +
                " FROM ongoing" + categoryRelationTable + metaTable + filterQuery + " AND ongoing.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" +
                " GROUP BY ongoing._id" +
                " ORDER BY ongoing.startdate";

        return mSqliteDatabase.rawQuery(queryText, null);
    }

    /**
     * Questions of one ongoing item with a given status, with author name, like and comment totals
     * from bookmark_count, and the current participant's own like bookmark. Questions without a
     * count row get null totals, which sort after all numbers in DESC order; ties fall back to
     * newest pub_date. The INNER JOIN on person drops questions whose author is missing from the
     * current event.
     */
    public Cursor retrieveQuestionsByOnGoingId(Long onGoingId, int status) {
        String queryText = "SELECT question._id,question.from_person,question.info,question.status,person.name,like_count.count AS like, comment_count.count AS comment, bookmark.active AS bookmark_like_active, bookmark._id AS bookmark_like_id, bookmark.ralf_id AS bookmark_like_ralf_id " +
                " FROM question INNER JOIN person ON " + " person._id = question.from_person " +
                "AND person.event_slug= '" + AppgradeApplication.getCurrentEventSlug() + "'" +
                " LEFT JOIN bookmark_count AS like_count " + " ON " + " like_count.link = question._id AND like_count.mode = 'question' AND like_count.type = 'like' " +
                " AND like_count.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" +
                " LEFT JOIN bookmark_count AS comment_count " + " ON " + " comment_count.link = question._id AND comment_count.mode = 'question' AND comment_count.type = 'comment'" +
                " AND comment_count.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" +
                " LEFT JOIN bookmark ON " +
                " bookmark.link=question._id" +
                " AND bookmark.mode = 'question'" +
                " AND bookmark.type = 'like'" +
                " AND bookmark.active = 1" +
                " AND bookmark.from_person = " + User.getParticipantId() +
                " AND bookmark.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" +
                " WHERE question.link = '" + onGoingId + "' " +
                " AND  question.mode = 'ongoing' AND question.status= " + status +
                " AND  question.event_slug= '" + AppgradeApplication.getCurrentEventSlug() + "'"
                +" GROUP BY question._id" +
                " ORDER BY like DESC, comment DESC, question.pub_date DESC ";
         return mSqliteDatabase.rawQuery(queryText, null);
    }

    /**
     * entity is spliced in as a table name and must have _id and event_slug columns; only the
     * existence of a matching row is reported.
     */
    public boolean hasEntityById(String entity, long id) {
        String rawQuery = "SELECT _id FROM " + entity + " WHERE _id=" + id + " AND event_slug='" + AppgradeApplication.getCurrentEventSlug() + "'";
        Cursor cursor = mSqliteDatabase.rawQuery(rawQuery, null);
        boolean hasRows =  cursor.getCount() > 0;
        cursor.close();
        return  hasRows;
    }
    /**
     * Single entry by _id in the current event, without the like and comment data retrieveEntries
     * adds.
     */
    public Cursor retrieveSimpleEntryById(long id) {
        String rawQuery = "SELECT * FROM entry WHERE _id=" + id + " AND event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";
        return mSqliteDatabase.rawQuery(rawQuery, null);
    }
    /**
     * Detail lookup for any likeable table: entity serves as table name and as the mode of the
     * bookmark_count and bookmark rows. like_count and comment_count are null when no count was
     * stored, and the bookmark_like_ columns describe the current participant's active like, or
     * are null when there is none.
     */
    public Cursor retrieveInteractionEntityById(String entity, long id) {
        String rawQuery = "SELECT " + entity + ".*, like_count.count AS like_count, comment_count.count AS comment_count, bookmark.active AS bookmark_like_active, bookmark._id AS bookmark_like_id, bookmark.ralf_id AS bookmark_like_ralf_id " +
                " FROM " + entity +
                " LEFT JOIN bookmark_count AS like_count " + " ON " + " like_count.link = " + entity + "._id AND like_count.mode = '" + entity + "' AND like_count.type = 'like' " +
                " AND like_count.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" +
                " LEFT JOIN bookmark_count AS comment_count " + " ON " + " comment_count.link = " + entity + "._id AND comment_count.mode = '" + entity + "' AND comment_count.type = 'comment'" +
                " AND comment_count.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" +
                " LEFT JOIN bookmark ON " + " bookmark.link=" + entity + "._id" +
                " AND bookmark.mode = '" + entity + "'" +
                " AND bookmark.type = 'like'" +
                " AND bookmark.active = 1" +
                " AND bookmark.from_person = " + User.getParticipantId() +
                " AND bookmark.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" +
                " WHERE " + entity + "._id=" + id +
                " AND " + entity + ".event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";
        return mSqliteDatabase.rawQuery(rawQuery, null);
    }

    /**
     * Distinct local calendar days on which ongoing items of the type start. datetime(...,
     * 'unixepoch', 'localtime') reads startdate as seconds and strftime formats it as YYYY-MM-DD,
     * so two sessions starting at 09:00 and 14:00 on the same local day collapse into one row. A
     * categoryId of 0 means no category filter, and queryComplement must add no placeholders
     * because only type is bound.
     */
    public Cursor retrieveOnGoingsDatesByType(String type, String queryComplement, long categoryId) {
        String categoryQuery = "";
        if (categoryId != 0) {
            categoryQuery = " INNER JOIN categoryRelation" +
                    " ON  categoryRelation.link" +
                    "=ongoing._id" +
                    " AND categoryRelation.mode" +
                    "= 'ongoing'" +
                    " AND categoryRelation.category_id= " + categoryId +
                    " AND categoryRelation.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";
        }

        String queryText = "SELECT ongoing.startdate, " +
                " strftime('%Y-%m-%d', datetime(ongoing.startdate, 'unixepoch', 'localtime')) AS days " +
                " FROM ongoing" +
                categoryQuery +
                " WHERE ongoing.type = ? "
                + queryComplement + " AND ongoing.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" +
                " GROUP BY days " +
                " ORDER BY ongoing.startdate ASC";

        return mSqliteDatabase.rawQuery(queryText, new String[]{type});
    }

    /**
     * Counts ongoing items of the type whose enddate is after now in seconds. The aggregate
     * returns exactly one row, so the count is read right after moveToFirst, and ORDER BY has no
     * effect on that single row.
     */
    public int retrieveNextOnGoingsByType(String type){
        String queryText = "SELECT count(*) as count " +
                " FROM ongoing" +
                " WHERE enddate > " + Calendar.getInstance().getTimeInMillis() / 1000 +
                " AND type = ?" +
                " AND event_slug = ?" +
                " ORDER BY enddate DESC";

        Cursor cursor = mSqliteDatabase.rawQuery(queryText, new String[]{type, AppgradeApplication.getCurrentEventSlug()});
        cursor.moveToFirst();
        int count = cursor.getInt(cursor.getColumnIndex("count"));
        cursor.close();
        return  count;
    }

    /**
     * Mirror of retrieveNextOnGoingsByType for items that already ended; an item whose enddate
     * equals the current second is counted by neither method.
     */
    public int retrievePastOnGoingsByType(String type){
        String queryText = "SELECT count(*) as count " +
                " FROM ongoing" +
                " WHERE enddate < " + Calendar.getInstance().getTimeInMillis() / 1000 +
                " AND type = ?" +
                " AND event_slug = ?" +
                " ORDER BY enddate DESC";

        Cursor cursor = mSqliteDatabase.rawQuery(queryText, new String[]{type, AppgradeApplication.getCurrentEventSlug()});
        cursor.moveToFirst();
        int count = cursor.getInt(cursor.getColumnIndex("count"));
        cursor.close();
        return  count;
    }
    /**
     * Ongoing detail with place name and id, company name and photo, and the number of its
     * questions with status 2 or 3. LEFT JOINs keep the item when its place or company is missing.
     */
    public Cursor retrieveOnGoingById(long ongoing_id) {
        String questionCount = " SELECT COUNT(_id) FROM question WHERE  " +
                "question.link = ongoing._id AND question.mode = 'ongoing' AND (" +
                "question.status= 2   OR " +
                " question.status= 3) AND " +
                "question.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

        String query = "SELECT ongoing.*, " +
                "place.name AS place_name, "+
                "place._id AS place__id, "+
                "company.name AS company_name, "+
                "company.photo AS company_photo, " +
                " ( "+ questionCount + " ) as question_count " +
                " FROM ongoing" +
                " LEFT JOIN place ON " +
                " place._id=ongoing.place" +
                " AND place.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" +
                " LEFT JOIN company" +
                " ON company._id=ongoing.company" +
                " AND company.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" +
                " WHERE ongoing._id=" + ongoing_id +
                " AND ongoing.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

        return mSqliteDatabase.rawQuery(query, null);
    }

    /**
     * Sets alarm to 1 or 0 on one row of the given table in the current event; tableName must have
     * an alarm column, as ongoing and mail do.
     */
    public void updateAlarmByEntityId(String tableName, long entity_id, boolean isChecked) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("alarm", isChecked ? 1 : 0);
        mSqliteDatabase.update(tableName, contentValues, "_id = ? AND event_slug = ?", new String[] {String.valueOf(entity_id), AppgradeApplication.getCurrentEventSlug()});
    }

    /**
     * Ongoing items linked to one person through rel_ongoing_person, earliest start first.
     */
    public Cursor retrieveOnGoingsByPersonId(long person_id){
        String queryText = "SELECT ongoing.* " +
                " FROM ongoing" +
                " INNER JOIN rel_ongoing_person" +
                " ON rel_ongoing_person.ongoing_id = ongoing._id" +
                " AND rel_ongoing_person.person_id = " + person_id +
                " AND rel_ongoing_person.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" +
                " WHERE ongoing.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" +
                " ORDER BY ongoing.startdate ASC";

        return  mSqliteDatabase.rawQuery(queryText, null);
    }

    /**
     * Counts top-level, non-mandatory messages and meetings not sent by the current participant
     * that are unread: either no 'read' bookmark matches through link or temp_link, or its value
     * is below the mail's updated_time. Example: a read bookmark with value 100 on a mail with
     * updated_time 150 still counts, because 100 < 150.
     */
    public int countUnreadMailsWithPerson() {
        String rawQuery = "SELECT count(*) AS recipient_count " +
                " FROM mail" +
                " LEFT JOIN bookmark" +
                " ON  bookmark.type = 'read'" +
                " AND bookmark.mode = 'mail'" +
                " AND (bookmark.link = mail._id" +
                " OR bookmark.temp_link = mail._id)" +
                " AND bookmark.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" +
                " WHERE (mail.type == 'message' OR mail.type == 'meeting')" +
                " AND mail.mandatory=0" +
                " AND mail.parent=0" +
                " AND mail.from_person!=" + User.getParticipantId() +
                " AND (bookmark.value IS NULL " +
                " OR bookmark.value < mail.updated_time) " +
                " AND mail.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";
        Cursor cursor = mSqliteDatabase.rawQuery(rawQuery, null);
        cursor.moveToFirst();
        int mailCount = cursor.getInt(cursor.getColumnIndex("recipient_count"));
        cursor.close();
        return  mailCount;
    }

    /**
     * Counts appointments plus meetings with status 1 whose enddate is later than currentDate,
     * which arrives in milliseconds and is divided by 1000 to compare in seconds. The INNER JOIN
     * drops mails whose sender has no person row, and the number comes from getCount, so all
     * matching rows are fetched.
     */
    public int countMeetingAppointment(long currentDate) {
        String rawQuery = "SELECT mail.*  " +
                " FROM mail" +
                " INNER JOIN person" +
                " ON  person._id = mail.from_person" +
                " AND person.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" +
                " WHERE (mail.type == 'appointment'" +
                " OR (mail.type == 'meeting' AND mail.status == 1)) " +
                " AND mail.enddate > " + currentDate / 1000 +
                " AND mail.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";
        Cursor cursor = mSqliteDatabase.rawQuery(rawQuery, null);
        int count = cursor.getCount();
        cursor.close();
        return  count;
    }

    /**
     * Inbox list with one row per top-level, non-mandatory message or meeting, most recently
     * updated first. recipient_count counts distinct recipients other than the current
     * participant, and bookmark_value is the highest 'read' bookmark value cast to an integer. The
     * INNER JOIN on recipients drops mails whose only recipient is the current participant.
     */
    public Cursor retrieveMailsWithPerson() {
        String rawQuery = "SELECT mail.*, "
                +" count(DISTINCT recipients.person_id) AS recipient_count, "
                + "person.name AS person_name, "
                + "MAX(CAST(bookmark.value AS INTEGER)) AS bookmark_value"
                + " FROM mail"
                + " INNER JOIN rel_person_mail AS recipients"
                + " ON  recipients.mail_id = mail._id"
                + " AND recipients.person_id != " + User.getParticipantId()
                + " AND recipients.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'"
                + " INNER JOIN person"
                + " ON  person._id = recipients.person_id"
                + " AND person.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'"
                + " LEFT JOIN bookmark"
                + " ON  bookmark.type = 'read'"
                + " AND bookmark.mode = 'mail'"
                + " AND (bookmark.link = mail._id"
                + " OR bookmark.temp_link = mail._id)"
                + " AND bookmark.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'"
                + " WHERE (mail.type = 'message' OR mail.type = 'meeting')"
                + " AND mail.mandatory=0"
                + " AND mail.parent=0"
                + " AND mail.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'"
                + " GROUP BY mail._id"
                + " ORDER BY mail.updated_time DESC ";

        return mSqliteDatabase.rawQuery(rawQuery, null);
    }

    /**
     * Deletes only mail rows of the current event; rel_person_mail rows and read bookmarks are
     * left as they are.
     */
    public void deleteAllMails() {
        mSqliteDatabase.delete("mail", "event_slug = ?", new String[] {AppgradeApplication.getCurrentEventSlug()});
    }

    /**
     * Appointments plus meetings with status 0 or 1, each with the status of the current
     * participant's meeting_response reply, null when there is none. GROUP BY keeps one row per
     * mail when several replies exist.
     */
    public Cursor retrieveMeetingsAndAppointments() {

        String query = "SELECT mail.*, " +
                " meeting_response.status AS meeting_response_status" +
                " FROM mail" +
                " LEFT JOIN mail AS meeting_response" +
                " ON  meeting_response.type = 'meeting_response'" +
                " AND meeting_response.parent=mail._id" +
                " AND meeting_response.from_person=" + User.getParticipantId() +
                " AND meeting_response.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" +
                " WHERE (mail.type = 'appointment'" +
                " OR ( mail.type = 'meeting' AND mail.status in (1, 0)))" +
                " AND mail.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" +
                " GROUP BY mail._id";

        return  mSqliteDatabase.rawQuery(query, null);
    }

    /**
     * One mail by _id in the current event with a fixed column list.
     */
    public Cursor retrieveMailById(long message_id) {
        return mSqliteDatabase.query(
                "mail",
                new String[] { "_id", "name", "info", "type", "startdate",
                        "enddate", "createddate", "status", "local", "alarm",
                        "from_person", "ext_id", "mandatory", "updated_time" },
                "_id = ? AND event_slug = ?",
                new String[] { String.valueOf(message_id), AppgradeApplication.getCurrentEventSlug()}, null, null, null);
    }

    /**
     * The newest meeting_response from one person to one meeting, ordered by createddate
     * descending; LIMIT 1 returns at most one row.
     */
    public Cursor retrieveMeetingResponseByMeetingId(long personId, long meetingId) {
        String query = "SELECT * FROM mail" +
                " WHERE parent = " + meetingId +
                " AND type ='meeting_response'" +
                " AND from_person = " + personId +
                " AND event_slug ='" + AppgradeApplication.getCurrentEventSlug() + "'" +
                " ORDER BY createddate DESC " +
                " LIMIT 1";

        return  mSqliteDatabase.rawQuery(query, null);
    }

    /**
     * A whole thread: the root mail and every mail whose parent is that root, oldest first, each
     * with sender name, type and photo. Mails whose sender has no person row are dropped by the
     * INNER JOIN.
     */
    public Cursor retrieveMailsByParentId(long parentId) {
        String query = "SELECT mail.* ,"
                + "person.name AS person_name, " +
                "person.type AS person_type, person.photo AS person_photo" +
                " FROM mail" +
                " INNER JOIN person" +
                " ON  person._id = mail.from_person" +
                " AND person.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" +
                " WHERE (mail.parent = " + parentId +
                " OR mail._id = " + parentId + ")" +
                " AND mail.event_slug='" + AppgradeApplication.getCurrentEventSlug() + "'" +
                " ORDER BY mail.createddate";
        return mSqliteDatabase.rawQuery(query, null);
    }

    /**
     * Names of a thread's participants other than the current participant, sorted by name.
     */
    public Cursor retrievePersonByThreadId(long parentId) {
        String query = "SELECT person.name" +
                " FROM person" +
                " INNER JOIN rel_person_mail" +
                " ON  rel_person_mail.mail_id = " + parentId +
                " AND rel_person_mail.event_slug='" + AppgradeApplication.getCurrentEventSlug() + "'" +
                " WHERE person._id = rel_person_mail.person_id" +
                " AND person._id != " + User.getParticipantId() +
                " AND person.event_slug='" + AppgradeApplication.getCurrentEventSlug() + "'" +
                " ORDER BY person.name";
        return mSqliteDatabase.rawQuery(query, null);
    }

    /**
     * Every person id linked to a mail in the current event, including the current participant.
     */
    public Cursor retrievePersonIdByThreadId(long parentId) {
        String query = "SELECT person_id" +
                " FROM rel_person_mail" +
                " WHERE mail_id = " + parentId +
                " AND event_slug='" + AppgradeApplication.getCurrentEventSlug() + "'";
        return mSqliteDatabase.rawQuery(query, null);
    }
    /**
     * Persons linked to one ongoing item. The unqualified _id resolves to person._id because
     * rel_ongoing_person has no _id column.
     */
    public Cursor retrievePersonByOnGoingId(long ongoing_id){
        String queryText = "SELECT person.* " +
                " FROM person" +
                " INNER JOIN rel_ongoing_person" +
                " ON  rel_ongoing_person.person_id = _id" +
                " AND rel_ongoing_person.ongoing_id = " + ongoing_id +
                " AND rel_ongoing_person.event_slug='" + AppgradeApplication.getCurrentEventSlug() + "'" +
                " WHERE person.event_slug='" + AppgradeApplication.getCurrentEventSlug() + "'" +
                " ORDER BY person.name ASC";
        return  mSqliteDatabase.rawQuery(queryText, null);
    }


    public Cursor retrievePersonById(long person_id) {
        return  retrievePersonById(person_id, AppgradeApplication.getCurrentEventSlug());
    }

    /**
     * Lets a caller read a person from an event other than the current one; the id goes into the
     * SQL and the slug is bound.
     */
    public Cursor retrievePersonById(long person_id, String event_slug) {
        String queryText = "SELECT * " +
                " FROM person" +
                " WHERE _id = " + person_id +
                " AND event_slug = ?";
        return  mSqliteDatabase.rawQuery(queryText, new String[]{event_slug});
    }



    /**
     * One sub-event by _id in the current event.
     */
    public Cursor retrieveSubeventById(long subevent_id){
        String queryText = "SELECT subevent.* " +
                " FROM subevent" +
                " WHERE subevent._id = " + subevent_id +
                " AND event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";
        return  mSqliteDatabase.rawQuery(queryText, null);
    }

    /**
     * Unlike the other lookups there is no event_slug condition, so every event is searched and a
     * slug shared by sub-events of several events returns all of them.
     */
    public Cursor retrieveSubeventBySlug(String slug) {
        String queryText = "SELECT * FROM subevent WHERE slug = ?";
        return mSqliteDatabase.rawQuery(queryText, new String[]{slug});
    }

    /**
     * Removes a note and its dependent rows: the note itself, every note_relation row for it, and
     * its attachments stored with mode 'note'.
     */
    public void deleteNote(Note note) {
        mSqliteDatabase.delete("note", "_id = ? AND event_slug = ?", new String[] {String.valueOf(note.getId()), AppgradeApplication.getCurrentEventSlug()});
        deleteNoteRelations(note.getId());
        deleteAttachment("note", String.valueOf(note.getId()));
    }

    /**
     * link arrives as text; SQLite converts it to a number before comparing with the INTEGER link
     * column, so '12' matches 12.
     */
    private void deleteAttachment(String mode, String link) {
        mSqliteDatabase.delete("attachment", "mode = ? AND link = ? AND event_slug = ?", new String[] {mode, link, AppgradeApplication.getCurrentEventSlug()});
    }

    private void deleteNoteRelations(long noteId) {
        mSqliteDatabase.delete("note_relation", "note_id = ? AND event_slug = ?", new String[] {String.valueOf(noteId), AppgradeApplication.getCurrentEventSlug()});
    }

    /**
     * Saves a note's edited fields, then rebuilds its attachments and relations from the object.
     * The note must already carry its _id, and both rebuilds delete existing rows first, so the
     * stored sets end up exactly matching the object's lists. pub_date is not rewritten here.
     */
    public void updateNote(Note note) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", note.getName());
        contentValues.put("info", note.getInfo());
        contentValues.put("ralf_id", note.getRalfId());
        contentValues.put("sync", note.isSynced());
        contentValues.put("active", note.getActive());
        mSqliteDatabase.update("note", contentValues, "_id = ? AND event_slug = ?", new String[] {String.valueOf(note.getId()), AppgradeApplication.getCurrentEventSlug()});
        createAttachments("note", note.getId(), note.getPhotoArrayList());
        createNoteRelations(note);
    }

    /**
     * Replaces every relation of a note. getAssocHashMap maps a mode to link ids and each pair
     * becomes one row, so {'company': [4, 9]} produces two rows with mode 'company' and links 4
     * and 9. Deleting first means calling this twice does not duplicate rows.
     */
    private void createNoteRelations(Note note) {
        deleteNoteRelations(note.getId());
        for (String mode: note.getAssocHashMap().keySet()) {
            for (Long link: note.getAssocHashMap().get(mode)) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("event_slug", AppgradeApplication.getCurrentEventSlug());
                contentValues.put("mode", mode);
                contentValues.put("link", link);
                contentValues.put("note_id", note.getId());
                mSqliteDatabase.insert("note_relation", null, contentValues);
            }
        }
    }

    /**
     * Inserts the note, then writes the new id back onto the object before attachments and
     * relations are stored, since both are keyed by that id.
     */
    public long createNote(Note note) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("event_slug", AppgradeApplication.getCurrentEventSlug());
        contentValues.put("name", note.getName());
        contentValues.put("info", note.getInfo());
        contentValues.put("sync", note.isSynced());
        contentValues.put("active", note.getActive());
        contentValues.put("pub_date", note.getPubDate());
        long noteId = mSqliteDatabase.insert("note", null, contentValues);
        note.setId(noteId);
        createAttachments("note", note.getId(), note.getPhotoArrayList());
        createNoteRelations(note);
        return noteId;
    }

    /**
     * Active notes of the current event, newest pub_date first.
     */
    public Cursor retrieveAllNotes() {
        return mSqliteDatabase.query(
                "note",
                null, "active = 1 AND event_slug = ?",
                new String[]{AppgradeApplication.getCurrentEventSlug()}, null, null, "pub_date DESC");
    }

    public Cursor retrieveNoteById(long id) {
        return mSqliteDatabase.rawQuery("SELECT * FROM note WHERE _id = ? AND event_slug = ?", new String[] {String.valueOf(id), AppgradeApplication.getCurrentEventSlug()});
    }

    /**
     * One row per mode holding how many relations of that mode the note has.
     */
    public Cursor retrieveNoteAssocCount(long id) {
        return mSqliteDatabase.rawQuery("SELECT mode, COUNT(*) as count FROM note_relation WHERE note_id = ? AND event_slug = ? GROUP BY mode", new String[] {String.valueOf(id), AppgradeApplication.getCurrentEventSlug()});
    }

    /**
     * Every mode and link pair related to the note in the current event.
     */
    public Cursor retrieveNoteAssoc(long id) {
        return mSqliteDatabase.rawQuery("SELECT mode, link FROM note_relation WHERE note_id= ? AND event_slug = ?", new String[] {String.valueOf(id), AppgradeApplication.getCurrentEventSlug()});
    }

    /**
     * Attachment ids and sources for any entity, with no filter on empty sources.
     */
    public Cursor retrieveAttachByEntityId(String entity, long id) {
        return mSqliteDatabase.rawQuery(
                "SELECT _id, source" +
                        " FROM attachment" +
                        " WHERE link = ?" +
                        " AND mode = ?" +
                        " AND event_slug = ?",
                new String[] {String.valueOf(id), entity, AppgradeApplication.getCurrentEventSlug()});
    }

    /**
     * Replaces an entity's attachments with the given sources, each stored with sync 0; an empty
     * list just clears them.
     */
    private void createAttachments(String mode, long link, List<String> attachments) {
        deleteAttachment(mode, String.valueOf(link));
        for (String source: attachments) {
            createAttachment(mode, link, source);
        }
    }

    /**
     * Same replacement as the private variant, but the caller's sync flag is applied to every
     * inserted attachment.
     */
    public void createAttachments(String mode, long link, List<String> attachments, boolean synced) {
        deleteAttachment(mode, String.valueOf(link));
        for (String source: attachments) {
            createAttachment(mode, link, source, synced);
        }
    }

    /**
     * The type column is not set, so it stays null and these rows never match queries that filter
     * on attachment.type, such as the 'thumbnail' and 'image' joins.
     */
    private void createAttachment(String mode, long link, String source, boolean synced) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("event_slug", AppgradeApplication.getCurrentEventSlug());
        contentValues.put("source", source);
        contentValues.put("link", link);
        contentValues.put("mode", mode);
        contentValues.put("sync", synced);
        mSqliteDatabase.insert("attachment", null, contentValues);
    }

    /**
     * Same insert as above with sync fixed at 0; type is likewise left null.
     */
    private void createAttachment(String mode, long link, String source) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("event_slug", AppgradeApplication.getCurrentEventSlug());
        contentValues.put("source", source);
        contentValues.put("link", link);
        contentValues.put("mode", mode);
        contentValues.put("sync", 0);
        mSqliteDatabase.insert("attachment", null, contentValues);
    }

    /**
     * Notes related to one entity row; mode is bound, assocId is written into the SQL, and the
     * slug is bound twice for the relation and the note.
     */
    public Cursor retrieveNoteByEntityId(String mode, long assocId) {
        String query = "SELECT note.*  " +
                " FROM note" +
                " INNER JOIN note_relation" +
                " ON  note_relation.note_id=note._id" +
                " AND note_relation.mode = ?" +
                " AND note_relation.link = " + assocId +
                " AND note_relation.event_slug = ?" +
                " WHERE note.event_slug = ?" ;
        return mSqliteDatabase.rawQuery(query, new String[]{mode, AppgradeApplication.getCurrentEventSlug(), AppgradeApplication.getCurrentEventSlug()});
    }

    /**
     * Inserts a lead and stores its new id on the object, then adds at most one attachment with
     * mode 'lead' when getPhoto is non-empty.
     */
    public long createLead(Lead lead) {
        ContentValues contentValues = createContentValuesForLead(lead);
        long leadId = mSqliteDatabase.insert("lead", null, contentValues);
        lead.setId(leadId);
        if (!TextUtils.isEmpty(lead.getPhoto())) {
            createAttachment("lead", lead.getId(), lead.getPhoto());
        }
        return leadId;
    }

    /**
     * Rewrites every lead column, including event_slug set to the current event, then replaces the
     * photo: the old attachment is always deleted and a new one is added only when getPhoto is
     * non-empty, so clearing the photo removes it.
     */
    public void updateLead(Lead lead) {
        ContentValues contentValues = createContentValuesForLead(lead);
        mSqliteDatabase.update("lead", contentValues, "_id = ? AND event_slug = ?", new String[] {String.valueOf(lead.getId()), AppgradeApplication.getCurrentEventSlug()});
        deleteAttachment("lead", String.valueOf(lead.getId())); // Only one photo is stored for a lead
        if (!TextUtils.isEmpty(lead.getPhoto())) {
            createAttachment("lead", lead.getId(), lead.getPhoto());
        }
    }

    /**
     * Package-private builder shared by createLead and updateLead, so both write the same set of
     * columns.
     */
    ContentValues createContentValuesForLead(Lead lead) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("ralf_id", lead.getRalfId());
        contentValues.put("event_slug", AppgradeApplication.getCurrentEventSlug());
        contentValues.put("sync", lead.isSynced());
        contentValues.put("active", lead.getActive());
        contentValues.put("credential_id", lead.getCredentialId());
        contentValues.put("scanned_info", lead.getScannedInfo());
        contentValues.put("job_title", lead.getJobTitle());
        contentValues.put("company_name", lead.getCompanyName());
        contentValues.put("type", lead.getType());
        contentValues.put("name", lead.getName());
        contentValues.put("info", lead.getInfo());
        contentValues.put("person_id", lead.getPersonId());
        contentValues.put("from_person", lead.getFromPerson());
        contentValues.put("team", lead.getTeam());
        contentValues.put("phone", lead.getPhone());
        contentValues.put("email", lead.getEmail());
        contentValues.put("pub_date", lead.getPubDate());

        // search_ascii joins name, company name, job title and info with single spaces, replacing
        // empty or null parts with nothing but keeping the spaces. Name 'Ana', job title 'Dev' and
        // no company or info give 'Ana  Dev ' before StringNormalizer.normalize is applied.
        String search = "";
        search += !TextUtils.isEmpty(lead.getName())? lead.getName() : "";
        search += " ";
        search += !TextUtils.isEmpty(lead.getCompanyName())? lead.getCompanyName() : "";
        search += " ";
        search += !TextUtils.isEmpty(lead.getJobTitle())? lead.getJobTitle() : "";
        search += " ";
        search += !TextUtils.isEmpty(lead.getInfo())? lead.getInfo() : "";

        contentValues.put("search_ascii", StringNormalizer.normalize(search));
        return contentValues;
    }

    /**
     * Deletes the lead row and its attachments; bookmarks pointing at the lead are not touched
     * here.
     */
    public void deleteLead(Lead lead) {
        mSqliteDatabase.delete("lead", "_id = ? AND event_slug = ?", new String[] {String.valueOf(lead.getId()), AppgradeApplication.getCurrentEventSlug()});
        deleteAttachment("lead", String.valueOf(lead.getId()));
    }

    /**
     * One webview row by _id in the current event.
     */
    public Cursor retrieveWebviewById(long id) {
        return mSqliteDatabase.query(
                "webview",
                new String[]{"_id", "name", "info", "sort", "type", "mode"},
                "_id = ? AND event_slug = ?",
                new String[] { String.valueOf(id), AppgradeApplication.getCurrentEventSlug()}, null, null, null);
    }

    /**
     * A null search becomes '%%', which matches every row whose search_ascii is not null; rows
     * with a null search_ascii never satisfy LIKE. Results follow the sort column.
     */
    public Cursor retrieveWebviewByType(String type, String search) {
        String selection = "search_ascii LIKE ? AND type = ? AND event_slug = ?";
        String[] selectionArgs = new String[]{"%" + (search == null? "" : search) + "%", type, AppgradeApplication.getCurrentEventSlug()};

        return mSqliteDatabase.query("webview", new String[]{"_id", "name", "info", "icon", "sort", "type", "search_ascii", "mode"}, selection, selectionArgs, null, null, "sort");
    }

    /**
     * Feed of entries whose type is in types, a ready SQL list of quoted names inserted verbatim
     * into IN ( ... ). Entries whose pub_date is still in the future, measured in seconds, are
     * left out.
     */
    public Cursor retrieveEntries(String types){
        String joinPerson = "";
        String wherePerson = "";
        // The person join is added only when the list mentions person_post; it then drops
        // person_post entries whose author is missing from the current event, while other types
        // pass through the OR branch. contains matches any substring, so a type name that merely
        // includes person_post also triggers it.
        if (types.contains("person_post")) {
            joinPerson = " LEFT JOIN person" +
                    " ON  person._id=entry.from_person" +
                    " AND person.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" ;
            wherePerson = " AND ((entry.type = 'person_post' AND person._id IS NOT NULL) " +
                    "OR entry.type != 'person_post')";
        }
        // Pinned entries come first: SQLite treats null as the smallest value, so under pin_date
        // DESC entries without a pin_date follow every pinned one, and ties are ordered by newest
        // pub_date.
        String rawQuery = "SELECT entry.*, " +
                "like_count.count AS like_count, " +
                "comment_count.count AS comment_count, " +
                "bookmark.active AS bookmark_like_active, " +
                "bookmark._id AS bookmark_like_id, " +
                "bookmark.ralf_id AS bookmark_like_ralf_id " +
                " FROM entry" +
                joinPerson +
                " LEFT JOIN bookmark_count AS like_count " +
                " ON " +
                " like_count.link = " +
                "entry._id AND " +
                "like_count.mode = 'entry' AND " +
                "like_count.type = 'like' AND " +
                "like_count.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" +
                " LEFT JOIN bookmark_count AS comment_count " +
                " ON " +
                " comment_count.link = entry._id AND " +
                "comment_count.mode = 'entry' AND " +
                "comment_count.type = 'comment' AND " +
                "comment_count.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" +
                " LEFT JOIN bookmark ON  bookmark.link = entry._id" +
                " AND " +
                "bookmark.mode = 'entry' AND " +
                "bookmark.type = 'like' AND " +
                "bookmark.active = 1 AND " +
                "bookmark.from_person = " + User.getParticipantId() + " AND " +
                "bookmark.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" +
                " WHERE entry.type IN (" + types + ")" +
                " AND entry.pub_date < " + Calendar.getInstance().getTimeInMillis()/1000 +
                " AND entry.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" + wherePerson +
                " GROUP BY entry._id" +
                " ORDER BY entry.pin_date DESC, entry.pub_date DESC";

        return mSqliteDatabase.rawQuery(rawQuery, null);
    }

    /**
     * Hyperlinks attached to one entity row in the current event.
     */
    public Cursor retrieveHyperlinksByEntityId(String entity, long id) {
        return mSqliteDatabase.query(
                "hyperlink",
                new String[]{"_id", "icon", "name", "url"},
                "mode =? AND link =? AND event_slug = ?",
                new String[] { entity, String.valueOf(id), AppgradeApplication.getCurrentEventSlug()}, null, null, null);
    }

    /**
     * Static, but it uses the handle the constructor sets, so getInstance must have run first. It
     * only updates an existing (type, event_slug) row; when none exists yet, nothing is written
     * and retrieveLastUpdateForType keeps returning 0.
     */
    public static void updateLastUpdateForTable(String tableName, long lastUpdate) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("lastUpdate", lastUpdate);
        mSqliteDatabase.update("updateTable", contentValues, "type = ? AND event_slug = ?", new String[]{tableName, AppgradeApplication.getCurrentEventSlug()});
    }

    /**
     * Assigns bookmarks stored with from_person 0 in the current event to the current participant;
     * removeUserIdFromBookmarks performs the reverse, resetting that participant's bookmarks to 0.
     */
    public void updateUserIdFromBookmarks() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("from_person", User.getParticipantId());
        mSqliteDatabase.update("bookmark", contentValues, "from_person =? AND event_slug =?", new String[]{"0", AppgradeApplication.getCurrentEventSlug()});
    }

    public void removeUserIdFromBookmarks() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("from_person", "0");
        mSqliteDatabase.update("bookmark", contentValues, "from_person =? AND event_slug =?", new String[]{String.valueOf(User.getParticipantId()),AppgradeApplication.getCurrentEventSlug()});
    }
    /**
     * Deletes every recommendation bookmark of the current event, whoever created it.
     */
    public void removeUserRecommendations() {
        mSqliteDatabase.delete("bookmark", "type=?  AND event_slug =?", new String[]{"recommendation", AppgradeApplication.getCurrentEventSlug()});
    }

    /**
     * Mode and link of the menu item with the lowest sort for the type; LIMIT 1 returns at most
     * one row.
     */
    public Cursor retrieveFirstMenu(String type) {
        return mSqliteDatabase.rawQuery(
                "SELECT mode,link" +
                        " FROM menu" +
                        " WHERE type = ?" +
                        " AND event_slug = ? " +
                        " ORDER BY sort LIMIT 1 ", new String[]{type, AppgradeApplication.getCurrentEventSlug()}
        );
    }

    /**
     * Checks any given event slug rather than the current one, fetching all matching rows only to
     * count them.
     */
    public boolean hasMenuByEventSlug(String eventSlug) {
        String query = "SELECT * FROM menu WHERE menu.event_slug = ?";
        Cursor cursor = mSqliteDatabase.rawQuery(query, new String[]{eventSlug});
        int size = cursor.getCount();
        cursor.close();
        return size > 0;
    }

    /**
     * Menu rows of the current event whose link equals the argument.
     */
    public Cursor retrieveMenuByLink(String link) {
        return mSqliteDatabase.rawQuery(
                "SELECT * FROM menu WHERE link=? AND event_slug =?",
                new String[]{link, AppgradeApplication.getCurrentEventSlug()});
    }

    // Meta
    public String retrieveResource(String name, String eventSlug) {
        // Reads a meta value stored with mode 'app' and link '0' for the given name and event. It
        // returns an empty string when no row exists, and otherwise the info column's value, which
        // may be null.
        String info = "";
        Cursor cursor = mSqliteDatabase.rawQuery(
                "SELECT * FROM meta WHERE mode = ?" + " " +
                        " AND link =?" + " " +
                        " AND name =?" + " " +
                        " AND event_slug =?",
                new String[]{"app", "0", name, eventSlug});
        if (cursor.moveToFirst()) {
            info = cursor.getString(cursor.getColumnIndex("info"));
        }
        cursor.close();
        return info;
    }

    /**
     * Ongoing items of one company in the current event, sorted by name.
     */
    public Cursor retrieveOnGoingsByCompanyId(long companyId) {
        String queryText = "SELECT * FROM ongoing WHERE " +
                "company = ? AND event_slug = ? ORDER BY name ASC";
        return mSqliteDatabase.rawQuery(queryText, new String[]{String.valueOf(companyId), AppgradeApplication.getCurrentEventSlug()});
    }

    /**
     * Products of one company with their thumbnail source aliased attachment_source; GROUP BY
     * leaves one row per product when several thumbnails exist.
     */
    public Cursor retrieveProductsByCompanyId(long companyId) {
        String queryText = "SELECT product.*, "
                + "attachment.source AS attachment_source"
                + " FROM product"
                + " LEFT JOIN attachment ON "
                + " attachment.link = "
                + "product._id AND "
                + "attachment.type = 'thumbnail'"
                + " AND attachment.mode = 'product'"
                + " AND attachment.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'"
                + " WHERE company = " + companyId
                + " AND product.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'"
                + " GROUP BY product._id"
                + " ORDER BY product.name COLLATE LOCALIZED ASC";
        return mSqliteDatabase.rawQuery(queryText, null);
    }

    /**
     * personIds must hold at least one id; with an empty array the string stays empty and
     * substring(0, -1) throws StringIndexOutOfBoundsException.
     */
    public Cursor retrieveAllPersonsById(long[] personIds) {
        String ids = "";
        for (long personId: personIds) {
            ids += personId + ",";
        }
        // Cuts the trailing comma left by the loop: ids 3 and 7 build '3,7,' which becomes '3,7'
        // inside IN ( ... ).
        ids = ids.substring(0, ids.length() - 1);
        String query = "SELECT * FROM person" +
                " WHERE _id IN (" + ids + ")" +
                " AND event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

        return mSqliteDatabase.rawQuery(query, null);
    }

    /**
     * Participants of the current event, excluding the current participant, who are available for
     * meetings and have a name. With a non-empty search the only placeholder is the search_ascii
     * pattern, bound as '%search%'; with an empty search no argument is bound.
     */
    public Cursor retrieveAllParticipants(String search) {
        String searchCondition = TextUtils.isEmpty(search)? "" : " AND person.search_ascii LIKE ? ";
        String personTable = "person";
        String categoryRelationTableName = "categoryRelation";
        String categoryTableName = "category";
        String categoryRelationTable = " LEFT JOIN categoryRelation AS " + categoryRelationTableName +
                " ON  " + categoryRelationTableName + ".mode = 'person'" +
                " AND " + categoryRelationTableName + ".link = person._id" +
                " AND " + categoryRelationTableName + ".event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" +
                " LEFT JOIN category AS " + categoryTableName +
                " ON  " + categoryTableName + "._id = " + categoryRelationTableName + ".category_id" +
                " AND " + categoryTableName + ".color NOT NULL " +
                " AND " + categoryTableName + ".color!= '' " +
                " AND " + categoryTableName + ".event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";
        String query = "SELECT person.*, " +
                categoryTableName + ".name AS category_name, " +
                categoryTableName + ".color AS category_color" +
                " FROM person" + categoryRelationTable +
                " WHERE " + personTable + ".event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'"
                + " AND " + personTable + ".type = 'participant'"
                + " AND " + personTable + "._id != " + User.getParticipantId()
                + searchCondition
                + " AND " + personTable + ".is_available_for_meeting = 1 "
                + " AND " + personTable + ".name IS NOT NULL" + " AND " + personTable + ".name" +
                " != ''"
                + " GROUP BY person._id"
                + " ORDER" + " BY " + personTable + ".name COLLATE LOCALIZED" + " ASC";

        return TextUtils.isEmpty(search) ? mSqliteDatabase.rawQuery(query, null) : mSqliteDatabase.rawQuery(query, new String[]{"%" + search + "%"});
    }

    /**
     * Persons belonging to one company in the current event, sorted by name.
     */
    public Cursor retrievePersonsByCompanyId(long companyId) {
        String queryText = "SELECT * FROM person" +
                " WHERE company = ? AND event_slug = ? ORDER BY name ASC";
        return mSqliteDatabase.rawQuery(queryText, new String[]{String.valueOf(companyId), AppgradeApplication.getCurrentEventSlug()});
    }

    /**
     * Entity-scoped meta lookup. mode, link and name together with the slug form meta's key, so at
     * most one row matches; the result is an empty string when it is absent.
     */
    public String retrieveMeta(String entity, long entityId, String metaKey) {
        String info = "";
        Cursor cursor = mSqliteDatabase.rawQuery(
                "SELECT * FROM meta WHERE mode = ? "
                        + " AND link =? "
                        + " AND name =? "
                        + " AND type =? "
                        + " AND event_slug =?",
                new String[]{entity, String.valueOf(entityId), metaKey, "entity_meta", AppgradeApplication.getCurrentEventSlug()});
        if (cursor.moveToFirst()) {
            info = cursor.getString(cursor.getColumnIndex("info"));
        }
        cursor.close();
        return info;
    }

    /**
     * entityName is spliced in as a table name, so it needs _id, name, type and event_slug
     * columns.
     */
    public Cursor retrieveByTableAndId(String entityName, long entityId) {
        String query = "SELECT _id,name, type" +
                " FROM " + entityName +
                " WHERE _id = " + entityId +
                " AND event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "' ";
        return mSqliteDatabase.rawQuery(query, null);
    }

    /**
     * Uses the given event slug rather than the current one.
     */
    public void deleteHyperlink(String entity, long id, String eventSlug) {
        mSqliteDatabase.delete("hyperlink", "mode = ? AND link =? AND event_slug =?", new String[]{entity, String.valueOf(id), eventSlug});
    }

    /**
     * Picks up to total recommendation bookmarks in random order. total is written into LIMIT, and
     * in SQLite a negative LIMIT means no upper bound.
     */
    public Cursor retrieveRandomRecommendations(int total){
        String query = "SELECT * FROM bookmark" +
                " WHERE type = 'recommendation' " +
                " AND event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" +
                " ORDER BY random() LIMIT " + total;

        return mSqliteDatabase.rawQuery(query, null);
    }

    /**
     * Generic row lookup with attachment source. There is no GROUP BY, so a row with several
     * attachments produces one cursor row per attachment, and a row with none produces one row
     * with a null source.
     */
    public Cursor retrieveEntityById(String tableName, long id) {
        String query = "SELECT " + tableName + ".*, " +
                "attachment.source AS attachment_source" +
                " FROM " + tableName +
                " LEFT JOIN attachment" +
                " ON " +
                " attachment.link = " +
                tableName + "._id AND " +
                "attachment.mode = '" + tableName + "'" +
                " AND attachment.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" +
                " WHERE " + tableName + "._id=" + id +
                " AND " + tableName + ".event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "' ";
        return mSqliteDatabase.rawQuery(query, null);
    }

    /**
     * Number of recommendation bookmarks in the current event, read from the single COUNT row.
     */
    public int getRecommendationCount() {
        String query = "SELECT count(*) FROM bookmark" +
                " WHERE type='recommendation'" +
                " AND event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "' ";
        Cursor cursor = mSqliteDatabase.rawQuery(query, null);
        cursor.moveToFirst();
        int size = cursor.getInt(0);
        cursor.close();
        return size;
    }

    /**
     * Team of the participant registered for eventSlug, or 0 when that person row is missing.
     */
    public long getUserTeam(String eventSlug) {
        String query = "SELECT team FROM person WHERE _id= " + User.getParticipantId(eventSlug) + " AND event_slug = ?";
        Cursor cursor = mSqliteDatabase.rawQuery(query, new String[]{eventSlug});
        long teamId = 0;
        if (cursor.moveToFirst()) {
            teamId = cursor.getLong(cursor.getColumnIndex("team"));
        }
        cursor.close();
        return teamId;
    }

    /**
     * Slugs of every event that has at least one menu row; this is not limited to the current
     * event.
     */
    public Cursor retrieveEventsAccessed() {
        String query = "SELECT DISTINCT(event_slug) FROM menu";
        return mSqliteDatabase.rawQuery(query, null);
    }

    /**
     * Clears participant_agenda for all events, not only the current one.
     */
    public void removeAllParticipantsAgenda() {
        String query = "DELETE FROM participant_agenda";
        mSqliteDatabase.execSQL(query);
    }

    /**
     * Persons linked to a mail, each with the value of a 'confirmation' bookmark on that mail as
     * additional_info. The bookmark join depends only on the mail, so every person row carries the
     * same value, and each extra confirmation bookmark repeats every person row.
     */
    public Cursor retrievePersonByMailId(long mailId) {
        String query = "SELECT person.*, bookmark.value AS additional_info " +
                "FROM person " +
                "INNER JOIN rel_person_mail " +
                "ON rel_person_mail.person_id = person._id " +
                "AND rel_person_mail.mail_id = " + mailId + " " +
                "AND rel_person_mail.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" +
                " LEFT JOIN bookmark" +
                " ON  bookmark.mode= 'mail'" +
                " AND bookmark.link= '" + mailId + "'" +
                " AND bookmark.type= 'confirmation'" +
                " AND bookmark.event_slug= '" + AppgradeApplication.getCurrentEventSlug() + "'" +
                " WHERE person.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" +
                " ORDER BY person.name";
        return mSqliteDatabase.rawQuery(query, null);
    }

    /**
     * SQLiteOpenHelper for the file database.db at DATABASE_VERSION; the outer constructor is its
     * only creator here.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper {
        private static final String DATABASE_NAME = "database.db";

        public DatabaseHelper() {
            super(AppgradeApplication.getContext(), DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Runs only when database.db does not exist yet and builds the current schema directly; no
         * migration step runs on a fresh install.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            createAllTables(db);
        }

        /**
         * Applies migrations in order, one if per version: each step runs when oldVersion is below
         * its number, so upgrading from 28 runs DatabaseVersion29, 30 and 31 in that order, and
         * upgrading from 2 runs every step. DatabaseVersion13 also receives oldVersion. A new
         * schema version needs its own if appended at the end.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.d("AppgradeDatabase", "" + oldVersion + " -> " + newVersion);
            if (oldVersion < 3) {
                DatabaseVersion3.update(db);
            }
            if (oldVersion < 4) {
                DatabaseVersion4.update(db);
            }
            if (oldVersion < 5) {
                DatabaseVersion5.update(db);
            }
            if (oldVersion < 6) {
                DatabaseVersion6.update(db);
            }
            if (oldVersion < 7) {
                DatabaseVersion7.update(db);
            }
            if (oldVersion < 8) {
                DatabaseVersion8.update(db);
            }
            if (oldVersion < 9) {
                DatabaseVersion9.update(db);
            }
            if (oldVersion < 10) {
                DatabaseVersion10.update(db);
            }
            if (oldVersion < 11) {
                DatabaseVersion11.update(db);
            }
            if (oldVersion < 12) {
                DatabaseVersion12.update(db);
            }
            if (oldVersion < 13) {
                DatabaseVersion13.update(db, oldVersion);
            }
            if (oldVersion < 14) {
                DatabaseVersion14.update(db);
            }
            if (oldVersion < 15) {
                DatabaseVersion15.update(db);
            }
            if (oldVersion < 16) {
                DatabaseVersion16.update(db);
            }
            if (oldVersion < 17) {
                DatabaseVersion17.update(db);
            }
            if (oldVersion < 18) {
                DatabaseVersion18.update(db);
            }
            if (oldVersion < 19) {
                DatabaseVersion19.update(db);
            }
            if (oldVersion < 20) {
                DatabaseVersion20.update(db);
            }
            if (oldVersion < 21) {
                DatabaseVersion21.update(db);
            }
            if (oldVersion < 22) {
                DatabaseVersion22.update(db);
            }
            if (oldVersion < 23) {
                DatabaseVersion23.update(db);
            }
            if (oldVersion < 24) {
                DatabaseVersion24.update(db);
            }
            if (oldVersion < 25) {
                DatabaseVersion25.update(db);
            }
            if (oldVersion < 26) {
                DatabaseVersion26.update(db);
            }
            if (oldVersion < 27) {
                DatabaseVersion27.update(db);
            }
            if (oldVersion < 28) {
                DatabaseVersion28.update(db);
            }
            if (oldVersion < 29) {
                DatabaseVersion29.update(db);
            }
            if (oldVersion < 30) {
                DatabaseVersion30.update(db);
            }
            if (oldVersion < 31) {
                DatabaseVersion31.update(db);
            }
        }

        /**
         * Public and static, so it can build the schema on any database handle. Every table has an
         * event_slug column, and most server-keyed tables use (_id, event_slug) as primary key, so
         * the same _id can exist once per event.
         */
        public static void createAllTables(SQLiteDatabase db) {
            // At most one lastUpdate per type and event; updateLastUpdateForTable only updates,
            // and this class never inserts rows here.
            db.execSQL(
                "CREATE TABLE updateTable (" +
                    "event_slug TEXT," +
                    "type TEXT NOT NULL," +
                    "lastUpdate INTEGER NOT NULL," +
                    "PRIMARY KEY (type,event_slug) " +
                ")"
            );

            // premium and note default to 0; product_count and company_place_name are read
            // directly by list and detail queries.
            db.execSQL(
                "CREATE TABLE company (" +
                    "_id INTEGER," +
                    "event_slug TEXT," +
                    "type TEXT," +
                    "ext_id TEXT," +
                    "name TEXT NOT NULL," +
                    "info TEXT," +
                    "address TEXT," +
                    "phone TEXT," +
                    "email TEXT,"+
                    "site TEXT," +
                    "photo TEXT," +
                    "search_ascii TEXT," +
                    "product_count INTEGER," +
                    "company_place_name TEXT," +
                    "premium INTEGER DEFAULT 0," +
                    "note INTEGER DEFAULT 0," +
                    "PRIMARY KEY (_id,event_slug) "+
                ")"
            );

            db.execSQL(
                "CREATE TABLE category (" +
                    "_id INTEGER," +
                    "event_slug TEXT," +
                    "ext_id TEXT," +
                    "name TEXT," +
                    "parent INTEGER," +
                    "info TEXT,"+
                    "color TEXT," +
                    "PRIMARY KEY (_id,event_slug) "+
                ")"
            );

            // Local autoincrement id. link holds the entity id as TEXT and mode the table name, so
            // one relation table serves persons, companies, products, ongoing items and
            // sub-events.
            db.execSQL(
                "CREATE TABLE categoryRelation (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "event_slug TEXT," +
                    "category_id INTEGER," +
                    "link TEXT," + // entity id
                    "mode TEXT" + // entity table
                ")"
            );

            // startdate and enddate default to 0; queries compare them with times in seconds.
            // company and place hold ids of rows in those tables.
            db.execSQL(
                "CREATE TABLE ongoing (" +
                    "_id INTEGER," +
                    "event_slug TEXT," +
                    "ext_id TEXT," +
                    "type TEXT," +
                    "name TEXT," +
                    "info TEXT," +
                    "startdate INTEGER DEFAULT 0," +
                    "enddate INTEGER DEFAULT 0," +
                    "search_ascii TEXT," +
                    "ongoing_place_name TEXT," +
                    "slido TEXT," +
                    "alarm INTEGER DEFAULT 0," +
                    "company INTEGER," + // related row in company table
                    " place INTEGER," + // related row in place table
                    "PRIMARY KEY (_id,event_slug) "+
                ")"
            );

            // team defaults to 0; retrieveMenuByType treats a team id of 0 as no team, and
            // retrieveAllParticipants filters on is_available_for_meeting.
            db.execSQL(
                "CREATE TABLE person (" +
                    "_id INTEGER," +
                    "event_slug TEXT," +
                    "ext_id TEXT," +
                    "type TEXT," +
                    "name TEXT," +
                    "info TEXT," +
                    "job_title TEXT," +
                    " headline TEXT," +
                    " phone TEXT," +
                    " premium INTEGER DEFAULT 0," +
                    " mail TEXT," +
                    " team INTEGER DEFAULT 0," +
                    " credential_id TEXT," +
                    " company INTEGER," + // related row in company table
                    " company_name TEXT," +
                    " attending_start_time TEXT," +
                    "attending_end_time TEXT," +
                    "is_available_for_meeting TEXT," +
                    "search_ascii TEXT," +
                    "photo TEXT," +
                    "PRIMARY KEY (_id,event_slug) "+
                ")"
            );

            // The key lets a person be linked once to each ongoing item per event.
            db.execSQL(
                "CREATE TABLE rel_ongoing_person (" +
                    "ongoing_id INTEGER NOT NULL," +
                    "person_id INTEGER NOT NULL," +
                    "ongoing_type TEXT," +
                    "event_slug TEXT," +
                    "PRIMARY KEY (ongoing_id, person_id,event_slug) "+
                ")"
            );

            // x, y, width and height feed the maxima read by retrieveMapMaxSize.
            db.execSQL(
                "CREATE TABLE place (" +
                    "_id INTEGER," +
                    "event_slug TEXT," +
                    "ext_id TEXT," +
                    "type TEXT," +
                    "name TEXT," +
                    "info TEXT," +
                    "x INTEGER," +
                    "y INTEGER," +
                    "width INTEGER," +
                    "height INTEGER," +
                    "floor INTEGER," +
                    "PRIMARY KEY (_id,event_slug) "+
                ")"
            );

            // The key lets a company be linked once to each place per event, while one company may
            // still have several places.
            db.execSQL(
                "CREATE TABLE rel_company_place (" +
                    "company_id INTEGER NOT NULL," +
                    "place_id INTEGER NOT NULL," +
                    "event_slug TEXT," +
                    "PRIMARY KEY (company_id, place_id,event_slug) "+
                ") "
            );

            db.execSQL(
                "CREATE TABLE rel_person_place (" +
                    "ongoing_id INTEGER NOT NULL," +
                    "place_id INTEGER NOT NULL," +
                    "event_slug TEXT," +
                    "PRIMARY KEY (ongoing_id, place_id,event_slug) "+
                ") "
            );

            db.execSQL(
                "CREATE TABLE rel_entry_place (" +
                    "ongoing_id INTEGER NOT NULL," +
                    "place_id INTEGER NOT NULL," +
                    "event_slug TEXT," +
                    "PRIMARY KEY (ongoing_id, place_id,event_slug) "+
                ") "
            );

            // Recipients of each mail; the key stores a person at most once per mail and event.
            db.execSQL(
                "CREATE TABLE rel_person_mail (" +
                    "mail_id INTEGER NOT NULL," +
                    "person_id INTEGER NOT NULL," +
                    "event_slug TEXT," +
                    "PRIMARY KEY (mail_id, person_id,event_slug) "+
                ") "
            );
            // Advertisements keyed per event, read by id or by type.
            db.execSQL(
                "CREATE TABLE advertisement (" +
                    "_id INTEGER," +
                    "event_slug TEXT," +
                    "mode TEXT," +
                    "link TEXT," +
                    "photo TEXT," +
                    "type TEXT," +
                    "PRIMARY KEY (_id,event_slug) "+
                ")"
            );

            // ongoing, place, company and person default to 0 and hold ids of related rows;
            // retrieveProductById joins company and place through them.
            db.execSQL(
                "CREATE TABLE product (" +
                    "_id INTEGER," +
                    "event_slug TEXT," +
                    "ext_id TEXT," +
                    "type TEXT," +
                    "name TEXT," +
                    "info TEXT," +
                    "cod TEXT," +
                    "brand TEXT," +
                    "sort TEXT," +
                    "product_place_name TEXT," +
                    "premium INTEGER DEFAULT 0," +
                    "search_ascii TEXT," +
                    "ongoing INTEGER DEFAULT 0," +
                    "place INTEGER DEFAULT 0," +
                    "company INTEGER DEFAULT 0," +
                    "person INTEGER DEFAULT 0," +
                    "PRIMARY KEY (_id,event_slug) "+
                ")"
            );

            // link is an INTEGER NOT NULL here, unlike the TEXT link of the relation tables; the
            // attachment helpers always supply it.
            db.execSQL(
                "CREATE TABLE attachment (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "event_slug TEXT," +
                        "type TEXT," +
                        "source TEXT," +
                        "mode TEXT," +
                        "link INTEGER NOT NULL," +
                        "sync INTEGER DEFAULT 0" + //0 - False, 1 - True
                ")"
            );

            // note uses a local autoincrement _id, with ralf_id kept as a separate column.
            db.execSQL(
                "CREATE TABLE note (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "ralf_id INTEGER," +
                        "event_slug TEXT," +
                        "sync INTEGER DEFAULT 0" + //0 - False, 1 - True
                        ",active INTEGER" + //0 - False, 1 - True
                        ",pub_date INTEGER DEFAULT 0" + //timestamp
                        ",type TEXT" +
                        ",name TEXT" +
                        ",info TEXT" +
                ")"
            );

            // lead also uses a local autoincrement _id with a separate ralf_id, which the rating
            // bookmark join in retrieveAllLeadsByType matches against.
            db.execSQL(
                "CREATE TABLE lead (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "ralf_id INTEGER," +
                        "event_slug TEXT," +
                        "sync INTEGER DEFAULT 0" + //0 - False, 1 - True
                        ",active INTEGER" + //0 - False, 1 - True
                        ",credential_id TEXT" +
                        ",scanned_info TEXT" +
                        ",search_ascii TEXT" +
                        ",job_title TEXT" +
                        ",company_name TEXT" +
                        ",type TEXT" +
                        ",name TEXT" +
                        ",info TEXT" +
                        ",person_id INTEGER" +
                        ",from_person INTEGER" +
                        ",team INTEGER" +
                        ",phone TEXT" +
                        ",email TEXT" +
                        ",pub_date INTEGER DEFAULT 0" + //timestamp
                ")"
            );

            // One row per related entity of a note, rebuilt as a whole by createNoteRelations.
            db.execSQL(
                "CREATE TABLE note_relation (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "event_slug TEXT," +
                        "note_id INTEGER," +
                        "mode TEXT" + // entity table
                        ",link TEXT" + // entity id
                ")"
            );

            // pub_date and pin_date are compared and sorted as seconds in retrieveEntries.
            db.execSQL(
                "CREATE TABLE entry (" +
                        "_id INTEGER," +
                        "event_slug TEXT," +
                        "name TEXT," +
                        "info TEXT," +
                        "type TEXT," +
                        "mode TEXT," +
                        "link TEXT," +
                        "language TEXT," +
                        "image TEXT," +
                        "from_person INTEGER," +
                        "pub_date INTEGER," + //timestamp
                        "pin_date INTEGER," + //timestamp
                        "premium INTEGER," +
                        "PRIMARY KEY (_id,event_slug) "+
                ")"
            );


            // search_ascii is matched with LIKE in retrieveWebviewByType.
            db.execSQL(
                "CREATE TABLE webview (" +
                    "_id INTEGER," +
                    "event_slug TEXT," +
                    "type TEXT," +
                    "name TEXT," +
                    "info TEXT," +
                    "icon TEXT," +
                    "sort INTEGER," +
                    "search_ascii TEXT," +
                    "mode TEXT," +
                    "PRIMARY KEY (_id,event_slug) "+
                ")"
            );


            // The key (mode, link, name, event_slug) allows one value per name per entity per
            // event, which retrieveMeta and retrieveHomeMenu depend on to get single matches.
            db.execSQL(
                "CREATE TABLE meta (" +
                    "_id INTEGER," +
                    "event_slug TEXT," +
                    "type TEXT," +
                    "name TEXT," +
                    "info TEXT," +
                    "sort INTEGER," +
                    "mode TEXT," + // entity table
                    "link TEXT," + // entity id
                    " PRIMARY KEY (mode, link,name,event_slug) "+
                ")"
            );


            // parent defaults to 0, which the inbox queries use to select top-level mails;
            // mandatory and updated_time also default to 0.
            db.execSQL(
                "CREATE TABLE mail (" +
                    "_id INTEGER," +
                    "event_slug TEXT," +
                    "type TEXT," +
                    "ext_id TEXT," +
                    "name TEXT," +
                    "info TEXT," +
                    "createddate TEXT," +
                    "startdate TEXT," +
                    "enddate TEXT," +
                    "local TEXT," +
                    "from_person INTEGER DEFAULT 0," + // related row in person table
                    "status INTEGER," +
                    "parent INTEGER DEFAULT 0," +
                    "alarm INTEGER DEFAULT 0," +
                    "mandatory INTEGER DEFAULT 0," +
                    "updated_time INTEGER DEFAULT 0," +
                    "PRIMARY KEY (_id,event_slug) "+
                ")"
            );


            // sort orders menu rows in retrieveMenuByType, retrieveHomeMenu and retrieveFirstMenu.
            db.execSQL(
                "CREATE TABLE menu (" +
                    "_id INTEGER," +
                    "event_slug TEXT," +
                    "name TEXT," +
                    "info TEXT," +
                    "mode TEXT," +
                    "link TEXT," +
                    "type TEXT," +
                    "icon TEXT," +
                    "sort INTEGER," +
                    "PRIMARY KEY (_id,event_slug) "+
                ")"
            );

            db.execSQL(
                    "CREATE TABLE hyperlink (" +
                    "_id INTEGER," +
                    "event_slug TEXT," +
                    "name TEXT," +
                    "url TEXT," +
                    "mode TEXT," +  // entity table (company, person, etc)
                    "link TEXT," +  // entity id
                    "icon TEXT," +
                    "PRIMARY KEY (_id,event_slug) "+
                ")"
            );

            // Local autoincrement _id. value, mode and link are NOT NULL, so createBookmark
            // returns -1 when any of them is null.
            db.execSQL(
                "CREATE TABLE bookmark (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "event_slug TEXT," +
                    "ext_id TEXT," +
                    "ralf_id INTEGER DEFAULT 0," +
                    "active INTEGER," + //1 - added, 0 - removed
                    "name TEXT," +
                    "info TEXT," +
                    "type TEXT," + //can be like, favorite etc.
                    "value TEXT NOT NULL," +
                    "last_update INTEGER," +
                    "sync INTEGER DEFAULT 0," + //0 - False, 1 - True
                    "mode TEXT NOT NULL," + // entity table
                    "link TEXT NOT NULL," + // entity id
                    "pub_date INTEGER," +// timestamp
                    "from_person INTEGER," +//id person
                    "temp_link INTEGER DEFAULT 0" + // mainly for lead bookmark
                ")"
            );

            // The composite key is what turns updateBookmarkCount's CONFLICT_REPLACE insert into
            // an upsert.
            db.execSQL(
                    "CREATE TABLE bookmark_count (" +
                    "type TEXT," +
                    "count INTEGER," +
                    "mode TEXT," +    // entity table
                    "link TEXT," +    // entity id
                    "event_slug TEXT," +
                    " PRIMARY KEY (type, mode, link, event_slug)"+
                ")"
            );

            // user_level is tested with a bitwise AND against the user's premium value, and
            // pub_time and end_time are compared with now in seconds.
            db.execSQL(
                    "CREATE TABLE subevent (" +
                    "_id INTEGER," +
                    "event_slug TEXT," +
                    "ext_id TEXT," +
                    "type TEXT," +
                    "name TEXT," +
                    "info TEXT," +
                    "slug TEXT," +
                    "timezone TEXT," +
                    "start_time INTEGER," +
                    "end_time INTEGER," +
                    "pub_time INTEGER," +
                    "address TEXT," +
                    "search_ascii TEXT," +
                    "user_level INTEGER," +
                    "restricted INTEGER," +
                    "register_enable INTEGER," +
                    "PRIMARY KEY (_id,event_slug) "+
                    ")"
            );

            // status is filtered as 0 for pending and 2 or 3 for the question counts of ongoing
            // items.
            db.execSQL(
                    "CREATE TABLE question (" +
                    "_id INTEGER," +
                    "event_slug TEXT," +
                    "ext_id TEXT," +
                    "type TEXT," +
                    "mode TEXT," +
                    "link TEXT," +
                    "info TEXT," +
                    "pub_date INTEGER," +
                    "status INTEGER," +
                    "premium INTEGER," +
                    "from_person INTEGER," +
                    "PRIMARY KEY (_id,event_slug) "+
                    ")"
            );

            // Cleared for every event by removeAllParticipantsAgenda and read per person by
            // retrieveParticipantSchedule.
            db.execSQL(
                    "CREATE TABLE participant_agenda (" +
                            "_id INTEGER," +
                            "event_slug TEXT," +
                            "id INTEGER," +
                            "name TEXT," +
                            "type TEXT," +
                            "person_id INTEGER," +
                            "startdate INTEGER," +
                            "enddate INTEGER," +
                            "recorddate INTEGER," +
                            "PRIMARY KEY (_id,event_slug) "+
                    ")"
            );
        }
    }
}
