/*
 * Draws a divider drawable under each visible child of a RecyclerView, across the list's width
 * inside its left and right padding.
 */
package com.obdetec.ahlscoretracker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

	private Drawable divider;
	
	public DividerItemDecoration(Context context) {
		divider = context.getResources().getDrawable(R.drawable.line_divider);
	}	
	
	@Override
	public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
		int left = parent.getPaddingLeft();
		int right = parent.getWidth() - parent.getPaddingRight();
		int childCount = parent.getChildCount();
		
		for (int i = 0; i < childCount; i++) {
			View child = parent.getChildAt(i);
			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			// The divider begins just below the child's bottom margin and is as tall as the
			// drawable's intrinsic height; onDrawOver paints after the children, so it lies on top
			// of them.
			int top = child.getBottom() + params.bottomMargin;
	    int bottom = top + divider.getIntrinsicHeight();
	    
	    divider.setBounds(left, top, right, bottom);
	    divider.draw(c);
		}		
	}
}
