/*
 * Loads a page bitmap into a new PageImage on a pool thread. The image is either a single image or
 * a scaled combination of the startPage to endPage range. The PageImage is sent as the message
 * object.
 */
package drp.tasks;

import android.os.Message;

import app.drp.ImageUtils;
import reader.model.PageImage;

public class PageDownloadTask extends BackgroundTask{

    private String url, path;
    private PageImage downloader;
    private int priority;
    private boolean combined;
    private int startPage;
    private int endPage;

    public PageDownloadTask(String url, String path, int priority, boolean combined, int startPage, int endPage){
        this.url = url;
        this.path = path;
        this.priority = priority;
        this.combined = combined;
        this.startPage = startPage;
        this.endPage = endPage;
    }


    @Override
    protected Message createMessage(int id) {
        // downloader is created before the image loads, so a load that throws still sends the
        // PageImage with its failure code, just without a bitmap.
        if (this.downloader != null && this.handler != null){
            return this.handler.obtainMessage(id, 910,0, this.downloader);
        }
        return null;
    }


    @Override
    public void doWork() {
        // Sets the Android priority of the pool thread itself, which keeps it for later tasks run
        // on that thread.
        android.os.Process.setThreadPriority(1);
        downloader = new PageImage();
        // The priority value doubles as the stored page number, and priority 0 is also passed as
        // the flag argument to either loader.
        downloader.setPageNumber(this.priority);
        if (this.combined){
            downloader.setBitmap(ImageUtils.loadCombinedScaledImage(this.url,this.path,this.priority == 0,this.startPage,this.endPage));
        }else{
            downloader.setBitmap(ImageUtils.loadImage(this.url,this.path,this.priority == 0));
        }
    }
}
