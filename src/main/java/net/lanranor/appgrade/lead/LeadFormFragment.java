/*
 * Shows a form for creating or editing a lead, prefilled from the lead and from a linked person,
 * and saves it after validation. A factory picks the mode: an id argument edits a stored lead, a
 * text argument is parsed as a vCard into a new lead, and neither gives an empty lead. onCreate
 * resolves the mode before onCreateView binds the views, applies the hidden-field and
 * required-field settings, fills the inputs and loads the photo. The save button, the save menu
 * item and the back-press dialog all run saveOrUpdate, which copies the inputs into the lead,
 * checks the email and the required fields, then stores the lead, its rating bookmark and a backup
 * and pops the back stack. Tapping the photo asks for storage and then camera permission before
 * the camera opens, and the captured file is attached when the result returns.
 */
package net.lanranor.appgrade.lead;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.contentmanager.BookmarkManager;
import net.lanranor.contentmanager.LeadManager;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Lead;
import net.lanranor.model.Person;
import net.lanranor.util.Camera;
import net.lanranor.util.EmailValidator;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.BorderlessButton;
import net.lanranor.views.ColoredTextView;
import net.lanranor.views.Toast;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class LeadFormFragment extends ContentFragment implements MainActivity.OnBackPressedListener {

    /**
     * Argument keys. The presence of LEAD_ID alone decides edit mode in isEditing, and
     * LEAD_CAPTURED_TEXT is set only for non-empty captured text.
     */
    private static final String LEAD_ID = "leadId";
    private static final String LEAD_CAPTURED_TEXT = "leadText";

    @Bind (R.id.lead_participant_title)
    ColoredTextView mParticipantTitle;

    @Bind(R.id.lead_qualification_title)
    ColoredTextView mQualificationTitle;

    @Bind(R.id.lead_rating_title)
    TextView mRatingTitle;

    @Bind(R.id.lead_contact_title)
    ColoredTextView mContactTitle;

    @Bind(R.id.lead_about_card)
    CardView mCardAbout;

    @Bind(R.id.lead_contact_card)
    CardView mCardContact;

    @Bind(R.id.lead_info_title)
    ColoredTextView mInfoTitle;

    @Bind(R.id.profile_image)
    ImageView mPhoto;

    @Bind(R.id.lead_name)
    EditText mLeadName;

    @Bind(R.id.lead_description)
    EditText mLeadDescription;

    @Bind(R.id.lead_company)
    EditText mLeadCompany;

    @Bind(R.id.lead_job_title)
    EditText mLeadJobTitle;

    @Bind(R.id.lead_phone)
    EditText mLeadPhone;

    @Bind(R.id.lead_email)
    EditText mLeadEmail;

    @Bind(R.id.lead_info)
    EditText mLeadInfo;

    @Bind(R.id.save_lead)
    BorderlessButton mLeadButtonSave;

    @Bind(R.id.ratingBar)
    RatingBar mRating;

    /**
     * The lead shown by the form, set in onCreate. Only saveOrUpdate writes the inputs into it,
     * and only a camera result changes its photo.
     */
    private Lead mLead;
    /**
     * Second source for values the lead leaves empty: in the inputs, in the photo, and through
     * setPersonId. It stays a newly constructed Person unless onCreate finds a credential id on
     * the lead.
     */
    private Person mPerson = new Person();

    /**
     * Passed as both of the first two arguments of every Analytics.sendClickEvent call below.
     */
    private String mScreenName = "Lead Detail";

    /**
     * Name of the pending camera photo. It must survive until onActivityResult, so
     * onSaveInstanceState saves it and onCreate restores it.
     */
    private String mPhotoCameraId;

    /**
     * Keys of the inputs that must be non-empty, taken from configuration. It is null until
     * configureTextFields loads it, and both setHint and isRequiredDataFilled read it.
     */
    private List<String> mRequiredFields;

    /**
     * Time of the last accepted save click, on the elapsedRealtime clock, which does not jump when
     * the wall clock is changed.
     */
    private long mLastClickTime = 0;

    @OnClick (R.id.save_lead)
    public void saveLeadOnClickListener() {
        // Ignores clicks within one second of the previous one so the lead is not saved twice.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            // For example, a tap 5.2 s after boot that follows one accepted at 4.5 s gives 700 ms
            // and returns here without updating mLastClickTime. The window therefore keeps
            // counting from 4.5 s.
            return;
        }

        mLastClickTime = SystemClock.elapsedRealtime();
        saveOrUpdate();
    }

    @OnClick(R.id.profile_image)
    public void setProfilePhotoOnClickListener() {
        // First step of the photo chain. Only storage permission is checked here; once it is held,
        // allowWritePermission goes on to check camera permission.
        LeadFormFragmentPermissionsDispatcher.allowWritePermissionWithCheck(LeadFormFragment.this);
    }

    @NeedsPermission (Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public void allowWritePermission(){
        // Runs only with storage permission held, and chains to the camera check, so startCamera
        // runs only when both permissions are granted.
        LeadFormFragmentPermissionsDispatcher.startCameraWithCheck(LeadFormFragment.this);
    }

    @NeedsPermission (Manifest.permission.CAMERA)
    public void startCamera() {
        Analytics.sendClickEvent(mScreenName, mScreenName, "Open Camera");
        // A fresh millisecond timestamp names each capture, so a new photo gets its own file name.
        // onActivityResult rebuilds the file path from this id.
        mPhotoCameraId = String.valueOf(System.currentTimeMillis());
        Camera.start(this, mPhotoCameraId);
    }

    /**
     * Edit mode. Storing LEAD_ID makes isEditing true, so onCreate loads the lead through
     * Lead.retrieveData and the button label and back navigation switch to their edit forms.
     */
    public static LeadFormFragment newInstance(long id) {
        LeadFormFragment leadFormFragment = new LeadFormFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(LEAD_ID, id);
        leadFormFragment.setArguments(bundle);
        return leadFormFragment;
    }

    /**
     * Create mode. Null or empty text leaves the bundle empty, so onCreate starts from a new Lead;
     * non-empty text is parsed with Lead.vCardToLead.
     */
    public static LeadFormFragment newInstance(String text) {
        LeadFormFragment leadFormFragment = new LeadFormFragment();
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(text)) {
            bundle.putString(LEAD_CAPTURED_TEXT, text);
        }
        leadFormFragment.setArguments(bundle);
        return leadFormFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the pending photo id when the fragment is recreated while the camera app was in
        // front.
        if (savedInstanceState != null) {
            mPhotoCameraId = savedInstanceState.getString("mPhotoCameraId");
        }
        // Needs arguments set by a newInstance factory: getArguments() is read without a null
        // check here and in isEditing.
        if (isEditing()) {
            mLead = Lead.retrieveData(getArguments().getLong(LEAD_ID));
        } else if (getArguments().containsKey(LEAD_CAPTURED_TEXT)) {
            mLead = Lead.vCardToLead(getArguments().getString(LEAD_CAPTURED_TEXT));
        } else {
            mLead = new Lead();
        }
        if (!TextUtils.isEmpty(mLead.getCredentialId())) {
            // Replaces the empty Person only when the lead carries a credential id.
            mPerson = Person.retrieveByCredentialId(mLead.getCredentialId());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lead_form, container, false);

        // Binding has to come before the configure calls below, because they all write to the
        // bound views.
        ButterKnife.bind(this, view);

        configActionBar();
        configureTextFields();
        fillFormFields();
        configurePhoto();

        // An empty lead name marks a fresh form, so focus goes to the name input with the keyboard
        // open. fillFormFields may already have filled that input from the person or the
        // credential id, but this check reads only the lead.
        if (TextUtils.isEmpty(mLead.getName())) {
            mLeadName.requestFocus();
            KeyboardResources.showKeyboard(getActivity());
        }

        // A stored rating bookmark holds both the star value and the qualification text. It is the
        // only source of the description input, since fillFormFields does not fill it.
        Bookmark bookmark = mLead.getBookmarks().get("rating");

        // Without a bookmark, the bar keeps the value and color from the layout and the
        // description stays empty.
        if (bookmark != null) {
            // Sets the "full star" color.
            mRating.getProgressDrawable().mutate();
            // The filter is applied after mutate() so it changes this bar's own copy of the
            // drawable state, not the state shared with other views built from the same resource.
            mRating.getProgressDrawable().setColorFilter(ResourceManager.getColor(R.color.rating5), PorterDuff.Mode.SRC_ATOP);
            // The bookmark value becomes the star count; saveLead later stores the rating back as
            // an int.
            mRating.setRating(bookmark.getValue());

            mLeadDescription.setText(bookmark.getInfo());
        }

        return view;
    }

    @Override
    public void onResume() {
        // The listener is registered here and cleared in onPause, so back presses reach doBack
        // only while this form is in front. The cast requires MainActivity as the host.
        super.onResume();
        ((MainActivity) getActivity()).setOnBackPressedListener(this);
    }

    @Override
    public void doBack() {
        // Back never leaves directly; the dialog decides between saving and discarding.
        showBackButtonDialog();
    }

    /**
     * Each input shows the lead's value, else the person's, else a default: an empty string, or
     * the credential id for the name. For example, a lead with an empty company and a person whose
     * company is set shows the person's company. The description input is not filled here.
     */
    protected void fillFormFields() {
        mLeadName.setText(!TextUtils.isEmpty(mLead.getName()) ? mLead.getName() :
                !TextUtils.isEmpty(mPerson.getName()) ? mPerson.getName() : mLead.getCredentialId());
        mLeadCompany.setText(!TextUtils.isEmpty(mLead.getCompanyName()) ? mLead.getCompanyName() :
                !TextUtils.isEmpty(mPerson.getCompanyName()) ? mPerson.getCompanyName() : "");
        mLeadJobTitle.setText(!TextUtils.isEmpty(mLead.getJobTitle()) ? mLead.getJobTitle() :
                !TextUtils.isEmpty(mPerson.getJobTitle()) ? mPerson.getJobTitle() : "");
        mLeadPhone.setText(!TextUtils.isEmpty(mLead.getPhone()) ? mLead.getPhone() :
                !TextUtils.isEmpty(mPerson.getPhone()) ? mPerson.getPhone() : "");
        mLeadEmail.setText(!TextUtils.isEmpty(mLead.getEmail()) ? mLead.getEmail() :
                !TextUtils.isEmpty(mPerson.getMail()) ? mPerson.getMail() : "");
        mLeadInfo.setText(!TextUtils.isEmpty(mLead.getInfo()) ? mLead.getInfo() :
                !TextUtils.isEmpty(mPerson.getInfo()) ? mPerson.getInfo() : "");
    }

    protected void loadRequiredFields(){
        // The required keys come from configuration for the current event.
        mRequiredFields = ResourceManager.getConfigList("lead_retrieved_required_fields", AppgradeApplication.getCurrentEventSlug());
    }

    protected void setHint(EditText textInput, String key, int hintResId) {
        String hint = ResourceManager.getString(hintResId);
        // Marks a required input. For example, with "phone" in the list, the phone hint becomes
        // the lead_phone string followed by " *". Throws if mRequiredFields is still null.
        if (mRequiredFields.contains(key)) {
            hint += " *";
        }
        textInput.setHint(hint);
    }

    protected void configActionBar() {
        // Turns on the options menu, which onCreateOptionsMenu then builds.
        setHasOptionsMenu(true);
        getBaseActivity().setBannerBehavior(View.GONE);
        getBaseActivity().configureActionBar(ResourceManager.getString("lead_retrieved_detail"));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_detail, menu);
        menu.findItem(R.id.menu_delete).setVisible(false);
        menu.findItem(R.id.menu_share).setVisible(false);
        // The save item is made visible only for a lead that already has an id. For a lead with id
        // 0, its visibility is left as the menu resource sets it.
        if (mLead.getId() != 0) {
            menu.findItem(R.id.menu_save).setVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_save) {
            saveOrUpdate();
        }
        // The superclass still receives the item after a save, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    private void configureTextFields() {

        // A key in this list hides the matching input but leaves it in the required list. A hidden
        // required input therefore still blocks saving while it is empty.
        List<String> hiddenInformation = ResourceManager.getConfigList("lead_retrieved_hidden_fields");

        // "info" hides the whole about card, not just its input.
        if (hiddenInformation.contains("info")) {
            mCardAbout.setVisibility(View.GONE);
        }

        // The contact card is hidden only when all four contact keys are listed. If any one is
        // missing, the card stays and only the listed inputs are hidden below.
        if (hiddenInformation.contains("company_name") &&
                hiddenInformation.contains("job_title") &&
                hiddenInformation.contains("phone") &&
                hiddenInformation.contains("email")) {
            mCardContact.setVisibility(View.GONE);
        }

        if (hiddenInformation.contains("company_name")) {
            mLeadCompany.setVisibility(View.GONE);
        }

        if (hiddenInformation.contains("job_title")) {
            mLeadJobTitle.setVisibility(View.GONE);
        }

        if (hiddenInformation.contains("phone")) {
            mLeadPhone.setVisibility(View.GONE);
        }

        if (hiddenInformation.contains("email")) {
            mLeadEmail.setVisibility(View.GONE);
        }

        mInfoTitle.setText(ResourceManager.getString(R.string.section_about));
        mParticipantTitle.setText(ResourceManager.getString(R.string.lead_title_participant));
        mQualificationTitle.setText(ResourceManager.getString(R.string.lead_title_qualification));
        mRatingTitle.setText(ResourceManager.getString(R.string.lead_rating));
        mContactTitle.setText(ResourceManager.getString(R.string.lead_title_contact));

        // Must run before the setHint calls, which read mRequiredFields, and before any save, which
        // iterates it.
        loadRequiredFields();

        setHint(mLeadName, "name", R.string.lead_name);
        setHint(mLeadDescription, "description", R.string.lead_description_hint);
        setHint(mLeadCompany, "company_name", R.string.lead_company);
        setHint(mLeadJobTitle, "job_title", R.string.lead_job);
        setHint(mLeadPhone, "phone", R.string.lead_phone);
        setHint(mLeadEmail, "email", R.string.lead_email);
        setHint(mLeadInfo, "info", R.string.section_about);

        // The button label follows the mode: the save label for an existing lead, the add label
        // for a new one.
        if (isEditing()) {
            mLeadButtonSave.setText(ResourceManager.getString(R.string.lead_save_button));
        } else {
            mLeadButtonSave.setText(ResourceManager.getString(R.string.lead_add));
        }
    }

    private void saveOrUpdate() {
        // The inputs are copied into the lead before validation, so a failed check still leaves
        // the trimmed values in mLead. The description is not copied here; it reaches storage only
        // through the rating bookmark.
        mLead.setName(mLeadName.getText().toString().trim());
        mLead.setCompanyName(mLeadCompany.getText().toString().trim());
        mLead.setJobTitle(mLeadJobTitle.getText().toString().trim());
        mLead.setPhone(mLeadPhone.getText().toString().trim());
        mLead.setEmail(mLeadEmail.getText().toString().trim());
        mLead.setInfo(mLeadInfo.getText().toString().trim());
        mLead.setPersonId(mPerson.getId());
        // Keeps a photo already on the lead, else takes the person's, else stores an empty string.
        mLead.setPhoto(!TextUtils.isEmpty(mLead.getPhoto()) ? mLead.getPhoto() :
                !TextUtils.isEmpty(mPerson.getPhoto()) ? mPerson.getPhoto() : "");

        // The email is checked before the required fields, so an invalid email shows its dialog
        // even when other required inputs are empty.
        if (EmailValidator.isInvalid(mLead.getEmail())) {
            showIncorrectMail();
        } else if (isRequiredDataFilled()) {
            // The lead is stored before the fragment is popped, and the keyboard is hidden last
            // through the activity.
            saveLead();
            popBackStack();
            KeyboardResources.hideKeyboard(getBaseActivity());
        } else {
            Toast.makeText(getActivity(),
                    ResourceManager.getString(R.string.lead_error_form_empty),
                    android.widget.Toast.LENGTH_LONG).show();
        }
    }

    private void popBackStack(){
        if (isEditing()) {
            // Edit mode pops back to the entry at index 1 of the activity's back stack, inclusive,
            // removing it and everything above it. This needs at least two entries; for example,
            // entries [A, B, C] lose B and C and leave A.
            getFragmentManager().popBackStack(getActivity().getSupportFragmentManager().getBackStackEntryAt(1).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            // Create mode removes only the top entry.
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    private boolean isEditing() {
        // The mode depends only on which argument key exists, not on the lead's id.
        return getArguments().containsKey(LEAD_ID);
    }

    private void saveLead() {
        // The lead is stored first; the bookmark below is saved only if the lead then has a
        // non-zero id.
        LeadManager.save(mLead);
        Toast.makeText(AppgradeApplication.getContext(), ResourceManager.getString(R.string.lead_save_success), android.widget.Toast.LENGTH_SHORT).show();
        if (mLead.getId() != 0) {
            // The rating is truncated to an int, so 3.5 stars is stored as 3. The description text
            // goes with it as the bookmark info.
            BookmarkManager.saveActionAsync(mLead, "rating", mLeadDescription.getText().toString(), (int) mRating.getRating(), 1);
        }
        // A backup copy is written on every save, whether or not the bookmark step ran.
        LeadBackup leadBackup = new LeadBackup();
        leadBackup.save(mLead);
    }

    private void configurePhoto() {
        // The add-picture icon is shown while loading, on failure, and for the empty string passed
        // when neither the lead nor the person has a photo.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.icon_add_picture)
                .showImageOnLoading(R.drawable.icon_add_picture)
                .showImageForEmptyUri(R.drawable.icon_add_picture)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        ImageLoader.getInstance().displayImage(!TextUtils.isEmpty(mLead.getPhoto()) ? mLead.getPhoto() :
                !TextUtils.isEmpty(mPerson.getPhoto()) ? mPerson.getPhoto() : "" , mPhoto, options);

        mPhoto.setBackgroundColor(AppgradeApplication.listSectionColor);
        mPhoto.setVisibility(View.VISIBLE);

        // When both photo values are empty, the icon fits inside the view; any real photo is
        // cropped to fill it.
        if (TextUtils.isEmpty(mLead.getPhoto()) && TextUtils.isEmpty(mPerson.getPhoto()))
            mPhoto.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        else {
            mPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    private void showIncorrectMail() {
        openDialog(null, ResourceManager.getString(R.string.login_error_incorrect_mail));
    }

    private void openDialog(String title, String message) {
        // A null title gives a dialog with only the message, and its single button has no
        // listener, so it only closes the dialog.
        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setNeutralButton(android.R.string.yes, null)
                .show();
    }

    private void showBackButtonDialog() {
        // Save runs the full saveOrUpdate, so a failing check leaves the user on the form. Discard
        // pops without writing anything into mLead.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(ResourceManager.getString(R.string.lead_back_title))
                .setMessage(ResourceManager.getString(R.string.lead_back_description))
                .setPositiveButton(ResourceManager.getString(R.string.lead_back_save),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                saveOrUpdate();
                            }
                        })
                .setNegativeButton(ResourceManager.getString(R.string.lead_back_discard),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                popBackStack();
                            }
                        });
        builder.show();
    }

    private boolean isRequiredDataFilled(){
        // An empty list passes, and keys with no matching input map to null and are skipped. The
        // check reads the raw input text, so a value of only spaces counts as filled.
        for (String requiredField : mRequiredFields) {
            EditText editText = getEditTextFieldByName(requiredField);
            if (editText != null && TextUtils.isEmpty(editText.getText())){
                return false;
            }
        }
        return true;
    }

    private EditText getEditTextFieldByName(String fieldName){
        EditText editText = null;
        // Maps the configuration keys used by setHint and configureTextFields to their inputs; any
        // other key returns null.
        switch (fieldName){
            case "company_name":
                editText = mLeadCompany;
                break;
            case "description":
                editText = mLeadDescription;
                break;
            case "email":
                editText = mLeadEmail;
                break;
            case "info":
                editText = mLeadInfo;
                break;
            case "job_title":
                editText = mLeadJobTitle;
                break;
            case "name":
                editText = mLeadName;
                break;
            case "phone":
                editText = mLeadPhone;
                break;
        }
        return editText;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets the dispatcher continue the storage-then-camera chain once the user
        // answers.
        LeadFormFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Camera
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            Analytics.sendClickEvent(mScreenName, mScreenName, "Attach Photo");
            mLead.setPhoto("file://" + Camera.sPrefix + mPhotoCameraId + ".jpg");
            configurePhoto();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera app may outlive this screen; its photo is named by this id.
        outState.putString("mPhotoCameraId", mPhotoCameraId);
    }

    @Override
    public void onPause() {
        // Clears the back listener, so back presses stop reaching this form once it leaves the
        // front.
        KeyboardResources.hideKeyboard(getActivity());
        ((MainActivity) getActivity()).setOnBackPressedListener(null);
        super.onPause();
    }
}
