/*
 * Shows the promo step of setup, or skips it on some hardware. On devices reported as Jay, Quill
 * or AwB300, onCreate re-enables the lock screen, refreshes the EPD, launches the home screen and
 * finishes at once. On other devices it hides the action bar and binds the promo from OobeManager,
 * using a separate EPD binding when EPD is enabled. Leaving through Home finishes the screen, and
 * back is ignored.
 */
package com.lorvoro.app.oobe.recovery;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.IntentUtils;
import com.lorvoro.app.oobe.OobeManager;
import com.lorvoro.app.oobe.OobeUtils;
import com.lorvoro.lib.epdcommon.EpdUtils;

import app.resources4.LayoutRes2;
import app.resources4.ViewIds;
import style.NookStyle;
import hooks.ActivityHooks;

public class OPromo extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NookStyle.applyOobeStyle(this);
        super.onCreate(savedInstanceState);
        // These devices never see the promo: the activity finishes right after the home intent is
        // started, so bindPromo is not reached.
        if (DeviceUtils.isHardwareJay() || DeviceUtils.isHardwareQuill() || DeviceUtils.isHardwareSolutionAwB300()) {
            IntentUtils.dispatchIntent(this, new Intent("action_enable_lock_screen"));
            OobeUtils.prepareEpdRefresh(this, null);
            final Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else {
            if (OobeManager.isPortraitOnly(this)) IntentUtils.setOrientation(this, ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

            ActionBar actionBar = getActionBar();
            if (actionBar != null)
                actionBar.hide();
            OobeManager.PromoInfo promoInfo = OobeManager.getInstance().getPromo();
            bindPromo(promoInfo);
            ActivityHooks.attach(this);
        }
    }

    // Back navigation is disabled on this screen
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        // Repeats the EPD refresh each time the screen comes back to the foreground, after the
        // views have resumed.
        OobeUtils.prepareEpdRefresh(this, null);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // On EPD builds the lock screen is re-enabled as the user leaves; in every case the promo
        // finishes so it is not resumed later.
        if (EpdUtils.isEnabled()) {
            IntentUtils.dispatchIntent(this, new Intent("action_enable_lock_screen"));
        }
        finish();
    }

    private void bindPromo(OobeManager.PromoInfo promoInfo) {
        setContentView(LayoutRes2.o_promo);
        // In the EPD branch the promo layout is shown only when promo info exists, and its next
        // button dispatches the shop intent. The return skips the standard binding below, so in
        // this branch next never calls finishPromo.
        if (EpdUtils.isEnabled()) {
            if (promoInfo != null) {
                findViewById(ViewIds.promo_layout).setVisibility(View.VISIBLE);
                ((Button) findViewById(ViewIds.next)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent storeIntent = new Intent("com.encore.intent.action.shop");
                        IntentUtils.dispatchIntent(OPromo.this, storeIntent);
                        EpdUtils.installActivityCallbacks(OPromo.this.getApplication());
                    }
                });
            } else {
                findViewById(ViewIds.promo_layout).setVisibility(View.GONE);
            }
            return;
        }
        // Without promo info the layout keeps its own text and image, but next still finishes the
        // promo.
        if (promoInfo != null) {
            ((TextView) findViewById(ViewIds.text1)).setText(promoInfo.title);
            ((TextView) findViewById(ViewIds.text2)).setText(promoInfo.note);
            ((ImageView) findViewById(ViewIds.image)).setImageBitmap(promoInfo.image);
        }

        Button button = (Button) findViewById(ViewIds.next);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OobeManager.getInstance().finishPromo(OPromo.this);
            }
        });
        if (promoInfo != null) {
            button.setText(promoInfo.buttonCaption);
        }

    }
}
