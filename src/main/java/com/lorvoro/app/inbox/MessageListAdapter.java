package com.lorvoro.app.inbox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * The rows of the inbox list: one row of the given layout per message, filled by the row binder.
 */
public class MessageListAdapter extends ArrayAdapter<UserAgentBase> {
    private final int layoutRes;
    private MessageRowBinder rowBinder = new MessageRowBinder() {
    };

    public MessageListAdapter(Context context, int layoutRes) {
        super(context, layoutRes);
        this.layoutRes = layoutRes;
    }

    public void setRowBinder(MessageRowBinder rowBinder) {
        this.rowBinder = rowBinder;
    }

    /** Shows the given messages in place of the current ones; null shows none. */
    public void setMessages(List<UserAgentBase> messages) {
        setNotifyOnChange(false);
        clear();
        if (messages != null) {
            addAll(messages);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);
        rowBinder.bind(row, getItem(position));
        return row;
    }

    /** Fills a row's views from its message; the stand-in messages carry nothing to show. */
    public abstract static class MessageRowBinder {
        public void bind(View row, UserAgentBase message) {
        }
    }
}
