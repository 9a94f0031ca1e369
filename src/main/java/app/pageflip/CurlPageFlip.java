/*
 * Curl-style page flip that feeds page bitmaps to the flip engine and reports every frame to a
 * Handler. The caller sets content with setPageBitmap, draws frames with animate() and reports
 * finger release with handleTurn(1), while the engine asks canFlipForward and canFlipBackward
 * through the listener. currentPage goes down when a backward flip stages the previous page and up
 * when a forward flip ends.
 */
package app.pageflip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import flipengine.FlipRenderer;
import flipengine.PageFlip;
import flipengine.TurnState;

public class CurlPageFlip extends BasePageFlip {

	
	private int direction;

	public CurlPageFlip(Context context, PageFlip mPageFlip,Handler h,int curPage) {
		super(context, mPageFlip,h,curPage);
	}

	@Override
	public void resize(int width,int height){
		// Old buffers are recycled before a new one is created. The new buffer is sized from the
		// renderer, not from the width and height arguments.
		if(lastBitmap!=null){
			lastBitmap.recycle();
		}
		
		if(pageBitmap!=null)
			pageBitmap.recycle();
		FlipRenderer state=controller.getRenderer();
		
		
		pageBitmap = Bitmap.createBitmap((int) state.getWidth(), (int) state.getHeight(),
				Bitmap.Config.ARGB_8888);
		canvas.setBitmap(pageBitmap);
	}

	@Override
	public void animate(){
		
		// The frame is prepared first, so the renderer's page-ready flags and turn state are
		// current before they are checked.
		controller.prepareFrame();
		FlipRenderer state=controller.getRenderer();
		if(touchState==0 || touchState==1){
			// A forward flip fills the second page slot; every other turn state fills the first.
			// The scaled result replaces pageBitmap, so a slot is staged only while it is not
			// ready. The first slot is emptied only for a backward flip (canFlipBackward), so
			// filling it stages the previous page and currentPage steps back to it.
			if(controller.getTurnState()==TurnState.FORWARD_FLIP){
				if(!state.isSecondPageReady()){
					pageBitmap=scaleToScreen(pageBitmap);
					if(pageBitmap!=null)
						state.setSecondPage(pageBitmap);
				}
			}else{
				if(!state.isFirstPageReady()){
					pageBitmap=scaleToScreen(pageBitmap);
					if(pageBitmap!=null){
						state.setFirstPage(pageBitmap);
						currentPage--;
					}
				}
			}
			
			controller.drawFlipFrame();
		}else if(touchState==2){
			if(!state.isFirstPageReady())
				state.prepareFirstPage(direction);
			controller.drawPageFrame();
		}
		// Every frame posts what=1 with the touch state in arg1, so the handler can tell a drag
		// frame from a settled one.
		Message msg=Message.obtain();
		msg.what=1;
		msg.arg1=touchState;
		handler.sendMessage(msg);
	}
	
	
	/**
	 * Letterboxes the page into a new screen-sized bitmap over a fixed background colour, keeping
	 * its aspect ratio, and recycles the source. For example, a 600x800 page on a 1200x1920 screen
	 * has a ratio of 0.75, above the screen's 0.625, so the width is fixed: the new height is
	 * 800*1200/600 = 1600, the inset is (1920-1600)/2 = 160, and the page is drawn from y 160 to
	 * 1760.
	 */
	private Bitmap scaleToScreen(Bitmap pageContentBmp){
		if(pageContentBmp==null){
			return null;
		}
		int bgIntColor=-5395027;
		//scale to screen
		WindowManager wm=(WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		Bitmap resizedBmp=Bitmap.createBitmap(dm.widthPixels,dm.heightPixels,Bitmap.Config.ARGB_8888);
		canvas.setBitmap(resizedBmp);
		canvas.drawColor(bgIntColor);
		float aspectRatio = (float) pageContentBmp.getWidth()/pageContentBmp.getHeight();
		float screenAspectRatio = (float) dm.widthPixels/dm.heightPixels;
		RectF destRect = new RectF();
		// The screen is relatively wider, so the height fills the screen and the width is centred;
		// a negative inset is clamped to 0.
		if(screenAspectRatio>aspectRatio){
			//fix h
			int newWidth = (pageContentBmp.getWidth()*resizedBmp.getHeight()/pageContentBmp.getHeight());
			float insetOffsetX = (resizedBmp.getWidth()-newWidth)/2;
			destRect.bottom = resizedBmp.getHeight()*1.0f;
			if(insetOffsetX<0)
				insetOffsetX = 0;
			destRect.left = insetOffsetX;
			destRect.right = destRect.left+newWidth;
		}else{
			//fix w
			int newHeight  = (pageContentBmp.getHeight()*resizedBmp.getWidth()/pageContentBmp.getWidth());
			float insetOffsetY  = (resizedBmp.getHeight()-newHeight)/2;
			destRect.right = resizedBmp.getWidth()*1.0f;
			destRect.top = insetOffsetY;
			destRect.bottom = destRect.top+newHeight;
		}
		canvas.drawBitmap(pageContentBmp, null, destRect, new Paint());
		// Recycle the source bitmap
		pageContentBmp.recycle();
		return resizedBmp;
	}
	
	

	@Override
	public void setDirection(int orientation) {
		direction=orientation;
	}

	public void setPageBitmap(Bitmap bitmap) {
		pageBitmap=bitmap;
	}

	@Override
	public boolean canFlipForward() {
		// Pages count from 1 (canFlipBackward needs a page above 1), so forward flips are allowed
		// until currentPage reaches pageCount.
		return currentPage<pageCount;
	}

	@Override
	public boolean canFlipBackward() {
		// Allowed only above page 1. Answering yes also tells the renderer to prepare a backward
		// flip, so this query changes renderer state.
		if(currentPage>1){
			controller.getRenderer().prepareBackwardFlip();
			return true;
		}
		
		return false;
	}

	@Override
	public boolean handleTurn(int orientation) {
		
		// 1: finger lifted
		if(orientation==1){
			// Still flipping keeps the drag state. Otherwise the state settles to 2. A forward end
			// commits the renderer's swap and advances currentPage; a backward end changes nothing
			// here, because animate() already stepped currentPage back when it staged the previous
			// page. Any argument other than 1 returns false.
			if(controller.isFlipping()){
				touchState=1;
				return true;
			}else{
				TurnState state=controller.getTurnState();
				if(state==TurnState.END_WITH_BACKWARD){
					
				}else if(state==TurnState.END_WITH_FORWARD){
					controller.getRenderer().onForwardFlipEnd();
					currentPage++;
				}
				touchState=2;
				return true;
			}
		}
		
		return false;
	}



	

}
