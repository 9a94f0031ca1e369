/*
 * Stands in for a collapsed player: a LinearLayout that meets PlaybackController, with play, stop
 * and listener registration all empty, so calls on it change nothing.
 */
package com.lorvoro.audiobook.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import app.library.model.PlaybackController

class FakeCollapsedPlayer : LinearLayout, PlaybackController {
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun play() {
    }

    override fun stop() {

    }

    override fun setPlaybackStatusListener(listener: PlaybackController.PlaybackStatusListener?) {
    }

}
