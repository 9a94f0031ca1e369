/*
 * Edits the quote's message and info line for QuoteOfTheDayActivity. The text and the theme colors
 * arrive as intent extras and are shown in two fields over a top-to-bottom gradient. Done returns
 * both strings with RESULT_OK. Back and Home return RESULT_CANCELED.
 */
package com.lorvoro.app.share;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import app.resources5.LayoutRes2;
import app.resources5.MenuIds;
import app.resources5.ViewIds;

import style.NookStyle;

public class QuoteOfTheDayEditActivity extends AppCompatActivity {
    private EditText editText1;
    private EditText editText2;

    @Override
    public void onBackPressed() {
        // The caller keeps its current text.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        NookStyle.apply(this);
        setContentView(LayoutRes2.quote_of_the_day_edit_layout);
        NookStyle.setupToolbar(this);
        NookStyle.applyActionBarStyle(this, true);
        Intent intent = getIntent();
        String editMessage = intent.getStringExtra("extra_edit_message");
        String editInfo = intent.getStringExtra("extra_edit_info");
        // Missing color extras default to 0, which as an ARGB color is fully transparent.
        int textColor = intent.getIntExtra("extra_text_color", 0);
        int startColor = intent.getIntExtra("extra_background_start_color", 0);
        int endColor = intent.getIntExtra("extra_background_end_color", 0);
        editText1 = findViewById(ViewIds.edit1);
        editText1.setText(editMessage);
        editText1.setTextColor(textColor);
        editText2 = findViewById(ViewIds.edit2);
        editText2.setText(editInfo);
        editText2.setTextColor(textColor);
        View editLayout = findViewById(ViewIds.edit_layout);
        // The gradient runs from the theme's lighter background color at the top to its main
        // background color at the bottom.
        int[] editTextConstructor = { startColor, endColor };
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, editTextConstructor);
        gradientDrawable.setCornerRadius(0.0F);
        editLayout.setBackgroundDrawable(gradientDrawable);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIds.quote_of_the_day_share_edit_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        // Goes through onBackPressed, so Home also reports RESULT_CANCELED.
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (itemId == ViewIds.action_done) {
            Intent intent = new Intent();
            intent.putExtra("extra_edit_message", editText1.getText().toString());
            intent.putExtra("extra_edit_info", editText2.getText().toString());
            // RESULT_OK is the only result the caller acts on. The keys match what
            // QuoteOfTheDayActivity reads back.
            setResult(RESULT_OK, intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
