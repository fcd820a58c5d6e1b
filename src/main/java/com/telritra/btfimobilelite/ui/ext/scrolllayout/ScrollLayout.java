/*
 * A horizontal pager: children sit side by side, the finger drags the scroll offset, and on
 * release a Scroller animates to a whole page chosen by fling speed or by the nearest position.
 * After scrollToPage calls invalidate, computeScroll drives that animation frame by frame. Each
 * page change is copied into the static ScreenState.currentPage and reported to the PageListener,
 * so setPageListener must be called before the first change. Both measure specs must be EXACTLY.
 */
package com.telritra.btfimobilelite.ui.ext.scrolllayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

public class ScrollLayout extends ViewGroup {

    private PageListener pageListener;
    private int defaultPage = 0;
    private Scroller scroller;
    private int currentPage;
    private int dragState = 0; // 0:静止   1:拖动
    private int touchSlop;
    private float touchX;
    private VelocityTracker velocityTracker;

    public ScrollLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context);
        currentPage = defaultPage;
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    // 根据目前的滚动状态滚动 布局
    public void snapToNearestPage() {
        int screenWidth = this.getWidth();
        // Adding half a width rounds to the nearest page. At width 1080, scrollX 600 gives
        // (600+540)/1080 = 1 and scrollX 500 gives 0. This needs a nonzero width, that is, a view
        // that has been laid out.
        int page = (getScrollX() + screenWidth / 2) / screenWidth;
        scrollToPage(page);
    }

    //滑動到指定頁面
    public void scrollToPage(int page) {
        // Clamps to existing pages: with 3 children, 5 becomes 2 and -1 becomes 0.
        int targetPage = Math.max(0, Math.min(page, getChildCount() - 1));  //計算目標頁面
        final int mItemWidth = getWidth(); // 页面宽
        // When the view already rests on the target page nothing happens; neither currentPage nor
        // the listener is updated.
        if (getScrollX() != targetPage * mItemWidth) {
            final int delta = targetPage * mItemWidth - getScrollX();
            // Duration is 2 ms per pixel, so a full 1080 px page takes 2160 ms.
            scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);  //滑動到目標頁面
            currentPage = targetPage;
            //向右划
            if (currentPage > ScreenState.currentPage) {
                ScreenState.currentPage = targetPage;
                pageListener.onPageChanged(ScreenState.currentPage);
            }
            //向左划
            else if (currentPage < ScreenState.currentPage) {
                ScreenState.currentPage = targetPage;
                pageListener.onPageChanged(ScreenState.currentPage);
            }

            // The redraw makes the framework call computeScroll, which runs the animation.
            invalidate();
        }
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset returns false once the scroll is done, which ends the postInvalidate
        // loop.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While a child such as DragGridView holds the gesture lock, every event goes to the
        // children.
        if (ScreenState.gestureLocked)
            return false;
        int action = ev.getAction();
        boolean result = false;
        // Once dragging has begun, move events are intercepted at once without checking the slop
        // again.
        if (action != MotionEvent.ACTION_MOVE || dragState == 0) {
            float x = ev.getX();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    touchX = x;
                    // A down during an unfinished scroll animation counts as dragging, so the
                    // finger catches the moving page straight away.
                    dragState = scroller.isFinished() ? 0 : 1;
                    break;
                case MotionEvent.ACTION_UP:
                    dragState = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    int dx = (int) Math.abs(touchX - x);
                    // Only horizontal travel counts. With a slop of 16 px, 10 px is left to the
                    // child and 20 px starts a drag.
                    if (dx <= touchSlop)
                        break;
                    dragState = 1;  // 这里随着移动到一定阈值可以产生跟随效果
                    break;
            }

            result = dragState != 0; //如果dragState等于0代表未移动啊
        } else {
            result = true;
        }

        return result;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int childCount = this.getChildCount();
        int currentLeftPadding = 0;
        // Each visible child starts where the previous one ended, so with 1080 px children the
        // third spans 2160 to 3240. GONE children take no space.
        for (int i = 0; i < childCount; i += 1) {
            final View childView = this.getChildAt(i);
            if (childView.getVisibility() != View.GONE) {
                int childWidth = childView.getMeasuredWidth();
                childView.layout(currentLeftPadding, 0, currentLeftPadding + childWidth, childView.getMeasuredHeight()); //定位
                currentLeftPadding += childWidth;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int screenWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Pages are placed by measured width, and the final scrollTo multiplies currentPage by
        // this width. For example, page 2 at 1080 px gives scrollX 2160.
        if (widthMode != MeasureSpec.EXACTLY || heightMode != MeasureSpec.EXACTLY) {
            throw new IllegalStateException("ScrollLayout only can run at EXACTLY mode!");
        }
        final int childCount = this.getChildCount();
        for (int i = 0; i < childCount; i += 1) { //最为重要，确保每一个子视图的大小被完全测量好
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }
        // The children are given the same width and height as the scrollLayout
        // 初始化滑动到当前页面
        scrollTo(currentPage * screenWidth, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain(); //获取速度跟踪器
        }
        velocityTracker.addMovement(event);
        final int action = event.getAction();
        final float x = event.getX();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Stopping a running animation lets the finger grab the page where it currently
                // is.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                touchX = x;
                break;
            case MotionEvent.ACTION_CANCEL: {
                dragState = 0;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Content follows the finger: moving it 30 px left gives deltaX +30 and scrolls
                // toward the next page.
                final int deltaX = (int) (touchX - x);
                scrollBy(deltaX, 0);
                touchX = x;
                break;
            }
            case MotionEvent.ACTION_UP:
                // Units of 1024 give pixels per 1024 ms; a positive velocity means the finger
                // moved right.
                velocityTracker.computeCurrentVelocity(1024);
                final int xVelocity = (int) velocityTracker.getXVelocity();
                // A fling faster than 600 moves exactly one page in its direction when such a page
                // exists. Slower releases, and flings at either end, snap to the nearest page.
                if (xVelocity > 600 && currentPage > 0) {
                    scrollToPage(currentPage - 1);
                } else if (xVelocity < -600 && currentPage < getChildCount() - 1) {
                    scrollToPage(currentPage + 1);
                } else {
                    snapToNearestPage();
                }
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                dragState = 0;
                break;
        }
        // Consuming every event keeps this view receiving the rest of the gesture.
        return true;
    }


    //设置页面监听器
    public void setPageListener(PageListener pageListener) {
        this.pageListener = pageListener;
    }

}
