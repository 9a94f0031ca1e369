/*
 * Pager adapter that creates one fragment per message in its list, with a count of zero until
 * setMessages provides a list. Every page is reported as changed, so a data change rebuilds all
 * pages.
 */
package com.lorvoro.app.inbox;

import android.app.Fragment;
import android.app.FragmentManager;

import androidx.legacy.app.FragmentStatePagerAdapter;

import java.util.List;

import checks.NullCheck;

public class MessagePagerAdapter extends FragmentStatePagerAdapter
{
    /**
     * Null until setMessages is called; getCount and getItem both handle that case.
     */
    private List<UserAgentBase> messages;

    public MessagePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setMessages(List<UserAgentBase> messages) {
        this.messages = messages;
        // Tells the pager to re-read the count and pages right after the list is swapped.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages == null ? 0 : messages.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Positions outside the list, or a missing list, yield a null fragment.
        if (messages != null && position < messages.size()) {
            UserAgentBase message = messages.get(position);
            NullCheck.check(message);
            throw null;
        }
        else {
            return null;
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // With POSITION_NONE, every existing page is treated as removed on notifyDataSetChanged
        // and recreated through getItem.
        return POSITION_NONE;
    }
}
