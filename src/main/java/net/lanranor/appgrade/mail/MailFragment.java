/*
 * Shows the mail screen as a tab container with one tab, a MailListFragment, and offers three ways
 * in. The refresh menu item starts the UpdateMailManager service when Reachability reports a
 * connection. A local broadcast named "update_mail_broadcast" is received only between onResume
 * and onPause; it shows a toast and asks the list to reload. The floating button opens
 * EntityListActivity to pick recipients. An OK result that carries participant ids replaces the
 * content with a NewMessageFragment.
 */
package net.lanranor.appgrade.mail;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import java.util.ArrayList;

import net.lanranor.R;
import net.lanranor.contentmanager.UpdateMailManager;
import net.lanranor.framework.app.TabFragment;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.framework.model.Tab;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.Toast;

public class MailFragment extends TabFragment {

    /**
     * Created in onAttach and kept here so the broadcast receiver calls update() on the same
     * instance that sits in the tab.
     */
    private MailListFragment mMailListFragment;

    public MailFragment() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mFloatingButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mEntityType = "mail";
        mEntityName = "mail";
        // A fresh list fragment and tab list are built on every attach. The tab label is
        // mScreenName plus " List", so a screen name of "Mail" gives "Mail List".
        mMailListFragment = MailListFragment.newInstance();
        ArrayList<Tab> tabs = new ArrayList<Tab>();
        tabs.add(new Tab(ResourceManager.getString(R.string.tab_all), mMailListFragment, mScreenName + " List"));
        setTabs(tabs);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_mail, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_refresh) {
            // Online and offline taps are logged under separate analytics labels, and the service
            // is started only when connected. This method never reloads the list itself; that
            // happens only in mUpdateMailReceiver when the broadcast arrives.
            if (Reachability.isConnected()) {
                Analytics.sendClickEvent("Mail", "Refresh", "Online");
                // duration 1: long toast
                Toast.makeText(getBaseActivity(), ResourceManager.getString(R.string.updating), android.widget.Toast.LENGTH_LONG).show();
                getActivity().startService(new Intent(getActivity(), UpdateMailManager.class));
            } else {
                Analytics.sendClickEvent("Mail", "Refresh", "Offline");
                // duration 0: short toast
                Toast.makeText(getBaseActivity(), ResourceManager.getString(R.string.no_connection_alt), android.widget.Toast.LENGTH_SHORT).show();
            }
        }
        // Only the refresh item is handled, but true is returned for every item, so each menu
        // selection counts as consumed here.
        return true;
    }

    /**
     * Open contact list
     */
    @Override
    protected void clickFloatingButton() {
        // EntityListActivity is opened in its "message" mode, and the chosen people come back
        // through onActivityResult.
        Intent intent = new Intent(getActivity(), EntityListActivity.class);
        intent.putExtra(EntityListActivity.PARAM_ENTITY_TYPE, "message");
        // FILTER_REQUEST_CODE is not checked in onActivityResult; any OK result carrying
        // PARAM_PARTICIPANTS_ID opens the compose screen.
        startActivityForResult(intent, EntityListActivity.FILTER_REQUEST_CODE);
    }

    /**
     * @param data imported from Contact List
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results, and OK results without participant ids, are ignored. The ids and the
        // joined name string are passed unchanged to NewMessageFragment, which then replaces the
        // current content.
        if (resultCode == Activity.RESULT_OK) {
            if (data.hasExtra(EntityListActivity.PARAM_PARTICIPANTS_ID)) {
                long[] personsId = data.getExtras().getLongArray(EntityListActivity.PARAM_PARTICIPANTS_ID);
                String personsName = data.getExtras().getString(EntityListActivity.PARAM_PARTICIPANTS_NAME);
                getBaseActivity().switchContent(NewMessageFragment.newInstance(personsId, personsName));
            }
        }
    }

    /**
     * Handles a finished refresh by confirming it to the user and having mMailListFragment query
     * the database again through update().
     */
    private BroadcastReceiver mUpdateMailReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Show a confirmation alert
            Toast.makeText(getBaseActivity(), ResourceManager.getString(R.string.mail_up_to_date), android.widget.Toast.LENGTH_SHORT).show();

            // Update the data
            mMailListFragment.update();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Registered in onResume and removed in onPause, so a broadcast that arrives while this
        // fragment is paused is not received.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mUpdateMailReceiver, new IntentFilter("update_mail_broadcast"));
    }

    @Override
    public void onPause() {
        // Unregistering before super.onPause pairs each registerReceiver from onResume with one
        // unregisterReceiver.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mUpdateMailReceiver);
        super.onPause();
    }

}
