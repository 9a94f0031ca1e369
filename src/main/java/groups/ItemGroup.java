package groups;

import java.util.List;

/**
 * A group of rows shown under one header of a grouped list.
 */
public interface ItemGroup<T> {
    List<T> getItems();

    boolean isSelectable();
}
