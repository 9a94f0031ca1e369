/*
 * Keeps one page's videos and image annotations for the reader as a MediaPageList. addVideo and
 * addAnnotation create their Vectors on first use and set flags that stay true even after the
 * lists are cleared. resetVideos and pauseVideos act only on videos that have a view. release
 * destroys every video, drops the Vector, and releases and clears the overlay handlers. Removing a
 * video view from the pager is posted to the activity's UI thread instead of done inline.
 */
package reader.content;

import android.view.View;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.reader.activities.ReaderActivity;

import app.reader.video.EpubVideoInfo;
import app.reader.video.ImageRegion;
import reader.media.MediaPageList;
import reader.media.PageOverlay;
import reader.media.VideoItem;
import reader.theme.DebugFlags;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

public class PageVideos implements MediaPageList {
	
	private ReaderActivity activity;
	
  /**
   * getHandlers returns this live list for outside code to fill, and release empties it.
   */
  private ArrayList handlers = new ArrayList();

  /**
   * Set by the first addVideo and never reset, so hasVideos stays true after release.
   */
  private boolean videosAdded;
  private boolean annotationsAdded;
	private Vector annotations;
	private Vector videos;
	private String location;
	private int position;
	
	
	public PageVideos(ReaderActivity activity, String location, int position) {
		super();
		this.activity = activity;
		this.location = location;
		this.position = position;
	}
	
	

	@Override
	public void resetVideos(boolean isBackgrounded) {
    if (DebugFlags.DEBUG) {
      Log.v("Page", " [READER]      [RESET VIDEO] ");
    }
    // Copied to a local so that release setting the field to null does not affect this loop.
    Vector videos = this.videos;
    if (videos != null) {
      Iterator videosIterator = videos.iterator();
      while (videosIterator.hasNext()) {
        final VideoItem video = (VideoItem)videosIterator.next();
        if (video.getVideoView() != null) {
          // Each view is reset at once but removed from the pager later on the UI thread; the
          // final variable lets the Runnable reach it.
          video.getVideoView().reset(isBackgrounded);
          activity.runOnUiThread(new Runnable() {
          
            @Override
            public void run() {
              activity.getPagerView().removeView((View)video.getVideoView());
            }
          });
        }
      }
    }
  }



	@Override
	public void addVideo(String id, String imagePath, String videoPath, int x, int y,
      int w, int h, int pw, int ph, int proportion) {
		if (DebugFlags.DEBUG) {
      Log.v("Page", " [READER]      [setVideo]  [PATH] " + 
          id + " [x]  " + x + " [y] " +
          y + " [w] " + w +  " [h] " +
          h + " [posterWidth] " + pw + " [posterHeight] " +
          ph + " [pFlag] " + proportion + " [AT] " + 
          System.currentTimeMillis());
    }
    int _pFlag = proportion;
    // Unless both low bits are set or bit 0x20 is set, all three are forced on. For example, a
    // flag of 1 becomes 0x23 (35), while 3 or 0x20 pass through unchanged.
    if (((_pFlag & 0x3) != 3) && ((_pFlag & 0x20) != 32)) {
      _pFlag |= 0x23;
    }
    // Every video added here passes true as the last argument.
    EpubVideoInfo vi = new EpubVideoInfo(id, imagePath, videoPath, x, y, w, h, pw, ph,
        _pFlag, true);
    videosAdded = true;
    if (videos == null) {
      videos = new Vector();
    }
    // Videos are appended without checking the id, so duplicates are kept.
    videos.add(vi);
  }



	@Override
	public void release() {
		Vector videos = this.videos;
		if (videos != null) {
      // Each video is destroyed and the Vector emptied while its lock is held, and only then is
      // the field set to null.
      synchronized (videos) {
        Iterator videosIterator = videos.iterator();
        while (videosIterator.hasNext()) {
          VideoItem videoItem = (VideoItem)videosIterator.next();
          videoItem.destroy();
        }
        videos.clear();
        this.videos = null;
      } 
    } 
    synchronized (handlers) {
      // Iterates a copy, so release() may change handlers without a
      // ConcurrentModificationException.
      Iterator handlersIterator = (new ArrayList(handlers)).iterator();
      while (handlersIterator.hasNext()) {
        PageOverlay holder = (PageOverlay)handlersIterator.next();
        if (holder != null) {
          holder.release();
        }
      } 
      // Emptied after every overlay is released, so getHandlers then returns an empty list.
      handlers.clear();
    }
	}



	@Override
	public void pauseVideos() {
		if (DebugFlags.DEBUG) {
      Log.v("Page", " [READER]      [PAUSE VIDEO] ");
    }
    Vector videos = this.videos;
    // Only pauses; the views stay in the pager, unlike in resetVideos.
    if (videos != null)
    {
      Iterator videosIterator = videos.iterator();
      while (videosIterator.hasNext()) {
        VideoItem videoItem = (VideoItem)videosIterator.next();
        if (videoItem.getVideoView() != null) {
          videoItem.getVideoView().pause();
        }
      } 
    } 
	}


	@Override
	public ArrayList<PageOverlay> getHandlers() {
		return handlers;
	}



	@Override
	public boolean hasVideos() {
		return videosAdded;
	}


	@Override
	public Vector<VideoItem> getVideos() {
		// Null before the first addVideo and after release.
		return videos;
	}
	
	@Override
	public String getLocation() {
		return location;
	}
	
	@Override
	public int getPosition() {
		return position;
	}

	public void clearAnnotations() {
		Vector annotations = this.annotations;
		if (annotations != null) {
			// Empties and drops the list but leaves annotationsAdded true.
			synchronized (annotations) {
				annotations.clear(); 
				this.annotations = null;
			} 
		}
	}
	
	public Vector<ImageRegion> getAnnotations() {
		// Null until addAnnotation runs and again after clearAnnotations.
		return this.annotations;
	}

	public boolean hasAnnotations() {
		return this.annotationsAdded;
	}

	public void addAnnotation(String filename, int x, int y, int w, int h) {
		ImageRegion annot = new ImageRegion(filename, x, y, w, h);
		this.annotationsAdded = true;
		if (this.annotations == null) {
			this.annotations = new Vector();
		}
		this.annotations.add(annot);
	}


  
  
}
