/*
 * View model that wraps a swappable ManageContentViewModel delegate and keeps the manage screen's
 * mode, page-count state and selected tab. Its mediator LiveData fields re-emit the delegate's
 * sources, so observers of the wrapper keep working when setDelegate binds a new delegate and
 * unbinds the old one. Most removal and add checks are forwarded to the delegate and return false
 * while none is set. As a lifecycle observer, it listens for media mount and removal while in
 * storage mode and moves the state between 1 and 4.
 */
package com.lorvoro.lib.library.manage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.preference.PreferenceManager;

import app.library.LibraryViewModel2;

import com.bn.nook.app.NookApplication;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.LaunchUtils;
import com.lorvoro.lib.library.LibrarySection;
import com.lorvoro.lib.library.SortOrder;
import com.lorvoro.lib.library.LibraryViewType;

import java.util.List;

public class ManageContentWrapperViewModel extends LibraryViewModel2 implements LifecycleObserver {
    private ManageInterfaceFactory.ManageAction mode;
    private ManageContentViewModel delegate;
    /**
     * Each mediator stays the same object for the life of the view model and mirrors whichever
     * delegate source is currently bound to it.
     */
    private final MediatorLiveData downloadStateSource = new MediatorLiveData();
    private final MediatorLiveData libraryStateSource = new MediatorLiveData();
    private final MediatorLiveData itemSource = new MediatorLiveData();
    private final MediatorLiveData listSource = new MediatorLiveData();
    private final MediatorLiveData listSourceB = new MediatorLiveData();
    /**
     * Set to the delegate's sort options when a delegate is bound and not cleared when it is
     * unbound.
     */
    private final MutableLiveData unitState = new MutableLiveData<>();
    private final MediatorLiveData enabledSource = new MediatorLiveData();
    /**
     * Observed by the activity and passed to the pager adapter as its page count.
     */
    private final MutableLiveData<Integer> manageStateLiveData = new MutableLiveData<>();
    private final MutableLiveData<Integer> tabPosition = new MutableLiveData<>();

    BroadcastReceiver mediaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("ManageContentWrapper", "onReceived " + intent);
            // only storage management reacts to media changes
            if (mode != ManageInterfaceFactory.ManageAction.ManageStorage) {
                return;
            }

            String action = intent.getAction();
            // A mount only raises the state when an external storage path is found; otherwise the
            // state is left as it was. Each pair of values differs by one depending on whether the
            // download interface is enabled, for example 4 when a path exists and it is enabled,
            // and 1 after removal when it is disabled.
            if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
                if (LaunchUtils.hasExternalStoragePath(context)) {
                    if (isDownloadInterfaceEnabled()) {
                        manageStateLiveData.setValue(4);
                    } else {
                        manageStateLiveData.setValue(3);
                    }
                }
            } else if (Intent.ACTION_MEDIA_REMOVED.equals(action)
                    || Intent.ACTION_MEDIA_BAD_REMOVAL.equals(action)) {
                if (isDownloadInterfaceEnabled()) {
                    manageStateLiveData.setValue(2);
                } else {
                    manageStateLiveData.setValue(1);
                }
            }
        }
    };

    private void bindDelegate(@NonNull ManageContentViewModel delegate) {
        // The delegate's getters are called with null, and the same calls are repeated in
        // unbindDelegate.
        downloadStateSource.addSource(delegate.getItem(null), x -> downloadStateSource.setValue(x));
        libraryStateSource.addSource(delegate.getRecords(null), x -> libraryStateSource.setValue(x));
        itemSource.addSource(delegate.getCollections(null), x -> itemSource.setValue(x));
        listSource.addSource(delegate.getSelectedItems(), x -> listSource.setValue(x));
        listSourceB.addSource(delegate.getItems(), x -> listSourceB.setValue(x));
        enabledSource.addSource(delegate.getEditing(), x -> enabledSource.setValue(x));
        unitState.setValue(delegate.getSortOptions());
    }

    private void unbindDelegate(@NonNull ManageContentViewModel delegate) {
        // removeSource matches by LiveData instance, so the old delegate is only detached if its
        // getters return the same objects they returned at bind time.
        downloadStateSource.removeSource(delegate.getItem(null));
        libraryStateSource.removeSource(delegate.getRecords(null));
        itemSource.removeSource(delegate.getCollections(null));
        listSource.removeSource(delegate.getSelectedItems());
        listSourceB.removeSource(delegate.getItems());
        enabledSource.removeSource(delegate.getEditing());
    }

    public ManageContentViewModel getDelegate() {
        return delegate;
    }

    public LiveData<Boolean> getEnabledState() {
        return enabledSource;
    }

    public LiveData<Integer> getManageStateLiveData() {

        // The initial value is computed once, on the first call, from the mode at that time, and
        // later calls return the stored value. Storage mode gives 1 to 4 from the path and
        // download-interface checks, archive and progress modes give 2, and any other mode gives
        // 1.
        if (manageStateLiveData.getValue() == null) {
            com.bn.nook.cloud.iface.Log.d("ManageContentWrapper", "ManageStorage : " + mode);

            if (mode == ManageInterfaceFactory.ManageAction.ManageStorage) {
                // in case of set as MANAGE_STORAGE, we need to check the external path.
                if (LaunchUtils.hasExternalStoragePath(NookApplication.getContext())) {
                    if (isDownloadInterfaceEnabled()) {
                        manageStateLiveData.setValue(4);
                    } else {
                        manageStateLiveData.setValue(3);
                    }
                } else {
                    if (isDownloadInterfaceEnabled()) {
                        manageStateLiveData.setValue(2);
                    } else {
                        manageStateLiveData.setValue(1);
                    }
                }
            } else if (mode == ManageInterfaceFactory.ManageAction.ManageArchive || mode == ManageInterfaceFactory.ManageAction.ManageProgress) {
                manageStateLiveData.setValue(2);
            } else {
                // default
                manageStateLiveData.setValue(1);
            }
        }
        return manageStateLiveData;
    }

    public int getTabPosition() {
        // Returns 0 before any tab has been selected.
        return tabPosition.getValue() != null ? tabPosition.getValue() : 0;
    }

    public boolean isDownloadInterfaceEnabled() {
        com.bn.nook.cloud.iface.Log.d("ManageContentWrapper", "isManageDownloadInterfaceEnabled");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(NookApplication.getContext());
        boolean isDebugBuild = DeviceUtils.isDebugBuild(NookApplication.getContext());
        com.bn.nook.cloud.iface.Log.d("ManageContentWrapper", "isManageDownloadInterface Pref contains : " + prefs.contains("pref_enable_download_interface") + " isDebug Build: " + isDebugBuild);
        // On a debug build this always returns true. Otherwise the stored preference is used if
        // present, and false if it is absent.
        if (prefs.contains("pref_enable_download_interface") && !isDebugBuild) {
            return prefs.getBoolean("pref_enable_download_interface", false);
        } else {
            return isDebugBuild;
        }
    }

    @Override
    public String getTitle() {
        // These overrides have no wrapper value and return null.
        return null;
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public LiveData<Boolean> getBusy() {
        return null;
    }

    @Override
    public LiveData<Integer> getItemCount(@Nullable ViewType vt) {
        return null;
    }

    @Override
    public LiveData<LibrarySection> getItem(@Nullable ViewType vt) {
        return downloadStateSource;
    }

    @Override
    public LiveData<List<LibrarySection>> getItems() {
        return listSourceB;
    }

    @Override
    public LiveData<List<LibrarySection>> getSelectedItems() {
        return listSource;
    }

    @Override
    public LiveData<SortOrder> getFooter(@Nullable ViewType vt) {
        return null;
    }

    public void setTabPosition(int position) {

        // An equal position is ignored, so observers get no repeated value.
        if (Integer.valueOf(position).equals(tabPosition.getValue())) {
            return;
        }
        tabPosition.setValue(position);
    }

    @Override
    public void setSortMode(int mode) {

    }

    @Override
    public LiveData<SortOrder> getRecords(ViewType vt) {
        return libraryStateSource;
    }

    @Override
    public LiveData<LibraryViewType> getCollections(ViewType vt) {
        return itemSource;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        // Media broadcasts carry file URIs, and a filter without a data scheme would not match
        // them.
        filter.addDataScheme("file");
        // Registered on the application context, so it outlives the activity and is unregistered
        // only on the observed ON_DESTROY.
        IntentUtils.registerReceiverCompat(NookApplication.getContext(), mediaReceiver, filter);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void unRegisterReceiver() {
        NookApplication.getContext().unregisterReceiver(mediaReceiver);
    }

    public void setMode(ManageInterfaceFactory.ManageAction m) {
        this.mode = m;
    }

    public void refreshDelegateState() {
        if (delegate != null) {
            canRemoveCollection(delegate.getCollections(null).getValue(), null);
        }
    }

    public void setDelegate(ManageContentViewModel newDelegate) {
        // newDelegate must not be null, since bindDelegate requires a non-null delegate. The old
        // delegate is unbound before the new one is bound so the mediators never mirror two
        // delegates at once.
        if (delegate == newDelegate) {
            // no op if there's no change
            return;
        }
        if (delegate != null) {
            unbindDelegate(delegate);
        }
        bindDelegate(newDelegate);
        delegate = newDelegate;
    }

    @Override
    public boolean canMoveTo(int index, ViewType vt) {
        return false;
    }

    @Override
    public boolean canAdd(LibrarySection item, ViewType vt) {
        if (delegate != null) {
            return delegate.canAdd(item, vt);
        }
        return false;
    }

    @Override
    public void setRefreshing(boolean enable) {
        if (delegate != null) {
            delegate.setRefreshing(enable);
        }
    }

    @Override
    public boolean canRemove(SortOrder libraryViewType, ViewType vt) {
        if (delegate != null) {
            return delegate.canRemove(libraryViewType, vt);
        }
        return false;
    }

    @Override
    public boolean canRemoveCollection(LibraryViewType model, ViewType vm) {
        if (delegate != null) {
            return delegate.canRemoveCollection(model, vm);
        }
        return false;
    }
}
