package com.lorvoro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * GridView that, once expanded, measures itself to the full height of all its rows instead of
 * scrolling.
 */
public class CustomGridView extends GridView {

	boolean expanded = false;
	
  public CustomGridView(Context context, AttributeSet attrs) {
      super(context, attrs);
  }

  public CustomGridView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
  }
  
  
  public boolean isExpanded()
	 {
	  return expanded;
	 }
	 @Override
	 public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	 {
	  // The flag is read only during measure; setExpanded does not request a layout by itself.
	  if ( isExpanded()  )
	  {
	   // Calculate entire height by providing a very large height hint.
	   // But do not use the highest 2 bits of this integer; those are
	   // reserved for the MeasureSpec mode.
	   int expandSpec = View.MeasureSpec.makeMeasureSpec(
	      Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST );
	   super.onMeasure( widthMeasureSpec, expandSpec );
	   
	   android.view.ViewGroup.LayoutParams params = getLayoutParams();
	   // Writing the measured height into the layout params keeps the full height on later passes.
	   // This assumes layout params are already set.
	   params.height = getMeasuredHeight();
	  }
	  else
	   super.onMeasure( widthMeasureSpec, heightMeasureSpec );
	 }
	 public void setExpanded(boolean expanded)
	 {
	  this.expanded = expanded;
	 }
}
