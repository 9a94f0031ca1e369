/*
 * Collects the details for a new profile and hands them to the host activity as a Bundle. The
 * details are a name, adult or child type, avatar and import choice, plus birth month/year, gender
 * and terms agreement for a child. onCreateView binds the widgets, and onActivityCreated wires the
 * parts that need the host activity, then observes the avatar index in an activity-scoped
 * ProfileViewModel. Edits re-evaluate the submit control, and submit() validates and snapshots the
 * name and import flag. Once a delayed KeyboardToggler runs, ProfileNameCheckTask looks for the
 * name off the main thread and resolves a Promise; if the name is unused, createProfile builds a
 * protobuf request. onConfigurationChanged re-inflates the layout in place and restores the field
 * values.
 */
package com.lorvoro.app.profiles;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.async.Promise;
import app.input.KeyboardToggler;
import app.entitlements.ProfileHelper;
import app.entitlements.ProfileManager;
import app.entitlements.ProfileUris;
import resources.R;

import com.bn.gpb.profile.GpbProfile;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.LegalTerm;
import com.bn.nook.widget.PopOver;
import com.lorvoro.app.oobe.OobeManager;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.usage.AnalyticsManager;
import com.lorvoro.usage.AnalyticsTypes;
import com.lorvoro.view.NookAlertDialog;
import com.lorvoro.view.SubActionBar;
import style.NookStyle;

import java.util.Arrays;
import java.util.Calendar;

public class CreateProfileFragment extends Fragment {

    private static final String TAG = "ProfileV5CreateFragment";

    private static final String KEY_PROFILE_TYPE = "profile_type";

    private static final String KEY_IMPORT_ALL_CONTENT = "importAllContent";
    private static final String KEY_CREATE_PROFILE_GPB_BYTES = "createProfileGpbBytes";
    private static final String KEY_PROFILE_BIRTHDAY = "profileBirthdayMillis";
    private static final String KEY_PROFILE_GENDER = "profileGender";
    private static final String KEY_AVATAR_ID = "avatarId";
    private static final String KEN_PROFILE_AVATAR_ID_FROM_SELECT_AVATAR = "create_profile_avatar_id";
    private static final String KEN_PROFILE_TYPE_FROM_SELECT_AVATAR = "create_profile_type";

    /**
     * The year picker spans from currentYear - 18 up to currentYear - 0, so the newest selectable
     * year is the current one.
     */
    private static final int DATEPICKER_MIN_YEARS_FROM_NOW = 18;
    private static final int DATEPICKER_MAX_YEARS_FROM_NOW = 0;

    private int profileType;
    /**
     * Seeds the age picker: it first opens at June of the year seven years before now; birthMonth
     * uses Calendar's zero-based months, as does the month picker.
     */
    private int birthYear = Calendar.getInstance().get(Calendar.YEAR) - 7;
    private int birthMonth = Calendar.JUNE; // jan is 0
    private String gender, selectedAgeLabel;
    private String girlLabel, boyLabel;
    private boolean isChild;
    private boolean isLegacyLayout;
    /**
     * Zero means no avatar has been picked yet; several places skip drawing or sending the avatar
     * while it is zero.
     */
    private int avatarId = 0;
    private EditText nameInput;
    private NookAlertDialog agePickerDialog;
    private ProfileV5CreateBaseActivity hostActivity;
    private Button middleButton;
    private TextView ageText, agreeText, avatarImage;
    private CheckBox agreeCheckbox;
    private CompoundButton importCheckbox;
    private ProfileViewModel viewModel;
    private View.OnClickListener avatarClickListener;

    public static CreateProfileFragment newInstance(int profileType) {
        Bundle args = new Bundle();
        args.putInt(KEY_PROFILE_TYPE, profileType);

        final CreateProfileFragment fragment = new CreateProfileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        AnalyticsManager.getInstance()
                .tagScreen(getActivity(), AnalyticsTypes.ScreenType.PROFILE_NEW);

        View v = getActivity().getLayoutInflater()
                .inflate(R.layout.profile_v5_create_fragment, container, false);

        // Without arguments the type falls back to 0; toggling the child checkbox later replaces
        // it with 2 (child) or 1.
        profileType = getArguments() != null ? getArguments().getInt(KEY_PROFILE_TYPE) : 0;
        isChild = ProfileHelper.isSideloadType(profileType);

        bindViews(v);

        // The listener is created here, before onActivityCreated calls setupSubActionBar, which
        // installs it as the sub action bar's right action; on other devices it stays null.
        if (EpdUtils.isEnabled() && DeviceUtils.isHardwareEmperor()) {
            avatarClickListener = (view) -> onAvatarModeNextClicked(view);
        }

        return v;
    }

    private void observeAvatar(){
        // Observing with the view lifecycle owner ties the observer to this view instance, so a
        // view rebuilt after returning from the back stack registers a fresh observer.
        viewModel.getAvatarIndex().observe(getViewLifecycleOwner(), integer -> onAvatarIdChanged(integer));
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isLegacyLayout = LayoutModeDetector.isDetailContainerVisible(getView());

        if (!isLegacyLayout) {
            NookStyle.setTitleText((AppCompatActivity) getActivity(),
                    getString(R.string.add_new_profile));
        }
        setupSubActionBar(getView());

        // The host must be a ProfileV5CreateBaseActivity or this cast throws; the spinner and age
        // picker set up next both read hostActivity, so it has to be assigned first.
        hostActivity = (ProfileV5CreateBaseActivity) getActivity();
        hostActivity.setState(ProfileV5CreateBaseActivity.ProfileState.CREATE);

        setupGenderSpinner(getView());
        createAgePicker();

        LegalTerm.configureTextViewWithLinks(hostActivity, agreeText,
                R.string.agree_kids_terms_and_privacy, OobeManager.getTermsList());
        setupTypeSelection(getView());

        // Outside the out-of-box flow the fragment contributes an options menu and an up arrow
        // that onOptionsItemSelected turns into a back press.
        if (!hostActivity.isInOobe()) {
            setHasOptionsMenu(true);
            ActionBar actionBar = hostActivity.getActionBar();
            if (actionBar != null) {
                actionBar.setHomeButtonEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle(R.string.add_new_profile);
            }
        }

        // Scoping the view model to the activity lets the avatar index outlive this fragment's
        // view and be shared with any fragment of the same activity that asks for it.
        viewModel = new ViewModelProvider(getActivity()).get(ProfileViewModel.class);
        // The field survives while the fragment sits on the back stack, so a chosen avatar is not
        // overwritten by the type's default when the view comes back.
        if(avatarId == 0){
            //provide default avatar.
            viewModel.setAvatarIndex(ProfileManager.getDefaultAvatarCode(profileType));
        }
        observeAvatar();
    }

    /**
     * The legacy layout's sub action bar gets the title, back and (on e-paper) add actions;
     * otherwise it is hidden. Runs for the first layout and for each one inflated again.
     */
    private void setupSubActionBar(View root) {
        final SubActionBar subActionBar = root.findViewById(R.id.sub_actionbar);
        if (!isLegacyLayout) {
            subActionBar.setVisibility(View.GONE);
        }else{
            subActionBar.setSubActionBarTitle(getString(R.string.add_new_profile));
            subActionBar.setBackButtonAction((view) -> onBackClicked(view));

            if (EpdUtils.isEnabled() && DeviceUtils.isHardwareEmperor()) {
                subActionBar.setRightActionText(getString(R.string.add), avatarClickListener);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Dropping the view references lets the destroyed layout be collected; onAgeSelected and
        // createProfile test ageText and importCheckbox for null to detect that the view is gone.
        nameInput = null;
        middleButton = null;
        avatarImage = null;
        importCheckbox = null;
        ageText = null;
        agreeCheckbox = null;
        agreeText = null;
    }

    /**
     * Runs when the host handles the change itself instead of being recreated, so the fragment
     * swaps in the layout for the new configuration while keeping its fields.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // grab state before re-layout
        String name = nameInput.getText().toString().trim();
        String age = ageText.getText().toString();
        boolean importChecked = importCheckbox.isChecked();
        boolean agreedChecked = agreeCheckbox.isChecked();

        final LayoutInflater inflater = LayoutInflater.from(hostActivity);
        final ViewGroup container = (ViewGroup) getView();
        if (container != null) {
            container.removeAllViewsInLayout();
        }
        // With a non-null container the inflater attaches the new layout to it and returns the
        // container itself, so the lookups below search the fresh children.
        View v = inflater.inflate(R.layout.profile_v5_create_fragment, container);

        setupSubActionBar(v);
        // bindViews must precede setupGenderSpinner, which uses the girl/boy labels and ageText
        // that bindViews sets; the age dialog is rebuilt so it opens at the current
        // birthYear/birthMonth.
        bindViews(v);
        setupGenderSpinner(v);
        createAgePicker();
        setupTypeSelection(v);
        LegalTerm.configureTextViewWithLinks(hostActivity, agreeText,
                R.string.agree_kids_terms_and_privacy, OobeManager.getTermsList());
        // restore state lost in  re-layout
        nameInput.setText(name);
        ageText.setText(age);
        importCheckbox.setChecked(importChecked);
        agreeCheckbox.setChecked(agreedChecked);
        // The fresh layout shows its default avatar look, so a chosen avatar is drawn again and
        // its placeholder text cleared.
        if(avatarId != 0){
            ProfileHelper.setBackgroundFromUri(getContext(), avatarImage, Uri.parse(ProfileManager.getBuiltInAvatarUri(avatarId)), 1);
            avatarImage.setText("");
        }

    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Only e-paper devices other than the Emperor hardware get the menu with the next action;
        // Emperor uses the sub action bar's add action instead.
        if(EpdUtils.isEnabled() && !DeviceUtils.isHardwareEmperor()){
            inflater.inflate(R.menu.profile_create_actions_menu, menu);
        }else {
            super.onCreateOptionsMenu(menu, inflater);
        }
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        if(EpdUtils.isEnabled() && !DeviceUtils.isHardwareEmperor()){
            // updateNextButton invalidates the menu on e-paper, which reruns this method and
            // retitles the next item as the add action.
            MenuItem nextButton = menu.findItem(R.id.action_next_profile);
            nextButton.setTitle(R.string.add);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            hostActivity.onBackPressed();
            return true;
        }else if(id == R.id.action_next_profile){
            submit();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void bindViews(View root) {
        middleButton = root.findViewById(R.id.middle_button);
        // Starts disabled; updateChildFields at the end of binding calls updateNextButton, which
        // enables it only when isFormValid passes.
        middleButton.setOnClickListener(v -> onMiddleButtonClicked(v));
        middleButton.setEnabled(false);

        nameInput = root.findViewById(R.id.name_input);
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke re-evaluates the submit control, so it turns on as soon as the
                // name is non-empty and the other rules hold.
                updateNextButton();
            }
        });
        avatarImage = root.findViewById(R.id.create_avatar_image);
        avatarImage.setOnClickListener((v)->{onAvatarClicked(v);});
        CompoundButton childPickerCheckbox = root.findViewById(R.id.checkbox_type);
        // The checked state is set before the listener is attached, so restoring isChild does not
        // fire onChildTypeChanged and reset the avatar.
        childPickerCheckbox.setChecked(isChild);
        childPickerCheckbox.setOnCheckedChangeListener((v, c)-> onChildTypeChanged(v, c));
        girlLabel = getString(R.string.a_girl);
        boyLabel = getString(R.string.a_boy);

        agreeText = root.findViewById(R.id.text_agree);

        agreeCheckbox = root.findViewById(R.id.checkbox_agree);
        agreeCheckbox.setOnCheckedChangeListener((v, c)->{onAgreeChanged(v, c);});

        ageText = root.findViewById(R.id.namethree);
        importCheckbox = root.findViewById(R.id.checkbox_import);
        // Import defaults to on for every bind; onConfigurationChanged restores the user's choice
        // afterwards.
        importCheckbox.setChecked(true);

        // The root is passed explicitly because during onCreateView getView() is still null and
        // updateChildFields would return early.
        updateChildFields(root);

        if(EpdUtils.isEnabled()){
            root.findViewById(R.id.gender_title).setVisibility(View.GONE);
            root.findViewById(R.id.age_title).setVisibility(View.GONE);
        }
    }

    /**
     * Switching type picks that type's default avatar code and redraws the child-only sections;
     * getView() can be null, in which case only the fields change.
     */
    private void onChildTypeChanged(CompoundButton v, boolean c){
        isChild = c;
        profileType = isChild ? 2 : 1;
        avatarId = ProfileManager.getDefaultAvatarCode(profileType);
        updateChildFields(getView());
    }

    private void onMiddleButtonClicked(View v){
        submit();
    }
    private void onAvatarClicked(View v){
        this.openAvatarSelect();
    }
    private void onAgreeChanged(CompoundButton v, boolean c){
        updateNextButton();
    }

    /**
     * The avatar is drawn for any id, but the placeholder text is cleared only for positive ids.
     */
    private void onAvatarIdChanged(Integer i){
        avatarId = i;
        ProfileHelper.setBackgroundFromUri(getContext(), avatarImage, Uri.parse(ProfileManager.getBuiltInAvatarUri(i)), 1);
        if(i > 0)avatarImage.setText("");
    }

    private void setupTypeSelection(View root) {
        TextView header = root.findViewById(R.id.profile_create_header);
        // In the out-of-box flow the type selection keeps whatever visibility the layout gives it;
        // elsewhere it is shown.
        if (!hostActivity.isInOobe()) {
            root.findViewById(R.id.type_selection_layout)
                    .setVisibility(View.VISIBLE);
        }
    }

    private void onBackClicked(View v){
        getActivity().onBackPressed();
    }

    private void createAgePicker() {
        agePickerDialog = buildAgePicker(hostActivity);
    }

    /**
     * Also re-applies the stored age label and wires the age field, since both belong to the child
     * section; with a null root nothing is set up.
     */
    private void setupGenderSpinner(View root) {
        if (root == null) {
            return;
        }

        final Spinner spinner = root.findViewById(R.id.nameone);

        final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                hostActivity,
                R.array.prose_choices_add_child_profile_field1,
                R.layout.profile_create_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        if (gender != null) {

            // gender only ever holds "M", "F" or null here, and null skips this block, so any
            // non-"M" value stands for the girl label.
            String genderDisplayValue = gender.equals("M") ? boyLabel : girlLabel;

            for (int pos = 0; pos < adapter.getCount(); ++pos) {
                CharSequence value = (CharSequence) adapter.getItem(pos);
                if (genderDisplayValue.equals(value.toString())) {
                    spinner.setSelection(pos);
                    break;
                }
            }
        }

        // Attached after the selection is restored.
        spinner.setOnItemSelectedListener(new GenderSpinnerListener(hostActivity, adapter));

        if (selectedAgeLabel != null) {
            ageText.setText(selectedAgeLabel);
        }
        ageText.setOnClickListener(v -> onAgeFieldClicked(v));
    }

    private void onAgeFieldClicked(View v){
        showAgePickerDelayed();
    }

    /**
     * Maps the chosen display label back to a gender code: the boy label gives "M", the girl label
     * "F", and any other entry clears gender to null.
     */
    public class GenderSpinnerListener implements AdapterView.OnItemSelectedListener {
        Activity activity;
        ArrayAdapter adapter;

        public GenderSpinnerListener(Activity activity, ArrayAdapter<CharSequence> adapter) {
            this.activity = activity;
            this.adapter = adapter;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // grab the value
            String newValue = parent.getItemAtPosition(pos).toString();
            Log.d(TAG, "NEW VALUE IS " + newValue);
            if (boyLabel.equals(newValue)) {
                gender = "M";
            } else if (girlLabel.equals(newValue)) {
                gender = "F";
            } else {
                gender = null;
            }

            // The spinner's first child is the view showing the current selection, recoloured
            // after every choice.
            if (parent.getChildAt(0) != null) {
                ((TextView) parent.getChildAt(0))
                        .setTextColor(getResources().getColor(R.color.nook_v5_copy_color_6));
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing.
        }
    }

    private void showAgePickerDelayed() {
        // The picker opens only after the KeyboardToggler runs with a 500 ms delay.
        new KeyboardToggler(hostActivity, () -> showAgePicker())
                .setDelayMillis(500)
                .show();
    }

    private void showAgePicker() {
        // Because the picker opens after a delay, the fragment may have left its activity by then,
        // so it bails out.
        if (getActivity() == null) {
            return;
        }

        // The dialog title follows the current gender: female, male, or a neutral title when
        // gender is null.
        agePickerDialog.setTitle(isFemale() ? R.string.age_titleF :
                isMale() ? R.string.age_titleM :  R.string.age_titleN);
        agePickerDialog.show();
    }

    private void onAgeSelected(int selectedYear, int selectedMonth) {
        birthYear = selectedYear;
        birthMonth = selectedMonth;

        Calendar c = Calendar.getInstance();
        // The day is fixed to the 1st so only year and month matter; the time fields keep the
        // current time.
        c.set(birthYear, birthMonth, 1);

        int years = ProfileManager.yearsSince(c);
        // The plural resource picks the wording for the year count, e.g. "1 year" versus "7
        // years", and formats the number into it.
        CharSequence chosenDate = String.format(getResources()
                .getQuantityString(R.plurals.age_value, years), years);
        selectedAgeLabel = chosenDate.toString();
        if(ageText != null){
            ageText.setText(selectedAgeLabel);
            ageText.requestLayout();
        }
        agePickerDialog.dismiss();

        // A child aged 13 or under gets the legal tip; posting to agreeText runs it after the
        // current layout pass.
        if (years <= 13) {
            agreeText.post(() -> showKidsLegalTip());
        }
        updateNextButton();
    }

    /**
     * Month runs 0–11 with short names and wraps; year runs from currentYear - 18 to currentYear
     * and does not wrap. Month limits for the edge years are only applied after the first change,
     * in syncDatePickers.
     */
    private NookAlertDialog buildAgePicker(Context context) {
        final Calendar c = Calendar.getInstance();
        final int currentYear = c.get(Calendar.YEAR);
        final int currentMonth = c.get(Calendar.MONTH);

        final ViewGroup pickerView = (ViewGroup) getActivity().getLayoutInflater()
                .inflate(R.layout.profile_age_picker_layout, null);

        final NumberPicker.OnValueChangeListener changeListener;

        final NumberPicker monthPicker = pickerView.findViewById(R.id.month);
        final NumberPicker yearPicker = pickerView.findViewById(R.id.year);

        final String[] monthNames = { "Jan", "Feb", "Mar", "Apr", "May", "Jun",
                "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };

        // Forward declare our changeListener so we can reference it below as we
        // are re-constructing the month and year scrollers.
        changeListener = (picker, oldVal, newVal) -> syncDatePickers(monthPicker, yearPicker, currentMonth, monthNames, picker, oldVal, newVal);

        monthPicker.setMinValue(0);
        monthPicker.setMaxValue(11);
        monthPicker.setDisplayedValues(monthNames);
        monthPicker.setWrapSelectorWheel(true);
        monthPicker.setValue(birthMonth);

        monthPicker.setOnValueChangedListener(changeListener);

        yearPicker.setMinValue(currentYear - DATEPICKER_MIN_YEARS_FROM_NOW);
        yearPicker.setMaxValue(currentYear - DATEPICKER_MAX_YEARS_FROM_NOW);
        yearPicker.setValue(birthYear);
        yearPicker.setWrapSelectorWheel(false);
        yearPicker.setOnValueChangedListener(changeListener);

        NookAlertDialog.Builder builder = new NookAlertDialog.Builder(context);

        builder.setView2(pickerView);
        builder.setMessageResource(R.string.age_privacy);
        // The positive slot carries the cancel label with no listener, and the negative slot
        // carries done and submits the picked year and month.
        builder.setPositiveButton(R.string.button_cancel, null);
        builder.setNegativeButton(R.string.done_msg, (dialog, which) -> onAgePicked(yearPicker, monthPicker, dialog, which));

        return builder.create();
    }

    /**
     * Keeps the pickers consistent when either wheel changes. Month wrapping Dec→Jan moves the
     * year up one, and Jan→Dec moves it down. At the newest year a later month is pulled back to
     * the current month, and at the oldest year an earlier month is pushed forward to it. setValue
     * with wrapping off keeps the year inside its range. Example with currentMonth = 3 (April) at
     * the newest year: month 3 narrows the wheel to 0–3 (Jan–Apr, no wrap); at the oldest year it
     * becomes 3–11 (Apr–Dec); other months restore 0–11 with wrap.
     */
    private static void syncDatePickers(NumberPicker monthPicker, NumberPicker yearPicker, int currentMonth, String[] monthNames, NumberPicker picker, int oldVal, int newVal) {
        if (picker == monthPicker) {
            if (oldVal == 11 && newVal == 0) {
                yearPicker.setValue(yearPicker.getValue() + 1);
            } else if (oldVal == 0 && newVal == 11) {
                yearPicker.setValue(yearPicker.getValue() - 1);
            }
        } else if (picker == yearPicker) {
            if (newVal == yearPicker.getMaxValue()) {
                if (monthPicker.getValue() > currentMonth) {
                    monthPicker.setValue(currentMonth);
                }
            } else if (newVal == yearPicker.getMinValue()) {
                if (monthPicker.getValue() < currentMonth) {
                    monthPicker.setValue(currentMonth);
                }
            }
        }

        if (yearPicker.getValue() == yearPicker.getMaxValue()
                && monthPicker.getValue() == currentMonth) {
            // When setting the largest year to the current year, must reset
            // and min/max values appropriately.
            monthPicker.setDisplayedValues(null);
            monthPicker.setMinValue(0);
            monthPicker.setMaxValue(currentMonth);
            monthPicker.setWrapSelectorWheel(false);
        } else if (yearPicker.getValue() == yearPicker.getMinValue()
                && monthPicker.getValue() == currentMonth) {
            // Likewise for min year and month.
            monthPicker.setDisplayedValues(null);
            monthPicker.setMinValue(currentMonth);
            monthPicker.setMaxValue(monthNames.length - 1);
            monthPicker.setWrapSelectorWheel(false);
        } else {

            monthPicker.setDisplayedValues(null);
            monthPicker.setMinValue(0);
            monthPicker.setMaxValue(monthNames.length - 1);
            monthPicker.setWrapSelectorWheel(true);
        }
        // The labels shown are monthNames[min..max]; for a range 3–11 that is the nine names from
        // "Apr" to "Dec", with value 3 showing "Apr".
        monthPicker.setDisplayedValues(Arrays.copyOfRange(monthNames,
                monthPicker.getMinValue(), monthPicker.getMaxValue() + 1));
    }

    private void onAgePicked(NumberPicker yearPicker, NumberPicker monthPicker, DialogInterface dialog, int which) {
        onAgeSelected(yearPicker.getValue(), monthPicker.getValue());
    }

    /**
     * Replaces this fragment in the host container, passing the current type and avatar id. The
     * back stack entry returns here, which destroys and later rebuilds this fragment's view.
     */
    private void openAvatarSelect(){
        Fragment fragment = new AvatarPickerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEN_PROFILE_TYPE_FROM_SELECT_AVATAR, this.profileType);
        bundle.putInt(KEN_PROFILE_AVATAR_ID_FROM_SELECT_AVATAR, this.avatarId);
        fragment.setArguments(bundle);
        getFragmentManager().beginTransaction()
                .replace(hostActivity.getContainerId(), fragment, null)
                .addToBackStack(null)
                .commit();
    }

    private void onAvatarModeNextClicked(View v){
        submit();
    }

    private boolean isMale() {
        return TextUtils.equals(gender, "M");
    }

    private boolean isFemale() {
        return TextUtils.equals(gender, "F");
    }

    /**
     * Drives only the enabled state of the middle button; a fragment not attached to its activity
     * always counts as invalid. An adult needs just a non-empty name; a child must also have the
     * agreement checked.
     */
    private boolean isFormValid() {
        if(!isAdded())return false;
        boolean nameValid = nameInput.length() > 0;
        boolean ageValid = !isChild || !ageText.getText().equals(getResources().getString(R.string.age))
;
        boolean agreeValid = !isChild || agreeCheckbox.isChecked();
        return nameValid && ageValid && agreeValid;

    }

    /**
     * Shows an error popover at the first failing field and stops. It checks the trimmed name
     * first, so whitespace-only names fail, then for a child the age label, then the agreement.
     */
    private boolean validateInput() {
        if (TextUtils.isEmpty(nameInput.getText().toString().trim())) {
            PopOver.createForView(this.hostActivity, PopOver.PopOverStyle.ERROR,
                    R.string.input_error_no_name, this.getView().findViewById(R.id.name_input));
            return false;
        }

        if (isChild) {
            String ageText = this.ageText.getText().toString();
            if (TextUtils.isEmpty(ageText) || ageText.equals(getString(R.string.age))) {
                PopOver.createForView(this.hostActivity, PopOver.PopOverStyle.ERROR,
                        R.string.input_error_no_age, this.ageText);
                return false;
            } else if (!agreeCheckbox.isChecked()) {
                PopOver.createForView(this.hostActivity, PopOver.PopOverStyle.ERROR,
                        R.string.input_error_not_agreed, this.agreeCheckbox);
                return false;
            }
        }
        return true;
    }

    private void showKidsLegalTip() {
        // Anchors a tip at the clickable span inside the agreement text, passing the display
        // height as the last argument.
        PopOver.createForClickableSpan(this.hostActivity, PopOver.PopOverStyle.TIP,
                R.string.kids_legal_msg, agreeText, 3,
                this.hostActivity.getWindowManager().getDefaultDisplay().getHeight());
    }

    private void updateChildFields(View root) {
        if (root == null) {
            return;
        }

        nameInput.setHint(isChild ? R.string.child_fname : R.string.fname);

        root.findViewById(R.id.child_info_layout)
                .setVisibility(isChild ? View.VISIBLE : View.GONE);

        root.findViewById(R.id.agree_layout).setVisibility(isChild ? View.VISIBLE : View.GONE);

        // a_layout is the only section here that shows for adults and hides for children.
        root.findViewById(R.id.a_layout).setVisibility(isChild ? View.GONE : View.VISIBLE);


        if(avatarId != 0 ){
            ProfileHelper.setBackgroundFromUri(getContext(), avatarImage, Uri.parse(ProfileManager.getBuiltInAvatarUri(avatarId)), 1);
            avatarImage.setText("");
        }

        updateNextButton();
    }
    private void updateNextButton(){
        if(EpdUtils.isEnabled()){
            // On the first bind from onCreateView hostActivity is not yet assigned, so the menu
            // refresh is skipped then.
            if(hostActivity != null){
                hostActivity.invalidateOptionsMenu();
            }
        }else{
            if (isFormValid()) {
                middleButton.setEnabled(true);
            } else {
                middleButton.setEnabled(false);
            }
        }
    }
    private void checkNameExists(){
        if (getActivity() == null) return;
        // The promise's callback receives the answer from ProfileNameCheckTask after the
        // background query finishes.
        checkProfileExists(pendingName).thenCallback((nameExists)->{
            onProfileNameChecked(nameExists);
        });
    }
    private void onProfileNameChecked(Boolean nameExists){
        //Bail if our current activity died.
        if (getActivity() == null) return;

        if (nameExists) {
            new NookAlertDialog.Builder(requireContext())
                    .setTitle5(R.string.add_new_profile)
                    .setMessageResource(R.string.profile_name_exists)
                    .show3();
        } else {
            // The pending values are used rather than the widgets, which may have changed or been
            // released while the query ran.
            createProfile(pendingName, pendingImportAll);
        }
    }

    /**
     * Reached from the middle button, the menu's next action, and the sub action bar's add action.
     */
    private void submit(){
        if(!validateInput())return;

        // The name and import choice are captured now because the name check completes later.
        pendingName = nameInput.getText().toString().trim();
        pendingImportAll = importCheckbox.isChecked();

        new KeyboardToggler(hostActivity, () -> checkNameExists())
                .setDelayMillis(500)
                .show();
    }
    /**
     * Set only by submit() and read when the name check answers.
     */
    private String pendingName;
    private boolean pendingImportAll;


    /**
     * Returns at once with an unresolved promise; the task's onPostExecute settles it on the main
     * thread.
     */
    private Promise<Boolean> checkProfileExists(String firstName){
        final Promise<Boolean> cb = new Promise<Boolean>();
        new ProfileNameCheckTask(
                requireContext().getContentResolver(),
                firstName,
                cb).execute();
        return cb;
    }
    private void createProfile(String firstName, boolean importAll) {
        // A null checkbox means the view was destroyed, so no profile is created.
        if (importCheckbox == null) {
            return;
        }

        // Only the first name and type go into the request; the last name is always empty.
        GpbProfile.CreateAccountProfileRequestV1 createProfileRequest = GpbProfile.CreateAccountProfileRequestV1
                .newBuilder()
                .setFirstName(firstName)
                .setLastName("")
                .setProfileType(profileType)
                .build();

        Bundle outBundle = new Bundle();
        outBundle.putByteArray(KEY_CREATE_PROFILE_GPB_BYTES, createProfileRequest.toByteArray());
        outBundle.putBoolean(KEY_IMPORT_ALL_CONTENT, importAll);
        // The avatar id is sent only when one is set; with zero the bundle carries no avatar key
        // and only the view model gets the type's default.
        if(avatarId != 0){
            outBundle.putInt(KEY_AVATAR_ID, avatarId);
        }else{
            viewModel.setAvatarIndex(ProfileManager.getDefaultAvatarCode(profileType));
        }
        // Birthday and gender go out only for child profiles; the birthday is the 1st of the
        // picked month in epoch milliseconds, and gender only when non-empty.
        if (isChild) {
            final Calendar birthday = Calendar.getInstance();
            birthday.set(birthYear, birthMonth, 1);
            outBundle.putLong(KEY_PROFILE_BIRTHDAY, birthday.getTimeInMillis());
            if (!TextUtils.isEmpty(gender)) {
                outBundle.putString(KEY_PROFILE_GENDER, gender);
            }
        }

        hostActivity.onStateComplete(outBundle);
    }

    /**
     * Scans every profile row for an exact, case-sensitive first-name match; the trimmed name from
     * submit() is compared to the stored value as is.
     */
    public static class ProfileNameCheckTask extends AsyncTask<Void, Void, Boolean>{
        ContentResolver resolver;
        String targetName;
        Promise cb;
        ProfileNameCheckTask(ContentResolver resolver, String targetName, Promise<Boolean> cb){
            this.resolver = resolver;
            this.targetName = targetName;
            this.cb = cb;
        }
        @Override
        protected Boolean doInBackground(Void... params){
            Cursor cursor = resolver.query(
                    ProfileUris.CLIENT_URI,
                    ProfileUris.PROFILE_COLUMNS,
                    null,
                    null,
                    null);
            // A null cursor counts as "name not found".
            if(cursor == null)return false;
            try{
                if(cursor.moveToFirst()){
                    do{
                        String name = cursor.getString(cursor.getColumnIndex("firstName"));
                        if (TextUtils.equals(name, targetName)) {
                            return true;
                        }
                    }while(cursor.moveToNext());
                }
            }finally{
                // The finally block closes the cursor on both the early match return and the full
                // scan.
                cursor.close();
            }
            return false;
        }
        @Override
        protected void onPostExecute(Boolean result){
            cb.postChained(result);
        }

    }
}
