package net.lanranor.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;

/**
 * The header of a section in a sticky list: a day or a letter.
 */
public class StickyListHeader extends FrameLayout {

    public TextView mText;

    public StickyListHeader(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.sticky_list_header, this, true);
        mText = (TextView) findViewById(R.id.header_text);
        getChildAt(0).setBackgroundColor(AppgradeApplication.listSectionColor);
    }
}
