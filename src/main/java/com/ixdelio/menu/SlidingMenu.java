package com.ixdelio.menu;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Side menu of a screen. attachToActivity moves the screen's content into this view and setMenu
 * puts the menu layout behind it (first child, so findViewById finds the menu's own rows first).
 * toggle() slides the content aside by the menu's width (this view's width less the behind
 * offset), which uncovers the menu so its rows can be tapped, and slides it back.
 */
public class SlidingMenu extends FrameLayout {
    /** Side of the menu (setMode). */
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    /** What a drag over the closed menu's content does (setTouchModeAbove). */
    public static final int TOUCHMODE_MARGIN = 0;     // a drag from the menu's screen edge opens it
    public static final int TOUCHMODE_FULLSCREEN = 1; // a drag anywhere opens it
    public static final int TOUCHMODE_NONE = 2;       // only toggle() opens it
    /** What attachToActivity moves (its second argument). */
    public static final int SLIDING_WINDOW = 0;       // the whole window content of the decor view
    public static final int SLIDING_CONTENT = 1;      // the activity's content view

    private static final int ANIMATION_MS = 250;

    private int mMode = LEFT;
    private int mTouchModeAbove = TOUCHMODE_MARGIN;
    private int mBehindOffset;
    private int mShadowWidth;
    private float mFadeDegree;
    private View mMenu;
    private View mContent;
    private boolean mShowing;
    private final int mTouchSlop;
    private final int mEdgeWidth;
    private float mDownX, mDownY;
    private boolean mOpenByDrag;
    private boolean mCloseOnUp;
    private final Paint mFadePaint = new Paint();
    private final Paint mShadowPaint = new Paint();

    public SlidingMenu(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mEdgeWidth = (int) (48 * getResources().getDisplayMetrics().density);
        mFadePaint.setColor(Color.BLACK);
    }

    /** LEFT (0) or RIGHT (1). */
    public void setMode(int mode) {
        mMode = mode;
        applyBehindOffset();
    }

    /** TOUCHMODE_MARGIN (0), TOUCHMODE_FULLSCREEN (1) or TOUCHMODE_NONE (2). */
    public void setTouchModeAbove(int mode) {
        mTouchModeAbove = mode;
    }

    /** Width in pixels of the content strip that stays in view while the menu is shown. */
    public void setBehindOffset(int offset) {
        mBehindOffset = offset;
        applyBehindOffset();
    }

    public void setBehindOffsetRes(int resId) {
        setBehindOffset(getResources().getDimensionPixelOffset(resId));
    }

    /** Width of the shadow drawn along the content's edge while it is slid aside. */
    public void setShadowWidthRes(int resId) {
        mShadowWidth = getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    /** How dark (0 to 1) the menu is drawn while it is still covered; it brightens as it opens. */
    public void setFadeDegree(float degree) {
        mFadeDegree = degree;
        invalidate();
    }

    /**
     * Takes the activity's content view (SLIDING_CONTENT) or the decor view's content
     * (SLIDING_WINDOW), puts this view in its place and the content inside it.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup parent;
        if (slideStyle == SLIDING_WINDOW) {
            parent = (ViewGroup) activity.getWindow().getDecorView();
        } else {
            parent = (ViewGroup) activity.findViewById(android.R.id.content);
        }
        View content = parent.getChildAt(0);
        parent.removeView(content);
        parent.addView(this, 0, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The content slides over the menu, so it must not be see-through.
        if (content.getBackground() == null) {
            TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
            content.setBackground(a.getDrawable(0));
            a.recycle();
        }
        mContent = content;
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Inflates the menu layout (with this view's context, so android:onClick reaches the activity). */
    public void setMenu(int layoutRes) {
        if (mMenu != null) {
            removeView(mMenu);
        }
        mMenu = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
        mMenu.setVisibility(mShowing ? VISIBLE : GONE);
        addView(mMenu, 0);
        applyBehindOffset();
    }

    public void toggle() {
        toggle(true);
    }

    /** Opens the closed menu or closes the open one; with animate the content slides in 250 ms. */
    public void toggle(boolean animate) {
        if (mShowing) {
            showContent(animate);
        } else {
            showMenu(animate);
        }
    }

    public boolean isMenuShowing() {
        return mShowing;
    }

    private void showMenu(boolean animate) {
        mShowing = true;
        if (mMenu != null) {
            mMenu.setVisibility(VISIBLE);
        }
        slideContent(menuOpenTranslation(), animate);
    }

    private void showContent(boolean animate) {
        mShowing = false;
        slideContent(0, animate);
    }

    private int menuWidth() {
        return Math.max(0, getWidth() - mBehindOffset);
    }

    private float menuOpenTranslation() {
        return mMode == RIGHT ? -menuWidth() : menuWidth();
    }

    private void slideContent(float target, boolean animate) {
        if (mContent == null) {
            return;
        }
        mContent.animate().cancel();
        if (animate && getWidth() > 0) {
            mContent.animate().translationX(target).setDuration(ANIMATION_MS)
                    .setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            invalidate();
                        }
                    })
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            onSlideEnd();
                        }
                    }).start();
        } else {
            mContent.setTranslationX(target);
            onSlideEnd();
        }
    }

    private void onSlideEnd() {
        if (!mShowing && mMenu != null) {
            mMenu.setVisibility(GONE);
        }
        invalidate();
    }

    private void applyBehindOffset() {
        if (mMenu == null) {
            return;
        }
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        if (mMode == RIGHT) {
            lp.leftMargin = mBehindOffset;
        } else {
            lp.rightMargin = mBehindOffset;
        }
        mMenu.setLayoutParams(lp);
        if (mShowing) {
            slideContent(menuOpenTranslation(), false);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mShowing) {
            slideContent(menuOpenTranslation(), false);
        }
    }

    /** True for a point on the content strip that stays in view beside the open menu. */
    private boolean isOnContent(float x) {
        return mMode == RIGHT ? x <= getWidth() - menuWidth() : x >= menuWidth();
    }

    private boolean canOpenByDrag(float x) {
        if (mTouchModeAbove == TOUCHMODE_FULLSCREEN) {
            return true;
        }
        if (mTouchModeAbove == TOUCHMODE_MARGIN) {
            return mMode == RIGHT ? x >= getWidth() - mEdgeWidth : x <= mEdgeWidth;
        }
        return false;
    }

    /** True once a move goes far enough towards the open side, more sideways than up or down. */
    private boolean isOpeningDrag(MotionEvent ev) {
        float dx = (ev.getX() - mDownX) * (mMode == RIGHT ? -1 : 1);
        return dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                // While the menu shows, a tap on the content strip closes it.
                mCloseOnUp = mShowing && isOnContent(mDownX);
                mOpenByDrag = !mShowing && canOpenByDrag(mDownX);
                return mCloseOnUp;
            case MotionEvent.ACTION_MOVE:
                if (mOpenByDrag && isOpeningDrag(ev)) {
                    mOpenByDrag = false;
                    showMenu(true);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return mCloseOnUp || mOpenByDrag;
            case MotionEvent.ACTION_MOVE:
                if (mOpenByDrag && isOpeningDrag(ev)) {
                    mOpenByDrag = false;
                    showMenu(true);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mCloseOnUp) {
                    mCloseOnUp = false;
                    showContent(true);
                }
                return true;
            default:
                return true;
        }
    }

    /** Draws the fade over the menu and the shadow along the content's edge. */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean more = super.drawChild(canvas, child, drawingTime);
        if (mContent == null || menuWidth() == 0) {
            return more;
        }
        float tx = mContent.getTranslationX();
        if (child == mMenu && mFadeDegree > 0) {
            float open = Math.min(1f, Math.abs(tx) / menuWidth());
            mFadePaint.setAlpha((int) (255 * mFadeDegree * (1f - open)));
            canvas.drawRect(mMenu.getLeft(), mMenu.getTop(), mMenu.getRight(), mMenu.getBottom(), mFadePaint);
        } else if (child == mContent && mShadowWidth > 0 && tx != 0) {
            float edge = mMode == RIGHT ? mContent.getRight() + tx : mContent.getLeft() + tx;
            float outer = mMode == RIGHT ? edge + mShadowWidth : edge - mShadowWidth;
            mShadowPaint.setShader(new LinearGradient(outer, 0, edge, 0, 0x00000000, 0x55000000, Shader.TileMode.CLAMP));
            canvas.drawRect(Math.min(outer, edge), 0, Math.max(outer, edge), getHeight(), mShadowPaint);
        }
        return more;
    }
}
