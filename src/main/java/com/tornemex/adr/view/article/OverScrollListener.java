package com.tornemex.adr.view.article;

/**
 * Told when a CustomWebView is pulled past its top or bottom edge.
 */
public interface OverScrollListener {

    /** atTop is true past the top edge, false past the bottom one. */
    void onOverScrolled(boolean atTop);
}
