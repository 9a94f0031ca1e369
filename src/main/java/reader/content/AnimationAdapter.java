/*
 * Gives the repeat and start callbacks of an AnimationListener empty bodies, so subclasses must
 * implement only onAnimationEnd.
 */
package reader.content;

import android.view.animation.Animation;

public abstract class AnimationAdapter implements Animation.AnimationListener {

  @Override
  public void onAnimationRepeat(Animation animation) {
  }

  @Override
  public void onAnimationStart(Animation animation) {
  }
  
}
