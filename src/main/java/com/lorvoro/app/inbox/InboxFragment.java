/*
 * Abstract list screen for inbox messages, shown inside a parent fragment that must implement
 * OnMessageListener; subclasses supply the row layout, the empty-list text and the row binder. The
 * adapter only exists after onActivityCreated, so setMessages, clearAdapter, selectAll and
 * deselectAll must not run before it. Selected messages are tracked as id strings in selectedIds,
 * deselectAll reports a selection change through onMessagesChanged, and a row click hands the
 * clicked message to onMessageOpen.
 */
package com.lorvoro.app.inbox;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import com.bn.nook.cloud.iface.Log;

import java.util.ArrayList;
import java.util.List;

import checks.NullCheck;

public abstract class InboxFragment extends ListFragment {
    public abstract int getLayoutRes();
    public abstract int getEmptyTextRes();

    /**
     * Selection state as message id strings; it starts empty and is only cleared here, never
     * filled from this class.
     */
    private List<String> selectedIds = new ArrayList<>();
    /**
     * Null until setMessages is called; selectAll iterates it, so it needs setMessages first.
     */
    private List<UserAgentBase> messages;
    private MessageListAdapter adapter;
    private OnMessageListener listener;


    /**
     * This older overload and the Context overload both take the listener from the parent
     * fragment. The cast throws ClassCastException at this line if the parent does not implement
     * OnMessageListener. A null parent gives a null listener.
     */
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        setListener((OnMessageListener) getParentFragment());
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        setListener((OnMessageListener) getParentFragment());
    }

    /**
     * Sets the listener.
     *
     * @param newListener the listener to set
     */
    private void setListener(OnMessageListener newListener) {
        try {
            listener = newListener;
        } catch (ClassCastException e) {
            throw new IllegalStateException("Activities using InboxFragment must implement the " +
                    "InboxFragment.OnMessageListener interface.");
        }
    }

    /**
     * Needs both adapter and listener set; the order refreshes the visible rows before the
     * listener is told the selection changed.
     */
    public void deselectAll() {
        selectedIds.clear();
        adapter.notifyDataSetChanged();
        listener.onMessagesChanged();
    }

    /**
     * Returns the live list, not a copy, so a caller's changes alter this fragment's selection.
     */
    public List<String> getSelectedIds() {
        return selectedIds;
    }

    public void selectAll() {
        selectedIds.clear();
        for (UserAgentBase message : messages) {
            NullCheck.check(message);
            throw null;
        }
        adapter.notifyDataSetChanged();
        listener.onMessagesChanged();
    }

    public void clearAdapter() {
        adapter.clear();
    }

    /**
     * The list is stored both here, for selectAll, and in the adapter, which draws the rows.
     * Throws NullPointerException if called before onActivityCreated has created the adapter.
     */
    public void setMessages(List<UserAgentBase> messages) {
        Log.bugReport(getActivity(), PushNotificationUtils.TAG,"setMessages: " + messages);
        this.messages = messages;
        adapter.setMessages(messages);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The row layout and binder come from the subclass hooks, so the subclass must be able to
        // answer them by this point in the lifecycle.
        adapter = new MessageListAdapter(getActivity(), getLayoutRes());
        adapter.setRowBinder(createViewHolderFactory());
        setListAdapter(adapter);
        setEmptyText(getString(getEmptyTextRes()));
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps selectedIds and messages across configuration changes
        // instead of rebuilding the fragment.
        setRetainInstance(true);
        setListener((OnMessageListener) getParentFragment());
    }

    @Override
    public void onListItemClick(final ListView l, final View v, final int position, final long id) {
        Log.d(PushNotificationUtils.TAG, "InboxFragment onListItemClick : position " + position);
        Log.bugReport(getActivity(), PushNotificationUtils.TAG,"InboxFragment onListItemClick : position " + position);

        // The position is the row index in the adapter, so the item cast here must be a
        // UserAgentBase.
        OnMessageListener currentListener = listener;
        NullCheck.check(adapter.getItem(position));
        currentListener.onMessageOpen((UserAgentBase) adapter.getItem(position));
    }

    protected abstract MessageListAdapter.MessageRowBinder createViewHolderFactory();

    /**
     * Listener to notify  actions on message
     */
    public interface OnMessageListener {
        /**
         * An {@link UserAgentBase} has been selected from the fragment.
         */
        void onMessageOpen(UserAgentBase message);

        /**
         * The messages or their selection have changed.
         */
        void onMessagesChanged();
    }
}
