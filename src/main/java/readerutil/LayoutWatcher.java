package readerutil;

import android.view.View;

/**
 * Watches the layout of a view for the size changes a reader screen acts on.
 */
public final class LayoutWatcher {
    private LayoutWatcher() {
    }

    /**
     * Reports each new size of the view it is added to. Nothing is reported while an overlay
     * shows, and a change of the height alone is dropped when ignoreHeightChange says so.
     */
    public abstract static class SizeChangeListener implements View.OnLayoutChangeListener {
        private int width;
        private int height;

        protected SizeChangeListener(View view) {
            width = view.getWidth();
            height = view.getHeight();
        }

        public abstract boolean isOverlayShowing();

        public abstract boolean ignoreHeightChange();

        public abstract void onSizeChanged(int width, int height);

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                int oldLeft, int oldTop, int oldRight, int oldBottom) {
            int newWidth = right - left;
            int newHeight = bottom - top;
            boolean changed = newWidth != width || newHeight != height && !ignoreHeightChange();
            if (changed && !isOverlayShowing()) {
                width = newWidth;
                height = newHeight;
                onSizeChanged(newWidth, newHeight);
            }
        }
    }
}
