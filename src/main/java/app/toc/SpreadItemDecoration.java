package app.toc;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import reader.theme.ReaderCommonUIUtils;

public class SpreadItemDecoration extends RecyclerView.ItemDecoration {

    private boolean reverse;

    // Item width used instead of view.getWidth() when non-zero.
    private int itemWidth = 0;

    public SpreadItemDecoration(boolean reverse) {
        this.reverse = reverse;
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    /**
     * Middle items get no horizontal offset. The first and last items get dx = (screen − width) /
     * 2, e.g. (1080 − 600) / 2 = 240, so they can scroll to the centre. The side the margin goes
     * on depends on reverse.
     */
    @Override
    public void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
        // For pages other than first and last center align them by setting margins to 0.
        int itemPos = parent.getChildAdapterPosition(view);
        if (itemPos > 0 && itemPos < (state.getItemCount() - 1)) {
            rect.right = 0;
            rect.left = 0;
            return;
        }

        // A set itemWidth keeps dx stable when the view has not been laid out yet.
        int width = itemWidth == 0 ? view.getWidth() : itemWidth;
        int dx = (ReaderCommonUIUtils.getScreenWidth() - width) / 2; // Margin that centers the item on the screen.
        if (parent.getChildAdapterPosition(view) == 0) {
            rect.left = reverse ? 0 : dx;
            rect.right = reverse ? dx : 0;
        } else {
            rect.left = reverse ? dx : 0;
            rect.right = reverse ? 0 : dx;
        }
    }
}
