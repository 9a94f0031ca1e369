/*
 * Lets the user pick which profiles a product is assigned to, in a popover that fills the display
 * over a dim background. loadProduct copies the product and starts a GetProfileDataTask; its
 * onDataLoaded sets selectedIds and the baseline originalIds from the current entitlements, and
 * its onPostExecute builds one checkbox row per profile. Checkbox clicks edit selectedIds, the
 * positive button starts an UpdateEntitlementsTask that deletes and adds entitlements from the
 * difference, and dismiss reports the outcome and makes the selection the new baseline. cleanup is
 * terminal: afterwards loads are ignored and late results are discarded.
 */
package com.bn.nook.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ParcelableProduct;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.IntentUtils;
import com.lorvoro.view.ButtonBar;
import com.lorvoro.view.NookAlertDialog;
import com.lorvoro.view.SafeToast;

import app.entitlements.Entitlements;
import app.entitlements.GetProfilesDataTask;
import app.entitlements.ProfileManager;

import app.resources5.ColorRes;
import app.resources5.Dimens;
import app.resources5.LayoutRes;
import app.resources5.StringResources;
import app.resources5.ViewIds;

import app.cloud.CloudUtils;
import app.cloud.SyncHost;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ProfileAssignmentPopup extends PopOver {
    private static final String TAG = "ProfileAssignmentPopup";
    private TextView titleView;
    private TextView messageView;
    private LinearLayout profileList;
    private ButtonBar buttonBar;
    private View savingView;
    /**
     * Written on the update task's background thread and read in dismiss, both inside a lock on
     * entitlementReceiver, so registering and unregistering are not run at the same time.
     */
    private boolean receiverRegistered;
    private final Context context;
    private ProductModel product;
    private View root;
    /**
     * Profile data from the latest finished load; its lists are cleared whenever it is replaced or
     * on cleanup.
     */
    private GetProfilesDataTask.ProfilesData loadResult;

    /**
     * Profile ids currently checked, kept as a raw set; every row derives its checked state from
     * it.
     */
    private Set selectedIds = new HashSet();
    /**
     * Baseline to compare against selectedIds: filled from the last load and reset to the
     * selection on each dismiss.
     */
    private Set originalIds = new HashSet();
    /**
     * Set only by cleanup, not by dismiss; once true, loads, window setup and late load results
     * are skipped.
     */
    private boolean dismissed;
    private GetProfileDataTask task;
    private AssignmentListener assignmentListener;
    private SelectionListener selectionListener;
    private ProfileAdapter adapter;
    private final View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // button1 saves; any other button throws away edits by restoring the baseline and
            // rebuilding the rows so the checkboxes match before closing.
            if (v.getId() == android.R.id.button1) {
                saveAssignments();
            } else {
                selectedIds.clear();
                selectedIds.addAll(originalIds);
                if (adapter != null) {
                    populateProfileList();
                }
                dismiss();
            }
        }
    };
    /**
     * Registered only after a cloud add is requested; the done broadcast toasts success and
     * dismisses, which unregisters it.
     */
    private BroadcastReceiver entitlementReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "received action: " + intent.getAction() + ", dismissing...");
            SafeToast.makeText(context, StringResources.assign_to_profile_success, Toast.LENGTH_LONG).show();
            dismiss();
        }
    };

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    /**
     * Called after each load that is not discarded, with the key that load used and the selected
     * count.
     */
    public interface SelectionListener {
        void onCountChanged(String partId, int entitlementCount);
    }

    public void setAssignmentListener(AssignmentListener listener) {
        this.assignmentListener = listener;
    }

    public ProfileAssignmentPopup(Context context) {
        super(context, 1, PopOverStyle.MAIN);
        this.context = context;
        this.dismissed = false;
        // Views are looked up from the inflated layout here, and root must be set before
        // configureWindow uses it.
        setContentFromLayoutRes(LayoutRes.profile_assign_popup);
        root = getContentView();
        titleView = root.findViewById(ViewIds.profile_selection_title);
        messageView = root.findViewById(ViewIds.profile_selection_msg);
        profileList = root.findViewById(ViewIds.profile_list);
        buttonBar = root.findViewById(ViewIds.button_bar);
        buttonBar.setButtonPositiveOnClickListener(buttonClickListener);
        buttonBar.setButtonNegativeOnClickListener(buttonClickListener);
        savingView = root.findViewById(ViewIds.saving);
        setOutsideTouchable(true);
        setTouchable(true);
        setFocusable(true);
        setAnchored(false);
        setPopupTouchModal(true);
        configureWindow(context);
    }

    private void createAdapter() {
        // Needs loadResult to be non-null; the rows reflect selectedIds as it stands when they are
        // built.
        adapter = new ProfileAdapter(context, loadResult.profiles);
        populateProfileList();
    }

    private void saveAssignments() {
        // Products that are neither in a collection nor standalone never had their entitlements
        // loaded, so saving just closes the popup.
        if (!product.isInCollection() && !product.isStandalone()) {
            dismiss();
        } else {
            // Passes a copy of selectedIds, plus the acting profile from the last load.
            new UpdateEntitlementsTask(new HashSet(selectedIds), loadResult.currentProfile).execute();
        }
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void configureWindow(Context context) {
        if (this.dismissed) {
            return;
        }

        // The popup window and root are stretched to the display so the dim background covers the
        // screen, e.g. a 1200 by 1920 display gives a root at least 1200 by 1920.
        setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(ColorRes.dim_background)));
        ((ViewGroup) root.getParent()).setBackground(null);
        WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        ViewGroup viewGroup = root.findViewById(ViewIds.assign_to_profile_root);
        // If the layout has no assign_to_profile_root view, a root with exactly one child uses
        // that child instead; its parameters must be FrameLayout ones for the centering cast.
        if (viewGroup == null && ((ViewGroup) root).getChildCount() == 1) {
            viewGroup = (ViewGroup) ((ViewGroup) root).getChildAt(0);
        }

        if (viewGroup != null) {
            FrameLayout.LayoutParams dialogBoxParams = (FrameLayout.LayoutParams) viewGroup.getLayoutParams();
            dialogBoxParams.gravity = Gravity.CENTER;
            viewGroup.setLayoutParams(dialogBoxParams);
        }
        Point sz = new Point();
        mWindowManager.getDefaultDisplay().getSize(sz);
        root.setMinimumWidth(sz.x);
        root.setMinimumHeight(sz.y);
    }

    private void showRestrictedAccessDialog() {
        // Shown when a child profile without the entitleBooks permission is ticked; OK only closes
        // this alert and leaves the popup open.
        new NookAlertDialog.Builder(context)
                .setTitle5(app.resources4.StringResources.access_read_restricted_title)
                .setMessageResource(app.resources4.StringResources.access_read_restricted_message)
                .setNegativeButton(app.resources4.StringResources.button_ok, (dialog, which) -> dismissDialog(dialog, which))
                .create().show();
    }

    private void populateProfileList() {
        try {
            // Rows are rebuilt from scratch with a null convertView, so every row is a fresh
            // inflation bound to the current selection.
            profileList.removeAllViews();
            for (int i = 0; i < adapter.getCount(); i++) {
                ViewGroup list = profileList;
                list.addView(adapter.getView(i, null, list));
            }
        } catch (Exception e) {
            // Stop filling the list if a row fails to build
        }
    }

    private class ProfileAdapter extends ArrayAdapter<ProfileManager.ProfileInfo> {
        private LayoutInflater inflater;

        public ProfileAdapter(Context context, List<ProfileManager.ProfileInfo> profiles) {
            super(context, LayoutRes.profile_assign_popup_item, profiles);
            inflater = LayoutInflater.from(context);
        }

        /**
         * The checkbox tag holds its row position, which finds the profile. A child profile
         * lacking entitleBooks gets the alert and the box is reset to its selectedIds state, so
         * the set is unchanged; otherwise the set follows the box, e.g. unticking removes the id.
         */
        private void onCheckChanged(View v) {
            ProfileManager.ProfileInfo profile = (ProfileManager.ProfileInfo) getItem((Integer) v.getTag());
            ProfileManager.ProfilePermissions profilePermissions = ProfileManager.loadPermissionsAndPreferences(getContext(), profile.getProfileId());
            if (profile.isChild() && !profilePermissions.hasPermission("entitleBooks")) {
                showRestrictedAccessDialog();
                ((CheckBox) v).setChecked(selectedIds.contains(profile.getProfileId()));
            } else {
                if (((CheckBox) v).isChecked()) {
                    selectedIds.add(profile.getProfileId());
                } else {
                    selectedIds.remove(profile.getProfileId());
                }
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Checked state comes only from selectedIds, e.g. a profile with id 7 is ticked when 7
            // is in the set. A row without the checkbox is returned unbound.
            if (convertView == null) {
                convertView = inflater.inflate(LayoutRes.profile_assign_popup_item, parent, false);
            }
            ProfileManager.ProfileInfo info = (ProfileManager.ProfileInfo) getItem(position);
            long id = info.getProfileId();
            boolean checked = selectedIds.contains(id);
            String firstName = info.getFirstName();
            CheckBox checkBox = (CheckBox) convertView.findViewById(ViewIds.profile_name);
            if (checkBox != null) {
                checkBox.setText(firstName);
                checkBox.setTag(Integer.valueOf(position));
                checkBox.setChecked(checked);
                checkBox.setOnClickListener(v -> onCheckChanged(v));
            }
            return convertView;
        }
    }

    private class GetProfileDataTask extends GetProfilesDataTask {
        /**
         * Uses the product's download key; the other constructor takes an explicit key, which
         * loadProduct sets to the path for standalone products.
         */
        private GetProfileDataTask() {
            super(ProfileAssignmentPopup.this.context, product.getDownloadKey());
        }

        private GetProfileDataTask(String ean) {
            super(ProfileAssignmentPopup.this.context, ean);
        }

        @Override
        protected void onDataLoaded(GetProfilesDataTask.ProfilesData result) {
            List entitlements = result.entitlements;
            if (product != null && (product.isInCollection() || product.isStandalone()) && entitlements != null) {
                selectedIds.clear();
                originalIds.clear();
                if (!entitlements.isEmpty()) {
                    selectedIds.addAll(entitlements);
                }
            }
            if (!selectedIds.isEmpty()) {
                originalIds.addAll(selectedIds);
            }
        }

        @Override
        protected void onPostExecute(GetProfilesDataTask.ProfilesData result) {
            Log.d(TAG, "GetProfileDataTask " + this + ", onPostExecute+ ean=" + ean);
            // The previous result's lists are released before it is replaced; after cleanup the
            // new result is released too and no rows are built.
            if (loadResult != null) {
                loadResult.clearLists();
            }

            if (dismissed) {
                result.clearLists();
            } else {
                loadResult = result;
                if (loadResult != null) {
                    createAdapter();
                }
                // Reports the key this load used and the number of selected profiles.
                if (selectionListener != null) {
                    selectionListener.onCountChanged(ean, selectedIds.size());
                }
            }
            Log.d(TAG, "GetProfileDataTask " + this + ", onPostExecute- ean=" + ean);
        }
    }

    private class UpdateEntitlementsTask extends AsyncTask<Void, Void, Boolean> {
        private final Set entitlementIds;
        /**
         * Snapshot of the baseline taken when the task is created, so the set arithmetic in
         * doInBackground is unaffected by later dismisses.
         */
        private final Set originalIds = new HashSet(ProfileAssignmentPopup.this.originalIds);
        private final ProfileManager.ProfileInfo profile;

        public UpdateEntitlementsTask(Set<Long> entitlementIds, ProfileManager.ProfileInfo profile) {
            this.entitlementIds = entitlementIds;
            this.profile = profile;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Log.d(TAG, "updateEntitlementsTask background starts");
            String productId;
            boolean askCloud = false;
            boolean standalone = product.isStandalone();
            // Standalone products are keyed by path, others by download key.
            if (standalone) {
                productId = product.getPath();
            } else {
                productId = product.getDownloadKey();
            }

            // Nothing is sent without a key or when the selection equals the baseline.
            if (!TextUtils.isEmpty(productId) && !originalIds.equals(entitlementIds)) {
                // The values from getFileSizeTotal and getFormat are passed into every
                // EntitlementInfo built below.
                long bnid = product.getFileSizeTotal();
                int subId = product.getFormat();
                // Splits the change by set arithmetic: with baseline {1, 2, 3} and selection {2,
                // 4}, the kept set is {2}, profiles 1 and 3 lose the entitlement and profile 4
                // gains it.
                Set sets = new HashSet(entitlementIds);
                sets.retainAll(originalIds);
                originalIds.removeAll(sets);
                Set newEntitlementIds = new HashSet(entitlementIds);
                newEntitlementIds.removeAll(sets);
                Log.d(TAG, "delete entitlements start, count:" + originalIds.size());
                if (originalIds.size() > 0) {
                    Entitlements.deleteEntitlementsForProfiles(context, originalIds, productId, product.getPartId(), this.profile);
                }
                Log.d(TAG, "delete entitlements end");
                if (!newEntitlementIds.isEmpty()) {
                    if (!standalone) {
                        ArrayList<SyncHost.EntitlementInfo> addList = new ArrayList(newEntitlementIds.size());
                        Log.d(TAG, "add entitlements start, count:" + newEntitlementIds.size());
                        for (Long id : (Set<Long>) newEntitlementIds) {
                            addList.add(new SyncHost.EntitlementInfo(bnid, productId, id.longValue(), subId));
                        }
                        Log.d(TAG, "add entitlements end");
                        // The receiver is registered before the cloud request is made, so it is
                        // already listening when the done broadcast is sent.
                        synchronized (entitlementReceiver) {
                            receiverRegistered = true;
                            IntentUtils.registerReceiver(context, entitlementReceiver, new IntentFilter("com.bn.nook.intent.action.add.entitlements.done"));
                        }
                        Log.d(TAG, "Ask cloud to add entitlements start");
                        CloudUtils.insertEntitlementList(context, addList, false, false);
                        Log.d(TAG, "Ask cloud to add entitlements end");
                        // A true result tells onPostExecute to keep the popup open until the
                        // broadcast arrives.
                        askCloud = true;
                    } else {
                        // Standalone additions go to manageSideLoadedEntitlements with the product
                        // path as the only key, and no broadcast is awaited.
                        Entitlements.manageSideLoadedEntitlements(true, newEntitlementIds, new HashSet(Collections.singleton(productId)));
                    }
                }
                Log.d(TAG, "updateEntitlementsTask background finish");
                return askCloud;
            } else {
                Log.d(TAG, "updateEntitlementsTask background finish");
                return askCloud;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // False means no cloud add is pending, including when nothing changed, so the popup
            // closes now; otherwise the receiver closes it.
            if (!result.booleanValue()) {
                dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            // Hides the buttons while saving; dismiss puts them back for the next showing.
            savingView.setVisibility(View.VISIBLE);
            buttonBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void showAtRect(View parentView, Rect rect) {
        // The rect is ignored; the popup is always centered in the parent's window.
        showAtLocation(parentView, Gravity.CENTER, 0, 0);
    }

    @Override
    public void onMultiWindowChanged() {
        Log.d(TAG, "updateViews");
        int mode = context.getResources().getConfiguration().orientation;
        // The second entry is a screen-size label: the three split-screen labels below switch
        // title and message to the smaller sizes, and any other label restores the normal ones.
        // Sizes are set in pixels because getDimension already returns pixels.
        String[] infos = DeviceUtils.getOrientationAndScreenSize(context, mode);
        if (infos != null) {
            String screenSize = infos[1];
            Log.d(TAG, "screenSize : " + screenSize);
            if (screenSize.equals("<33%") || screenSize.equals("<50%") || screenSize.equals("50%")) {
                messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(Dimens.profile_assignment_message_when_split_screen));
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(Dimens.profile_assignment_title_when_split_screen));
            } else {
                messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(Dimens.profile_assignment_message_size));
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(Dimens.profile_assignment_title_size));
            }
        }
    }

    @Override
    public void dismiss() {
        // Returns early when not showing, so a second dismiss, such as a button followed by the
        // broadcast, does nothing.
        if (!isShowing()) {
            return;
        }
        Log.d(TAG, "Profile assignment dismiss process start");
        if (assignmentListener != null) {
            // Runs before the baseline is reset below, so changed is true only if the selection
            // differs from what was loaded or last dismissed; after the negative button it is
            // false because the selection was just restored.
            assignmentListener.onEntitlementsChanged(product.getDownloadKey(), selectedIds.size(), !originalIds.equals(selectedIds));
        }
        synchronized (entitlementReceiver) {
            if (receiverRegistered) {
                context.unregisterReceiver(entitlementReceiver);
                receiverRegistered = false;
            }
        }

        savingView.setVisibility(View.GONE);
        buttonBar.setVisibility(View.VISIBLE);

        // The current selection becomes the baseline, so reopening without a reload treats it as
        // unchanged.
        originalIds.clear();
        originalIds.addAll(selectedIds);
        Log.d(TAG, "Profile assignment dismiss process end");
        super.dismiss();
    }

    public void loadProduct(ProductModel product) {
        if(dismissed){
            return;
        }
        try{
            // A copy of the product is kept; if copying or setting the texts throws, the failure
            // is logged and no load starts.
            this.product = ParcelableProduct.fromProduct(product);
            titleView.setText(StringResources.profile_selection_for_locker_item_title);
            messageView.setText(StringResources.profile_selection_for_locker_item_msg);
        } catch (Exception e){
            Log.w(TAG, "prepare failed. " + e.getMessage());
            return;
        }
        if (this.product == null) {
            return;
        }
        // Any earlier load is canceled and dropped before the new one starts.
        if (this.task != null) {
            this.task.cancel(true);
            this.task = null;
        }
        if (this.product.isStandalone()) {
            this.task = new GetProfileDataTask(this.product.getPath());
        } else {
            this.task = new GetProfileDataTask();
        }
        this.task.execute(new Void[0]);
    }

    public void cleanup() {
        // After this the popup never loads again, since nothing sets dismissed back to false;
        // unlike dismiss, it does not close the window.
        dismissed = true;
        if (loadResult != null) {
            loadResult.clearLists();
            loadResult = null;
        }
        if (task != null) {
            task.cancel(true);
            task = null;
        }
    }

    /**
     * Receives the product's download key, the number of selected profiles and whether the
     * selection differs from the baseline, from each dismiss that runs while showing.
     */
    public interface AssignmentListener {
        void onEntitlementsChanged(String partId, int entitlementCount, boolean changed);
    }
}
