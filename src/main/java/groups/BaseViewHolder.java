package groups;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row holder of a grouped list: knows the group (part) and the place in it of the row it shows,
 * as the adapter set them when it bound the row.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {
    private int partPosition = RecyclerView.NO_POSITION;
    private int chapterPosition = RecyclerView.NO_POSITION;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public void setPositions(int partPosition, int chapterPosition) {
        this.partPosition = partPosition;
        this.chapterPosition = chapterPosition;
    }

    public int getPartPosition() {
        return partPosition;
    }

    public int getChapterPosition() {
        return chapterPosition;
    }
}
