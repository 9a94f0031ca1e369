/*
 * Renders product cover bitmaps and saves them as PNG files under the app cache's pv2 folder, so
 * widget code that cannot load covers directly can read them back with loadCachedBitmap. A start
 * command carrying an "eans" list posts one message to workHandler. The handler queries the
 * library for those products, renders each file that is missing with renderer, and then broadcasts
 * ACTION_PV2_BITMAP_READY. The generating flag and the pending-message check keep at most one
 * batch queued or running. onCreate creates the folder and deletes files older than a day, and
 * buildCachePath broadcasts ACTION_PVG_GEN_START each time it builds a name.
 */
package com.lorvoro.home.widget;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ParcelableProduct;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.model.product.ProductUtils;
import com.bn.nook.util.IntentUtils;
import com.lorvoro.library.common.dao.LibraryDao;
import com.lorvoro.productview.BadgeInfo;
import com.lorvoro.productview.ProductView2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class ProductViewBitmapGeneratorService extends Service {
    private final int GENERATOR_CLEAN_MSG = 1;
    private static final String TAG = "ProductViewBitmapGeneratorService";
    private static String cacheSubdir = "/pv2";
    private Context context;
    /**
     * 86400000 ms is 24 hours. removeStaleFiles compares file ages against it.
     */
    private final int maxFileAgeMillis = 86400000;
    private boolean generating = false;
    /**
     * One renderer serves every product: its createRequest result feeds buildCachePath, and its
     * loadBitmap result is the image that gets written.
     */
    ProductViewBitmapUtil renderer = new ProductViewBitmapUtil(ProductView2.ProductMix.MIXED, 11, true);
    /**
     * A Handler built with no Looper argument uses the constructing thread's looper, so batches
     * run on that thread one message at a time.
     */
    private Handler workHandler = new Handler() {
        @Override // android.os.Handler
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                ProductViewBitmapGeneratorService.this.generating = true;
                Log.d(ProductViewBitmapGeneratorService.TAG, "Start to generate bitmap");
                ArrayList<String> eanList = (ArrayList) msg.obj;
                // A command without an eans extra still reaches here; the flag is reset so that
                // later commands are not skipped.
                if (eanList == null) {
                    ProductViewBitmapGeneratorService.this.generating = false;
                    return;
                }
                LibraryDao libDao = new LibraryDao(ProductViewBitmapGeneratorService.this.context, false);
                Cursor items = libDao.queryProducts(LibraryDao.MediaType.ALL, null, LibraryDao.StackFilter.WITHOUT_STACKS, 0, eanList);
                if (items != null) {
                    for (int i = 0; i < items.getCount(); i++) {
                        try {
                            ParcelableProduct product = ProductUtils.parcelableProductAt(items, i);
                            if (product != null) {
                                BadgeInfo bkInfo = ProductViewBitmapGeneratorService.this.renderer.createRequest(product);
                                String path = buildCachePath(ProductViewBitmapGeneratorService.this.context, bkInfo);
                                File f = new File(path);
                                // Existing files are kept unchanged; only the pruning in
                                // prepareCacheDir lets a cover be regenerated.
                                if (!f.exists()) {
                                    Bitmap tmp = ProductViewBitmapGeneratorService.this.renderer.loadBitmap(ProductViewBitmapGeneratorService.this.context, product, null);
                                    try {
                                        FileOutputStream out = new FileOutputStream(f);
                                        boolean saved = false;
                                        try {
                                            // PNG is lossless, so the quality argument 0 has no
                                            // effect on the saved image.
                                            saved = tmp.compress(Bitmap.CompressFormat.PNG, 0, out);
                                        } finally {
                                            out.close();
                                            // The file is removed whenever compress reported
                                            // failure or threw, so a partly written PNG is not
                                            // left for loadCachedBitmap to decode.
                                            if (!saved) {
                                                f.delete();
                                            }
                                        }
                                    } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                        Log.d(ProductViewBitmapGeneratorService.TAG, "Can't save pv2 bitmap file:" + path);
                                    }
                                }
                            }
                        } catch (Exception e2) {
                            // Errors for one product, including one from close, are logged and the
                            // loop continues with the next row.
                            Log.d(ProductViewBitmapGeneratorService.TAG, "Generate bitmap failed, got exception:" + e2);
                        }
                    }
                    items.close();
                }
                libDao.release();
                // Sent after every batch, even when no file was written, so listeners can refresh
                // from the cache.
                IntentUtils.sendBroadcast(ProductViewBitmapGeneratorService.this.context, new Intent("com.lorvoro.home.widget.ACTION_PV2_BITMAP_READY"));
                ProductViewBitmapGeneratorService.this.generating = false;
            }
        }
    };

    /**
     * Deletes plain files in f whose last modification is more than maxFileAgeMillis ago;
     * subfolders are left alone, and the logged count includes only deletions that succeeded.
     */
    private void removeStaleFiles(File f) {
        if (f != null && f.isDirectory()) {
            long now = System.currentTimeMillis();
            int count = 0;
            File[] flist = f.listFiles();
            for (File file : flist) {
                if (file.isFile() && now - file.lastModified() > maxFileAgeMillis && file.delete()) {
                    count++;
                }
            }
            Log.d(TAG, "Remove pv2 bitmap files, counts:" + count);
        }
    }

    /**
     * The file name is the product path, then D1 or D0 for whether canShareProduct holds, then T
     * and the badge tag ordinal, then .png. For example, path abc with sharing off and tag ordinal
     * 2 gives <cacheDir>/pv2/abcD0T2.png. With no product the name is just T<ordinal>.png, and a
     * null bkInfo returns null before anything is broadcast.
     */
    private static String buildCachePath(Context context, BadgeInfo bkInfo) {
        if (bkInfo == null) {
            return null;
        }
        String origImgName = context.getCacheDir() + cacheSubdir + "/";
        ProductModel pm = bkInfo.getProduct();
        if (pm != null) {
            origImgName = origImgName + pm.getPath();
            if (pm.canShareProduct(context)) {
                origImgName = origImgName + "D1";
            } else {
                origImgName = origImgName + "D0";
            }
        }
        String origImgName3 = origImgName + "T" + bkInfo.getTag().ordinal();
        String origImgName4 = origImgName3 + ".png";
        // Lets the application bind the generator service.
        IntentUtils.sendBroadcast(context, new Intent("com.lorvoro.home.widget.ACTION_PVG_GEN_START"));
        return origImgName4;
    }

    /**
     * Returns the decoded cache file or null: BitmapFactory.decodeFile yields null for a missing
     * file, and any exception is logged and turned into null. Each call also sends
     * ACTION_PVG_GEN_START through buildCachePath.
     */
    public static Bitmap loadCachedBitmap(Context context, BadgeInfo bkInfo) {
        try {
            String path = buildCachePath(context, bkInfo);
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            return bitmap;
        } catch (Exception e) {
            Log.d(TAG, "getPv2Bitmap got exception:" + e);
            return null;
        }
    }

    public void prepareCacheDir() {
        // mkdir creates only the last folder, which is enough because getCacheDir returns a
        // directory that already exists.
        File folder = new File(this.context.getCacheDir() + cacheSubdir);
        if (!folder.exists()) {
            Log.d(TAG, "Create pv2 bitmap cache folder");
            folder.mkdir();
        }
        if (folder.exists() && folder.isDirectory()) {
            removeStaleFiles(folder);
        }
    }

    @Override // android.app.Service
    public IBinder onBind(Intent intent) {
        // Returns no interface; binding only serves to create the service, which runs onCreate and
        // its cache pruning.
        return null;
    }

    @Override // android.app.Service
    public void onCreate() {
        super.onCreate();
        // Kept for the handler and for buildCachePath calls, which need a Context after onCreate.
        this.context = this;
        prepareCacheDir();
    }

    @Override // android.app.Service
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            ArrayList<String> eans = intent.getStringArrayListExtra("eans");
            // A request that arrives while a batch is queued or running is dropped together with
            // its eans; it is not merged into the running batch.
            if (this.workHandler.hasMessages(1) || this.generating) {
                Log.d(TAG, "Generate PV2 bitmap task is running, skip it");
            } else {
                this.workHandler.obtainMessage(1, eans).sendToTarget();
            }
            Log.d(TAG, "Got start command, eanCount:" + (eans == null ? 0 : eans.size()));
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
