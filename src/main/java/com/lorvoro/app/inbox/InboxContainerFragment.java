/*
 * Hosts the inbox list as a child fragment inside a frame whose id is kept across recreation, and
 * fills the list from PushNotificationUtils each time the fragment starts. It starts
 * MessageActivity with a message id both when a row is opened and when replaceIntent gets an
 * intent that carries one.
 */
package com.lorvoro.app.inbox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

/**
 * The messages page of the profile screen: holds the inbox list and opens a message in
 * MessageActivity. An intent forwarded to it that names a message opens that message.
 */
public class InboxContainerFragment extends Fragment implements InboxFragment.OnMessageListener {
    private static final String EXTRA_MESSAGE_ID = "bn.ereader.pushnotif.inbox.EXTRA_MESSAGE_ID_KEY";

    private static final String STATE_LIST_ID = "listId";

    /**
     * A fresh id for each new instance, replaced by the saved one in onCreate, so the frame and
     * the child fragment restored into it share one id.
     */
    private int listId = View.generateViewId();
    private InboxFragment inbox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            listId = savedInstanceState.getInt(STATE_LIST_ID, listId);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_LIST_ID, listId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        frame.setId(listId);
        return frame;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After recreation the child fragment manager has already restored the list, so it is
        // looked up by the frame's id and a new one is made only when none is found.
        inbox = (InboxFragment) getChildFragmentManager().findFragmentById(listId);
        if (inbox == null) {
            inbox = new RichPushSampleInboxFragment();
            // commitNow attaches the list at once, so inbox is set before onStart hands it
            // messages.
            getChildFragmentManager().beginTransaction().replace(listId, inbox).commitNow();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        inbox.setMessages(PushNotificationUtils.getMessages());
    }

    /** Opens the message that the intent names, if it names one. */
    public void replaceIntent(Intent intent) {
        // A null intent, an intent without the extra, or a fragment with no activity opens
        // nothing.
        String messageId = intent == null ? null : intent.getStringExtra(EXTRA_MESSAGE_ID);
        if (messageId != null && getActivity() != null) {
            startActivity(new Intent(getActivity(), MessageActivity.class).putExtra(EXTRA_MESSAGE_ID, messageId));
        }
    }

    /** Closes the in-app message that PushNotificationUtils shows; its stand-in shows none. */
    public static void hideInAppMessage(Activity activity) {
    }

    @Override
    public void onMessageOpen(UserAgentBase message) {
        // The id sent is the one PushNotificationUtils holds as pending, not one read from the
        // opened message.
        startActivity(new Intent(getActivity(), MessageActivity.class)
                .putExtra(EXTRA_MESSAGE_ID, PushNotificationUtils.getPendingMessageId()));
    }

    @Override
    public void onMessagesChanged() {
    }
}
