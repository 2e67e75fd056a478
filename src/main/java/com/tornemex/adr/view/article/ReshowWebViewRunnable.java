/*
 * Makes a fragment's WebView visible when run. The fragment is held only weakly, so the queued
 * runnable does not keep it alive. If the fragment was collected or has no WebView, nothing
 * happens.
 */
package com.tornemex.adr.view.article;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Makes the fragment's WebView visible again, once the page has been restyled.
 */
public class ReshowWebViewRunnable implements Runnable {

    private final WeakReference<ADRArticleFragment> fragmentRef;

    public ReshowWebViewRunnable(ADRArticleFragment fragment) {
        this.fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void run() {
        ADRArticleFragment fragment = fragmentRef.get();
        if (fragment != null && fragment.webView != null) {
            fragment.webView.setVisibility(View.VISIBLE);
        }
    }
}
