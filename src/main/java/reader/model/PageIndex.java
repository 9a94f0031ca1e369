/*
 * Wraps a mutable int index, set by the constructor and by setIndex.
 */
package reader.model;

public class PageIndex {
    private int index = 0;

    public PageIndex(int anIndex) {
        this.index = anIndex;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
