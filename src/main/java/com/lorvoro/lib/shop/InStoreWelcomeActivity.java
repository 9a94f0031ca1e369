/*
 * Shows a welcome dialog for in-store use. Its positive button opens the web storefront with the
 * in-store connected action, and either button closes the dialog. The activity finishes before any
 * layout is set when a hook blocks it, or when feature 10 is on, in-store mode is active and the
 * launching intent has no in-store override.
 */
package com.lorvoro.lib.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bn.nook.app.NookApplication;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.InStoreUtils;
import com.bn.nook.util.NookSystemUtils;
import com.lorvoro.view.ButtonBar;

import hooks.ActivityHooks;

import resources.DrawableResources;
import resources.LayoutResources;
import app.resources4.StringResources;
import app.resources4.ViewIds;

import style.NookStyle;

public class InStoreWelcomeActivity extends AppCompatActivity {

    /**
     * Both ButtonBar buttons share this one listener, and onDialogButtonClick tells them apart by
     * view id.
     */
    private View.OnClickListener buttonClickListener = v -> onDialogButtonClick(v);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // && binds tighter than ||, so this finishes when the hook blocks, or when all three of
        // the feature, active in-store and no-override checks hold together.
        if (ActivityHooks.isBlocked(this)
            || NookApplication.hasFeature(10) && InStoreUtils.isInStoreActive()
                && !IntentUtils.hasInStoreOverride(this)) {
            finish();
            return;
        }
        NookStyle.apply(this);
        setContentView(LayoutResources.in_store_welcome_dialog);
        Window window = getWindow();
        // The dialog background is set on the window after the layout is in place.
        window.setBackgroundDrawable(ContextCompat.getDrawable(this, DrawableResources.dialog_full_holo_light));

        setTitle(StringResources.in_store_welcome_title_generic);
        ButtonBar buttonBar = findViewById(ViewIds.button_bar);
        buttonBar.setButtonPositiveOnClickListener(buttonClickListener);
        buttonBar.setButtonNegativeOnClickListener(buttonClickListener);
    }

    private void onDialogButtonClick(View v) {
        // Only a click on the view with id android.R.id.button1 starts the storefront. Any other
        // id falls through and just closes the dialog.
        if (v.getId() == android.R.id.button1) {
            Intent intent = new Intent(this, WebStorefrontActivity.class);
            intent.setAction("com.lorvoro.lib.shop.action.instore.connected");
            // A storefront already at the top receives the intent instead of a second copy being
            // stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        // Finishing in both cases keeps the dialog from staying behind the storefront it opened.
        finish();
    }
}
