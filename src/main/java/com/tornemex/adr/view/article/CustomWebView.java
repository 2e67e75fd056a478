package com.tornemex.adr.view.article;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that reports its vertical scrolling: reaching the bottom of the page, leaving it,
 * reaching the top, and any other scroll; and, through getOverScroll(), pulls past its edges.
 */
public class CustomWebView extends WebView {

    /** Told about the page's vertical scrolling; null while nobody listens. */
    public interface CustomWebViewScrollListener {
        void onWebViewBottomReached();

        void onWebViewTopReached();

        void onWebViewLeftBottom();

        void didScroll();
    }

    /** Holds the listener told about pulls past the page's edges. */
    public static class OverScroll {
        private OverScrollListener listener;

        public void setOnOverScrollListener(OverScrollListener listener) {
            this.listener = listener;
        }

        void notifyOverScrolled(boolean atTop) {
            OverScrollListener current = listener;
            if (current != null) {
                current.onOverScrolled(atTop);
            }
        }
    }

    // Pixels from the end of the content that still count as the bottom.
    private static final int BOTTOM_SLACK = 2;

    public CustomWebViewScrollListener scrollListener;

    private final OverScroll overScroll = new OverScroll();
    private boolean atBottom = false;

    public CustomWebView(Context context) {
        super(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public OverScroll getOverScroll() {
        return overScroll;
    }

    /**
     * Arriving at the bottom reports onWebViewBottomReached only; leaving it reports
     * onWebViewLeftBottom; elsewhere, the top reports onWebViewTopReached and any other position
     * didScroll.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (t == oldt) {
            return;
        }
        CustomWebViewScrollListener listener = scrollListener;
        boolean wasAtBottom = atBottom;
        atBottom = isAtBottom(t);
        if (listener == null) {
            return;
        }
        if (atBottom) {
            if (!wasAtBottom) {
                listener.onWebViewBottomReached();
            }
            return;
        }
        if (wasAtBottom) {
            listener.onWebViewLeftBottom();
        }
        if (t <= 0) {
            listener.onWebViewTopReached();
        } else {
            listener.didScroll();
        }
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        if (clampedY) {
            overScroll.notifyOverScrolled(scrollY <= 0);
        }
    }

    /**
     * Whether the view's bottom edge is at the end of the content. Before the content has a
     * height (nothing laid out yet) it is never the bottom.
     */
    @SuppressWarnings("deprecation")
    private boolean isAtBottom(int scrollY) {
        int contentHeight = (int) Math.floor(getContentHeight() * getScale());
        return contentHeight > 0 && scrollY + getHeight() >= contentHeight - BOTTOM_SLACK;
    }
}
