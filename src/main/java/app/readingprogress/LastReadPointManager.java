/*
 * Keeps a reader's last reading position for each book (ean) and profile, and reads it back.
 * saveLastReadPoint takes one timestamp and passes it to two writers. The cloud writer stores a
 * sync reading position and, when online, sends the position to the cloud. The local writer
 * upserts a row in the DRP local table on a background task and then updates entitlement reading
 * progress. The getters query either the local table or the sync table. loadOtherLrp asks the
 * cloud for the latest position and reports the newest local offset through a Handler; only
 * lastPage and enabled live on the lazily created instance.
 */
package app.readingprogress;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import app.annotations.ReadingPointStorageImpl;
import app.entitlements.Entitlements;

import com.bn.nook.cloud.CloudHandler;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.drpcommon.DRPCommonActivity;
import com.bn.nook.drpcommon.DrpConstants;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.NookSystemUtils;

import entitlement.ProductUris;

import nook.data.LastReadingContract;

public class LastReadPointManager {

    /**
     * Created on the first getInstance call; the static save methods never touch it, only the
     * instance getters and setters do.
     */
    private static LastReadPointManager instance;
    /**
     * Starts at -1, meaning no page, and stays there until setLastPage is called.
     */
    private int lastPage =-1;

    public static LastReadPointManager getInstance(){
        if (instance == null){
            instance = new LastReadPointManager();
        }

        return instance;
    }

    /**
     * The cloud step runs on the calling thread; the local write is only queued, so this returns
     * before the local row is written.
     */
    public static void saveLastReadPoint(int pageOffset, int pageNum, int bookDNA, String ean, long profileID, Context context, boolean markAsRead, int fileVersion){

        Log.d("LRP", " [DRP]      [saveLastReadPoint page]    [Current Page Offset] " + pageOffset + "[current Page Num] " + pageNum + " [ean] " + ean + " [profileID] " + profileID + " [bookDna] " + bookDNA);
        // The same value becomes lastupdated in the sync store, the cloud request and the local
        // row, so all copies of one save carry an equal time.
        long currentTime = System.currentTimeMillis();
        sendLrpToCloud(pageOffset, pageNum, bookDNA, ean, profileID, context, markAsRead, currentTime, fileVersion);
        saveLrpToLocalDb(pageOffset, pageNum, bookDNA, ean, profileID, context, markAsRead, currentTime, fileVersion);

    }

    private static void sendLrpToCloud(int pageOffset, int pageNum, int bookDNA, String ean, long profileID, Context context, boolean markAsRead, long currentTime, int fileVersion){

        Log.i("LRP", " [DRP]      [sendLRPToCloud] [current Page Offset] " + pageOffset + " [current Page Num] " + pageNum + " [ean] " + ean + " [profileID] " + profileID);
        // Stored before the network check, so the position is kept even when offline; the offset
        // goes in as text, e.g. 1234 becomes "1234".
        ReadingPointStorageImpl.saveToSyncReadingPosition(context, ean, bookDNA, Integer.toString(pageOffset), pageNum, currentTime, profileID, markAsRead, fileVersion, DeviceUtils.getModelName());
        // Only the connection check and the cloud request are guarded; their exceptions are logged
        // and swallowed, so saveLastReadPoint still goes on to the local save.
        try {
            //check for network connection and setReadingPosition
            if(NookSystemUtils.isNetworkConnected()) {
                CloudHandler.setReadPosition(context, ean, profileID, Integer.toString(pageOffset), pageNum, bookDNA, markAsRead, currentTime, fileVersion);
            }
            else
            {
                if(DrpConstants.debugEnabled)
                {
                    Log.i("LRP", " [DRP]      [sendLRPToCloud] [No Connection and therefore do nothing] ");

                }
            }
        }
        catch(Exception e){
            Log.e("LRP", " [DRP]      [failed to send lrp to cloud service] ", e);
        }

    }

    /**
     * Parameters are final because the anonymous AsyncTask below reads them after this method
     * returns.
     */
    private static void saveLrpToLocalDb(final int pageOffset, final int pageNum, final int bookDNA, final String ean, final long profileID, final Context context, final boolean markAsRead, final long time, final int fileVersion){


        if(DrpConstants.debugEnabled){
            Log.i("LRP", " [DRP]      [setLRPToLocalDB] ");
        }

        // With no context nothing is written locally and nothing is reported to the caller.
        if(context == null){
            return;
        }

        // records with bookDNA 2 are not saved locally
        if(bookDNA == 2){
            return;
        }

        final ContentResolver resolver = context.getContentResolver();

        if(resolver == null){
            return;
        }

        new AsyncTask<Void,Void,Integer>(){

            @Override
            protected Integer doInBackground(Void... params) {


                Cursor cursor = null;
                int updated = 0;
                try{

                    if(context.getContentResolver()!= null){

                        // The same selection and arguments are reused for the update, so the rows
                        // updated are the rows this query counted.
                        String[] selectionArgs = {ean, Long.toString(profileID)};
                        String selection = "ean =? AND profileId =?";
                        cursor = resolver.query(LastReadingContract.DRP_LOCAL_CLIENT_URI, null, selection, selectionArgs, null);

                        // Holds only the fields shared by insert and update; ean and profileId are
                        // added just for an insert, since an update already matches on them.
                        ContentValues cv = new ContentValues();

                        cv.put("offsetrmsdk", pageOffset);
                        cv.put("pagenumber", pageNum);
                        cv.put("lastupdated", time);
                        cv.put("bookdna", bookDNA);
                        cv.put("markAsRead", markAsRead);
                        cv.put("fileVersion", fileVersion);
                        cv.put("deviceModel", DeviceUtils.getModelName());
                        // A null cursor is handled like an empty one, so the row is inserted.
                        if(cursor == null || cursor.getCount() == 0){
                            cv.put("ean", ean);
                            cv.put("profileId", Long.toString(profileID));
                            resolver.insert(LastReadingContract.DRP_LOCAL_CLIENT_URI, cv);
                            if(DrpConstants.debugEnabled){
                                Log.d("LRP", " [DRP]      [saveLastReadPointLocallyTask()] [INSERT] " + cv);
                            }
                        }
                        else if(cursor.getCount() != 0){
                            updated = resolver.update(LastReadingContract.DRP_LOCAL_CLIENT_URI, cv, selection, selectionArgs);
                            if(DrpConstants.debugEnabled){
                                Log.d("LRP", " [DRP]      [saveLastReadPointTask()Locally] [UPDATE] " + cv + " update: " + updated);
                            }
                        }
                        // Runs after either branch with the same time, page and offset, even when
                        // the update changed no rows.
                        Entitlements.updateReadingProgress(resolver, ean, profileID, time, pageNum, markAsRead, String.valueOf(pageOffset));

                    }

                }catch (Exception e){
                    if(DrpConstants.debugEnabled){
                        Log.e("LRP", " [DRP]      [failed to save lrp to local db] ", e);
                    }

                }finally {
                    if(cursor!=null){
                        cursor.close();
                    }
                }

                // The result is 1 whatever happened, and onPostExecute does nothing with it.
                return 1;

            }

            @Override
            protected void onPostExecute(Integer result) {
            }
        }.execute();


    }

    /**
     * Runs on the calling thread. Sorting by lastupdated DESC makes the first row the newest one.
     * Returns null when the query throws, gives no cursor or finds no rows; otherwise the Bundle
     * keys repeat the column names.
     */
    public Bundle getLrpFromSyncDb(Context context, long profileID, String ean){

        if(DrpConstants.debugEnabled){
            Log.v("LRP", " [DRP]      [LRP] [GET LRP FROM SYNC DB] ");
        }
        Cursor cursor = null;
        try{
            cursor = context.getContentResolver().query(LastReadingContract.CLIENT_URI, new String[]{"offsetrmsdk", "pagenumber", "fileVersion", "deviceModel"}, "ean =? AND profileId=" + profileID, new String[]{ean}, "lastupdated DESC");
        }catch (Exception e){
            e.printStackTrace();
        }

        if(cursor == null){
            return null;
        }
        if(!cursor.moveToFirst()){
            cursor.close();
            return null;
        }
        // The offset is read as a string here, while loadOtherLrp reads the same column as an int.
        String offset =cursor.getString(cursor.getColumnIndex("offsetrmsdk"));
        int localFileVersion = cursor.getInt(cursor.getColumnIndex("fileVersion"));
        String deviceModel = cursor.getString(cursor.getColumnIndex("deviceModel"));
        int pageCount =cursor.getInt(cursor.getColumnIndex("pagenumber"));
        cursor.close();
        Bundle data = new Bundle();
        data.putString("offsetrmsdk", offset);
        data.putInt("fileVersion", localFileVersion);
        data.putString("deviceModel",deviceModel);
        data.putInt("pagenumber", pageCount);
        return data;


    }

    public int getLastPage(){
        return lastPage;
    }

    /**
     * Returns the lastupdated of the first matching local row as text, or null when there is none;
     * no sort order is asked for, so the row is whichever the provider returns first.
     */
    public String getTimeFromLocalDb(Context context,long profileID, String ean){

        if(DrpConstants.debugEnabled){
            Log.v("LRP", " [DRP]       [LRP] [GET TIME FROM LOCAL DB] ");
        }
        Cursor cursor = null;
        try{
            cursor = context.getContentResolver().query(LastReadingContract.DRP_LOCAL_CLIENT_URI, new String[]{"lastupdated"}, "ean=?" + " AND " + "profileId=" + profileID, new String[]{ean}, null);
        }catch(Exception e){
            e.printStackTrace();
        }

        if(cursor == null){
            if(DrpConstants.debugEnabled){
                Log.v("LRP", " [DRP]      [NO RECORD.] ");
            }
            return null;
        }
        if(cursor.getCount() == 0){
            cursor.close();
            if(DrpConstants.debugEnabled){
                Log.v("LRP", " [DRP]      [NO RECORD] ");
            }
            return null;
        }

        // Stays null if moveToFirst fails even though the count was non-zero.
        String time = null;
        if(cursor.moveToFirst()){
            time = cursor.getString(0);
        }
        cursor.close();
        if(DrpConstants.debugEnabled){
            Log.v("LRP", " [DRP]      [LRP] [GET TIME FROM LOCAL DB RETURNS ] " + time);
        }
        return time;

    }


    /**
     * Same as getTimeFromLocalDb but against the sync table, and sorted newest first, so with
     * several rows the latest time is returned.
     */
    public String getTimeFromSyncDb(Context context,long profileID, String ean){

        if(DrpConstants.debugEnabled){
            Log.v("LRP", " [DRP]      [LRP] [GET TIME FROM SYNC DB] ");
        }
        Cursor cursor = null;
        try{
            cursor = context.getContentResolver().query(LastReadingContract.CLIENT_URI, new String[]{"lastupdated"}, "ean=?" + " AND " + "profileId=" + profileID, new String[]{ean}, "lastupdated DESC");
        }catch(Exception e){
            e.printStackTrace();
        }

        if(cursor == null){
            if(DrpConstants.debugEnabled){
                Log.v("LRP", " [DRP]       [NO RECORD.] ");
            }
            return null;
        }
        if(cursor.getCount() == 0){
            cursor.close();
            if(DrpConstants.debugEnabled){
                Log.v("LRP", " [DRP]       [NO RECORD] ");
            }
            return null;
        }

        String time = null;
        if(cursor.moveToFirst()){
            time = cursor.getString(0);
        }
        cursor.close();
        if(DrpConstants.debugEnabled){
            Log.v("LRP", " [DRP]      [LRP] [GET TIME FROM SYNC DB RETURNS ] " + time);
        }
        return time;

    }

    /**
     * False until setEnabled(true) is called, since the field takes the Java default.
     */
    public boolean isEnabled(){

        return enabled;
    }

    /**
     * The work runs on an AsyncTask and the result reaches the caller only through the Handler.
     * The task reads local rows newest first and, when online, asks the cloud for the position.
     * The result is the newest local offsetrmsdk, or -1.
     */
    public void loadOtherLrp(final int currentOffset, final String ean, final long profileID, final Context context, final Handler handler, final int successMessage, final int fileMissingMessage, final int errorMessage, final int oldPageCount, final int newPageCount, final int fileVersion, final boolean syncDbOnly){

        new AsyncTask<Void,Void,Integer>(){

            @Override
            protected Integer doInBackground(
                    Void... arg0) {

                if(DrpConstants.debugEnabled){
                    Log.d("LRP", " [DRP]      [LOAD OTHER LRP] ");
                }
                DRPCommonActivity.trace("loadOtherLRP start");
                int offset = -1;

                // get offset from local database
                Cursor cursor = null;
                try{
                    try{
                        // A failed query leaves cursor null; the cloud request below is still
                        // made, and the result becomes -1.
                        cursor = context.getContentResolver().query(LastReadingContract.DRP_LOCAL_CLIENT_URI, null, "ean=? AND profileId =?" , new String[]{ean, Long.toString(profileID)}, "lastupdated DESC");
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                    if(NookSystemUtils.isNetworkConnected()){
                        // For example, old 300 and new 320 with syncDbOnly false store page_count
                        // 320 on the product row and send the detailed request; equal counts or
                        // syncDbOnly send the plain request.
                        if(!syncDbOnly && newPageCount != oldPageCount) {
                            ContentValues cv = new ContentValues();
                            cv.put("page_count", newPageCount);

                            context.getContentResolver().update(ProductUris.PRODUCTS_URI, cv, "ean=?", new String[]{ean});
                            CloudHandler.requestReadPositionWithDetails(context, ean, newPageCount, fileVersion);
                        } else {
                            CloudHandler.requestReadPosition(context, ean);
                        }
                        if(DrpConstants.debugEnabled){
                            Log.d("LRP", " [DRP]      [LOAD OTHER LRP SEND BROADCAST] ");
                        }
                    }


                    // -1 marks that no local position was found.
                    if(cursor == null){
                        return -1;
                    }
                    if(cursor.getCount() == 0){
                        return -1;
                    }
                    cursor.moveToFirst();
                    offset =cursor.getInt(cursor.getColumnIndex("offsetrmsdk"));
                    return offset;
                }finally {
                    if(cursor != null){
                        cursor.close();
                    }
                }

            }

            @Override
            protected void onPostExecute(Integer result) {
                DRPCommonActivity.trace("loadOtherLRP onPostExecute");

                if(handler != null){
                    // Runs on the UI thread. successMessage is always sent, carrying the offset,
                    // or errorMessage when the result is -1. For example, 5120 gives one message
                    // with obj 5120, while -1 gives one with obj errorMessage followed by
                    // fileMissingMessage.
                    handler.sendMessage(handler.obtainMessage(successMessage, result == -1 ? errorMessage : result));
                    if(result == -1){
                        handler.sendMessage(handler.obtainMessage(fileMissingMessage));
                    }
                }
            }
        }.execute();
    }


    public void setEnabled(boolean enabled){
        this.enabled = enabled;
    }


    private boolean enabled;


    public void setLastPage(int page){
        this.lastPage = page;
    }

    /**
     * Runs on the calling thread and only updates existing sync rows for the profile and ean; if
     * none match, nothing is inserted and nothing is logged.
     */
    public void updateFileVersion(Context context, long profileID, String ean, int fileVersion) {
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues cv = new ContentValues();
        cv.put("fileVersion", fileVersion);
        cv.put("deviceModel", DeviceUtils.getModelName());
        if (contentResolver.update(LastReadingContract.CLIENT_URI,cv,"profileId= ? AND ean= ?",new String[]{String.valueOf(profileID), ean}) > 0){
            Log.d("LRP"," Updated file version and device model for ean " + ean);
        }


    }
}
