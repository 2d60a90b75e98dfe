/*
 * Turns single taps on a RecyclerView's items into OnItemClickListener callbacks, passing the
 * tapped child and its adapter position, while every touch still reaches the list.
 */
package com.obdetec.ahlscoretracker;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.obdetec.ahlscoretracker.listeners.OnItemClickListener;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

	private OnItemClickListener listener;
	private GestureDetector gestureDetector;
	
	public RecyclerItemClickListener(Context context, RecyclerView recyclerView, OnItemClickListener listener) {
		this.listener = listener;
		
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Returning true makes the detector report only the lift of a single tap, so drags
				// and flings never count as clicks.
				return true;
			}
		});
	}
	
	@Override
	public void onRequestDisallowInterceptTouchEvent(boolean flag) {
		
	}

	@Override
	public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
		
		View childView = view.findChildViewUnder(e.getX(), e.getY());
		if (childView != null && listener != null && gestureDetector.onTouchEvent(e)) {
			listener.onItemClick(childView, view.getChildAdapterPosition(childView));
		}
		
		// Never intercepting keeps scrolling with the RecyclerView.
		return false;
	}

	@Override
	public void onTouchEvent(RecyclerView view, MotionEvent e) {
		
	}

}
