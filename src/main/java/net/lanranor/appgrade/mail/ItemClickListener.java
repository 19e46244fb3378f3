package net.lanranor.appgrade.mail;

import android.view.View;

/**
 * Told of a tap on a row of a list, after the list has updated its selection.
 */
public interface ItemClickListener {

    void onClick(View view, int position);
}
