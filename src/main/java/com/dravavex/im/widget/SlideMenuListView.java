/*
 * A ListView whose data rows scroll left to reveal menu buttons laid out past the row width.
 * onInterceptTouchEvent records the down point and the row under it, and it takes over the gesture
 * once a horizontal drag starts. onTouchEvent then follows the finger by setting the row's
 * scrollX, and on release it snaps the row open or closed. At most one row is open at a time,
 * tracked in openView, and any touch outside its menu only closes it.
 */
package com.dravavex.im.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * 可侧滑出菜单的 ListView：向左滑动一行，露出该行右侧的菜单按钮(删除、置顶等)，松手过半即保持打开。
 * 行布局约定：根布局为横向 LinearLayout，第一个子 View 宽度 match_parent(正文)，其后为固定宽度的菜单按钮，
 * 它们排在行宽之外，滑动时整行向左滚动菜单的宽度。
 * 菜单打开时点击该行以外的地方只会把菜单收回。
 */
public class SlideMenuListView extends ListView {
    /** 禁止侧滑 */
    public static final int MOD_FORBID = 0;
    /** 向左滑出右侧菜单(默认) */
    public static final int MOD_RIGHT = 1;

    /**
     * MOD_FORBID sends every event straight to ListView.
     */
    private int mode = MOD_RIGHT;
    private final int touchSlop;
    /**
     * Position of the latest ACTION_DOWN, in this view's coordinates.
     */
    private float downX, downY;
    /**
     * Row under the latest down; null over headers, footers or empty space.
     */
    private View touchView;
    /**
     * Row currently scrolled open, or null.
     */
    private View openView;
    /**
     * Menu width of the row being dragged, measured when the drag starts.
     */
    private int menuWidth;
    /**
     * True from the start of a drag until the finger lifts or the gesture is cancelled.
     */
    private boolean sliding;
    /**
     * True for a gesture whose down only closed the open menu; the rest of that gesture is
     * swallowed.
     */
    private boolean closing;

    public SlideMenuListView(Context context) {
        this(context, null);
    }

    public SlideMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SlideMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** 设置侧滑模式：MOD_FORBID(0) 不能侧滑，MOD_RIGHT(1) 可以侧滑 */
    public void setMode(int mode) {
        this.mode = mode;
        // Changing mode closes any open menu at once, without animation.
        slideBack(false);
    }

    /** 收回已打开的菜单；smooth 为 true 时带动画 */
    public void slideBack(boolean smooth) {
        if (openView == null) {
            return;
        }
        // openView is cleared straight away, even while the closing animation is still running.
        scrollRow(openView, 0, smooth);
        openView = null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mode == MOD_FORBID) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                sliding = false;
                closing = false;
                touchView = rowAt((int) downX, (int) downY);
                // 菜单打开时，只有点在打开行的菜单区域内才交给子 View，其余触摸只收回菜单
                if (openView != null && (touchView != openView || downX < openView.getRight() - menuWidth(openView))) {
                    slideBack(true);
                    closing = true;
                    // Intercepting the down sends the rest of the gesture to onTouchEvent, where
                    // closing swallows it.
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Once startSlide accepts a move, interception sends the children a cancel and the
                // list handles the drag.
                if (startSlide(ev)) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mode == MOD_FORBID) {
            return super.onTouchEvent(ev);
        }
        int action = ev.getActionMasked();
        // Every event of a closing gesture is consumed, and the flag resets on up or cancel.
        if (closing) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                closing = false;
            }
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // The first move that starts a drag here passes a cancel copy to ListView,
                // clearing its pressed state and pending item click.
                if (!sliding && startSlide(ev)) {
                    // 取消列表自身的按下/点击
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (sliding) {
                    // The drag is measured from where the row started, and an open row starts at
                    // menuWidth. For example, with menuWidth 200 on the open row and the finger
                    // 50px to the right, x = 200 - 50 = 150, then it is clamped to 0..menuWidth.
                    int base = touchView == openView ? menuWidth : 0;
                    int x = (int) (base + downX - ev.getX());
                    touchView.scrollTo(Math.max(0, Math.min(menuWidth, x)), 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (sliding) {
                    sliding = false;
                    // The row stays open only if more than half the menu is showing. With
                    // menuWidth 200, a scrollX of 101 opens it and 100 closes it.
                    if (touchView.getScrollX() > menuWidth / 2) {
                        // Any other open row closes at once, so only one row is ever open.
                        if (openView != null && openView != touchView) {
                            slideBack(false);
                        }
                        scrollRow(touchView, menuWidth, true);
                        openView = touchView;
                    } else {
                        scrollRow(touchView, 0, true);
                        if (openView == touchView) {
                            openView = null;
                        }
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Returns true when a drag is already running, or when this move qualifies. To qualify, the
     * touch must be over a data row, and the horizontal distance must be at least touchSlop and
     * greater than the vertical distance. A rightward drag only counts on the open row, where it
     * closes the menu, and a row with no menu width is refused.
     */
    private boolean startSlide(MotionEvent ev) {
        if (sliding) {
            return true;
        }
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (touchView == null || Math.abs(dx) < touchSlop || Math.abs(dx) <= Math.abs(dy)) {
            return false;
        }
        // 向右滑只对已打开的行有效(收回)
        if (dx > 0 && touchView != openView) {
            return false;
        }
        menuWidth = menuWidth(touchView);
        if (menuWidth <= 0) {
            return false;
        }
        sliding = true;
        // Stops ancestor views from taking the gesture while the row is being dragged.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }

    /** 数据行(不含头尾)中位于 (x, y) 的行 View */
    private View rowAt(int x, int y) {
        int position = pointToPosition(x, y);
        // Points over no row, a header or a footer give null.
        if (position == INVALID_POSITION || position < getHeaderViewsCount()
                || position >= getCount() - getFooterViewsCount()) {
            return null;
        }
        // Position minus the first visible position gives the index among the attached child
        // views.
        return getChildAt(position - getFirstVisiblePosition());
    }

    /** 行内超出行宽部分(菜单)的宽度 */
    private static int menuWidth(View row) {
        // A row that is not a ViewGroup has no children, so it has no menu.
        if (!(row instanceof ViewGroup)) {
            return 0;
        }
        ViewGroup group = (ViewGroup) row;
        int right = 0;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getVisibility() != GONE) {
                right = Math.max(right, child.getRight());
            }
        }
        // Whatever lies past the row width, after adding the right padding, is the menu; GONE
        // children are skipped. For example, with a row 1080 wide, children ending at 1080, 1180
        // and 1280, and padding 0, the menu is 200.
        return Math.max(0, right + group.getPaddingRight() - group.getWidth());
    }

    private static void scrollRow(final View row, int toX, boolean smooth) {
        if (!smooth) {
            row.scrollTo(toX, 0);
            return;
        }
        // Animates scrollX from its current value to toX over 200ms, with the listener scrolling
        // the captured row on each frame.
        ValueAnimator animator = ValueAnimator.ofInt(row.getScrollX(), toX);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                row.scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        animator.start();
    }
}
