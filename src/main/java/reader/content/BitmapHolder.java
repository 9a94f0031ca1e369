/*
 * Pairs a Bitmap with an integer sample size; both are only stored and returned.
 */
package reader.content;

import android.graphics.Bitmap;

public class BitmapHolder {

	/**
	 * 0 until setSampleSize is called.
	 */
	private int sampleSize;
  private Bitmap bitmap;

  public Bitmap getBitmap() {
    return bitmap;
  }

  public int getSampleSize() {
    return sampleSize;
  }

  public void setBitmap(Bitmap bitmap) {
    this.bitmap = bitmap;
  }

  public void setSampleSize(int inSampleSize) {
    this.sampleSize = inSampleSize;
  }
  
	
}
