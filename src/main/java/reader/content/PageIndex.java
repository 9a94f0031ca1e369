/*
 * A mutable wrapper around one int index, set at construction and changeable later.
 */
package reader.content;

public class PageIndex {

  private int index;

  public PageIndex(int index) {
    super();
    this.index = index;
  }

  public int getIndex() {
    return index;
  }

  public void setIndex(int index) {
    this.index = index;
  }
  
  
}
