/*
 * Runs the app's drawer-based main screen for the current event. It takes the event slug from the
 * launch intent, the saved state or the application, then applies the theme, fills the drawer menu
 * and opens either a push-notification target or the first menu entry. A drawer tap is held in
 * mSelectedMenu and opened only once the drawer has closed, when selectItem records its position
 * and id and passes the mode and link to NavigationManager. A back stack listener switches the
 * drawer indicator and titles the single-entry screen from its menu entry. prepareToChangeEvent
 * and changeEvent switch events by running configEvent again.
 */
package net.lanranor.appgrade.main;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.internal.NavigationMenuItemView;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.contentmanager.EventContentManager;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.BaseActivity;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.MenuApp;
import net.lanranor.model.Person;
import net.lanranor.model.Subevent;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.notification.NotificationManager;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.Placeholder;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.DrawerLayoutFixed;
import net.lanranor.views.PersonCircleImageView;

/**
 * The activity with the MenuDrawer.
 */
public class MainActivity extends BaseActivity implements AndroidFragmentApplication.Callbacks {
    /**
     * Intent extra keys read in onCreate: a push target arrives as a mode and link for
     * NavigationManager, and EVENT_SLUG also passes the slug to the content service.
     */
    public static final String NOTIFICATION_MODE = "entity_name";
    public static final String NOTIFICATION_LINK = "element_id";
    public static final String EVENT_SLUG = "event_slug";
    /**
     * Actions of the local broadcasts that the receivers registered in onResume listen for.
     */
    public static final String MENU_BROADCAST = "menu_broadcast";
    public static final String LOGIN_BROADCAST = "login_broadcast";

    /**
     * Entries returned by MenuApp.configMainMenu, read by the same index as the drawer menu's
     * items; selectHome, onDrawerClosed and the back stack listener index into it, so it must be
     * filled before they run.
     */
    private List<MenuApp> mMenuApps;
    /**
     * Drawer item that was tapped but not yet opened; onDrawerClosed opens it and then clears it.
     */
    private MenuItem mSelectedMenu;
    protected OnBackPressedListener onBackPressedListener;
    private String mNotificationMode;
    private String mNotificationLink;
    private String mEventSlug;
    /**
     * Order of the drawer entry whose screen is shown, or -1 when there is none, as after
     * configEvent or opening login from the header. onBackPressed compares it with HOME, and the
     * back stack listener uses it as an index into mMenuApps.
     */
    private int mLastSelectedItemPosition;
    /**
     * Item id of the last opened entry, which showLastSelectedMenuItem uses to find the entry
     * again in a rebuilt menu.
     */
    private int mLastSelectedId;
    /**
     * Whether the screen a back stack change shows named itself (configureActionBar).
     */
    private boolean mScreenNamed;

    /**
     * Constants
     */
    public static final int HOME = 0;

    @Bind(R.id.drawer_layout)
    DrawerLayoutFixed mDrawerLayout;

    @Bind(R.id.left_drawer_container)
    NavigationView mNavigationViewContainer;

    @Bind(R.id.left_drawer)
    NavigationView mNavigationView;

    @Bind(R.id.content_frame)
    FrameLayout mContentFrame;

    @Bind(R.id.subevent_back_to_parent_button)
    NavigationMenuItemView mSubeventBackToParentButton;

    /**
     * Switches to the event whose slug Subevent.retrieveParentSlug gives for the current one.
     */
    @OnClick(R.id.subevent_back_to_parent_button)
    public void backParentEventClickListener() {
        prepareToChangeEvent(Subevent.retrieveParentSlug(mEventSlug));
    }

    /**
     * Header of the drawer menu
     */
    private View mHeaderLayout;
    private View mHeaderPersonLayout;
    private TextView mHeaderPersonName;
    private TextView mHeaderSubeventName;
    private ImageView mHeaderBackgroundImage;
    private PersonCircleImageView mHeaderPersonPicture;

    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * Drawer item shown as checked; each selection path unchecks it before it checks another.
     */
    private MenuItem mPreviousMenuItem;

    /**
     * These receivers hold this activity and are registered only between onResume and onPause.
     */
    private BroadcastReceiver mMenuReceiver = new MenuBroadcastReceiver(this);

    private BroadcastReceiver mConfigReceiver = new ConfigBroadcastReceiver(this);

    private BroadcastReceiver mLoginReceiver = new LoginBroadcastReceiver(this);

    /**
     * Opens login from the drawer header. Setting the position to -1 makes the back stack listener
     * leave the title to the login screen, and because -1 is not HOME, a back press from that
     * screen pops it and reopens home.
     */
    public void personInfoClickListener() {
        if (mPreviousMenuItem != null) {
            mPreviousMenuItem.setChecked(false);
            mPreviousMenuItem = null;
        }
        popStackUntilHome();
        NavigationManager.open(this, "login", "login");
        mDrawerLayout.closeDrawers();
        mLastSelectedItemPosition = -1;
    }

    public void setOnBackPressedListener(OnBackPressedListener onBackPressedListener) {
        this.onBackPressedListener = onBackPressedListener;
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);

        // Save the current event slug
        state.putString("mEventSlug", mEventSlug);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ButterKnife.bind must follow setContentView and precede every use of the bound fields,
        // such as the header inflation and configEvent below.
        setContentView(R.layout.activity_menudrawer);
        useOverflowMenu();
        configActionBar();
        showBannerFragment();
        ButterKnife.bind(this);

        // Header
        mHeaderLayout = mNavigationView.inflateHeaderView(R.layout.navigation_header);
        mHeaderPersonName = ButterKnife.findById(mHeaderLayout, R.id.drawer_header_person_name);
        mHeaderBackgroundImage = ButterKnife.findById(mHeaderLayout, R.id.drawer_header_background);
        mHeaderPersonPicture = ButterKnife.findById(mHeaderLayout, R.id.drawer_header_person_picture);
        mHeaderSubeventName = ButterKnife.findById(mHeaderLayout, R.id.menu_subevent_name);
        mHeaderPersonLayout = ButterKnife.findById(mHeaderLayout, R.id.drawer_header_person_layout);
        mHeaderPersonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                personInfoClickListener();
            }
        });

        // The slug is taken from the launch extras (falling back to the app's own event slug),
        // then from the saved state, then from the application's current slug. The first two cases
        // also store it as the application's current slug; for example, a launch intent with no
        // EVENT_SLUG extra uses the app's event slug.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mEventSlug = extras.getString(EVENT_SLUG, AppgradeApplication.getAppEventSlug());
            mNotificationMode = extras.getString(NOTIFICATION_MODE, "");
            mNotificationLink = extras.getString(NOTIFICATION_LINK, "");
            setIntent(new Intent()); // Resets intent so its extras are not read again.
            AppgradeApplication.setCurrentEventSlug(mEventSlug);
        } else if (savedInstanceState != null) {
            // Restore value of members from saved state
            mEventSlug = savedInstanceState.getString("mEventSlug", AppgradeApplication.getAppEventSlug());
            AppgradeApplication.setCurrentEventSlug(mEventSlug);
        } else {
            mEventSlug = AppgradeApplication.getCurrentEventSlug();
        }

        configEvent();
        configureBackStackChangedListener();
        configPush();

        // Only a fresh start opens a screen and starts the content service; when the activity is
        // recreated, the fragment manager restores the back stack by itself.
        if (savedInstanceState == null) {
            selectFragment();
            // The event's content is brought up to date on each start; a fresh install gets it all.
            startService(new Intent(this, EventContentManager.class));
        }
    }

    /**
     * Configurate event
     */
    private void configEvent() {
        // Prepare the menus
        mNavigationView.setNavigationItemSelectedListener(new OnNavigationItemSelectedListener());
        // Reset so that the next tap counts as new in OnNavigationItemSelectedListener, even when
        // it hits the position that was selected before an event change.
        mLastSelectedItemPosition = -1;

        // Order matters. setMenuData fills mMenuApps before anything indexes it, and the drawer
        // toggle is created before the back stack listener (added once, in onCreate) uses it.
        configTheme();
        configureMenuPersonInfo();
        configureMenuHeaderImage();
        setMenuData();
        configureActionBarDrawerToggle();
        showIfIsSubevent();
    }

    /**
     * Configure push notification
     */
    private void configPush() {
        // Subscribes to push for the current event and participant; later event changes subscribe
        // by slug alone in prepareToChangeEvent.
        NotificationManager.subscribe(AppgradeApplication.getCurrentEventSlug(), User.getParticipantId());
    }

    /**
     * Applies the application's colors and the current event's name; mEventSlug must already be
     * set, because the header name is read for it. updateTheme runs this again.
     */
    public void configTheme() {
        // Action bar color
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(AppgradeApplication.mainColor));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The status bar color can only be set on Lollipop and later.
            getWindow().setStatusBarColor(AppgradeApplication.mainColor);
        }

        mContentFrame.setBackgroundColor(AppgradeApplication.backgroundColor);
        mNavigationView.setBackgroundColor(AppgradeApplication.sideMenuColor);

        mHeaderSubeventName.setBackgroundColor(AppgradeApplication.sideMenuColor);

        mHeaderSubeventName.setText(Subevent.retrieveData(mEventSlug).getName());

        configBackToParentButton();
    }

    private void configBackToParentButton() {
        // Icon of button
        Drawable drawable = getResources().getDrawable(R.drawable.menu_back);
        // mutate gives this drawable its own state, so the tint does not reach other drawables
        // loaded from the same resource.
        drawable.mutate().setColorFilter(AppgradeApplication.sideMenuColor, PorterDuff.Mode.SRC_ATOP);
        mSubeventBackToParentButton.setIcon(drawable);

        mSubeventBackToParentButton.setCheckable(true);
        mSubeventBackToParentButton.setTitle(ResourceManager.getString(R.string.button_back_to_parent));
        // All four states map to the side menu color, so the title keeps one color in every state.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_enabled}, // enabled
                new int[]{-android.R.attr.state_enabled}, // disabled
                new int[]{-android.R.attr.state_checked}, // unchecked
                new int[]{android.R.attr.state_pressed}  // pressed
        };

        int[] colors = new int[]{
                AppgradeApplication.sideMenuColor,
                AppgradeApplication.sideMenuColor,
                AppgradeApplication.sideMenuColor,
                AppgradeApplication.sideMenuColor
        };
        mSubeventBackToParentButton.setTextColor(new ColorStateList(states, colors));
    }

    private void configActionBar() {
        ActionBar actionBar = getSupportActionBar();

        // Elevation 0 removes the action bar shadow; home-as-up shows the indicator that the
        // drawer toggle later takes over.
        getSupportActionBar().setElevation(0);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The recents entry shows the app name, icon and main color; this API exists only on
            // Lollipop and later.
            setTaskDescription(new ActivityManager.TaskDescription(ResourceManager.getString(R.string.app_name), BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher), AppgradeApplication.mainColor));
        }
    }

    /**
     * Opens the push notification target, or else the first item from the menu
     */
    private void selectFragment() {
        // The back stack is emptied first, so the screen opened next starts from an empty stack.
        popStackUntilHome();
        if (!TextUtils.isEmpty(mNotificationMode)) {
            openModeLinkPushNotification();
        } else {
            selectHome();
        }
    }

    /* Open notification from push */
    private void openModeLinkPushNotification() {
        // A mail push opens the mail list and then the single mail by its link; any other mode
        // opens home first and then the target.
        if (mNotificationMode.equals("mail")) { // From Push notification we only receive one mail id
            NavigationManager.open(this, "mail", "mail");
            NavigationManager.open(this, "mail", mNotificationLink);
        } else {
            selectHome();
            NavigationManager.open(this, mNotificationMode, mNotificationLink);
        }
        // Cleared so that a later selectFragment, as on an event change, opens home instead of
        // opening the push target again.
        mNotificationMode = "";
        mNotificationLink = "";
    }

    private void configureMenuHeaderImage() {
        String eventImage = ResourceManager.getString(R.string.event_image);
        //Have sence to fully hide header only if a user cant do anything in it. So get image only for empty test.
        if (ResourceManager.getFlag("event_login_disable") && TextUtils.isEmpty(eventImage)) {
            mHeaderLayout.setVisibility(View.GONE);
        } else {
            mHeaderLayout.setVisibility(View.VISIBLE);
            mHeaderLayout.setOnClickListener(null); // Hide header layout from performing clicks

            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnFail(R.drawable.menu_cover_placeholder)
                    .showImageOnLoading(R.drawable.menu_cover_placeholder)
                    .showImageForEmptyUri(R.drawable.menu_cover_placeholder)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();

            ImageLoader.getInstance().displayImage(eventImage, mHeaderBackgroundImage, options);
        }
    }

    public void configureMenuPersonInfo() {
        // With login enabled, a logged-in user whose id is nonzero gets their photo and name; any
        // other user sees the login image and the login text. In both cases the person row opens
        // login.
        if (!ResourceManager.getFlag("event_login_disable")) {
            mHeaderPersonLayout.setVisibility(View.VISIBLE);

            Person me = Person.retrieveMyData();
            if (User.isLoggedIn() && me.getId() != 0) {
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .showImageOnLoading(Placeholder.loadingPersonImage())
                        .showImageForEmptyUri(Placeholder.emptyPersonImage())
                        .showImageOnFail(Placeholder.emptyPersonImage())
                        .build();

                ImageLoader.getInstance().displayImage(me.getPhoto(), mHeaderPersonPicture, options);
                mHeaderPersonName.setText(me.getName());

            } else {
                mHeaderPersonPicture.setPlaceholder(R.drawable.menu_cover_login);
                mHeaderPersonName.setText(ResourceManager.getString(R.string.login_open_button));

            }

        } else {
            mHeaderPersonLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the menu entries and the person header but leaves no item checked; updateMenu is
     * the variant that checks the last opened item again.
     */
    public void reconfigureMainMenu() {
        setMenuData();
        configureMenuPersonInfo();
    }

    private void showLastSelectedMenuItem() {
        // The item is looked up by its stored id because a rebuilt menu holds new MenuItem
        // objects. If the id is gone, the old check is still cleared and no item is checked.
        MenuItem menuItem = mNavigationView.getMenu().findItem(mLastSelectedId);

        if (mPreviousMenuItem != null) {
            mPreviousMenuItem.setChecked(false);
        }

        if (menuItem != null) {
            menuItem.setChecked(true);
            mPreviousMenuItem = menuItem;
            mLastSelectedItemPosition = menuItem.getOrder();
        }
    }

    private void setMenuData() {
        // MenuApp fills the drawer menu and returns the matching entries; the rest of this class
        // reads the list and the menu by the same index.
        mMenuApps = MenuApp.configMainMenu(mNavigationView.getMenu());
    }

    private void selectItem(int position, String mode, String link) {
        // Position and id are recorded before opening, so back handling and
        // showLastSelectedMenuItem see the new entry. For example, opening position 2 makes a back
        // press from its single screen pop it and return home.
        mLastSelectedItemPosition = position;
        mLastSelectedId = mNavigationView.getMenu().getItem(position).getItemId();
        NavigationManager.open(this, mode, link);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Screens restored with the activity have named themselves already.
        mScreenNamed = false;
        // Each registration is paired with an unregister in onPause, so broadcasts sent while the
        // activity is paused do not reach it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMenuReceiver, new IntentFilter(MENU_BROADCAST));
        LocalBroadcastManager.getInstance(this).registerReceiver(mConfigReceiver, new IntentFilter("config_broadcast"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mLoginReceiver, new IntentFilter(LOGIN_BROADCAST));
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMenuReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mConfigReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLoginReceiver);

    }

    public void selectHome() {
        // HOME is position 0, and an empty menu opens nothing; whenever the menu has an item,
        // mMenuApps must have an entry at 0.
        if (mNavigationView.getMenu().size() > HOME) { // Querying if there are items in the menu
            // update the main content by replacing fragments
            if (mPreviousMenuItem != null) {
                mPreviousMenuItem.setChecked(false);
            }

            mPreviousMenuItem = mNavigationView.getMenu().getItem(HOME);
            mPreviousMenuItem.setChecked(true);
            selectItem(HOME, mMenuApps.get(HOME).getMode(), mMenuApps.get(HOME).getLink());
        }
    }

    private void selectMenuItem(String mode, String link) {
        // Checks the first entry whose mode and link both match and stores its id; when nothing
        // matches, no item stays checked.
        if (mPreviousMenuItem != null) {
            mPreviousMenuItem.setChecked(false);
        }

        int counter = 0;
        for (MenuApp menu : mMenuApps) {
            if (menu.getMode().equals(mode) && menu.getLink().equals(link)) {
                mPreviousMenuItem = mNavigationView.getMenu().getItem(counter);
                mPreviousMenuItem.setChecked(true);
                mLastSelectedId = mNavigationView.getMenu().getItem(counter).getItemId();
                break;
            }
            if (mPreviousMenuItem != null) {
                mPreviousMenuItem.setChecked(false);
            }
            counter++;
        }
    }

    /**
     * Configurate the drawer toggle button
     */
    private void configureActionBarDrawerToggle() {
        // A tap on a drawer entry is only stored; the entry is opened here once the drawer has
        // settled closed.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {

            /** Called when a drawer has settled in a completely closed state. */
            @Override
            public void onDrawerClosed(View view) {
                if (mSelectedMenu != null) { // Waiting until the drawer is closed to open the fragment.
                    // The tapped item's order indexes mMenuApps; for example, order 3 reads the
                    // fourth entry's mode and link.
                    MenuApp menuApp = mMenuApps.get(mSelectedMenu.getOrder());
                    String mode = menuApp.getMode();
                    String link = menuApp.getLink();

                    // If the clicked item was the lead menu, remove a possible NEW from it.
                    if (mode.equals("lead")) {
                        // The flag lives in preferences named by the current event slug and
                        // defaults to true, so the first lead tap in each event clears it and
                        // renames the item to the entry's info text.
                        SharedPreferences settings = AppgradeApplication.getContext().getSharedPreferences(AppgradeApplication.getCurrentEventSlug(), Context.MODE_PRIVATE);
                        boolean isLeadMenuNew = settings.getBoolean("isLeadMenuNew", true);
                        if (isLeadMenuNew) {
                            settings.edit().putBoolean("isLeadMenuNew", false).apply();
                            mSelectedMenu.setTitle(menuApp.getInfo());
                        }
                    }

                    selectItem(mSelectedMenu.getOrder(), mode, link);
                    mSelectedMenu = null;
                }

                Analytics.sendClickEvent("Menu", "Menu", "Closed");
                supportInvalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }

            /** Called when a drawer has settled in a completely open state. */
            @Override
            public void onDrawerOpened(View drawerView) {
                Analytics.sendClickEvent("Menu", "Menu", "Opened");
                // The soft keyboard is hidden so that it does not stay over the open drawer.
                KeyboardResources.hideKeyboard(MainActivity.this);
                supportInvalidateOptionsMenu(); // creates call to
                // onPrepareOptionsMenu()
            }
        };
        // setDrawerListener holds a single listener, so a toggle made again on an event change
        // replaces the old one.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // A toggle made again on an event change shows its indicator only once synced.
        mDrawerToggle.syncState();
    }

    /**
     * Pops the whole back stack, including the first fragment
     */
    private void popStackUntilHome() {
        // Pops everything up to and including the oldest entry, which leaves the stack empty; an
        // empty stack is left as it is. The pop runs asynchronously.
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack(fm.getBackStackEntryAt(0).getId(),
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // If the nav drawer is open, hide action items related to the content
        // view
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mNavigationViewContainer)) {
            for (int i = 0; i < menu.size(); i++) {
                menu.getItem(i).setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;

        switch (item.getItemId()) {
            case android.R.id.home:
                // The home button toggles the drawer only while the drawer indicator shows, which
                // the back stack listener allows at one entry; otherwise it acts as back.
                if (mDrawerToggle.isDrawerIndicatorEnabled()) {
                    if (mDrawerLayout.isDrawerOpen(mNavigationViewContainer)) {
                        mDrawerLayout.closeDrawer(mNavigationViewContainer);
                    } else {
                        mDrawerLayout.openDrawer(mNavigationViewContainer);
                    }
                } else {
                    onBackPressed();
                }
                returnValue = true;
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }

        return returnValue;
    }

    @Override
    public void onBackPressed() {
        // An open drawer closes first. At one entry, a non-home screen (including login at -1) is
        // popped and home opened; on home itself the activity finishes for the app's own event and
        // otherwise moves to the parent event. Deeper stacks go to the listener if one is set, or
        // else to the default back handling.
        if (mDrawerLayout.isDrawerOpen(mNavigationViewContainer)) {
            mDrawerLayout.closeDrawers();
        } else if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            if (mLastSelectedItemPosition != HOME) {
                // The immediate pop empties the stack before selectHome opens home.
                getSupportFragmentManager().popBackStackImmediate();
                selectHome();
            } else if (mEventSlug.equals(AppgradeApplication.getAppEventSlug())) {
                finish();
            } else {
                prepareToChangeEvent(Subevent.retrieveParentSlug(mEventSlug));
            }
        } else if (onBackPressedListener != null) {
            onBackPressedListener.doBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * When using the ActionBarDrawerToggle, you must call it during
     * onPostCreate() and onConfigurationChanged()...
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (mDrawerToggle != null) {
            // Syncs the indicator with the drawer's restored open or closed state.
            mDrawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mDrawerToggle != null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void configureActionBar(String title) {
        // Any screen that names itself sets mScreenNamed, so the back stack listener keeps that
        // title. The listener's own call also lands here, and the listener clears the flag right
        // afterwards.
        super.configureActionBar(title);
        mScreenNamed = true;
    }

    private void configureBackStackChangedListener() {
        getSupportFragmentManager().addOnBackStackChangedListener(
                new FragmentManager.OnBackStackChangedListener() {
                    public void onBackStackChanged() {
                        int backStackCount = getSupportFragmentManager()
                                .getBackStackEntryCount();

                        // At one entry the drawer indicator returns and any open drawer is closed;
                        // at any other count the indicator shows as up navigation. The one entry is
                        // the selected drawer entry's screen and takes its name, unless it names
                        // itself; the login from the header (position -1) names itself.
                        if (backStackCount == 1) {
                            mDrawerToggle
                                    .setDrawerIndicatorEnabled(true);
                            mDrawerLayout.closeDrawer(mNavigationViewContainer);
                            // For example, after the entry at position 1 opens a screen that does
                            // not name itself, the title becomes mMenuApps.get(1).getInfo().
                            if (!mScreenNamed && mLastSelectedItemPosition >= 0) {
                                configureActionBar(mMenuApps.get(mLastSelectedItemPosition).getInfo());
                            }
                        } else {
                            mDrawerToggle
                                    .setDrawerIndicatorEnabled(false);
                        }
                        // Cleared after each change so that a name set for one screen does not
                        // carry over to the next change.
                        mScreenNamed = false;
                    }
                });
    }

    private void showIfIsSubevent() {
        int visibility;
        // The back-to-parent button and the subevent name show only when the current slug differs
        // from the app's own event slug.
        if (mEventSlug.equals(AppgradeApplication.getAppEventSlug())) {
            visibility = View.GONE;
        } else {
            visibility = View.VISIBLE;
        }
        mSubeventBackToParentButton.setVisibility(visibility);
        mHeaderSubeventName.setVisibility(visibility);
    }

    public String getEventSlug() {
        return mEventSlug;
    }

    /* Update menu and show last selected item */
    public void updateMenu() {
        setMenuData();
        showLastSelectedMenuItem();
    }

    public void updateTheme() {
        configTheme();
    }

    /* Change event: reconfigure menu, theme, and show first item opened */
    public void changeEvent() {
        // Takes the slug the application now holds, rebuilds the theme, header, menu and toggle,
        // then empties the stack and opens home or a pending push target.
        mEventSlug = AppgradeApplication.getCurrentEventSlug();
        configEvent();
        selectFragment();
    }

    /* Do things to change current event */
    public void prepareToChangeEvent(String eventSlug) {
        AppgradeApplication.setCurrentEventSlug(eventSlug);
        NotificationManager.subscribe(eventSlug);
        // When the menu for the new slug is already stored, the switch happens at once; otherwise
        // only a progress dialog is shown here. In both cases the content service is started for
        // the slug.
        if (AppgradeDatabase.getInstance().hasMenuByEventSlug(eventSlug)) {
            changeEvent();
        } else { // Configure main activity after finish loading menu manager.
            showProgressDialog(ResourceManager.getString(R.string.loading_message));
        }
        Intent intent = new Intent(this, EventContentManager.class);
        intent.putExtra(EVENT_SLUG, eventSlug);
        startService(intent);
    }

    @Override
    protected void onDestroy() {
        // The listener is dropped before teardown so this activity no longer holds a reference to
        // it.
        onBackPressedListener = null;
        super.onDestroy();
    }

    @Override
    public void exit() {
    }

    class OnNavigationItemSelectedListener implements NavigationView.OnNavigationItemSelectedListener {

        @Override
        public boolean onNavigationItemSelected(MenuItem menuItem) {

            // A tap on the entry already shown only closes the drawer. Any other tap unchecks
            // every entry, checks the tapped one, empties the stack and stores the item for
            // onDrawerClosed to open.
            if (mLastSelectedItemPosition != menuItem.getOrder()) {
                if (mPreviousMenuItem != null) {
                    mPreviousMenuItem.setChecked(false);
                }

                for (int i = 0; i < mMenuApps.size(); i++) {
                    mPreviousMenuItem = mNavigationView.getMenu().getItem(i).setChecked(false);
                }

                menuItem.setChecked(true);
                mPreviousMenuItem = menuItem;
                popStackUntilHome();
                mSelectedMenu = menuItem;
            }

            mDrawerLayout.closeDrawers();
            return true;
        }
    }

    /**
     * Lets a screen handle back presses when the stack holds more than one entry and the drawer is
     * closed.
     */
    public interface OnBackPressedListener {
        public void doBack();
    }
}
