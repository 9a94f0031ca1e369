/*
 * Converts a product's chapter data into the audiobook library's models and picks where playback
 * should start. createBookInfo copies product fields into a new Audiobook and turns the chapters
 * into DownloadItems through toChapterList. It then chooses a position string, where an explicit
 * savedPosition wins over the sync database value, which in turn wins over the local database
 * value. selectStartChapter turns that string into seconds through AudiobooksBridge and maps the
 * seconds to a chapter with chapterAtPosition, falling back to the first chapter at offset 0.
 * isDownloaded checks the download state of the chapter stored as the book's preview track.
 */
package com.lorvoro.app.util;

import android.content.Context;
import android.text.TextUtils;

import com.bn.gpb.productinfo.v2.ProductInfo;
import com.bn.nook.model.product.ProductModel;

import app.library.model.Audiobook;
import app.library.model.AudiobooksManager;
import app.library.model.ChapterPosition;
import app.library.model.DownloadItem;
import app.library.model.DownloadState;
import app.library.model.AudiobooksBridge;

import java.util.ArrayList;
import java.util.List;

import reader.annotation.LrpSyncController;

public abstract class ProductChapterUtils {
   /**
    * Each chapter becomes one DownloadItem in the same order, always in the NOT_DOWNLOADED state,
    * and an empty input gives an empty list.
    */
   public static ArrayList<DownloadItem> toChapterList(List<ProductInfo.Chapterv1> chapterList) {
      ArrayList<DownloadItem> downloadList = new ArrayList<>();
      for (ProductInfo.Chapterv1 chapter : chapterList) {
         DownloadItem item = new DownloadItem(chapter.getPartNumber(), chapter.getChapterNumber(), chapter.getDuration(), chapter.getChapterName(), DownloadState.NOT_DOWNLOADED);
         downloadList.add(item);
      }
      return downloadList;
   }

   /**
    * Returns (0,0,0) when there are no chapters. It returns the first chapter at offset 0 when the
    * position string is empty, when it converts to a negative value, or when syncDownloads returns
    * false.
    */
   public static ChapterPosition selectStartChapter(ProductModel product, String currentPositionLrp) {
      if (product == null || product.getChapters() == null || product.getChapters().isEmpty()) {
         return new ChapterPosition(0, 0, 0);
      }
      if (TextUtils.isEmpty(currentPositionLrp)) {
         List<ProductInfo.Chapterv1> chapters = product.getChapters();
         ProductInfo.Chapterv1 firstChapter = chapters.get(0);
         return new ChapterPosition(firstChapter.getPartNumber(), firstChapter.getChapterNumber(), 0);
      }

      // A negative result skips the chapter lookup and goes to the first-chapter fallback at the
      // end.
      long positionSeconds = AudiobooksBridge.getBookDuration(currentPositionLrp);
      if (positionSeconds >= 0) {
         ChapterPosition chapterPosition = chapterAtPosition(positionSeconds, product);
         // syncDownloads receives a fresh list built from the product, so every item it sees
         // starts as NOT_DOWNLOADED.
         ArrayList<DownloadItem> chapterList = toChapterList(product.getChapters());
         if (AudiobooksBridge.syncDownloads(chapterPosition, chapterList)) {
            return chapterPosition;
         }
         ProductInfo.Chapterv1 firstChapter = product.getChapters().get(0);
         return new ChapterPosition(firstChapter.getPartNumber(), firstChapter.getChapterNumber(), 0);
      }
      return new ChapterPosition(product.getChapters().get(0).getPartNumber(), product.getChapters().get(0).getChapterNumber(), 0);
   }

   /**
    * Maps an absolute position to a chapter and the whole seconds into it, treating chapter
    * durations as milliseconds.
    */
   public static ChapterPosition chapterAtPosition(long positionSeconds, ProductModel product) {
      if (product == null || product.getChapters() == null || product.getChapters().isEmpty()) {
         return new ChapterPosition(0, 0, 0);
      }
      long positionMs = positionSeconds * 1000;

      // The running total is checked before each chapter is added, so the active chapter is the
      // first whose end lies beyond the position. For example, with three 60000 ms chapters and 90
      // s, the loop takes chapters 1 and 2 (total 120000) and stops, giving offset 60-(120-90)=30.
      // A position of exactly 60 s lands in chapter 2 at offset 0. A position past the end stays
      // in the last chapter with an offset beyond its length.
      long duration = 0;
      ProductInfo.Chapterv1 activeChapter = null;
      for (ProductInfo.Chapterv1 chapter : product.getChapters()) {
         if (duration > positionMs) {
            break;
         }
         duration += chapter.getDuration();
         activeChapter = chapter;
      }
      // Reached only when positionMs is negative, because the first check compares 0 with it and
      // breaks before any chapter is taken.
      if (activeChapter == null) {
         activeChapter = product.getChapters().get(0);
      }
      // Integer division drops milliseconds here and in the offset, so the offset is in whole
      // seconds.
      long chapterEndSeconds = duration / 1000L;
      // Seconds into the active chapter
      int offsetSeconds = (int)((activeChapter.getDuration() / 1000L) - (chapterEndSeconds - (positionMs / 1000L)));
      return new ChapterPosition(activeChapter.getPartNumber(), activeChapter.getChapterNumber(), offsetSeconds);
   }

   /**
    * Starts kickOffAudioBookLrp for the book's publisher value before checking, then returns true
    * only when the library reports exactly "DOWNLOADED" for the part and chapter held in the
    * preview track.
    */
   public static boolean isDownloaded(Context context, Audiobook parent) {
      new LrpSyncController(context).kickOffAudioBookLrp(parent.getPublisher());
      if ("DOWNLOADED".equals(AudiobooksManager.getChapterDownloadState(parent.getFilePath(), parent.getPreviewTrack().getPart(), parent.getPreviewTrack().getChapter()))) {
         return true;
      }
      return false;
   }

   /**
    * Requires a non-null product, since its fields are read without a check. The download items
    * and start chapter are both derived from product.getChapters().
    */
   public static Audiobook createBookInfo(ProductModel product, Context context, String savedPosition) {
      Audiobook book = new Audiobook();
      book.setProductCode(product.getTitle());
      book.setAuthor(product.getBrand());
      book.setNarrator(product.getPublisherId());
      book.setCoverPath(product.getImageUrl());
      book.setPublisher(product.getPath());
      book.setFilePath(AudiobooksBridge.resolveBookTitle(product.getPartId()));
      book.setLanguage(product.getFileId());
      book.setDownloadItems(toChapterList(product.getChapters()));
      book.setDurationMs(product.getFileLength());

      // The sync database value is used first and the local database value only when that is
      // empty. A non-empty savedPosition then overrides both.
      LrpSyncController syncController = new LrpSyncController(context);
      String bookPosition = syncController.getAudioBookLrpFromSyncDb(product.getPath());
      if (TextUtils.isEmpty(bookPosition)) {
         bookPosition = syncController.getAudioBookLrpFromLocalDb(product.getPath());
      }
      String path = bookPosition;
      if (!TextUtils.isEmpty(savedPosition)) {
         path = savedPosition;
      }
      book.setPreviewTrack(selectStartChapter(product, path));
      return book;
   }
}
