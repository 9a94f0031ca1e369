/*
 * Runs a circular reveal on a view and forwards the animator's cancel, end and start events to a
 * RevealListener, passing the revealed view each time. reveal makes the view visible before
 * starting, so the reveal grows from an empty clip. The boolean values the listener returns are
 * not read.
 */
package app.library.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewAnimationUtils;

public abstract class RevealAnimator {
    public interface RevealListener {
        boolean onAnimationCancel(View view);

        boolean onAnimationEnd(View view);

        boolean onAnimationStart(View view);
    }


    public static int revealDuration = 400;


    /**
     * The reveal is centred 24 dp in from the right edge at half the height, and the radius grows
     * from 0 to the larger of width and height. For example, a 1080 by 200 px view at density 3
     * gets its centre at (1008, 100) and a final radius of 1080.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void reveal(final View view, final RevealListener reveallistener) {
        
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, view.getResources().getDisplayMetrics());

        Animator anim = ViewAnimationUtils.createCircularReveal(view,view.getWidth()-margin,view.getHeight()/2,0,  (int) Math.max(view.getWidth(),view.getHeight()));

        view.setVisibility(View.VISIBLE);

        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {

            }
            
            @Override
            public void onAnimationCancel(Animator animation) {

                reveallistener.onAnimationCancel(view);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                reveallistener.onAnimationEnd(view);
            }

            @Override
            public void onAnimationStart(Animator animation) {

                reveallistener.onAnimationStart(view);
                
            }
        });

        anim.start();
    }
}
