/*
 * Routes broadcasts to the reader activity it was built with. Depending on the action it finishes
 * the reader, relaunches it with the same product, or closes an in-store session. Other actions
 * reload the activity with the full or purchased product for the same EAN, or pass on the mini
 * product page sticky setting. Actions it does not match are ignored.
 */
package com.bn.nook.reader.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ParcelableProduct;
import com.bn.nook.model.product.ProductUtils;
import com.bn.nook.reader.activities.ReaderActivity;
import com.bn.nook.util.ReaderUtils;
import com.lorvoro.lib.epdcommon.EpdUtils;

import java.util.ArrayList;

import app.reader.ReadingProgress;

import reader.theme.DebugFlags;

import library.BookLibrary;

public class ReaderReceiver extends BroadcastReceiver {
   private ReaderActivity readerActivity;

   public ReaderReceiver(ReaderActivity readerActivity) {
      this.readerActivity = readerActivity;
   }

   /**
    * Static accessor that the anonymous thread below uses, through ReaderReceiver.this, to reach
    * the activity.
    */
   static ReaderActivity getActivity(ReaderReceiver receiver) {
      return receiver.readerActivity;
   }

   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      boolean sideloadOnly;
      if(action.equals("com.bn.intent.action.FINISH_READER")) {
         Log.d("ReaderReceiver", "onReceive: Finish reader because receiving action: " + action);
         // The path list is read before the relaunch check, but it is used only when no relaunch
         // is requested.
         ArrayList<String> bookPaths = intent.getStringArrayListExtra("com.bn.intent.extra.FINISH_READER_BOOK_PATH");
         boolean relaunch = intent.getBooleanExtra("com.bn.intent.extra.FINISH_READER_RELAUNCH", false);
         if(relaunch) {
            // The product is read before finish so the same book can be reopened after the current
            // activity ends. No extra bundle is passed.
            ParcelableProduct product = this.readerActivity.getParcelableProduct();
            this.readerActivity.finish();
            if(product != null) {
               Log.d("ReaderReceiver", "onReceive: Relaunch reader with the same product");
               ReaderUtils.launchReaderWithBundle(context, product, null);
            } else {
               Log.w("ReaderReceiver", "onReceive: Invalid product!");
            }
         } else {
            // Checks run in order. A sideload-only request comes first. Next, a non-empty path
            // list finishes the reader only if it contains the open book's path. Last, a missing
            // or empty list finishes the reader with no further check.
            sideloadOnly = intent.getBooleanExtra("com.lorvoro.extra_sideload_only", false);
            if(sideloadOnly) {
               this.readerActivity.finishIfSideloaded();
            } else if(bookPaths != null && !bookPaths.isEmpty()) {
               ParcelableProduct currentProduct = this.readerActivity.getParcelableProduct();
               if(currentProduct != null && bookPaths.contains(currentProduct.getPath())) {
                  this.readerActivity.finish();
               }
            } else {
               this.readerActivity.finish();
            }
         }
      } else if(action.equals("com.bn.intent.action.STATUS_BAR_MODE_CHANGE")
              || action.equals("com.bn.intent.action.BOOK_TYPE_CHANGED_EVENT")
              || action.equals("com.bn.intent.action.VOLUME_BUTTON_PAGE_TURN")) {
         Log.d("ReaderReceiver", "onReceive: Finish reader because receiving action: " + action);
         this.readerActivity.finish();
      } else if(action.equals("com.lorvoro.intent.action.ACTION_BN_INSTORE_SESSION_STATE_CHANGE")) {
         int sessionState = intent.getIntExtra("EXTRA_BN_INSTORE_SESSION_STATE", 0);
         // Only state 0, which is also the value when the extra is missing, goes on to end the
         // session. Any other state returns at once.
         if(sessionState != 0) {
            return;
         }

         (new Thread(new Runnable() {
            public void run() {
               DebugFlags.BookType bookType = ReadingProgress.getInstance().getBookType();
               // A book that is not in-store has its session ended directly. An in-store book
               // first sends the activity message 0 with the book's EAN, then ends the session,
               // and any exception from that call is logged rather than thrown.
               if(bookType != DebugFlags.BookType.INSTORE_BOOK) {
                  Log.d("ReaderReceiver", " [READER_IN_STORE] [NOT IN_STORE BOOK] ");
                  BookLibrary.getInstance().terminateSession();
               } else {
                  Log.d("ReaderReceiver", " [READER_IN_STORE] [CLOSE_BOOK] ");
                  String ean = ReadingProgress.getInstance().getEan();
                  ReaderReceiver.getActivity(ReaderReceiver.this).sendHandlerMessage(0, 0, 0, ean);

                  try {
                     Log.d("ReaderReceiver", " [READER_IN_STORE] [SesionTerminate] ");
                     BookLibrary.getInstance().terminateSession();
                  } catch (Exception exception) {
                     Log.e("ReaderReceiver", "ACTION_BN_INSTORE_SESSION_STATE_CHANGE", exception);
                  }

               }
            }
         })).start();
      } else if(action.equals("com.bn.nook.reader.intent.action.close.book")) {
         // Message 1 is sent with no payload, unlike message 0 in the in-store branch.
         this.readerActivity.sendHandlerMessage(1, 0, 0, (Object)null);
      } else {
         String text;
         String ean;
         ParcelableProduct product;
         ParcelableProduct currentProduct;
         if(action.equals("com.bn.nook.reader.action.sample_to_full")) {
            ean = intent.getStringExtra("com.bn.intent.extra.book.ean");
            product = ProductUtils.getParcelableProductByEan(this.readerActivity, ean);
            if(product == null) {
               Log.d("ReaderReceiver", "onReceive: INTENT_READER_SAMPLE_TO_FULL, invalid locker product: " + ean);
            } else {
               currentProduct = this.readerActivity.getParcelableProduct();
               // The switch happens only while a sample is open. The current location is put into
               // the launch intent as goto_location before the book is loaded again.
               if(currentProduct != null && currentProduct.isSample()) {
                  text = ReaderActivity.getSettings().getLocation();
                  Log.d("ReaderReceiver", "onReceive: INTENT_READER_SAMPLE_TO_FULL, location = " + text);
                  this.readerActivity.getLaunchIntent().putExtra("goto_location", text);
                  // The launch intent is rewritten with the full product's path and marshalled
                  // bytes before the PDP service is stopped and loadBook is called.
                  this.readerActivity.getLaunchIntent().setData(Uri.parse(product.getPath()));
                  this.readerActivity.getLaunchIntent().putExtra("marshalledParcelableProduct", product.toBytes());
                  this.readerActivity.stopPdpService();
                  this.readerActivity.loadBook();
                  EpdUtils.showStatusBar();
               } else {
                  Log.d("ReaderReceiver", "onReceive: INTENT_READER_SAMPLE_TO_FULL, Do nothing because current Product is not a sample...");
               }
            }
         } else if(action.equals("com.lorvoro.lib.shop.action.mini_pdp_sticky_changed")) {
            this.readerActivity.setMiniPdpSticky(intent.getBooleanExtra("com.lorvoro.lib.shop.action.mini_pdp_sticky", false));
         } else if(action.equals("com.bn.nook.reader.action.borrowed_book_purchased")) {
            ean = intent.getStringExtra("com.bn.intent.extra.book.ean");
            product = ProductUtils.getParcelableProductByEan(this.readerActivity, ean);
            if(product != null) {
               // Same reload as the sample case, but without a saved location or showing the
               // status bar, and whether or not the current product is a sample.
               this.readerActivity.getLaunchIntent().setData(Uri.parse(product.getPath()));
               this.readerActivity.getLaunchIntent().putExtra("marshalledParcelableProduct", product.toBytes());
               this.readerActivity.stopPdpService();
               this.readerActivity.loadBook();
            } else {
               Log.d("ReaderReceiver", "onReceive: INTENT_READER_BORROWED_BOOK_PURCHASED, invalid locker product: " + ean);
            }
         } else if(action.equals("com.bn.nook.intent.action.sync.delete")) {
            text = intent.getStringExtra("com.bn.nook.intent.extra.sync.delete.ean");
            currentProduct = this.readerActivity.getParcelableProduct();
            // TextUtils.equals accepts null on either side, so a missing EAN extra does not throw.
            if(currentProduct != null && TextUtils.equals(currentProduct.getEan(), text)) {
               this.readerActivity.finish();
            }
         } else if(action.equals("com.bn.intent.action.FINISH_AND_REMOVE_READER")) {
            // finishAndRemoveTask also removes the reader's task from the recent tasks list.
            this.readerActivity.finishAndRemoveTask();
         }
      }

   }
}
