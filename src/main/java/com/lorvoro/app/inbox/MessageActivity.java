/*
 * Full-screen pager that shows one inbox message per page. The message id to open comes from the
 * launching intent on first creation, or from the saved state on recreation. The message list
 * comes from PushNotificationUtils.getMessages and is handed to a MessagePagerAdapter. The pager
 * opens on the requested message, or on page 0 if that message is not in the list. Any options
 * item, including the toolbar's up button, hides the in-app message and closes the screen.
 */
package com.lorvoro.app.inbox;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.viewpager.widget.ViewPager;

import app.resources5.LayoutRes2;
import app.resources5.ViewIds;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.IntentUtils;
import com.lorvoro.app.BaseAppCompatActivity;
import style.NookStyle;
import checks.NullCheck;

import java.util.List;

public class MessageActivity extends BaseAppCompatActivity {

    private ViewPager pager;
    private List<UserAgentBase> messages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.bugReport(this, PushNotificationUtils.TAG,"MessageActivity :  onCreate()");
        setContentView(LayoutRes2.message);

        // On phones the screen is locked to portrait; other devices keep their normal orientation.
        if (DeviceUtils.isPhone()) {
            IntentUtils.setOrientation(this, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        String messageId;
        // Both branches read the same key, so the id survives recreation only if it is written
        // back under that key when state is saved.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            messageId = intent.getStringExtra("bn.ereader.pushnotif.inbox.EXTRA_MESSAGE_ID_KEY");
        } else {
            messageId = savedInstanceState.getString("bn.ereader.pushnotif.inbox.EXTRA_MESSAGE_ID_KEY");
        }

        Log.bugReport(this, PushNotificationUtils.TAG,"MessageActivity messageId: " + messageId);

        // The shown PushNotificationUtils.getMessages returns a new empty list, so the pager gets
        // a count of 0 from it.
        messages = PushNotificationUtils.getMessages();
        Log.bugReport(this, PushNotificationUtils.TAG,"MessageActivity messages count: " + (messages != null ? messages.size() : "Zero"));

        pager = (ViewPager) findViewById(ViewIds.message_pager);

        // The framework FragmentManager is passed because MessagePagerAdapter is the
        // androidx.legacy pager adapter built on android.app fragments.
        final MessagePagerAdapter adapter = new MessagePagerAdapter(this.getFragmentManager());

        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(final int position) {
                NullCheck.check(messages.get(position));
                throw null;
            }
        });
        // The messages are given to the adapter before it is attached, so the pager reads the
        // final page count when it connects.
        adapter.setMessages(messages);
        pager.setAdapter(adapter);

        // look up the message id
        Object requestedMessage = PushNotificationUtils.findMessageById(messageId);
        int startingIndex = 0;
        try {
            NullCheck.check(messages.get(startingIndex));
            throw null;
        } catch (Exception ex) {
            Log.d("MessageActivity", ex.toString());
            startingIndex = 0;
        }
        // indexOf compares with equals and gives -1 when the message is absent. For example, a
        // null requestedMessage with no null entries gives -1, and the pager stays on index 0; a
        // null list also yields -1.
        int requestedIndex = messages != null ? messages.indexOf(requestedMessage) : -1;
        if (requestedIndex >= 0) {
            startingIndex = requestedIndex;
        }
        pager.setCurrentItem(startingIndex);
        NookStyle.setupToolbar(this);
        NookStyle.setTitleText(this, "");
        NookStyle.applyActionBarStyle(this, true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every menu item, so any item counts as handled and ends the activity.
        InboxContainerFragment.hideInAppMessage(this);
        finish();
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The bounds check guards against a current page index beyond the list, for example after
        // the list has shrunk.
        int currentPosition = pager.getCurrentItem();
        if (currentPosition < messages.size()) {
            UserAgentBase message = messages.get(currentPosition);
            NullCheck.check(message);
            throw null;
        }
    }
}
