package com.tornemex.adr.view.article;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.tornemex.adr.ADRManager;
import com.tornemex.adr.core.ADRArticleDocument;
import com.tornemex.adr.core.article.ADRArticle;
import com.tornemex.adr.core.user_activity.UserActivityInfoManager;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The article screen: shows the open article document's articles one at a time in an
 * ADRArticleFragment, starting at the last article read (the first article when none was read),
 * and moves to the next article when the fragment asks. Finishing the screen closes the document.
 */
public class ADRArticleActivity extends FragmentActivity implements ADRArticleFragment.ArticleFragmentListener, OverScrollListener {

    private static final String STATE_ARTICLE_ID = "adr_article_id";

    private final ExecutorService loadExecutor = Executors.newSingleThreadExecutor();
    private int containerId;
    private ADRArticleFragment currentFragment;
    private String currentArticleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fragments are not restored from the saved state: a restored fragment would lack the
        // listeners it needs before its views are made. The article shown is restored instead.
        super.onCreate(null);

        FrameLayout container = new FrameLayout(this);
        containerId = View.generateViewId();
        container.setId(containerId);
        setContentView(container);

        ADRArticleDocument document = ADRManager.getArticleDocument();
        if (document == null) {
            finish();
            return;
        }
        ADRManager.Singleton.get().onArticleActivityCreated(this);

        String articleId = savedInstanceState != null ? savedInstanceState.getString(STATE_ARTICLE_ID) : null;
        if (articleId == null || document.articleWithGuid(articleId) == null) {
            articleId = firstArticleId(document);
        }
        showArticle(articleId);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_ARTICLE_ID, currentArticleId);
    }

    @Override
    protected void onDestroy() {
        if (isFinishing()) {
            ADRManager.Singleton.get().onArticleActivityFinished(this);
        }
        loadExecutor.shutdown();
        super.onDestroy();
    }

    // The last article read when it is in the document, the first article otherwise.
    private static String firstArticleId(ADRArticleDocument document) {
        UserActivityInfoManager activityInfo = ADRManager.Singleton.get().getUserActivityInfoManager();
        if (activityInfo != null) {
            String lastRead = activityInfo.getLastArticleRead();
            if (lastRead != null && document.articleWithGuid(lastRead) != null) {
                return lastRead;
            }
        }
        return document.getArticles().get(0).getUuid();
    }

    // Both listeners are given before the fragment is added, as its views need them.
    private void showArticle(String articleId) {
        currentArticleId = articleId;
        ADRArticleFragment fragment = new ADRArticleFragment();
        Bundle arguments = new Bundle();
        arguments.putString(ADRArticleFragment.BUNDLE_ARTICLE_UUID, articleId);
        fragment.setArguments(arguments);
        fragment.setArticleFragmentListener(new WeakReference<ADRArticleFragment.ArticleFragmentListener>(this));
        fragment.setOverscrollListener(new WeakReference<OverScrollListener>(this));
        getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commitNow();
        currentFragment = fragment;
    }

    @Override
    public void onArticleFragmentShouldPresentNextArticle() {
        ADRArticleDocument document = ADRManager.getArticleDocument();
        if (document == null) {
            return;
        }
        ADRArticle next = document.articleAfterGuid(currentArticleId, false, false);
        if (next != null) {
            showArticle(next.getUuid());
        }
    }

    @Override
    public void onArticleFragmentShouldToggleMenus() {
        // The article screen has no menus.
    }

    @Override
    public void onArticleFragmentShouldHideMenus() {
        // The article screen has no menus.
    }

    @Override
    public ExecutorService getExecutorToLoadArticle() {
        return loadExecutor;
    }

    @Override
    public void onCurrentArticleWasLoaded(String articleId) {
        ADRManager.Singleton.get().onArticleDisplayed(articleId);
    }

    /** A pull past the bottom of a page too short to scroll still shows the next-article panel. */
    @Override
    public void onOverScrolled(boolean atTop) {
        if (!atTop && currentFragment != null && currentFragment.getView() != null) {
            ADRArticleFragment.updateNextArticleView(currentFragment, true);
        }
    }
}
