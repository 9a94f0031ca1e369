/*
 * A home-screen strip that reminds the user of a gift card balance and audiobook credits, hidden
 * until a balance is reported. startWatching creates a GiftCardBalanceLoader and calls load, with
 * this view as its listener. The loader then calls showAmount, which picks the message and
 * visibility, or hide. A tap reports to analytics and opens audiobooks when the shown message was
 * the audiobook-only one, otherwise the shop.
 */
package com.lorvoro.lib.ynt3;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resources4.LayoutRes2;
import app.resources4.StringIds;
import app.resources4.StringResources;
import app.resources4.ViewIds;
import app.support.SubscriptionDetails;
import app.support.SubscriptionUtil;

import com.bn.nook.util.CommonLaunchUtils;
import com.lorvoro.usage.AnalyticsManager;

import giftcard.GiftCardBalanceLoader;

import style.NookStyle;

public class YntGiftCardView extends LinearLayout implements GiftCardBalanceLoader.BalanceListener {
    private TextView redeemText;
    private View redeemArea;
    private GiftCardBalanceLoader creditWatcher;
    private SubscriptionDetails creditInfo;
    /**
     * True only after showAmount takes the audiobook-only branch; decides where a tap leads.
     */
    private boolean hasAudiobookCredit = false;

    public YntGiftCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public YntGiftCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(final Context context) {
        LayoutInflater layoutInflator = LayoutInflater.from(context);
        layoutInflator.inflate(LayoutRes2.ynt_gift_card, this, true);
        this.redeemText = (TextView) findViewById(ViewIds.redeem_text);
        this.redeemArea = findViewById(ViewIds.redeem_area);
        this.redeemArea.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                AnalyticsManager.reportYourNookToday(false, "Credit Module");
                if (hasAudiobookCredit) {
                    CommonLaunchUtils.openAudiobooks(context, null);
                } else {
                    CommonLaunchUtils.openShop(context, null);
                }
            }
        });
        // Stays hidden until showAmount has a balance to show.
        setVisibility(View.GONE);
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public void hide() {
        setVisibility(View.GONE);
        // Drops the loader reference, so the next startWatching creates a fresh loader.
        this.creditWatcher = null;
    }

    @Override
    public void showAmount(boolean isOnlyGiftCredit, String unitText) {
        this.hasAudiobookCredit = false;
        this.creditInfo = SubscriptionUtil.getSubscriptionDetails(getContext());
        // The plural form of the unit text is chosen by the available credit count, which is also
        // the format argument.
        String audioText = getResources().getQuantityString(StringIds.ynt_redeem_credit_reminder_audiobook_unit, creditInfo.getAvailableCredit(), new Object[]{Integer.valueOf(creditInfo.getAvailableCredit())});
        // Gift credit with audiobook credits shows both messages; gift credit alone shows only the
        // gift message; audiobook credits alone show the audiobook message; neither hides the
        // view. Example: gift credit with 2 credits joins the gift text and the unit text for 2.
        if (isOnlyGiftCredit && creditInfo.getAvailableCredit() > 0) {
            setVisibility(View.VISIBLE);
            String giftcardText = this.getResources().getString(StringResources.ynt_redeem_credit_reminder_both, new Object[]{unitText});
            String fullText = giftcardText + audioText;
            this.redeemText.setText(fullText);
        } else if (isOnlyGiftCredit) {
            setVisibility(View.VISIBLE);
            String text = this.getResources().getString(StringResources.ynt_redeem_credit_reminder, new Object[]{unitText});
            this.redeemText.setText(text);
        } else if (creditInfo.getAvailableCredit() > 0) {
            this.hasAudiobookCredit = true;
            setVisibility(View.VISIBLE);
            String text = this.getResources().getString(StringResources.ynt_redeem_credit_reminder_audiobook) + audioText;
            this.redeemText.setText(text);
        }else {
            setVisibility(View.GONE);
        }
        String[] changeText = new String[]{unitText, audioText};
        // Sets lato bold on the parts of the text that match the gift unit text or the audiobook
        // unit text.
        NookStyle.setStyledText(redeemText, "" + redeemText.getText(), changeText, "lato", Typeface.BOLD);
        this.creditWatcher = null;
    }

    public void startWatching() {
        // Any previous loader is released first, so the null check below always passes and each
        // call starts one new load.
        stopWatching();
        if (this.creditWatcher == null) {
            this.hasAudiobookCredit = false;
            this.creditWatcher = new GiftCardBalanceLoader(getContext(), this);
            this.creditWatcher.load();
        }
    }

    public void stopWatching() {
        if (this.creditWatcher != null) {
            this.creditWatcher.release();
            this.creditWatcher = null;
        }
    }
}
