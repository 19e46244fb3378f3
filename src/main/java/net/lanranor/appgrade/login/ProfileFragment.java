/*
 * Shows the stored person of the logged-in user and offers editing and logout. onCreateView reads
 * the person when the view is made, and edit swaps in FormLoginFragment in edit mode. Logout
 * clears the user's local state in a fixed order, then announces the change with a local
 * broadcast.
 */
package net.lanranor.appgrade.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.Person;
import net.lanranor.model.User;
import net.lanranor.notification.NotificationManager;
import net.lanranor.util.Placeholder;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.PersonCircleImageView;

/**
 * The logged-in user's person, with its edit form and the logout.
 */
public class ProfileFragment extends ContentFragment {

    @Bind(R.id.profile_photo)
    PersonCircleImageView mPhoto;

    @Bind(R.id.profile_name)
    TextView mName;

    @Bind(R.id.profile_company)
    TextView mCompany;

    @Bind(R.id.profile_job_title)
    TextView mJobTitle;

    @Bind(R.id.profile_email)
    TextView mEmail;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        // Bound before the person's data fills the views; onDestroyView unbinds them again.
        ButterKnife.bind(this, view);
        getBaseActivity().configureActionBar(ResourceManager.getString(R.string.login_title));

        // Read when the view is made; the views are not refreshed after that.
        Person me = Person.retrieveMyData();
        // The image loads asynchronously, and the view gets the picture when it arrives.
        ImageLoader.getInstance().displayImage(me.getPhoto(), mPhoto, Placeholder.personImageOptions());
        mName.setText(me.getName());
        mCompany.setText(me.getCompanyName());
        mJobTitle.setText(me.getJobTitle());
        mEmail.setText(me.getMail());
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    /**
     * Opens the form with the user's person.
     */
    @OnClick(R.id.profile_edit_button)
    void editOnClickListener() {
        // The base activity's switchContent shows the form, and the form loads User.current
        // itself.
        getBaseActivity().switchContent(FormLoginFragment.newInstance(true));
    }

    /**
     * Ends the session: the user's bookmarks become anonymous and its recommendations go (both while
     * the user id is still known), its push tag is removed, and the drawer shows the login entry.
     * Back then leaves the profile.
     */
    @OnClick(R.id.profile_logout_button)
    void logoutOnClickListener() {
        Analytics.sendEvent("Login", "Logout", "Success", "User");
        NotificationManager.unsubscribe(AppgradeApplication.getCurrentEventSlug());
        AppgradeDatabase.getInstance().removeUserIdFromBookmarks();
        AppgradeDatabase.getInstance().removeUserRecommendations();
        User.logout();
        // Sent through LocalBroadcastManager, so it reaches only receivers in this process, and it
        // is delivered asynchronously on the main thread.
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(new Intent(MainActivity.LOGIN_BROADCAST));
        // Runs last, after all state is cleared, so whatever screen Back reveals already sees the
        // user as logged out.
        getActivity().onBackPressed();
    }
}
