/*
 * Feeds a thumbnail strip for the viewer's issue. rebuildItems flattens the issue's articles into
 * parallel lists of (article, page) items, page numbers, section starts and (article index, page
 * index) pairs, and getView renders one row per item from them. rebuildItems also writes the
 * thumbnail width and height into the viewer's spareOffset and spareIndex, which getView, the row
 * overlay and BitmapLoadCallback read afterwards. The lists are rebuilt in the constructor and on
 * every notifyDataSetChanged, before observers are told, so getCount and positions match the
 * current issue.
 */
package com.telsator.reader;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telsator.digimagsolution.R;
import com.telsator.reader.issue.Issue;
import com.telsator.reader.issue.Page2;

import java.util.ArrayList;
import java.util.List;

public final class FlipViewerAdapter extends BaseAdapter {
      /**
       * items, pageNumbers and indexPairs are indexed by adapter position and always grow
       * together, so each position has one entry in all three.
       */
      private ArrayList<Pair<Issue, Page2>> items;
      private ArrayList<Integer> pageNumbers;
      /**
       * Holds the position at which each article's items begin, with one entry per article. When
       * each article has one item, this is simply 0, 1, 2 and so on.
       */
      private ArrayList<Integer> sectionStarts;
      private ArrayList<Pair<Integer, Integer>> indexPairs;
      final FlipViewer viewer;

      public final Pair<Issue, Page2> getItemPair(int position) {
            return items.get(position);
      }

      /**
       * Picks the reference page whose cached image size sets the thumbnail size. In
       * download-progress mode this is page (0, 0) of the issue; otherwise it is the first
       * article's first landscape or portrait page, depending on hasThumbnail.
       */
      private void rebuildItems() {
            int count;
            int size;
            int index;
            Issue article;
            Page2 page;
            if (viewer.showDownloadProgress) {
                  page = viewer.issue.getPage(0, 0);
            } else if (viewer.issue.hasThumbnail()) {
                  page = viewer.issue.getArticle(0).getFirstLandscapePage();
            } else {
                  page = viewer.issue.getArticle(0).getFirstPortraitPage();
            }

            // Derive the thumbnail size from the first page's bitmap, clamped to the allowed height range
            if (page.getPageKey() != null && !page.getPageKey().equals("")) {
                  Pair dimensions = viewer.repository.getReaderCache().getImageSize(page.getPageKey());
                  if (dimensions != null) {
                        // Height is clamped to the range thumbWidth..thumbHeight. For example,
                        // with thumbHeight 300 and thumbWidth 100, an 800x1200 image gives height
                        // 300 and a 400x80 image gives 100.
                        if (((Integer) dimensions.second).intValue() > viewer.thumbHeight) {
                              viewer.spareIndex = viewer.thumbHeight;
                        } else if (((Integer) dimensions.second).intValue() < viewer.thumbWidth) {
                              viewer.spareIndex = viewer.thumbWidth;
                        } else {
                              viewer.spareIndex = (Integer) dimensions.second;
                        }

                        // Width keeps the image's aspect ratio at the clamped height: 800x1200
                        // clamped to 300 gives 800 * 300 / 1200 = 200.
                        viewer.spareOffset = (int) (((Integer) dimensions.first).intValue() * ((float) viewer.spareIndex / ((Integer) dimensions.second).intValue()));
                  } else {
                        FlipViewer.logDebug("FlipViewer", "Bitmap of first page of first article could not be correctly loaded.");
                        // Without a known size, the thumbnail falls back to a square with
                        // thumbHeight on each side.
                        viewer.spareIndex = viewer.thumbHeight;
                        viewer.spareOffset = viewer.thumbHeight;
                  }
            } else {
                  FlipViewer.logDebug("FlipViewer", "First page of first article has no thumb, setting thumb height to max thumb height.");
                  viewer.spareIndex = viewer.thumbHeight;
                  viewer.spareOffset = viewer.thumbHeight;
            }

            ArrayList<Issue> articles = viewer.issue.getArticles();
            count = articles.size();
            // All four lists are cleared together, so no entries from a previous build remain.
            items.clear();
            pageNumbers.clear();
            sectionStarts.clear();
            indexPairs.clear();
            // In reversed order every page becomes its own item and page numbers run 1, 2, 3. For
            // example, articles of 3 and 2 pages give 5 items with section starts 0 and 3.
            if (viewer.reversedOrder) {
                  if (!viewer.showDownloadProgress) {
                        index = 1;

                        for(size = 0; size < count; size++) {
                              article = articles.get(size);
                              List<Page2> pages;
                              int sectionIndex;
                              sectionStarts.add(items.size());
                              // Landscape pages are used whenever that list is non-null, even if
                              // it is empty; portrait pages are used only otherwise. An article
                              // that contributes no pages still records a section start, equal to
                              // the next article's.
                              if (article.getLandscapePages() != null) {
                                    pages = article.getLandscapePages();
                              } else {
                                    pages = article.getPortraitPages();
                              }

                              sectionIndex = pages.size();

                              for(int pageIndex = 0; pageIndex < sectionIndex; pageIndex++) {
                                    page = pages.get(pageIndex);
                                    items.add(new Pair(article, page));
                                    indexPairs.add(new Pair(size, pageIndex));
                                    pageNumbers.add(index);
                                    ++index;
                              }
                        }
                  } else {
                        index = 1;

                        for(size = 0; size < count; size++) {
                              article = articles.get(size);
                              sectionStarts.add(items.size());
                              // getPages falls back to a one-page list holding the placeholder, so
                              // each article contributes at least one item here.
                              List<Page2> articlePages = article.getPages();
                              int pageCount = articlePages.size();

                              for(int pageIndex = 0; pageIndex < pageCount; pageIndex++) {
                                    page = articlePages.get(pageIndex);
                                    items.add(new Pair(article, page));
                                    indexPairs.add(new Pair(size, pageIndex));
                                    pageNumbers.add(index);
                                    ++index;
                              }
                        }
                  }
            } else if (viewer.showDownloadProgress) {
                  index = 1;

                  for(size = 0; size < count; size++) {
                        article = articles.get(size);
                        sectionStarts.add(items.size());
                        // getPage(0) returns the placeholder when the current orientation's list
                        // is empty, which matches getPageCount counting 1 in that case.
                        items.add(new Pair(article, article.getPage(0)));
                        indexPairs.add(new Pair(size, 0));
                        pageNumbers.add(index);
                        index += article.getPageCount();
                  }
            } else {
                  index = 1;

                  for(size = 0; size < count; size++) {
                        article = articles.get(size);
                        sectionStarts.add(items.size());
                        ArrayList<Pair<Issue, Page2>> targetPages = items;
                        Pair item;
                        // The first page is null for an article with no pages in the chosen
                        // orientation; getView then shows a blank bitmap.
                        if (viewer.issue.hasThumbnail()) {
                              item = new Pair<>(article, article.getFirstLandscapePage());
                        } else {
                              item = new Pair<>(article, article.getFirstPortraitPage());
                        }

                        targetPages.add(item);
                        indexPairs.add(new Pair(size, 0));
                        pageNumbers.add(index);
                        List<Page2> pages;
                        if (viewer.issue.hasThumbnail()) {
                              pages = article.getLandscapePages();
                        } else {
                              pages = article.getPortraitPages();
                        }

                        // A null list adds nothing, so the next article reuses the same page
                        // number.
                        if (pages != null) {
                              index += pages.size();
                        }
                  }
            }

            if (viewer.scrubberEnabled) {
                  // The scrubber's maximum is the last valid position, count - 1.
                  viewer.scrubber.setMax(this.getCount() - 1);
            }

      }

      /**
       * The viewer's issue must already be set, since the lists and the thumbnail size are built
       * here.
       */
      public FlipViewerAdapter(FlipViewer viewer) {
            items = new ArrayList();
            pageNumbers = new ArrayList();
            sectionStarts = new ArrayList();
            indexPairs = new ArrayList();
            this.viewer = viewer;
            rebuildItems();
      }

      /**
       * Maps a position back to its article index and its page index within that article's chosen
       * list. The page index is always 0 when each article has one item.
       */
      public final Pair<Integer, Integer> getIndexPair(int position) {
            return indexPairs.get(position);
      }

      @Override
      public final int getCount() {
            return items.size();
      }

      @Override
      public final Object getItem(int position) {
            return getItemPair(position);
      }

      @Override
      public final long getItemId(int position) {
            return (long)position;
      }

      @Override
      public final View getView(int position, View convertView, ViewGroup parent) {
            View view;
            PageViewHolder holder;
            FlipViewer.logDebug("FlipViewer", "ImageAdapter.getView position = " + position + "; convertView = " + convertView);
            // Rows are recycled: a new row is inflated and its child views are cached in a
            // PageViewHolder stored as the view's tag, while a recycled row reuses that holder.
            if (convertView == null) {
                  LayoutInflater inflater = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                  view = inflater.inflate(R.layout.flipviewer_supporting, parent, false);
                  holder = new PageViewHolder();
                  holder.wrapper = (LinearLayout)view.findViewById(R.id.flipViewerWrapper);
                  holder.image = (ImageView)view.findViewById(R.id.galleryImageView);
                  holder.bullet = (ImageView)view.findViewById(R.id.storyBullet);
                  holder.caption = (TextView)view.findViewById(R.id.captionTextView);
                  holder.description = (TextView)view.findViewById(R.id.descriptionTextView);
                  holder.pageNumber = (TextView)view.findViewById(R.id.flipViewerPageNumber);
                  view.setTag(holder);
            } else {
                  view = convertView;
                  holder = (PageViewHolder)convertView.getTag();
            }

            Pair pair = items.get(position);
            Issue articleMetaData = (Issue)pair.first;
            Page2 pageMetaData = (Page2)pair.second;
            holder.articleId = articleMetaData.getId();
            // A row with a page key loads its image through the reader cache and
            // BitmapLoadCallback. Otherwise it gets a blank bitmap of thumbnail size, so every row
            // keeps the same width and height.
            if (pageMetaData != null && pageMetaData.getPageKey() != null && !pageMetaData.getPageKey().equals("")) {
                  viewer.repository.getReaderCache().loadScaledBitmap(pageMetaData.getPageKey(), 1.0F, 1.0F, new BitmapLoadCallback(this, holder));
            } else {
                  Bitmap bitmap = Bitmap.createBitmap(viewer.spareOffset, viewer.spareIndex, android.graphics.Bitmap.Config.ALPHA_8);
                  holder.image.setImageBitmap(bitmap);
            }

            // Pages that are not yet loaded get a progress overlay; rows whose page is loaded hide
            // any overlay left from earlier use.
            if (pageMetaData != null && !pageMetaData.isLoaded()) {
                  View overlay = holder.overlay;
                  // A ViewStub can be inflated only once, so the inflated overlay is kept in the
                  // holder and reused on later binds.
                  if (overlay == null) {
                        ViewStub stub = (ViewStub)view.findViewById(R.id.galleryProgressOverlay);
                        overlay = stub.inflate();
                  }
                  // A recycled view may carry an overlay that an earlier page hid.
                  overlay.setVisibility(View.VISIBLE);
                  holder.overlay = overlay;
                  holder.statusText = (TextView)overlay.findViewById(R.id.flipview_statusText);
                  holder.percentageText = (TextView)overlay.findViewById(R.id.flipview_percentageText);
                  holder.progressBar = (ProgressBar)overlay.findViewById(R.id.flipview_progressBar);
                  // isFirstPage marks the item at which an article starts.
                  holder.isFirstPage = sectionStarts.contains(position);
                  // The holder is added to the viewer's articleViews only if absent, so a recycled
                  // row is not registered twice.
                  if (!viewer.articleViews.toSet().contains(holder)) {
                        viewer.articleViews.add(holder);
                  }

                  if (!holder.isFirstPage) {
                        // Only an article's first page shows status, percentage
                        // and progress.
                        holder.statusText.setVisibility(View.GONE);
                        holder.percentageText.setVisibility(View.GONE);
                        holder.progressBar.setVisibility(View.GONE);
                  } else {
                        holder.statusText.setVisibility(View.VISIBLE);
                        holder.percentageText.setVisibility(View.VISIBLE);
                        holder.progressBar.setVisibility(View.VISIBLE);
                  }

                  // The overlay is sized to the thumbnail so that it covers exactly the image.
                  android.view.ViewGroup.LayoutParams layoutParams = overlay.getLayoutParams();
                  layoutParams.width = viewer.spareOffset;
                  layoutParams.height = viewer.spareIndex;
                  overlay.setLayoutParams(layoutParams);
            } else if (holder.overlay != null) {
                  holder.overlay.setVisibility(View.GONE);
            }

            // left is the extra left padding. An article's first item gets paddingLeft except at
            // position 0, and every other item gets paddingRight.
            int left = 0;
            if (sectionStarts.contains(position)) {
                  holder.bullet.setVisibility(viewer.showThumbnails ? View.VISIBLE : View.GONE);
                  holder.description.setVisibility(viewer.showPageNumbers ? View.VISIBLE : View.GONE);
                  holder.description.setText(articleMetaData.getDate());
                  holder.caption.setVisibility(View.VISIBLE);
                  holder.caption.setText(articleMetaData.getKicker());
                  holder.caption.setSelected(true);
                  if (position > 0) {
                        left += viewer.paddingLeft;
                  }
            } else {
                  // INVISIBLE rather than GONE keeps later pages aligned with first pages when
                  // bullets or page numbers are shown.
                  holder.bullet.setVisibility(viewer.showThumbnails ? View.INVISIBLE : View.GONE);
                  holder.caption.setVisibility(View.INVISIBLE);
                  holder.description.setVisibility(viewer.showPageNumbers ? View.INVISIBLE : View.GONE);
                  left += viewer.paddingRight;
            }

            ViewGroup.LayoutParams params2 = holder.wrapper.getLayoutParams();
            // The wrapper grows by its padding so the image keeps its full thumbnail width. For
            // example, width 200 with padding 16 gives 216.
            params2.width = viewer.spareOffset + left;
            holder.wrapper.setPadding(left, 0, 0, 0);
            holder.wrapper.setLayoutParams(params2);
            // pageNumbers holds the number of the first page the item represents, such as 4 for a
            // second article after a 3-page one.
            if (viewer.showPageNumbers) {
                  holder.pageNumber.setText(pageNumbers.get(position).toString());
            }

            return view;
      }

      @Override
      public final void notifyDataSetChanged() {
            // The lists are rebuilt before the base class notifies observers, so views that
            // re-query getCount and getView see the new data.
            rebuildItems();
            super.notifyDataSetChanged();
      }
}
