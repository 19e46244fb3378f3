/*
 * Shows one stored meeting, read by its id when the view is created. It fetches the mail, formats
 * its start and end into one date line, joins the names of the participant list, and writes these,
 * together with the name, place and description, into fixed text views. The views are filled once
 * and not refreshed.
 */
package net.lanranor.appgrade.mail;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.lanranor.R;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.model.Mail;
import net.lanranor.model.Person;
import net.lanranor.util.DateFormatter;
import net.lanranor.util.ResourceManager;

/**
 * A meeting's detail, from the stored mail: its name, day and hours, place, description and
 * participants.
 */
public class MailDetailFragment extends ContentFragment {

    private static final String MAIL_ID = "mail_id";

    /**
     * The id goes in the arguments so it survives the fragment being recreated.
     */
    public static MailDetailFragment newInstance(long mailId) {
        MailDetailFragment fragment = new MailDetailFragment();
        Bundle args = new Bundle();
        args.putLong(MAIL_ID, mailId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A missing argument reads as 0, because getLong defaults to 0.
        Mail mail = Mail.retrieveData(getArguments().getLong(MAIL_ID));
        getBaseActivity().configureActionBar(ResourceManager.getString(R.string.mail_detail_title));
        View view = inflater.inflate(R.layout.fragment_mail_detail, container, false);

        // The date line as on the meeting's card: "dd/MM/yyyy - 10h to 10h30".
        SimpleDateFormat day = new SimpleDateFormat(ResourceManager.getString(R.string.date_format_year), Locale.getDefault());
        // Both patterns come from string resources and use the device locale, so they can differ
        // by language.
        SimpleDateFormat hour = new SimpleDateFormat(ResourceManager.getString(R.string.time_format), Locale.getDefault());
        // The day comes from the start date only; the end date gives just its hour, so a meeting
        // that runs past midnight shows only its start day.
        String date = day.format(mail.getStartDate()) + " - " + DateFormatter.correctTime(hour.format(mail.getStartDate()))
                + " " + ResourceManager.getString(R.string.attraction_hour) + " " + DateFormatter.correctTime(hour.format(mail.getEndDate()));

        // Names are joined with ", ": Ana and Rui become "Ana, Rui", and no participants give an
        // empty line.
        List<String> names = new ArrayList<>();
        // Only the "participant" list of the persons map is shown, in its stored order.
        for (Person person : mail.getPersons().get("participant")) {
            names.add(person.getName());
        }

        ((TextView) view.findViewById(R.id.mail_detail_name)).setText(mail.getName());
        ((TextView) view.findViewById(R.id.mail_detail_date)).setText(date);
        ((TextView) view.findViewById(R.id.mail_detail_place)).setText(mail.getLocal());
        ((TextView) view.findViewById(R.id.mail_detail_info)).setText(mail.getInfo());
        ((TextView) view.findViewById(R.id.mail_detail_participants)).setText(TextUtils.join(", ", names));
        return view;
    }
}
