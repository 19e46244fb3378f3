/*
 * Lets the user pick participants from a searchable list and returns the choice to the caller.
 * onCreate reads the preselected ids, names and entity type from the intent extras. It drops the
 * current user's own participant id and hands the other ids and names to EntityListAdapter, which
 * edits those lists in place on each tap. After each tap the adapter calls onClick here, which
 * rebuilds the names header and, when the entity type's group flag is set, closes at once.
 * closeActivity puts the user's id back and returns the ids and names as the result.
 */
package net.lanranor.appgrade.mail;

import android.app.ActivityManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.model.Person;
import net.lanranor.model.User;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.ResourceManager;
import net.lanranor.util.StringNormalizer;
import net.lanranor.views.ColoredTextView;

public class EntityListActivity extends AppCompatActivity implements ItemClickListener {

    public static final String PARAM_PARTICIPANTS_ID = "PARTICIPANTS_ID";
    public static final String PARAM_PARTICIPANTS_NAME = "PARTICIPANTS_NAME";
    public static final String PARAM_ENTITY_TYPE = "ENTITY_TYPE";
    public static final int FILTER_REQUEST_CODE = 102;

    @Bind(R.id.recycler_entity_list)
    RecyclerView mRecyclerView;
    @Bind(R.id.entity_selected_names)
    TextView mSelectedNames;
    @Bind(R.id.empty_layout)
    LinearLayout mEmptyView;
    @Bind(R.id.empty_title)
    ColoredTextView mEmptyTitle;
    @Bind(R.id.empty_description)
    TextView mEmptyDescription;
    @Bind(R.id.header)
    LinearLayout mHeader;
    @Bind(R.id.empty_image)
    ImageView mEmptyImage;

    EntityListAdapter mAdapter;
    private String mPersonNames = "";
    /**
     * Shared with EntityListAdapter; on each tap the adapter adds or removes an entry here and in
     * mPersonsId together.
     */
    private ArrayList<String> mParticipantNames = new ArrayList<>();
    private ArrayList<Long> mPersonsId = new ArrayList<>();
    /**
     * Normalized search text. It is empty until the user types, and onPrepareOptionsMenu uses it
     * to restore the query.
     */
    protected String mSearch = "";
    private String mEntityType = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        Bundle extras = getIntent().getExtras();

        // Without extras the ids and entity type are empty, so the list opens with nothing
        // selected.
        long[] participants = extras != null ? (extras.getLongArray(PARAM_PARTICIPANTS_ID)) : null;
        mPersonNames = extras != null ? extras.getString(PARAM_PARTICIPANTS_NAME) : "";
        mEntityType = extras != null ? extras.getString(PARAM_ENTITY_TYPE) : "";

        if (participants != null) {
            for (Person person : Person.retrieveByIds(participants)) {
                // The current user is kept out of the selection held here, so it covers only
                // others; closeActivity adds the user's id back into the result.
                if (person.getId() != User.getParticipantId()) {
                    mPersonsId.add(person.getId());
                    mParticipantNames.add(person.getName());
                }
            }
        }

        setContentView(R.layout.recycler_entity_list);
        ButterKnife.bind(this);

        mRecyclerView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);

        configActionBar();
        mHeader.setBackgroundColor(AppgradeApplication.mainColor);
        mSelectedNames.setText(mPersonNames);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The adapter stores these two lists as they are passed, so its taps change this
        // activity's selection directly.
        mAdapter = new EntityListAdapter(Person.retrieveAllParticipants(mSearch), mPersonsId, mParticipantNames);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setClickListener(this);

    }

    /**
     * Rebuilds the header from mParticipantNames by appending ", " to each name and then cutting
     * the last two characters: ["Ana", "Ben"] gives "Ana, Ben, " and then "Ana, Ben". An empty
     * list leaves "" and skips the cut.
     */
    private void showParticipantNames() {
        mPersonNames = "";
        for (String name : mParticipantNames) {
            mPersonNames += name + ", ";
        }
        if (mPersonNames.length() > 0) {
            mPersonNames = mPersonNames.substring(0, mPersonNames.length() - 2);
        }
        mSelectedNames.setText(mPersonNames);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();

        // Puts the stored query back when the menu is prepared again. Passing false to setQuery
        // does not submit it, and clearFocus leaves the expanded field without input focus. The
        // restored text is the normalized form held in mSearch.
        if (!TextUtils.isEmpty(mSearch)) {
            searchView.setQuery(mSearch, false);
            searchView.setIconified(false);
            searchView.clearFocus();
        }
        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_list_menu, menu);

        MenuItem applyFilterAction = menu.findItem(R.id.menu_apply);
        applyFilterAction.setTitle(ResourceManager.getString(R.string.filter_apply));

        configureSearch(menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_apply:
                closeActivity();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void configureSearch(Menu menu) {
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));
        searchView.setQueryHint(ResourceManager.getString(R.string.menu_search));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                KeyboardResources.hideKeyboard(EntityListActivity.this);
                // Returning false lets SearchView run its default submit handling once the
                // keyboard is hidden.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Each keystroke reruns the query with the normalized text. A match swaps only the
                // adapter's shown list and keeps the checked lists, so selections survive
                // filtering; no match hides the list behind the empty view.
                mSearch = StringNormalizer.normalize(s);
                List<Person> entities = Person.retrieveAllParticipants(mSearch);
                if (entities.size() > 0) {
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mEmptyView.setVisibility(View.GONE);
                    mAdapter.configureList(entities);
                } else {
                    showEmptyView();
                }
                return false;
            }
        });
    }

    /**
     * Reached only from a search with no results. The list shown in onCreate is not replaced by
     * it, even when that list is empty.
     */
    private void showEmptyView() {
        mRecyclerView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.VISIBLE);

        String emptyTitle = ResourceManager.getString(R.string.search_empty_title);
        String emptyDescription = ResourceManager.getString(R.string.search_empty_description);
        int emptyDrawable = R.drawable.search_empty_image;

        mEmptyTitle.setText(emptyTitle);
        mEmptyDescription.setText(emptyDescription);
        mEmptyImage.setImageResource(emptyDrawable);
    }

    /**
     * Adds the user's own id back, copies the ids into a long[] and puts them with the names on
     * the activity's own intent, so other extras such as PARAM_ENTITY_TYPE come back unchanged.
     * mPersonNames holds what showParticipantNames last built, or the incoming value if nothing
     * was tapped.
     */
    public void closeActivity() {
        mPersonsId.add(User.getParticipantId());
        long[] result = new long[mPersonsId.size()];
        for (int i = 0; i < mPersonsId.size(); i++) {
            result[i] = mPersonsId.get(i);
        }
        getIntent().putExtra(PARAM_PARTICIPANTS_NAME, mPersonNames);
        getIntent().putExtra(PARAM_PARTICIPANTS_ID, result);
        setResult(RESULT_OK, getIntent());
        super.finish();
    }

    private void configActionBar() {
        int color = AppgradeApplication.mainColor;
        String title = ResourceManager.getString(R.string.participant_checked_list_title);

        getSupportActionBar().setTitle(title);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(color));

        // The status bar color and the task description need API 21, so they are set only from
        // Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(color);

            setTaskDescription(new ActivityManager.TaskDescription(ResourceManager.getString(R.string.app_name), BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher), color));
        }
    }

    /**
     * The adapter calls this after it has updated the shared lists, so the names read here include
     * the tap; the position is not used. A set "<entity type>_group_disable" flag makes this a
     * single pick that closes on the first tap.
     */
    @Override
    public void onClick(View view, int position) {
        showParticipantNames();
        if (ResourceManager.getFlag(mEntityType + "_group_disable")) {
            closeActivity();
        }

    }
}
