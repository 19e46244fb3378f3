/*
 * Turns a drawer entry, a push or a scan into a screen change on the given activity. open(mode,
 * link) reads the link as a URI: its path is the list type and its query options go to the list
 * fragment before switchContent shows it. open(mode, id) opens one person or one lead, and
 * openLead chooses a blank, a stored or a prefilled lead form. The private helpers turn query
 * values into a list option, a day in milliseconds and an interaction to filter by.
 */
package net.lanranor.navigationmanager;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import net.lanranor.appgrade.lead.LeadFormFragment;
import net.lanranor.appgrade.lead.LeadListFragment;
import net.lanranor.appgrade.login.FormLoginFragment;
import net.lanranor.appgrade.login.ProfileFragment;
import net.lanranor.appgrade.mail.MailFragment;
import net.lanranor.appgrade.mail.MailThreadFragment;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.appgrade.ongoing.OnGoingListFragment;
import net.lanranor.appgrade.person.PersonListFragment;
import net.lanranor.appgrade.product.ProductListFragment;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.BaseActivity;
import net.lanranor.model.Interaction;
import net.lanranor.model.Mail;
import net.lanranor.model.User;
import net.lanranor.util.DialogUtils;

/**
 * Opens the screen for a mode (the kind of screen) and its link. A list's link is its type,
 * optionally followed by options: "session?filter=upcoming&recommendation=1",
 * "speaker?category=2,3", "session?day=2026-06-01", "participant?premium=5",
 * "participant?liked=entry/12", "product?premium=1".
 */
public class NavigationManager {

    public static void open(BaseActivity activity, String mode, String link) {
        // Mail needs a logged-in user: the login prompt opens in its place.
        if ("mail".equals(mode) && !User.isLoggedIn()) {
            DialogUtils.showLoginDialog(activity);
            return;
        }
        // For "speaker?category=2,3" the path is "speaker" and category "2,3"; an absent option
        // reads as null, so recommendation is false unless it is exactly "1".
        Uri uri = Uri.parse(link);
        String type = uri.getPath();
        String categoryIds = uri.getQueryParameter("category");
        boolean isRecommendation = "1".equals(uri.getQueryParameter("recommendation"));
        String premium = uri.getQueryParameter("premium");
        // A mode with no case below opens nothing.
        switch (mode) {
            case "ongoing":
                // A missing or unknown filter gives option 0.
                OnGoingListFragment onGoingList = OnGoingListFragment.newInstance(type, onGoingOption(uri.getQueryParameter("filter")));
                onGoingList.setRecommendation(isRecommendation);
                // Only this list skips a null category; the person and product lists get
                // categoryIds even when null.
                if (categoryIds != null) {
                    onGoingList.setCategoryIds(categoryIds);
                }
                if (uri.getQueryParameter("day") != null) {
                    // A day not in yyyy-MM-dd form throws IllegalArgumentException here.
                    onGoingList.setDate(dayMillis(uri.getQueryParameter("day")));
                }
                activity.switchContent(onGoingList);
                break;
            case "person":
                PersonListFragment personList = PersonListFragment.newInstance(type);
                personList.setRecommendation(isRecommendation);
                personList.setCategoryIds(categoryIds);
                if (premium != null) {
                    // The option must be an integer: "participant?premium=5" sets 5; other text
                    // throws NumberFormatException.
                    personList.setFilterSubtypes(Integer.parseInt(premium));
                }
                if (uri.getQueryParameter("liked") != null) {
                    personList.setInteraction(likedEntity(type, uri.getQueryParameter("liked")));
                }
                activity.switchContent(personList);
                break;
            case "product":
                ProductListFragment productList = ProductListFragment.newInstance(type);
                productList.setRecommendation(isRecommendation);
                productList.setCategoryIds(categoryIds);
                // Only "1" turns the premium filter on; absent or any other value turns it off.
                productList.setPremium("1".equals(premium));
                activity.switchContent(productList);
                break;
            case "login":
                activity.switchContent(User.isLoggedIn() ? new ProfileFragment() : new FormLoginFragment());
                break;
            case "subevent":
                ((MainActivity) activity).prepareToChangeEvent(link);
                break;
            case "lead":
                activity.switchContent(LeadListFragment.newInstance(type));
                break;
            case "mail":
                // The link "mail" opens the mailbox; any other link must be a mail id, else
                // parseLong throws.
                if ("mail".equals(link)) {
                    activity.switchContent(new MailFragment());
                } else {
                    // One mail (from a push): its thread, when the mail is stored.
                    Mail mail = Mail.retrieveData(Long.parseLong(link));
                    // A mail not stored comes back with id 0 and opens nothing.
                    if (mail.getId() != 0) {
                        // A reply opens its parent's thread: mail 40 with parent 12 opens thread
                        // 12, and mail 12, a parent (parent 0), opens thread 12 too.
                        activity.switchContent(MailThreadFragment.newInstance(mail.getParent() == 0 ? mail.getId() : mail.getParent()));
                    }
                }
                break;
        }
    }

    /**
     * Any mode other than person and lead opens nothing.
     */
    public static void open(BaseActivity activity, String mode, long id) {
        switch (mode) {
            case "person":
                // There is no person screen: the people list shows that one person.
                PersonListFragment personList = PersonListFragment.newInstance("participant");
                personList.setPersonIds(new long[]{id});
                activity.switchContent(personList);
                break;
            case "lead":
                activity.switchContent(LeadFormFragment.newInstance(id));
                break;
        }
    }

    /**
     * The scanner's answer: "" (manual entry) opens a blank lead form, a text already scanned opens
     * the lead stored with it, any other text a new lead filled from it.
     */
    public static void openLead(BaseActivity activity, String scannedText) {
        if (TextUtils.isEmpty(scannedText)) {
            activity.switchContent(LeadFormFragment.newInstance(""));
            return;
        }
        // Column 0 of the found row is the lead id, which open then loads into the lead form.
        Cursor lead = AppgradeDatabase.getInstance().retrieveLeadByScannedInfo(scannedText);
        if (lead.moveToFirst()) {
            open(activity, "lead", lead.getLong(0));
        } else {
            activity.switchContent(LeadFormFragment.newInstance(scannedText));
        }
        lead.close();
    }

    private static int onGoingOption(String filter) {
        if ("favorite".equals(filter)) {
            return OnGoingListFragment.OPT_FAVORITE;
        } else if ("past".equals(filter)) {
            return OnGoingListFragment.OPT_PAST;
        } else if ("upcoming".equals(filter)) {
            return OnGoingListFragment.OPT_UPCOMING;
        }
        return 0;
    }

    /**
     * "2026-06-01" gives that day's local midnight in milliseconds.
     */
    private static long dayMillis(String day) {
        try {
            // The parse uses the device's default time zone, hence local midnight; Locale.US keeps
            // it independent of the device language.
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(day).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException("Not a day: " + day, e);
        }
    }

    /**
     * "entry/12": the entry 12, with as many likes as people of that list liked it.
     */
    private static Interaction likedEntity(String personType, String liked) {
        String[] entity = liked.split("/");
        // The text must hold a slash then a number: "entry/12" gives "entry" and 12. This
        // interaction with 0 likes only filters the query for people of that type who liked it.
        Interaction interaction = new Interaction(entity[0], Long.parseLong(entity[1]), 0);
        Cursor likers = AppgradeDatabase.getInstance().retrieveAllPersonsByType(personType, "", false, false, "", interaction, "");
        int likes = likers.getCount();
        likers.close();
        // With 3 matching rows the result is entry 12 with 3 likes.
        return new Interaction(entity[0], interaction.getId(), likes);
    }
}
