/*
 * A preference row that swallows its own whole-row click, so only the erase area inside its
 * centered layout starts the preference's intent. Both click handlers are set again on every bind.
 */
package com.lorvoro.lib.epdcommon.settings

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import app.display.Ids
import app.resources5.LayoutRes

class EpdErasePreference(context: Context, attrs: AttributeSet?) :
    Preference(context, attrs) {
    init {
        layoutResource = LayoutRes.epd_centered_last_preference
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        onPreferenceClickListener = OnPreferenceClickListener {
            consumeClick(it)
        }
        // The area is looked up on each bind. If the bound layout has no such view, nothing
        // launches the intent.
        eraseClickArea = holder.itemView.findViewById(Ids.erase_click_area)
        if (eraseClickArea != null) {
            eraseClickArea!!.setOnClickListener(View.OnClickListener {
                launchIntent(it)
            })
        }
    }


    // Consumes the preference click; only the erase area starts the intent.
    private fun consumeClick(preference: Preference): Boolean {
        return true
    }

    private fun launchIntent(view: View?) {
        context.startActivity(intent)
    }

    private var eraseClickArea: RelativeLayout? = null
}
