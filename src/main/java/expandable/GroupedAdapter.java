/*
 * Shows groups as one flat list of rows for a RecyclerView. The expanded set of open group indices
 * decides which items follow each header, and both flatten (which builds flatItems) and locate
 * (which maps a row position back to a group and item) apply the same rule, so they must change
 * together. A header click reaches toggle through the holder's listener; toggle flips the group in
 * expanded, rebuilds the rows, animates the header, refreshes the whole list and tells the group
 * change listener.
 */
package expandable;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvoro.bnaudiobooksdk.contentsui.PaginatedAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import groups.BaseViewHolder;
import groups.ItemGroup;

/**
 * Paged list of groups, each a header row (type 0) followed, while it is open, by its items
 * (type 1). Groups start closed; a click on a header opens or closes it.
 */
public abstract class GroupedAdapter<G extends ItemGroup<C>, C, GVH extends ExpandableViewHolder,
        CVH extends BaseViewHolder> extends PaginatedAdapter {

    public interface OnGroupChangeListener {
        void onGroupChanged(int groupIndex);

        void onGroupRemoved(int groupIndex);
    }

    private final List<G> groups;
    /**
     * Open state is keyed by a group's index in groups, not by the group object itself.
     */
    private final Set<Integer> expanded = new HashSet<>();
    private OnGroupChangeListener groupChangeListener;
    /** The rows shown: each group, then its items while it is open. */
    protected final List<Object> flatItems = new ArrayList<>();

    public GroupedAdapter(List<G> groups) {
        this.groups = groups;
        // Because expanded is still empty, flatItems starts with exactly one header row per group.
        flatten();
    }

    public abstract GVH onCreateGroupViewHolder(@NonNull ViewGroup parent, int viewType);

    public abstract CVH onCreateChildViewHolder(@NonNull ViewGroup parent, int viewType);

    public abstract void onBindGroupViewHolder(@NonNull GVH holder, int position, @NonNull G group);

    public abstract void onBindChildViewHolder(@NonNull CVH holder, int groupIndex, int childIndex,
            @NonNull C child);

    public List<G> getGroups() {
        return groups;
    }

    public void setOnGroupChangeListener(OnGroupChangeListener listener) {
        groupChangeListener = listener;
    }

    /**
     * Call this after any change to expanded. An open group whose item list is null shows only its
     * header.
     */
    private void flatten() {
        flatItems.clear();
        for (int i = 0; i < groups.size(); i++) {
            G group = groups.get(i);
            flatItems.add(group);
            if (expanded.contains(i) && group.getItems() != null) {
                flatItems.addAll(group.getItems());
            }
        }
    }

    /** Group index and item index (-1 for the header) of a row. */
    private int[] locate(int position) {
        // Example with group 0 open holding 2 items and group 1 closed: position 2 passes row 0,
        // so row becomes 1 and size is 2, and 2 < 3 gives {0, 1}; position 3 then matches group
        // 1's header, giving {1, -1}.
        int row = 0;
        for (int i = 0; i < groups.size(); i++) {
            if (row == position) {
                return new int[] {i, -1};
            }
            row++;
            int size = expanded.contains(i) && groups.get(i).getItems() != null
                    ? groups.get(i).getItems().size() : 0;
            if (position < row + size) {
                return new int[] {i, position - row};
            }
            row += size;
        }
        // Positions past the last group's rows end here.
        return new int[] {-1, -1};
    }

    private void toggle(ExpandableViewHolder holder) {
        int groupIndex = locate(holder.getAdapterPosition())[0];
        if (groupIndex < 0) {
            return;
        }
        // Set.remove returns true only if the group was open, so expand is true exactly when it
        // was closed.
        boolean expand = !expanded.remove(groupIndex);
        if (expand) {
            expanded.add(groupIndex);
        }
        // The rows are rebuilt before notifyDataSetChanged so the new count and view types line
        // up.
        flatten();
        holder.animateExpand(expand);
        notifyDataSetChanged();
        if (groupChangeListener != null) {
            groupChangeListener.onGroupChanged(groupIndex);
        }
    }

    @Override
    public int getItemCount() {
        // Placeholder rows from PaginatedAdapter follow after all group rows.
        return flatItems.size() + getPlaceholderCount();
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] < 0 ? 0 : 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            GVH holder = onCreateGroupViewHolder(parent, viewType);
            // Only header holders get the toggle hook; toggle maps the holder's adapter position
            // back to its group.
            holder.setOnToggleListener(this::toggle);
            return holder;
        }
        return onCreateChildViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int[] at = locate(position);
        G group = groups.get(at[0]);
        if (at[1] < 0) {
            GVH groupHolder = (GVH) holder;
            groupHolder.setPositions(at[0], RecyclerView.NO_POSITION);
            groupHolder.setExpandRotation(expanded.contains(at[0]));
            onBindGroupViewHolder(groupHolder, at[0], group);
        } else {
            CVH childHolder = (CVH) holder;
            childHolder.setPositions(at[0], at[1]);
            onBindChildViewHolder(childHolder, at[0], at[1], group.getItems().get(at[1]));
        }
    }
}
