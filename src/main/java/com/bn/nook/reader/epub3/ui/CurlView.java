/*
 * Renders a page-curl animation with OpenGL ES 2.0, drawing page content that callers paint into a
 * Surface backed by an external OES texture. Callers take a Canvas from getCanvas, draw on it and
 * post it with invalidateCanvas. The SurfaceTexture's frame callback then marks a frame available
 * and requests a render, and onDrawFrame latches that image before letting pageRender animate.
 * Touch calls feed pageFlip and pageRender, while a Handler relays turn messages (what == 1) to
 * pageRender. renderLock serialises pageRender use across the GL thread and the touch and handler
 * threads, and onSurfaceChanged rebuilds the texture, surface and pageRender for each new size.
 */
package com.bn.nook.reader.epub3.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;

import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import app.pageflip.BasePageFlip;
import app.pageflip.CurlPageFlip;
import epub.CanvasHolder;

import flipengine.PageFlip;
import flipengine.PageFlipException;

/*  Displays CurlView in a view and handles the rendering
 *  of its content.
 */
public class CurlView extends GLSurfaceView implements GLSurfaceView.Renderer,CanvasHolder{
	/**
	 * Canvas locked from surface by getCanvas; it is non-null only until invalidateCanvas posts it
	 * back.
	 */
	private Canvas canvas;
	/**
	 * Guards pageRender, which onSurfaceChanged replaces on the GL thread while touch and handler
	 * code use it on other threads.
	 */
	private ReentrantLock renderLock;
	/**
	 * Producer side of surfaceTexture: a canvas posted here becomes the next image of glTexture.
	 */
	private Surface surface;
	private SurfaceTexture surfaceTexture;
	private int textureWidth = 500;
	private int textureHeight = 500;
	/**
	 * OES texture name backing surfaceTexture; 0 means none, so only positive names are ever
	 * deleted.
	 */
	private int glTexture;
	private int animateDuration;
	private PageFlip pageFlip;
	private BasePageFlip pageRender;
	/**
	 * Written by the frame-available callback and read by onDrawFrame, both under this view's
	 * monitor; updateTexImage runs only once it is true.
	 */
	private boolean frameAvailable = false;
	private Handler handler;	
	/**
	 * Starting page handed to the first CurlPageFlip; later instances take the page from the
	 * previous pageRender instead.
	 */
	private int pageNo;
	public CurlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	private void init(Context context)
	{
		initHandler();
		PreferenceManager.getDefaultSharedPreferences(context);	
		// Passed to pageFlip.onFingerUp by startFlip as the flip animation duration.
		animateDuration = 2000;
		pageFlip = new PageFlip(context);
		pageFlip.setSemiPerimeterRatio(0.80f)
					.setShadowWidthOfFoldEdges(5, 60, 0.3f)
					.setShadowWidthOfFoldBase(5,80,0.4f)
					.setPixelsOfMesh(10)
                    .enableAutoPage(true);	
		// Must precede setRenderer, because GLSurfaceView fixes the context version once the
		// renderer is set.
		setEGLContextClientVersion(2);
		pageNo = 1;
		renderLock = new ReentrantLock();
		// pageRender receives the handler whose case 1 performs its turns.
		pageRender = new CurlPageFlip(context, 
				        				pageFlip, 
				        				handler,
				        				pageNo);		
		setRenderer(this);
		// Frames are drawn only on requestRender, which the handler, the touch methods and the
		// frame callback issue.
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);		
	}
	private void initHandler()
	{
		// Created without a Looper argument, so it handles messages on the thread that constructs
		// this view.
		handler = new Handler() {
		    @Override
		    public void handleMessage(Message msg) {
		        switch (msg.what) {	            
		            case 1:
	            		try{
	            			renderLock.lock();
		                	// arg1 carries the turn type; the view redraws only when handleTurn
		                	// reports a change.
		                	int type = msg.arg1;            	
		                	if(pageRender!=null){
		                		if(pageRender.handleTurn(type))
		                			requestRender();	
		                	}  	
	            		}finally{
	            			renderLock.unlock();
	            		}	                	       
		                break;	           
		            default:

		                break;
		        }
		    }
		};		
	}
	@Override
	public void invalidateCanvas() {
        // Posting the canvas queues a new frame to surfaceTexture, which fires onFrameAvailable
        // and a redraw. Clearing the field makes a repeated call do nothing.
        if (canvas!=null)
            surface.unlockCanvasAndPost(canvas);
        canvas = null;	
	}
	@Override
	public Canvas getCanvas() {
		// Returns null when no surface exists yet (before the first onSurfaceChanged or after
		// releaseSurfaces) or when locking fails. A non-null result must be passed back through
		// invalidateCanvas.
		canvas = null;
        if (surface != null) {
            try {
                canvas = surface.lockCanvas(null);
            } catch (Exception e) {
                Log.e("CurlView", "error while rendering view to gl: " + e);
            }
        }
        return canvas;		
	}
	public void checkGlError(String op) {
        int error;
        // glGetError reports one queued error per call, so the loop drains and logs every pending
        // error.
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            String errStr = GLUtils.getEGLErrorString(error);
            Log.e("CurlView", op + ": glError " + errStr);
        }
    }		
	public int getAnimateDuration() {
		return animateDuration;
	}
	public int getGLSurfaceTexture() {
		return glTexture;
	}
	public PageFlip getPageFlip() {
		return pageFlip;
	}
	public BasePageFlip getPageRender() {
		return pageRender;
	}	
	public int getPixelsOfMesh() {
		return pageFlip.getPixelsOfMesh();
	}
	public int getTextureHeight() {
		return textureHeight;
	}
	public int getTextureWidth() {
		return textureWidth;
	}	
	public void onTouchDown(float x, float y) {
		// A touch-down is ignored while a flip animates or while pageFlip has no first page to
		// curl.
		if (!pageFlip.isAnimating()
			&& pageFlip.getFirstPage()!=null
			) {			
			pageFlip.onFingerDown(x, y);
		}
	}	
	public void onTouchMove(float x, float y) {
		if (pageFlip.isAnimating()){
			return;
		}
		// A move that pageFlip judges enough to animate completes as a flip. Otherwise an accepted
		// move updates the curl through pageRender.onDown.
		if(pageFlip.canAnimate(x, y)){
			startFlip(x,y);
		}			
		else if(pageFlip.onFingerMove(x, y)){					
		    try{
		    	renderLock.lock();
		    	if(pageRender!=null){
		    		if(pageRender.onDown(x, y))
		    			requestRender();
		    	}
		    }finally{
		    	renderLock.unlock();
		    }	       	
		}
	}	
	public void startFlip(float x, float y)	{
			if (pageFlip.isAnimating()){
				return;
			}
			// Releases the finger at (x, y) so pageFlip animates over animateDuration, then lets
			// pageRender react; a flip already in progress is left alone.
			pageFlip.onFingerUp(x,y,getAnimateDuration());           
    	    try{
    	    	
    	    	renderLock.lock();
    	    	if(pageRender!=null){            		
    	    		if(pageRender.onScroll(x, y))
    	    			requestRender();
    	    	}            
    	    }finally{
    	    	renderLock.unlock();
    	    }            	
	}
    public void releaseSurfaces(){
    	if(surface!=null)
    		surface.release();
    	if(surfaceTexture!=null)
    		surfaceTexture.release();
    	// Nulling both makes getCanvas return null until onSurfaceChanged creates new ones.
    	surface = null;
    	surfaceTexture = null;
    }		
	@Override
	public void onDrawFrame(GL10 gl){
		// Called when a new frame is to be rendered.
        synchronized (this) {
            // updateTexImage must run on the GL thread with the context current; it latches the
            // last posted canvas into glTexture before pageRender draws.
            if (frameAvailable) {
                surfaceTexture.updateTexImage();             
            }
        }	
        try{
        	renderLock.lock();
        	if(pageRender!=null){
        		pageRender.setDirection(getGLSurfaceTexture());
             	pageRender.animate();
        	}        	
        }finally{
        	renderLock.unlock();
        }      
	}
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Each size change discards the old surface and texture and builds new ones at the new
        // size. For example, 1080 by 1920 gives canvases of 1080 by 1920 from getCanvas.
        releaseSurfaces();        
        // onSurfaceCreated resets glTexture to 0 for a new context, so only a name from the
        // current context is deleted here.
        if (glTexture > 0)
        	GLES20.glDeleteTextures(1, new int[]{glTexture}, 0);
        glTexture = createTexture();
        if (glTexture > 0) {
        	surfaceTexture = new SurfaceTexture(glTexture); 
    	    surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
    		      @Override
    		      public void onFrameAvailable(SurfaceTexture surfaceTexture) {
    		    	  synchronized (CurlView.this) {
    		    		  frameAvailable = true;
    		    	  }
    		    	  // The callback can arrive on any thread; requestRender only schedules a
    		    	  // frame on the GL thread.
    		    	  requestRender();
    		      }
    	    });
    	    surfaceTexture.setDefaultBufferSize(width,height);
    	    surface = new Surface(surfaceTexture);
        }
        try{
        	renderLock.lock();
        	pageFlip.onSurfaceChanged(width,height);
            // Read before release so the rebuilt CurlPageFlip continues at the same page and with
            // the same page count.
            final int currPage = pageRender.getCurrentPage();
            final int totalPage = pageRender.getPageCount();
        	pageRender.release();
        	pageRender = new CurlPageFlip(getContext()
					        					, pageFlip
								        		, handler
								        		, currPage);  
        	pageRender.setPageCount(totalPage);
        	pageRender.resize(width, height);              
        }
        catch(PageFlipException e){
            Log.e("CurlView", "Failed to run PageFlipFlipRender:onSurfaceChanged" );
        }
        finally{
        	renderLock.unlock();
        }         
	}
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        String extensions = GLES20.glGetString(GLES20.GL_EXTENSIONS);
        Log.d("CurlView", extensions);
        // A new context holds none of the previous context's textures, so the old name is dropped.
        glTexture = 0;
        try{
        	// A failure here is only logged; rendering continues without it.
        	pageFlip.onSurfaceCreated();
        }
        catch(PageFlipException e){
            Log.e("CurlView", "Failed to run PageFlipFlipRender:onSurfaceCreated" );
        }        
	}	
	private int createTexture() {
        int[] texture = new int[1];
        // SurfaceTexture needs a GL_TEXTURE_EXTERNAL_OES texture. External textures allow no
        // mipmaps and only clamp-to-edge wrapping, hence the linear filters and clamp settings.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glGenTextures(1, texture, 0);
        checkGlError("Texture generate");
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture[0]);
        checkGlError("Texture bind");
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S,GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T,GLES20.GL_CLAMP_TO_EDGE);
        return texture[0];
    }
	public void setAnimateDuration(int animateDuration) {
		this.animateDuration = animateDuration;
	}	
	/**
	 * Stores pageNo but gives pageRender pageNo + 1, so setPageNo(0) makes page 1 current. This
	 * call does not take renderLock.
	 */
	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
		pageRender.setCurrentPage(pageNo+1);
	}
	public void setTextureHeight(int textureHeight) {
		this.textureHeight = textureHeight;
	}
	public void setTextureWidth(int textureWidth) {		
		this.textureWidth = textureWidth;
	}
	public void setTotalPage(int totalPage) {
		// Adds one to the count, so setTotalPage(10) gives pageRender 11 pages.
		pageRender.setPageCount(totalPage+1);
	} 	
}
