/*
 * Reuses the ResultsV2Activity results screen with a different toolbar background and no clear
 * action in the menu. Its toolbar shows neither title nor subtitle.
 */
package com.lorvoro.lib.shop.filterbar

import android.view.Menu
import android.view.View
import androidx.appcompat.widget.Toolbar
import app.resources4.DrawableRes2
import app.resources4.ViewIds

class BarcodeResultActivity : ResultsV2Activity() {
    override fun styleToolbar() {
        super.styleToolbar()
        val toolbar = findViewById<Toolbar?>(ViewIds.toolbar)
        toolbar?.setBackgroundResource(DrawableRes2.bn_actionbar_bg)
    }

    private fun onToolbarClick(view: View?) {
        // Consumes toolbar clicks without any action
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        menu.removeItem(ViewIds.action_clear)
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onResume() {
        super.onResume()
        // Hide the toolbar title
        setTitle("")
        // This runs on every resume, after super.onResume, so it overrides any subtitle the base
        // class set. The no-op listener makes the toolbar swallow taps.
        findViewById<View>(ViewIds.sub_title).visibility = View.GONE
        findViewById<View>(ViewIds.toolbar).setOnClickListener { view: View? -> this.onToolbarClick(view) }
    }
}
