/*
 * Hides a fragment's progress indicator when run. The fragment is held only weakly, so a queued
 * runnable does not keep it alive. A collected fragment or a missing progress bar makes the run do
 * nothing.
 */
package com.tornemex.adr.view.article;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Hides the fragment's loading progress indicator.
 */
public class HideProgressRunnable implements Runnable {

    private final WeakReference<ADRArticleFragment> fragmentRef;

    public HideProgressRunnable(ADRArticleFragment fragment) {
        this.fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void run() {
        ADRArticleFragment fragment = fragmentRef.get();
        if (fragment != null && fragment.progressBar != null) {
            fragment.progressBar.setVisibility(View.GONE);
        }
    }
}
