package expandable;

import android.view.View;

import groups.BaseViewHolder;

/**
 * Header row of a group that opens and closes on a click. Subclasses show the state in
 * setExpandRotation (on bind) and animateExpand (on a toggle).
 */
public class ExpandableViewHolder extends BaseViewHolder implements View.OnClickListener {

    interface OnToggleListener {
        void onToggle(ExpandableViewHolder holder);
    }

    private OnToggleListener toggleListener;

    public ExpandableViewHolder(View itemView) {
        super(itemView);
    }

    void setOnToggleListener(OnToggleListener toggleListener) {
        this.toggleListener = toggleListener;
    }

    @Override
    public void onClick(View v) {
        if (toggleListener != null) {
            toggleListener.onToggle(this);
        }
    }

    public void animateExpand(boolean expand) {
    }

    public void setExpandRotation(boolean expand) {
    }
}
