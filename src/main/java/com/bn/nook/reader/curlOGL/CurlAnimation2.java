/*
 * Base for curl animations that advance one frame per call. start() marks the animation running
 * and asks the view to render. Each advanceFrame() sets progress to frameIndex/frameCount, lets
 * the subclass apply it in animateStep(), and requests another render. Once the index passes
 * frameCount, it runs a last step at 1.0, stops, and tells the end listener. The view is held only
 * weakly.
 */
package com.bn.nook.reader.curlOGL;

import app.reader.content.NavigationManager;

import java.lang.ref.WeakReference;

public abstract class CurlAnimation2 {

    protected WeakReference viewRef;
    protected double progress = 0;
    protected int frameIndex;
    protected int frameCount;
    protected CurlRenderer renderer;
    private boolean running;
	private AnimationEndListener endListener;
  

    protected CurlAnimation2(CurlView view, long duration) {
        super();
        viewRef = new WeakReference(view);
        renderer = ((CurlView)viewRef.get()).getRenderer();
        frameIndex = 0;
        frameCount = NavigationManager.Defaults.maxCacheEntries;
    }
   
    public abstract void animateStep();

	private void finish()
	{
		((CurlView)viewRef.get()).requestRender();
		running = false;

		if(endListener != null)endListener.onAnimationEnd();
    }

	protected void advanceFrame()
	{
		if(!running)return;
 
        // With frameCount 4, indices 0 to 4 give progress 0, 0.25, 0.5, 0.75 and 1.0, and index 5
        // lands here, repeating 1.0 before finishing.
        if (frameIndex >= frameCount + 1)
        {
            progress = 1.0d;
			animateStep();
			finish();
        } else {
			progress = (double)frameIndex / frameCount;
			animateStep();
			((CurlView)viewRef.get()).requestRender();
			frameIndex++;
		}
	}

    protected boolean isRunning(){return running;}

    protected void onStart(long timestamp) {}

	protected void start()
	{
        running = true;
		((CurlView)viewRef.get()).requestRender();
	}

	protected void setEndListener(AnimationEndListener pListener){endListener = pListener;}

	public static interface AnimationEndListener
	{
		public void onAnimationEnd();
	}
}
