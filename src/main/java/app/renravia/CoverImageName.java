/*
 * Builds a cover image file path from resources path, tag and image id, e.g. "res/", "t", 5 give
 * "res/t_5.jpg", with no URL.
 */
package app.renravia;

import app.reader.PageItem;

public class CoverImageName implements PageItem {
    String fileName;

    public CoverImageName(String resourcesPath, String nookPublicTag, int imgId) {
        fileName = resourcesPath + nookPublicTag + '_' + imgId + ".jpg";
    }

    // PageItem impl
    @Override
    public String getPath() {
        return fileName;
    }

    // PageItem interface
    @Override
    public String getUrl() {
        return null;
    }
}
