/*
 * Animates a page curl from a start point to an end point by moving the CurlView's drag position
 * along a straight line as progress advances. The constructor skips ahead in the frame sequence by
 * how close the start already is to the end, so a drag released near its target finishes in fewer
 * frames.
 */
package com.bn.nook.reader.curlOGL;

import android.graphics.RectF;

import app.reader.content.NavigationManager;

public class CurlAnimation extends CurlAnimation2
{
  protected CurlAnimation(CurlView view, float startX, float startY, float endX, float endY, int direction)
  {
    super(view, 50L);

    if (!NavigationManager.Defaults.dualPage) {
      // Example: endX -100 gives a range of 200, and startX 50 gives a distance of 150, so
      // frameIndex starts at a quarter of frameCount.
      float range = Math.abs(endX) * 2.0F;
      float distance = Math.abs(startX - endX);

      if (distance < range) {
        this.frameIndex = ((int)((1.0F - distance / range) * this.frameCount));
      }
    } else {
      RectF pageRect = this.renderer.getPageRect(2);
      float width = pageRect.width();
      float left = pageRect.left;

      // the curl never starts left of the page's left edge
      float distance = Math.abs(startX - ((endX < left) ? left : endX));

      if (distance < width) {
        this.frameIndex = ((int)((1.0F - distance / width) * this.frameCount));
      }
    }

    this.startX = startX;
    this.startY = startY;
    this.endX = endX;
    this.endY = endY;

    this.direction = direction;
  }

  @Override
  public void animateStep() {
    float progress = (float) this.progress;
    float x = this.startX + (this.endX - this.startX) * progress;
    float y = this.startY + (this.endY - this.startY) * progress;
    ((CurlView)this.viewRef.get()).dragTo(x, y);
  }

  protected int getDirection() {
    return this.direction;
  }

  private float startX;
  private float startY;
  private float endX;
  private float endY;
  private int direction;
}
