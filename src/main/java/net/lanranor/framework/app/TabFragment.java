/*
 * Base of tabbed screens. A subclass hands its tabs to setTabs, and onCreateView builds a pager
 * whose adapter reads that list for each page's fragment and title. The pager is linked to the tab
 * strip, and each newly selected tab's screen name is reported to analytics. Clicks on the
 * floating button go to the subclass's clickFloatingButton.
 */
package net.lanranor.framework.app;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.R;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.framework.model.Tab;

/**
 * Base of the screens made of tabs, with a floating button (hidden unless a subclass shows it).
 */
public abstract class TabFragment extends ContentFragment {

    protected View mFloatingButton;
    protected String mEntityType;
    protected String mEntityName;
    /**
     * Named after the screen's class, "MailFragment" giving "Mail"; it is ready before onAttach.
     */
    protected String mScreenName = getClass().getSimpleName().replace("Fragment", "");

    /**
     * Starts empty, so a view built before setTabs is called has no pages.
     */
    private List<Tab> mTabs = new ArrayList<>();

    /**
     * The tabs to show; the pager is built when the view is.
     */
    protected void setTabs(List<Tab> tabs) {
        // Stored as given; the adapter and the page listener both read it through this field at
        // each call.
        mTabs = tabs;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_tab, container, false);
        ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
        // Built on the child fragment manager, so the tab fragments are nested in this screen
        // rather than added to the activity.
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Returns the Tab's own Fragment instance; FragmentPagerAdapter asks for it only
                // when it holds no fragment for that position yet.
                return mTabs.get(position).getFragment();
            }

            @Override
            public int getCount() {
                return mTabs.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return mTabs.get(position).getTitle();
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The position indexes mTabs the same way the adapter does, so selecting page 0
                // reports the first Tab's screen name.
                Analytics.sendScreen(mTabs.get(position).getScreenName());
            }
        });
        ((TabLayout) view.findViewById(R.id.tabs)).setupWithViewPager(pager);

        mFloatingButton = view.findViewById(R.id.fab);
        mFloatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickFloatingButton();
            }
        });
        return view;
    }

    /**
     * The floating button's action.
     */
    protected abstract void clickFloatingButton();
}
