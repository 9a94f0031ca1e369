/*
 * Supplies a page's title by position and the reading direction.
 */
package app.toc;

public interface PageSource {
    String getPageTitle(int position);

    boolean isRtl();
}
