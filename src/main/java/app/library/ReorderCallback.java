/*
 * Adapts ItemTouchHelper to long-press drag reordering of a RecyclerView with swiping turned off.
 * It forwards drag start, each move and drag end to an optional Listener. The listener may be set
 * or replaced at any time, and while it is null, events are simply not reported.
 */
package app.library;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class ReorderCallback extends ItemTouchHelper.Callback {

    public interface Listener {

        void onItemMoved(int fromPosition, int toPosition);

        void onItemSelected(RecyclerView.ViewHolder viewHolder);

        void onItemCleared(RecyclerView.ViewHolder viewHolder);
    }

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder){
        super.clearView(recyclerView, viewHolder);

        if (listener == null) {
            return;
        }

        listener.onItemCleared(viewHolder);
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // We want the reordered items to snap back into place, so we'll set the swipe directions to none - swiping should be off.
        // The long press drag flag is on already, so we still get drag and drop support.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN |
                ItemTouchHelper.LEFT| ItemTouchHelper.RIGHT,0);
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    /**
     * With no listener it returns true, which tells ItemTouchHelper the move happened. Otherwise
     * it reports both adapter positions and returns false, so ItemTouchHelper does not treat the
     * move as performed by this callback.
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {

        if (listener == null) {
            return true;
        }

        listener.onItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());

        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {

        if (listener == null) {
            return;
        }

        // Only non-idle states, such as the start of a drag, count as a selection. The idle state
        // at the end of a drag is left to clearView.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            listener.onItemSelected(viewHolder);
        }

        super.onSelectedChanged(viewHolder, actionState);
    }
}
