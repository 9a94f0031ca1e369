/*
 * Confirms the new audiobook credit balance after a purchase and offers a button that may open the
 * audiobook shop. The credit text and the redirect choice both come from the purchasing bundle in
 * the launching intent.
 */
package com.lorvoro.lib.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bn.nook.util.CommonLaunchUtils;

import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.resources4.ViewIds;
import style.NookStyle;

public class AudiobookSubscriptionDialogActivity extends AppCompatActivity {

  @Override
  public void onCreate(Bundle state) {
    NookStyle.apply(this);
    super.onCreate(state);
    Intent intent = getIntent();
    final Bundle purchasingInfoExtra = intent.getBundleExtra("com.lorvoro.lib.settings.extra.purchasing.info");
    setContentView(LayoutRes2.audiobook_continue_shop_dialog);
    TextView credit = (TextView)findViewById(ViewIds.new_credit_balance);
    Button buttonConfirm = (Button)findViewById(ViewIds.btn_redirect);
    int numberOfCredits = purchasingInfoExtra.getInt("com.lorvoro.lib.settings.extra.number.of.credits");
    // Only a count of exactly 1 shows the one-credit text; 0, 2 or any other value shows the
    // two-credits text.
    credit.setText(getString(numberOfCredits == 1 ? StringResources.one_credit : StringResources.two_credits));
    buttonConfirm.setOnClickListener(view -> onRedirectClicked(purchasingInfoExtra, view));
  }

  private void onRedirectClicked(Bundle purchasingInfoExtra, View view) {
    // The default is true, so a bundle without the redirect key opens audiobooks. Either way the
    // dialog finishes.
    if (purchasingInfoExtra.getBoolean("com.lorvoro.lib.settings.extra.redirect.shop", true)) {
      CommonLaunchUtils.openAudiobooks(this, null);
    }
    finish();
  }
}
