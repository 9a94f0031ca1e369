/*
 * Callback told of a view's state and whether to show it.
 */
package app.reader.listener;

import android.view.View;

public interface ViewStateListener {
    void onViewState(View source, int state, boolean show);
}
