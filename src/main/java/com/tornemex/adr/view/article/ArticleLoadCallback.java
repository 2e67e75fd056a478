package com.tornemex.adr.view.article;

import android.os.Handler;
import android.os.Looper;

import com.tornemex.adr.core.ADRArticleDocument;
import com.tornemex.adr.utils.APRLogger;

import java.lang.ref.WeakReference;

/**
 * Receives an article's HTML from ARRLoadArticleRunnable and shows it in the fragment's WebView,
 * on the main thread. The fragment is held weakly: a fragment gone by then gets nothing.
 */
public class ArticleLoadCallback {

    private final WeakReference<ADRArticleFragment> fragmentRef;
    private final String articleId;
    private final ADRArticleDocument document;

    public ArticleLoadCallback(ADRArticleFragment fragment, String articleId, ADRArticleDocument document) {
        this.fragmentRef = new WeakReference<>(fragment);
        this.articleId = articleId;
        this.document = document;
    }

    /**
     * Loads the HTML into the WebView (the page's own onPageFinished restyles and reshows it),
     * tells the fragment's listener the article was loaded and updates the next-article panel.
     */
    public void onArticleLoaded(final String html) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ADRArticleFragment fragment = fragmentRef.get();
                if (fragment == null || fragment.webView == null) {
                    return;
                }
                fragment.webView.loadDataWithBaseURL(document.getBaseUrl(), html, "text/html", "UTF-8", null);
                if (fragment.articleFragmentListener != null && fragment.articleFragmentListener.get() != null) {
                    fragment.articleFragmentListener.get().onCurrentArticleWasLoaded(articleId);
                }
                ADRArticleFragment.updateNextArticleView(fragment, false);
            }
        });
    }

    /** Logs the failure and stops the fragment's progress indicator. */
    public void onArticleLoadFailed(String message) {
        APRLogger.e("ArticleLoadCallback", message);
        ADRArticleFragment fragment = fragmentRef.get();
        if (fragment != null && fragment.progressBar != null) {
            fragment.progressBar.post(new HideProgressRunnable(fragment));
        }
    }
}
