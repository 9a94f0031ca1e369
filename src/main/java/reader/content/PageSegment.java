/*
 * A labelled region of a page with an index, page number and bounds; the index and page number
 * start at -1.
 */
package reader.content;

import android.graphics.RectF;

public class PageSegment {
	private String label;
	private int index = -1;
	private int pageNum = -1;

	private RectF bounds;

	public int getPageNum() {
		return this.pageNum;
	}

	public String getLabel() {
		return this.label;
	}

	public void setIndex(int idx) {
		this.index = idx;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public void setBounds(RectF bounds) {
		// Copies the rectangle, so later changes to the caller's RectF do not move this segment.
		this.bounds = new RectF(bounds);
	}

	public void setLabel(String label) {
		this.label = label;
	}
	
	@Override
	public String toString() {
		return " GVView  index " + index + " pageNum " + pageNum;
	}
	
	
}
