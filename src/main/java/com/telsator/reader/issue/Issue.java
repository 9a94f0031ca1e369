/*
 * Holds one article's metadata and its landscape and portrait page lists, and answers page queries
 * for the current reader orientation from the shared settings. When the current orientation's list
 * is empty, getPage and getPages fall back to a single lazily created placeholder page, so
 * getPages and getPageCount always report at least one page. The bulk setters push one flag or
 * value to every page in both lists.
 */
package com.telsator.reader.issue;

import com.telsator.apis.downloads.ProgressiveIssueDownloadInterface;
import com.telsator.repositories.RepositoryScope;
import com.telsator.util.ScreenOrientation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class Issue {
      private int id;
      private String title;
      private String kicker;
      private String date;
      private String thumbUrl;
      private List<Page2> landscapePages;
      private List<Page2> portraitPages;
      private List<MetaEntry> metadata;
      private EmptyPage placeholderPage;
      /**
       * The settings are fetched once from the scope, but their orientation is read on every page
       * query, so results follow orientation changes.
       */
      private ReaderHost settings;

      public final int getPageCount() {
            return this.getPages().size();
      }

      /**
       * Unlike getPage, this has no placeholder fallback, and index must be valid for the chosen
       * list. LANDSCAPE selects the landscape pages and any other orientation selects the portrait
       * pages.
       */
      public final String getPageUrl(int index) {
            List<Page2> pages;
            if (this.settings.getReaderSettings() == ScreenOrientation.LANDSCAPE) {
                  pages = this.landscapePages;
            } else {
                  pages = this.portraitPages;
            }
            return pages.get(index).getPageKey();
      }

      public final int getId() {
            return this.id;
      }

      public final String getTitle() {
            return this.title;
      }

      /**
       * In portrait, an empty list yields the placeholder for any index. Any other setting uses
       * the landscape list, and an empty one also yields the placeholder for any index.
       */
      public final Page2 getPage(int index) {
            List<Page2> pages;
            if (this.settings.getReaderSettings() == ScreenOrientation.PORTRAIT) {
                  if (this.portraitPages.size() > 0) {
                        pages = this.portraitPages;
                  } else {
                        return this.getPlaceholderPage();
                  }
            } else if (this.landscapePages.size() > 0) {
                  pages = this.landscapePages;
            } else {
                  return this.getPlaceholderPage();
            }
            return pages.get(index);
      }

      /**
       * Returns the live orientation list when it is non-empty. Otherwise it returns a new list
       * holding only the placeholder; for example, an empty portrait list in portrait mode gives a
       * count of 1.
       */
      public final List<Page2> getPages() {
            List<Page2> pages;
            if (this.settings.getReaderSettings() == ScreenOrientation.PORTRAIT) {
                  if (this.portraitPages.size() > 0) {
                        return this.portraitPages;
                  }
                  pages = new ArrayList<Page2>();
            } else if (this.landscapePages.size() > 0) {
                  return this.landscapePages;
            } else {
                  pages = new ArrayList<Page2>();
            }

            pages.add(this.getPlaceholderPage());
            return pages;
      }

      public final void setId(int id) {
            this.id = id;
      }

      public final void setDate(String string) {
            this.date = string;
      }

      public final void setThumbUrl(String string) {
            this.thumbUrl = string;
      }

      /**
       * Returns the value of the first entry whose key equals name. If no entry matches or no
       * metadata was set, it returns an empty string.
       */
      public final String getMetadata(String name) {
            String value = "";
            Iterator<MetaEntry> iterator;
            if (this.metadata != null) {
                  iterator = this.metadata.iterator();

                  while(iterator.hasNext()) {
                        MetaEntry entry = iterator.next();
                        if (entry.getKey().equals(name)) {
                              value = entry.getValue();
                              break;
                        }
                  }
            }
            return value;
      }

      /**
       * Passes the same scale to setProgress on every portrait and landscape page.
       */
      public final void setPageScale(float scale) {
            Iterator<Page2> iterator = this.portraitPages.iterator();

            Page2 p;
            while(iterator.hasNext()) {
                  p = iterator.next();
                  p.setProgress(scale);
            }

            iterator = this.landscapePages.iterator();

            while(iterator.hasNext()) {
                  p = iterator.next();
                  p.setProgress(scale);
            }

      }

      public final void setKicker(String string) {
            this.kicker = string;
      }

      /**
       * Gives every page in both lists the same download interface.
       */
      public final void attachDownload(ProgressiveIssueDownloadInterface issueDownload) {
            Iterator<Page2> firstPage = this.portraitPages.iterator();

            while(firstPage.hasNext()) {
                  Page2 lastPage = firstPage.next();
                  lastPage.setDownloadInterface(issueDownload);
            }

            firstPage = this.landscapePages.iterator();

            while(firstPage.hasNext()) {
                  Page2 page = firstPage.next();
                  page.setDownloadInterface(issueDownload);
            }

      }

      /**
       * locked is passed to setHasError on every page in both lists.
       */
      public final void setLocked(boolean locked) {
            Iterator<Page2> firstPage = this.portraitPages.iterator();

            while(firstPage.hasNext()) {
                  Page2 lastPage = firstPage.next();
                  lastPage.setHasError(locked);
            }

            firstPage = this.landscapePages.iterator();

            while(firstPage.hasNext()) {
                  Page2 page = firstPage.next();
                  page.setHasError(locked);
            }

      }

      /**
       * downloaded is passed to setDownloading on every page of both orientations.
       */
      public final void setDownloaded(boolean downloaded) {
            Iterator<Page2> firstPage = this.portraitPages.iterator();

            while(firstPage.hasNext()) {
                  Page2 lastPage = firstPage.next();
                  lastPage.setDownloading(downloaded);
            }

            firstPage = this.landscapePages.iterator();

            while(firstPage.hasNext()) {
                  Page2 page = firstPage.next();
                  page.setDownloading(downloaded);
            }

      }

      public final void setTitle(String string) {
            this.title = string;
      }

      public final void setMetadata(List<MetaEntry> metaList) {
            // Copies the list, so later changes to metaList do not affect this issue. A null list
            // throws NullPointerException.
            this.metadata = new ArrayList(metaList);
      }

      /**
       * highlighted is passed to setLoaded on every page in both lists.
       */
      public final void setHighlighted(boolean highlighted) {
            Iterator<Page2> firstPage = this.portraitPages.iterator();

            while(firstPage.hasNext()) {
                  Page2 lastPage = firstPage.next();
                  lastPage.setLoaded(highlighted);
            }

            firstPage = this.landscapePages.iterator();

            while(firstPage.hasNext()) {
                  Page2 page = firstPage.next();
                  page.setLoaded(highlighted);
            }

      }

      /**
       * Both page lists start empty, so until pages are added, getPage and getPages return the
       * placeholder.
       */
      public Issue(RepositoryScope scope) {
            this.settings = scope.getReaderSettings();
            this.landscapePages = new ArrayList();
            this.portraitPages = new ArrayList();
      }

      /**
       * The placeholder is created on first use and then reused, so every fallback returns the
       * same instance.
       */
      private EmptyPage getPlaceholderPage() {
            if (this.placeholderPage == null) {
                  this.placeholderPage = new EmptyPage();
            }
            return this.placeholderPage;
      }

      public final String getKicker() {
            return this.kicker;
      }

      public final String getDate() {
            return this.date;
      }

      public final String getThumbUrl() {
            return this.thumbUrl;
      }

      /**
       * Returns null, not the placeholder, when the list is empty.
       */
      public final Page2 getFirstLandscapePage() {
            return this.landscapePages.isEmpty() ? null : this.landscapePages.get(0);
      }

      /**
       * Returns the live list, not a copy.
       */
      public final List<Page2> getLandscapePages() {
            return this.landscapePages;
      }

      public final Page2 getFirstPortraitPage() {
            return this.portraitPages.isEmpty() ? null : this.portraitPages.get(0);
      }

      public final List<Page2> getPortraitPages() {
            return this.portraitPages;
      }
}
