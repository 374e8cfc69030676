/*
 * Turns the raw touches on a RecyclerView into tap and long-press callbacks that carry the touched
 * cell's view and adapter position. Every event passes through onInterceptTouchEvent into one
 * GestureDetector. A tap is reported there when the detector says the event ended a single tap. A
 * long press is reported from the detector's own onLongPress callback. The listener never claims a
 * gesture, so the grid keeps scrolling and its cells still get every event.
 */
package com.syratec.mxwallpaper;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports a single tap or a long press on a cell of a grid with the cell's view and its adapter
 * position. A touch outside every cell reports nothing.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface RecyclerTouchListener {
        void onClickItem(View v, int position);

        void onLongClickItem(View v, int position);
    }

    private final RecyclerTouchListener listener;
    private final GestureDetector gestureDetector;

    public RecyclerItemClickListener(Context context, final RecyclerView recyclerView,
                                     final RecyclerTouchListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes gestureDetector.onTouchEvent return true for the ACTION_UP
                // that ends a tap, and that is the only signal onInterceptTouchEvent acts on.
                // After a long press the detector skips this callback, so one press never reports
                // both.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // The press's own coordinates pick the cell. A press over no cell gives null and
                // is ignored.
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null) {
                    listener.onLongClickItem(child, recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        // The cell is looked up for every event, but it is used only when that event completes a
        // tap.
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (gestureDetector.onTouchEvent(e) && child != null) {
            listener.onClickItem(child, recyclerView.getChildAdapterPosition(child));
        }
        // Returning false every time leaves the events to the grid and its children. It also means
        // RecyclerView never routes a gesture to onTouchEvent below.
        return false;
    }

    /**
     * This is never called, because onInterceptTouchEvent never claims a gesture.
     */
    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
