/*
 * Turns elapsed wall-clock time into a progress fraction for subclasses. start() arms the run, and
 * each step() computes progress, calls animate() and requests a render. The step after the
 * duration has passed calls finish(), which stops the run and notifies the listener.
 */
package com.bn.nook.drpcommon.modes;

public abstract class Animation2
{
    public interface AnimationListener
    {
        void onAnimationEnd();
    }

    public interface Interpolator2
    {
        double interpolate(double t);
    }

    private AnimationListener listener;
    protected CurlView view;
    protected int frame;
    protected PageCurlRenderer renderer;
    protected int frameDelay;
    private boolean running;
    private boolean finished;
    protected double progress;
    protected long duration;
    private Interpolator2 interpolator;
    /**
     * Zero means no step has run yet; the first step() records its own time here, so timing starts
     * at the first frame, not at start().
     */
    private long startTime;

    protected Animation2(CurlView view)
    {
        this(view, 300L);
    }

    protected Animation2(CurlView view, long durationMilliseconds)
    {
        startTime = 0L;
        frameDelay = 20;
        progress = 0.0D;
        init(view, durationMilliseconds);
    }

    public abstract void animate();

    protected void step()
    {
        if(!running)
            return;
        if(finished)
        {
            finish();
            return;
        }
        long currentTime = System.currentTimeMillis();
        if(startTime == 0L)
            startTime = currentTime;
        long delta = currentTime - startTime;
        // Past the duration the last frame is pinned to progress 1, so animate() lands exactly on
        // the end state; finish() waits for the next step, which gives that frame a render first.
        if(delta > duration)
        {
            progress = 1.0D;
            animate();
            finished = true;
            view.requestRender();
        } else
        {
            // Example: a duration of 300 with 150 ms elapsed gives progress 0.5 before any
            // interpolator reshapes it.
            progress = (double)delta / (double)duration;
            if(interpolator != null)
                progress = interpolator.interpolate(progress);
            animate();
            view.requestRender();
            frame++;
        }
    }

    protected void finish()
    {
        view.requestRender();
        running = false;
        if(listener != null)
            listener.onAnimationEnd();
    }

    protected boolean isRunning()
    {
        return running;
    }

    protected void setListener(AnimationListener listener)
    {
        this.listener = listener;
    }

    protected void setDuration(long value)
    {
        duration = value;
    }

    protected void setInterpolator(Interpolator2 interpolator)
    {
        this.interpolator = interpolator;
    }

    /**
     * Replaces the frame delay of 20 set in the constructor with 16.
     */
    protected void init(CurlView view, long durationMilliseconds)
    {
        this.view = view;
        renderer = view.getRenderer();
        duration = durationMilliseconds;
        frame = 0;
        frameDelay = 16;
    }

    protected void start()
    {
        finished = false;
        startTime = 0L;
        running = true;
        view.requestRender();
    }
}
