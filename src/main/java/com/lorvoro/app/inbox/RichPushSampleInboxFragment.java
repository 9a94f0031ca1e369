/*
 * Concrete inbox list that supplies InboxFragment with its row layout, its empty-list text and a
 * row binder that adds no members of its own.
 */
package com.lorvoro.app.inbox;

import java.text.SimpleDateFormat;

import app.resources5.LayoutRes2;
import app.resources5.StringResources;

public class RichPushSampleInboxFragment extends InboxFragment {
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    @Override
    public int getLayoutRes() {
        return LayoutRes2.inbox_message;
    }

    @Override
    public int getEmptyTextRes() {
        return StringResources.no_messages;
    }

    @Override
    protected MessageListAdapter.MessageRowBinder createViewHolderFactory() {
        // The anonymous binder declares nothing, so rows get only what MessageRowBinder itself
        // provides.
        return new MessageListAdapter.MessageRowBinder() {
        };
    }
}
