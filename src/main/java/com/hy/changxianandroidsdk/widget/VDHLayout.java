package com.hy.changxianandroidsdk.widget;

import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The overlay that holds the movable layer views: each child can be dragged within it, and keeps
 * its place (as its margins) across layouts. Touches that miss the children fall through.
 */
public class VDHLayout extends FrameLayout {
    private final ViewDragHelper mDragHelper;

    public VDHLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDragHelper = ViewDragHelper.create(this, 1.0f, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return true;
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                return Math.max(0, Math.min(left, getWidth() - child.getWidth()));
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                return Math.max(0, Math.min(top, getHeight() - child.getHeight()));
            }

            @Override
            public void onViewPositionChanged(View child, int left, int top, int dx, int dy) {
                LayoutParams params = (LayoutParams) child.getLayoutParams();
                params.leftMargin = left;
                params.topMargin = top;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mDragHelper.processTouchEvent(event);
        return false;
    }
}
