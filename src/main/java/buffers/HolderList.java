package buffers;

import java.util.ArrayList;

/**
 * An ArrayList that also holds one value, which can only be set while it is unset
 */
public class HolderList<T> extends ArrayList<T> {
    private Object value;

    @SuppressWarnings("unchecked")
    public synchronized <V> V getValue() {
        return (V) value;
    }

    /**
     * Only the first non-null value is kept. Later calls are ignored, and passing null leaves it
     * unset.
     */
    public synchronized <V> void setValueIfAbsent(V value) {
        if (this.value == null) {
            this.value = value;
        }
    }
}
