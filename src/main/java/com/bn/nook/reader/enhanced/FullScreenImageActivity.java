/*
 * Shows an image file, whose path arrives in the intent extras, full screen, and lets the user
 * drag, pinch-zoom and double-tap-zoom it by editing one Matrix that is pushed to the ImageView.
 * onCreate decodes the bitmap and derives the fit, minimum and maximum scales in initScales. It
 * then centers the fitted image through setScale and wires up the gesture detector, the entry
 * animation and a themed background. A missing path or an undecodable file finishes the activity
 * at once. onTouch carries gesture state between events in touchMode, savedMatrix, lastTouch,
 * midPoint and oldDistance, and uses the clamp helpers to keep a large image covering viewRect or
 * to center a small one.
 */
package com.bn.nook.reader.enhanced;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import app.entitlements.ProfileManager;

import app.resources3.BoolResources;
import app.resources3.LayoutRes2;
import app.resources3.ResourceIds;

import app.reader.DisplayUtil;

import reader.theme.ReaderThemeUtils;

import app.gesture2.NookGestureDetector;

/**
 * Full-screen activity for viewing an image.
 */
public class FullScreenImageActivity extends Activity implements View.OnTouchListener,
        GestureDetector.OnGestureListener {
    /**
     * Starts at 0.9, but initScales overwrites it with the scale that fits the bitmap inside the
     * display less 10 pixels per side; double-tap returns to it.
     */
    private float fitScale = 0.9f; 
    /**
     * Pinch ceiling: 6, or fitScale plus 6 when the fitted scale is above 6.
     */
    private float maxScale;        
    /**
     * Pinch floor: 0.5, or fitScale itself when fitting needs less than 0.5.
     */
    private float minScale;        
    /**
     * Bitmap size at the last scale passed to setScale; used for centering and for the entry
     * animation's start ratios.
     */
    private int scaledWidth;       
    private int scaledHeight;      
    /**
     * Scale the image is taken to be at, kept in step by initScales, pinch and double-tap; drag
     * bounds are computed from it.
     */
    private float currentScale;    
    private Bitmap bitmap;
    private DisplayMetrics displayMetrics;
    /**
     * Display area inset by 10 pixels on each side, which the image is clamped to.
     */
    private RectF viewRect = new RectF();
    private NookGestureDetector gestureHelper;
    private PointF lastTouch = new PointF();
    private ImageView imageView;
    private Matrix matrix = new Matrix();
    private PointF midPoint = new PointF();

    /**
     * 0 = idle, 1 = one-finger drag, 2 = two-finger pinch.
     */
    private int touchMode = 0;        
    /**
     * Finger spacing when the pinch began; the current spacing divided by it gives the zoom
     * factor.
     */
    private float oldDistance = 1f;   
    /**
     * Matrix snapshot taken when a gesture starts; each move rebuilds from it, so deltas are
     * totals since the gesture began rather than per event.
     */
    private Matrix savedMatrix = new Matrix();
    /**
     * Reused buffer for Matrix.getValues, so moves do not allocate.
     */
    private float[] matrixValues = new float[9];

    /**
     * These gesture callbacks return false; drag and pinch are handled directly in onTouch, and
     * only the double-tap listener acts.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    protected void onResume() {
        super.onResume();

        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        ImageView gestureView = (ImageView)view;
        // The detector sees every event first, so double-taps are recognized alongside the drag
        // and pinch handling below.
        gestureHelper.onTouchEvent(event);
        
        // Masking strips the pointer index bits, so second-finger down and up events match their
        // cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(matrix);
                lastTouch.set(event.getX(), event.getY());
                touchMode = 1;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                oldDistance = spacing(event);
                // Fingers closer than 10 pixels start no pinch, which keeps the later ratio from
                // dividing by a tiny distance.
                if (oldDistance > 10f) {
                    savedMatrix.set(matrix);
                    computeMidPoint(midPoint, event);
                    touchMode = 2;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == 1) {
                    matrix.set(savedMatrix);
                    float scaledImageWidth = imageView.getDrawable().getIntrinsicWidth()*currentScale;
                    float scaledImageHeight = imageView.getDrawable().getIntrinsicHeight()*currentScale;
                    // Panning happens only when the scaled image overflows the view in at least
                    // one dimension; otherwise the matrix stays at the snapshot.
                    if (scaledImageWidth > viewRect.width() || scaledImageHeight > viewRect.height()) {
                    matrix.getValues(matrixValues);
                    float dx = event.getX() - lastTouch.x;
                    float dy = event.getY() - lastTouch.y;
                    // The translation read is the snapshot's and dx is the total drag since
                    // ACTION_DOWN, so the clamp judges where the edge would finally land.
                    dx = clampTranslateX(matrixValues[Matrix.MTRANS_X], dx, scaledImageWidth, viewRect.left, viewRect.width());
                    dy = clampTranslateY(matrixValues[Matrix.MTRANS_Y], dy, scaledImageHeight, viewRect.top, viewRect.height());
                    matrix.postTranslate(dx, dy);
                    }
                } else if (touchMode == 2) {
                    float newDistance = spacing(event);
                    if (newDistance > 10f) {
                        matrix.set(savedMatrix);
                        // Example: fingers 100 px apart at the start and 400 px now give a factor
                        // of 4.
                        float newScale = newDistance / oldDistance;
                        matrix.getValues(matrixValues);
                        
                        // Example: snapshot scale 2 and factor 4 would give 8; with a maxScale of
                        // 6 the factor becomes 6/2 = 3 and currentScale becomes 6.
                        if (matrixValues[Matrix.MSCALE_X] * newScale > maxScale) {
                            currentScale = maxScale;
                            newScale = maxScale/matrixValues[Matrix.MSCALE_X];
                        } else if (matrixValues[Matrix.MSCALE_X] * newScale < minScale){
                            currentScale = minScale;
                            newScale = minScale/matrixValues[Matrix.MSCALE_X];
                        } else {
                            currentScale = matrixValues[Matrix.MSCALE_X] * newScale;
                        }
                        // Scaling about the midpoint of the starting finger positions keeps the
                        // pinched spot under the fingers.
                        matrix.postScale(newScale, newScale, midPoint.x, midPoint.y);
                        matrix.getValues(matrixValues);
                        float scaledImageWidth = imageView.getDrawable().getIntrinsicWidth()*currentScale;
                        float scaledImageHeight = imageView.getDrawable().getIntrinsicHeight()*currentScale;
                        // A zero delta makes the clamps pull back any edge that scaling moved
                        // inside viewRect, or recenter an image now smaller than the view.
                        float dx = clampTranslateX(matrixValues[Matrix.MTRANS_X], 0, scaledImageWidth, viewRect.left, viewRect.width());
                        float dy = clampTranslateY(matrixValues[Matrix.MTRANS_Y], 0, scaledImageHeight, viewRect.top, viewRect.height());
                        matrix.postTranslate(dx, dy);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                 // Lifting any finger ends the gesture; a remaining finger moves nothing until a
                 // new ACTION_DOWN.
                 touchMode = 0;
                 break;
            case MotionEvent.ACTION_POINTER_UP:
                touchMode = 0;
                break;
        }

        // Applied after every event; returning true keeps this view receiving the rest of the
        // gesture.
        gestureView.setImageMatrix(matrix);

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getResources().getBoolean(BoolResources.full_screen_image_activity_update_system_ui)) {
            updateSystemUi();
        }
        setContentView(LayoutRes2.reader_fs_image_view);
        imageView = (ImageView)findViewById(ResourceIds.fs_image_view);

        String filepath = null;
        if (getIntent().getExtras() != null) {
            filepath = getIntent().getExtras().getString("current_video_filepath");
        }
        // Without extras or a path, bitmap stays null and the else branch finishes the activity.
        if (filepath != null) {
            bitmap = BitmapFactory.decodeFile(filepath);
        }
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            imageView.setOnTouchListener(this);
            // initScales must precede setScale, and setScale must precede startEntryAnimation,
            // which divides by scaledWidth and scaledHeight.
            initScales();
            setScale(fitScale);
            gestureHelper = new NookGestureDetector(this, this);
            gestureHelper.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
				@Override
				public boolean onSingleTapConfirmed(MotionEvent paramMotionEvent) {
					return false;
				}

				@Override
				public boolean onDoubleTap(MotionEvent paramMotionEvent) {
					toggleZoom();
					return true;
				}

				@Override
				public boolean onDoubleTapEvent(MotionEvent paramMotionEvent) {
					return false;
				}
            });
            startEntryAnimation(imageView);
            final View root = findViewById(ResourceIds.root);
            // Fades the whole screen in; the 500 ms duration is set only when the animation flag
            // is on.
            AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
            
            SharedPreferences readerPrefs = getReaderPreferences();
            // The background follows the reader's saved theme index for the current profile,
            // defaulting to the first theme.
            int bgColor =  readerPrefs.getInt("bgcolor", ReaderThemeUtils.getFirstThemeIndex());
            int backgroundColor = ReaderThemeUtils.getThemeColor(bgColor);
            
            findViewById(ResourceIds.fs_image_close).setOnClickListener(v -> FullScreenImageActivity.this.onCloseClicked(v));

            root.setBackgroundColor(backgroundColor);
            root.setAnimation(animation);
            if (getResources().getBoolean(BoolResources.full_screen_image_activity_show_animation)) {
                animation.setDuration(500);
            }
        } else {
            finish();
        }
    }

    // -------------------------------------------------------------------------
    // Private Methods...
    // -------------------------------------------------------------------------

    private float clampTranslateX(float matrixValue, float translationDelta, float scaledImageSize, float viewCoord, float viewSize) {
        float dx = translationDelta;
        
        // Smaller than the view: returns the delta that puts the leading edge at viewCoord plus
        // half the slack, centering the image. Example: width 500 in a view starting at 10 and
        // spanning 1060 gives a target edge of 290.
        if (scaledImageSize < viewSize) {
            dx = viewCoord + (viewSize - scaledImageSize)/2 - matrixValue;
        } else {
            // Larger: the proposed edge is capped at viewCoord so no gap opens at the start, then
            // the far edge is held at or beyond viewCoord+viewSize. Example: viewCoord 10,
            // viewSize 1060, image 2000, edge -100, drag +200 gives min(100,10)=10, then 2010,
            // then max(2010,1070)=2010, so the delta is 110 and the edge lands at 10.
            dx = Math.max(Math.min(matrixValue + dx, viewCoord) + scaledImageSize, viewCoord + viewSize) - scaledImageSize - matrixValue;
        }
       
        return dx;
    }
    
    /**
     * Same rules as clampTranslateX, on the vertical axis.
     */
    private float clampTranslateY(float matrixValue, float translationDelta, float scaledImageSize, float viewCoord, float viewSize) {
        float dy = translationDelta;
        
        if (scaledImageSize < viewSize) {
            dy = viewCoord + (viewSize - scaledImageSize)/2 - matrixValue;
        } else {
            dy = Math.max(Math.min(matrixValue + dy, viewCoord) + scaledImageSize, viewCoord + viewSize) - scaledImageSize - matrixValue;
        }
        
        return dy;
    }

    /**
     * Midpoint of the first two pointers, written into the given point to avoid allocating.
     */
    private void computeMidPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    private void computeScaledSize(float newScale) {
        // Truncated to whole pixels; needs a decoded bitmap.
        scaledHeight = (int)(bitmap.getHeight()*newScale);
        scaledWidth = (int)(bitmap.getWidth()*newScale);
    }

    private SharedPreferences getReaderPreferences() {
        // One preferences file per profile: the profile id is appended to the file name.
        return getSharedPreferences("ReaderPreferences" + ProfileManager.getCurrentProfileInfo2(this.getContentResolver()).getProfileId(), Context.MODE_MULTI_PROCESS);
    }

    private void initScales() {
        updateDisplayMetrics();
        // The 20 is the 10-pixel margin on both sides, matching viewRect. Example: a 1080x1920
        // display and a 540x960 bitmap give min(1060/540, 1900/960) = min(1.963, 1.979) = 1.963.
        float tempFitScale = Math.min((float)(displayMetrics.widthPixels - 20) / bitmap.getWidth(), (float)(displayMetrics.heightPixels - 20) / bitmap.getHeight());
        fitScale = tempFitScale;
        currentScale = fitScale;
        // Example: fitScale 1.963 gives 6; fitScale 8 gives 14, so the fitted scale is never above
        // the ceiling.
        maxScale = (fitScale > 6 ? fitScale : 0) + 6;
        // Example: 1.963 gives 0.5, while 0.3 gives 0.3, so the fitted scale always lies within
        // the pinch range.
        minScale = Math.min(0.5f, fitScale);
    }

    private void onCloseClicked(View view) {
        finish();
    }

    private void startEntryAnimation(ImageView imageView) {
        // Runs only when the animation flag is on and the caller passed an x other than -1. The
        // image then grows from the earlier from_width and from_height size and slides from the
        // earlier x, y position to its centered place over 500 ms.
        if (getResources().getBoolean(BoolResources.full_screen_image_activity_show_animation)
                && getIntent().getExtras().getFloat("x") != -1) {
            float oldWidth = getIntent().getExtras().getFloat("from_width");
            float oldHeight = getIntent().getExtras().getFloat("from_height");
            float oldImageMargin = getIntent().getExtras().getFloat("x");
            float oldImageTop = getIntent().getExtras().getFloat("y");
            AnimationSet animationSet = new AnimationSet(true);

            // The start ratios shrink the full-screen image to its earlier on-screen size, then
            // grow it back to 1.
            Animation scaleAnimation = new ScaleAnimation(oldWidth/scaledWidth, 1, oldHeight/scaledHeight, 1, 0.5f, 0.5f);
            scaleAnimation.setDuration(500);
            
            float newImageMargin = 0;
            float translationOffsetY = 0;
            float scaleVal = 0;
            // The ratio of the thumbnail's smaller dimension is used to scale the vertical
            // centering offset.
            if (oldHeight > oldWidth) {
                scaleVal = oldWidth/scaledWidth;
            } else {
                scaleVal = oldHeight/scaledHeight;
            }
            // Example: display height 1920, scaledHeight 1880 and scaleVal 0.25 give (40*0.5)*0.25
            // = 5 pixels taken off the starting y.
            translationOffsetY = ((displayMetrics.heightPixels - scaledHeight)*0.5f)*scaleVal;
            float newImageTop = 0;
            float [] newPoints = new float[2];
            
            float [] points = {oldImageMargin, oldImageTop - translationOffsetY};
            Animation animation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, oldImageMargin, TranslateAnimation.ABSOLUTE, newImageMargin, 
                    TranslateAnimation.ABSOLUTE, oldImageTop - translationOffsetY, TranslateAnimation.ABSOLUTE, newImageTop);
            matrix.mapPoints(newPoints, points);
            animation.setDuration(500);
            
            animationSet.addAnimation(scaleAnimation);
            animationSet.addAnimation(animation);

            // AnimationSet(true) shares one interpolator, and the set's duration applies to both
            // child animations.
            animationSet.setDuration(500);
            imageView.setAnimation(animationSet);
        }
    }

    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        // Euclidean distance between the first two pointers.
        return (float) Math.sqrt(x * x + y * y);
    }

    private void toggleZoom() {
        // Any scale more than 0.1 from fitScale counts as zoomed, so a double-tap returns to fit;
        // otherwise it zooms to twice the fit. Both go through setScale, which rebuilds the matrix
        // centered and drops any pan.
        if (Math.abs(currentScale - fitScale) > 0.1f) {
            currentScale = fitScale;
        } else {
            currentScale = fitScale * 2;
        }
        setScale(currentScale);
    }
    
    private void updateDisplayMetrics() {
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The 10-pixel inset must match the 20 subtracted in initScales.
        viewRect.set(10, 10, displayMetrics.widthPixels-10, displayMetrics.heightPixels-10);
    }
    
    private void applyScale(float newScale) {
        updateDisplayMetrics();
        // The matrix is rebuilt from scratch: scale about the origin, then translate so the scaled
        // bitmap is centered. Example: width 1080 and scaledWidth 1060 give startX 10.
        matrix.reset();
        imageView.setImageBitmap(bitmap);

        matrix.postScale(newScale, newScale, 0, 0);
        // Center the scaled image on the screen
        int startX = (displayMetrics.widthPixels - scaledWidth)/2;
        int startY = (displayMetrics.heightPixels - scaledHeight)/2;
        
        matrix.postTranslate(startX, startY);
        imageView.setImageMatrix(matrix);
    }

    private void updateSystemUi() {
        Window window = getWindow();
        View decorView = window.getDecorView();
        // When the device does not show system bars, hides the status and navigation bars in
        // sticky immersive mode with content laid out beneath them; otherwise it only dims the
        // bars.
        decorView.setSystemUiVisibility(!DisplayUtil.showsSystemBars(this) ? View.STATUS_BAR_HIDDEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY	: View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);  
    }

    private void setScale(float newScale) {
        // Must run first, because applyScale centers using the new scaledWidth and scaledHeight.
        computeScaledSize(newScale);
        applyScale(newScale);
    }
}
