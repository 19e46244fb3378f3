/*
 * Binds mail rows from a database cursor into a list: a type icon, preview text, the sender name
 * with a count of other recipients, a short date, and a bold, tinted style for unread mail the
 * user didn't send. newView inflates the row and stores a ViewHolder in its tag. bindView then
 * runs helpers that each read a column of mCursor, which CursorAdapter has already moved to the
 * row being bound. The date formatter, the colors and the user's participant id are read once,
 * when the adapter is created.
 */
package net.lanranor.appgrade.mail;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.text.SimpleDateFormat;
import java.util.Locale;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.model.User;
import net.lanranor.util.BitmapUtils;
import net.lanranor.util.ResourceManager;

public class MailCursorAdapter extends CursorAdapter {


    /**
     * The pattern comes from the short_date string resource and is formatted in the device's
     * default locale.
     */
    private final SimpleDateFormat mHourFormatter = new SimpleDateFormat(ResourceManager.getString(R.string.short_date), Locale.getDefault());
    private final int mListSectionColor = AppgradeApplication.listSectionColor;
    private final int mDisabledColor = AppgradeApplication.disabledColor;
    private final long mUserParticipantId = User.getParticipantId();


    public MailCursorAdapter(Context context, Cursor cursor, boolean autoRequery) {
        super(context, cursor, autoRequery);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.cell_entity_mail, parent, false);

        ViewHolder viewHolder = new ViewHolder(view);
        view.setTag(viewHolder);

        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();

        // setImage has to run before setReadOrUnread, because setReadOrUnread tints the image that
        // setImage sets.
        setImage(viewHolder);
        setContent(viewHolder);
        setParticipantName(viewHolder);
        setDate(viewHolder);
        setReadOrUnread(viewHolder);
    }

    private void setContent(ViewHolder viewHolder) {
        String entityName = mCursor.getString(mCursor.getColumnIndex("name"));

        if (TextUtils.isEmpty(entityName)) {
            viewHolder.mContentView.setVisibility(View.GONE);
        } else {
            // Only the "meeting" type gets the prefix. "meeting_response" counts as a meeting for
            // the icon but not here.
            boolean isMeeting = mCursor.getString(mCursor.getColumnIndex("type")).equals("meeting");
            entityName = isMeeting ? ResourceManager.getString(R.string.mail_meeting_prefix) + " " + entityName : entityName;

            viewHolder.mContentView.setVisibility(View.VISIBLE);
            // Every line break becomes one space. "\r\n" is matched first, so it yields one space
            // and not two: "Hi\r\nthere" shows "Hi there".
            viewHolder.mContentView.setText(entityName.replaceAll("\\r\\n|\\r|\\n", " "));
            viewHolder.mContentView.getViewTreeObserver().addOnGlobalLayoutListener(new MyOnGlobalLayoutListener(viewHolder));
        }
    }

    private void setParticipantName(ViewHolder viewHolder) {
        int otherParticipantCount;
        String otherParticipantSuffix;
        // The suffix counts the others beyond the one named; recipient_count leaves the user out. A
        // recipient_count of 5 shows "Ana +4", and 1 shows no suffix.
        otherParticipantCount = mCursor.getInt(mCursor.getColumnIndex("recipient_count")) - 1;

        otherParticipantSuffix = " +" + otherParticipantCount;

        viewHolder.mParticipantNameView.setText(mCursor.getString(mCursor.getColumnIndex("person_name")) + (otherParticipantCount > 0 ? otherParticipantSuffix : ""));
    }

    private void setImage(ViewHolder viewHolder) {
        int imageResource = isMeeting() ? R.drawable.inbox_meeting : R.drawable.inbox_message;

        viewHolder.mTypeImage.setImageResource(imageResource);
    }

    private void setReadOrUnread(ViewHolder viewHolder) {
        int color;
        Typeface typeface;

        // The bold style and the list section color apply only to mail that is unread and came
        // from someone else; mail the user sent always looks read.
        if (!isRead() && !isSender()) {
            color = mListSectionColor;
            typeface = Typeface.DEFAULT_BOLD;
            BitmapUtils.applyColor(viewHolder.mTypeImage, color);
        } else {
            color = mDisabledColor;
            typeface = Typeface.DEFAULT;
        }

        viewHolder.mParticipantNameView.setTypeface(typeface);
        viewHolder.mContentView.setTypeface(typeface);
        BitmapUtils.applyColor(viewHolder.mTypeImage, color);

    }

    private boolean isMeeting() {
        String type = mCursor.getString(mCursor.getColumnIndex("type"));

        return (type
                .equals("meeting") ||
                type.equals("meeting_response"));
    }


    /**
     * A missing or empty bookmark means unread; a non-numeric one throws NumberFormatException.
     * Otherwise the bookmark is compared with updated_time, so the two must share one unit. Mail
     * counts as read only when the bookmark is strictly later, so a bookmark of 1500 with an
     * update time of 1500 is unread.
     */
    private boolean isRead() {
        String bookMarkValueStr = mCursor.getString(mCursor.getColumnIndex("bookmark_value"));

        if (TextUtils.isEmpty(bookMarkValueStr)) {
            return false;
        }

        long readAt = Long.parseLong(bookMarkValueStr);

        long updatedAt = mCursor.getLong(mCursor.getColumnIndex("updated_time"));
        return readAt > updatedAt;
    }

    private boolean isSender() {
        // Compares the sender column with the participant id captured when the adapter was
        // created.
        return mCursor.getLong(mCursor.getColumnIndex("from_person")) == mUserParticipantId;
    }

    private void setDate(ViewHolder viewHolder) {
        // updated_time is treated as seconds and multiplied by 1000 to give the milliseconds that
        // SimpleDateFormat expects, so 1500000000 becomes 1500000000000.
        viewHolder.mUpdateTimeView.setText(mHourFormatter.format(mCursor.getLong(mCursor.getColumnIndex("updated_time")) * 1000));
    }

    /**
     * Bound once for each inflated row and kept in the view's tag, so bindView reuses the views
     * already found.
     */
    static class ViewHolder {
        @Bind(R.id.mail_name)
        TextView mContentView;
        @Bind(R.id.mail_updated_time)
        TextView mUpdateTimeView;
        @Bind(R.id.mail_type_image)
        ImageView mTypeImage;
        @Bind(R.id.mail_participant_name)
        TextView mParticipantNameView;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    private class MyOnGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private final ViewHolder mViewHolder;

        public MyOnGlobalLayoutListener(ViewHolder viewHolder) {
            mViewHolder = viewHolder;
        }

        @Override
        public void onGlobalLayout() {
            // Caps the content at three lines once layout has run; only once, as setMaxLines asks
            // for another layout. Each bind adds a listener, so each goes once it has run.
            mViewHolder.mContentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            if (mViewHolder.mContentView.getMaxLines() != 3) {
                mViewHolder.mContentView.setMaxLines(3);
            }
        }
    }
}
