/*
 * Turns taps on RecyclerView rows into callbacks that carry the row view, its adapter position and
 * the RecyclerView. A GestureDetector recognises the single tap, and the position is looked up at
 * the moment of the tap.
 */
package com.zalmefen.connect.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports a tap on a RecyclerView row with the row's view and adapter position. The touch is not
 * consumed, so buttons inside a row still get their own clicks.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position, RecyclerView parent);
    }

    private final OnItemClickListener listener;
    private final GestureDetector gestureDetector;

    public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
            int position = recyclerView.getChildAdapterPosition(child);
            // A row that is being removed, or that sits under pending adapter changes, has no
            // position and is skipped.
            if (position != RecyclerView.NO_POSITION) {
                listener.onItemClick(child, position, recyclerView);
            }
        }
        // Returning false keeps the touch stream with the RecyclerView and its children, so
        // scrolling still works.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
