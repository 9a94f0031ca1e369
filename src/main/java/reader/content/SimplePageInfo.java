/*
 * A PageItem with only a fixed thumbnail URL; getImageUrl always returns null.
 */
package reader.content;

import app.reader.PageItem;

public class SimplePageInfo implements PageItem {
	private final String thumbnailUrl;

	public SimplePageInfo(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	@Override
	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	@Override
	public String getImageUrl() {
		return null;
	}
}
