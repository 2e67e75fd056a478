/*
 * Shows one article in a web view. It is identified by a UUID taken from the arguments, and the
 * load runs on the executor supplied by the host listener. When a page finishes, the preference
 * script runs, and its callback reveals the web view and hides the progress bar; preference
 * changes rerun the same script through the observer, which is registered only between onResume
 * and onPause. Scroll events from the web view drive a next-article banner and ask the host to
 * hide its menus. Both listener references must be set before the view is created, because
 * onCreateView and onViewCreated call get() on them.
 */
package com.tornemex.adr.view.article;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.tornemex.adr.ADRManager;
import com.tornemex.adr.R;
import com.tornemex.adr.core.ADRArticleDocument;
import com.tornemex.adr.core.article.ADRArticle;
import com.tornemex.adr.core.article.ARRLoadArticleRunnable;
import com.tornemex.adr.core.preference.ADRPreferencesManager;
import com.tornemex.adr.utils.Customizer;
import com.tornemex.adr.utils.WeakObserver;
import com.tornemex.adr.view.ADRAbstractFragment;

import java.lang.ref.WeakReference;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ExecutorService;

public class ADRArticleFragment extends ADRAbstractFragment implements Observer {

    /**
     * Argument key read in onCreate; without arguments, articleUuid stays null.
     */
    public static final String BUNDLE_ARTICLE_UUID = "Article_uuid";

    CustomWebView webView;
    ProgressBar progressBar;
    /**
     * Held weakly, so the fragment does not keep its host alive; the touch and click handlers
     * check both the reference and its target before calling.
     */
    WeakReference<ArticleFragmentListener> articleFragmentListener;


    private String articleUuid;
    /**
     * Wraps this fragment for the preferences manager; update() is reached through it while it is
     * registered.
     */
    private WeakObserver observer;
    private ADRNextArticleView nextArticleView;
    /**
     * Created once per fragment and reattached to the web view on each resume; it holds the
     * fragment only weakly.
     */
    private final ArticleScrollListener scrollListener;

    public ADRArticleFragment() {
        super();
        scrollListener = new ArticleScrollListener(this);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Get Article UUID from arguments.
        Bundle args = getArguments();
        if (args != null) {
            articleUuid = args.getString(BUNDLE_ARTICLE_UUID);
        }

        // Not registered here; onResume adds it and onPause removes it.
        observer = new WeakObserver(this, ADRPreferencesManager.Singleton.get());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int sdk = Build.VERSION.SDK_INT;
        View rootView = inflater.inflate(R.layout.adaptive_adr_article_reading_page, container, false);
        webView = rootView.findViewById(R.id.article_webview);
        progressBar = rootView.findViewById(R.id.article_progress);
        ConstraintLayout background = rootView.findViewById(R.id.article_fragment_background);

        webView.setVisibility(View.GONE);
        // Calls get() on overscrollListener, so setOverscrollListener must run before the view is
        // created.
        webView.getOverScroll().setOnOverScrollListener(overscrollListener.get());

        // SRC_IN keeps the spinner's shape and alpha but replaces its colour with the design's
        // third colour.
        progressBar.getIndeterminateDrawable().setColorFilter(Customizer.getThirdColor(ADRManager.Singleton.get().getDesignParameter()), PorterDuff.Mode.SRC_IN) ;

        // Hardware layer from API 22, software layer below it.
        if (sdk >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(true);
        settings.setJavaScriptEnabled(true);

        // The web view and the layout behind it get the same template colour; update() later
        // resets only the web view's colour.
        webView.setBackgroundColor(ADRPreferencesManager.Singleton.get().getCurrentTemplate().getBackgroundColor());
        background.setBackgroundColor(ADRPreferencesManager.Singleton.get().getCurrentTemplate().getBackgroundColor());
        webView.setVisibility(View.INVISIBLE);
        // A page start hides the web view and a page finish runs the preference script, so each
        // page stays hidden until the script's callback reveals it.
        webView.setWebViewClient(new WebViewClient() {


            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                applyJavascriptPreferences();
            }

            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
                ADRArticleFragment.this.webView.setVisibility(View.INVISIBLE);
            }

        });

        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view,MotionEvent event){
                // Only finger-up toggles the menus, and returning false lets the web view still
                // handle the touch itself.
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    if (articleFragmentListener != null && articleFragmentListener.get() != null) {
                        articleFragmentListener.get().onArticleFragmentShouldToggleMenus();
                    }
                }
                return false;
            }
        });


        nextArticleView = rootView.findViewById(R.id.article_next_article);
        // Starts hidden; updateNextArticleView shows it once the bottom of the article is reached.
        nextArticleView.setVisibility(View.GONE);
        nextArticleView.setNextArticleViewOnClickListener(new ADRNextArticleView.ADRNextArticleViewOnClickListener() {
            @Override
            public void onNextArticleViewClick() {
                if (articleFragmentListener != null && articleFragmentListener.get() != null) {
                    articleFragmentListener.get().onArticleFragmentShouldPresentNextArticle();
                }
            }
        });

        if (sdk >= Build.VERSION_CODES.KITKAT) {
            // A static setting, so it turns off contents debugging for every web view in the app,
            // on API 19 and later.
            WebView.setWebContentsDebuggingEnabled(false);
        }
        return rootView;
    }


    @Override
    public void onDestroy() {
        if (observer != null) {
            observer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // Stops the page, clears the cache including disk files, then destroys the view; the web
        // view cannot be used after this.
        webView.stopLoading();
        webView.clearCache(true);
        webView.destroy();
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with addObserver in onResume, so update() is not called for preference changes
        // between these two.
        ADRPreferencesManager.Singleton.get().deleteObserver(observer);
        if(webView != null) {
            // Both scroll and overscroll listeners are detached; attachScrollListener restores
            // them on resume.
            webView.scrollListener = null;
            webView.getOverScroll().setOnOverScrollListener(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ADRPreferencesManager.Singleton.get().addObserver(observer);
        attachScrollListener();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewCreated runs before the first onResume, so attaching here connects the listeners
        // before loading starts.
        attachScrollListener();
        webView.setVisibility(View.INVISIBLE);
        String articleId = articleUuid;
        progressBar.setVisibility(View.VISIBLE);
        webView.setVisibility(View.INVISIBLE);
        ADRArticleDocument adrArticleDocument = ADRManager.getArticleDocument();
        // A load is queued only when the listener's target and the article document both exist;
        // otherwise the progress bar is left showing.
        if (this.articleFragmentListener.get() != null && adrArticleDocument != null) {
            ExecutorService executorToLoadArticle = articleFragmentListener.get().getExecutorToLoadArticle();
            // The callback gets this fragment, the id and the document, and the runnable gets the
            // same id and document.
            executorToLoadArticle.execute(new ARRLoadArticleRunnable(new ArticleLoadCallback(this, articleId, adrArticleDocument), articleId, adrArticleDocument));
        }
    }


    public void setArticleFragmentListener(WeakReference<ArticleFragmentListener> articleFragmentListener){
        this.articleFragmentListener = articleFragmentListener;
    }

    public void setOverscrollListener(WeakReference<OverScrollListener> overscrollListener){
        this.overscrollListener = overscrollListener;
    }

    private WeakReference<OverScrollListener> overscrollListener;


    @Override
    public void update(Observable o, Object arg) {
        applyJavascriptPreferences();
        webView.setBackgroundColor(ADRPreferencesManager.Singleton.get().getCurrentTemplate().getBackgroundColor());
        if (nextArticleView != null) {
            nextArticleView.applyCurrentTemplate();
        }
    }

    interface ArticleFragmentListener{
        void onArticleFragmentShouldToggleMenus();

        void onArticleFragmentShouldPresentNextArticle();

        void onArticleFragmentShouldHideMenus();


        ExecutorService getExecutorToLoadArticle();

        void onCurrentArticleWasLoaded(String articleId);
    }

    /**
     * Static and taking the fragment explicitly, so the weakly held ArticleScrollListener can call
     * it. It asks the document for the article after this one's UUID; with none, the banner is
     * hidden.
     */
    static void updateNextArticleView(final ADRArticleFragment articleFragment, boolean animateIfNeeded) {
        ADRArticleDocument adrArticleDocument = ADRManager.getArticleDocument();
        if(adrArticleDocument != null){
            ADRArticle nextArticle= adrArticleDocument.articleAfterGuid(articleFragment.articleUuid,false,false);
            if(nextArticle != null){
                articleFragment.nextArticleView.setArticle(nextArticle);
                // Example: with animation requested and the banner GONE, it becomes visible and
                // slides up if a context exists; if the banner is already visible, only its
                // article is updated.
                if(animateIfNeeded && articleFragment.nextArticleView.getVisibility() == View.GONE ){
                    articleFragment.nextArticleView.setVisibility(View.VISIBLE);
                    if(articleFragment.getContext() != null){
                        Animation slide = AnimationUtils.loadAnimation(articleFragment.getContext(), R.anim.adr_next_article_slide_up);
                        articleFragment.nextArticleView.startAnimation(slide);
                    }
                }else{
                    articleFragment.nextArticleView.setVisibility(View.VISIBLE);
                }
            }else {
                articleFragment.nextArticleView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Static with a weak reference, so the web view holding this listener does not keep the
     * fragment alive.
     */
    private static class ArticleScrollListener implements CustomWebView.CustomWebViewScrollListener {

        final WeakReference<ADRArticleFragment> fragmentRef;

        private ArticleScrollListener(ADRArticleFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onWebViewBottomReached() {
        if (this.fragmentRef.get() != null) {
            final ADRArticleFragment articleFragment = this.fragmentRef.get();
                // Reaching the bottom shows the banner with its slide-up animation.
                ADRArticleFragment.updateNextArticleView(articleFragment, true);
        }
        }

        /**
         * Reaching the top has no effect.
         */
        @Override
        public void onWebViewTopReached() {
        }

        @Override
        public void onWebViewLeftBottom() {
            if (this.fragmentRef.get() != null) {
                final ADRArticleFragment articleFragment = this.fragmentRef.get();

                // Leaving the bottom hides the banner with animation.
                ADRArticleFragment.hideNextArticleView(articleFragment,true);
            }
        }

        @Override
        public void didScroll() {
        if (this.fragmentRef.get() != null) {
            final ADRArticleFragment articleFragment = this.fragmentRef.get();
            // Any scroll hides the banner and asks the host to hide its menus; the listener
            // reference itself is not null-checked here.
            hideNextArticleView(articleFragment,true);
            if(articleFragment.articleFragmentListener.get() != null){
                articleFragment.articleFragmentListener.get().onArticleFragmentShouldHideMenus();
            }
        }
        }
    }

    private void attachScrollListener() {

        if(webView == null){
            return;
        }
        webView.scrollListener = scrollListener;
        // Like onCreateView, this requires overscrollListener to have been set.
        webView.getOverScroll().setOnOverScrollListener(overscrollListener.get());
    }

    static void hideNextArticleView(final ADRArticleFragment articleFragment,boolean animateIfNeeded) {
        // Animates only when the banner is visible and a context exists; visibility is set to GONE
        // before the slide-down starts, and in every other case it is hidden at once.
        if(animateIfNeeded && articleFragment.nextArticleView.getVisibility() == View.VISIBLE ){
            if(articleFragment.getContext() != null){
                Animation slide = AnimationUtils.loadAnimation(articleFragment.getContext(), R.anim.adr_next_article_slide_down);
                articleFragment.nextArticleView.setVisibility(View.GONE);
                articleFragment.nextArticleView.startAnimation(slide);
            }else{
                articleFragment.nextArticleView.setVisibility(View.GONE);
            }
        }else{
            articleFragment.nextArticleView.setVisibility(View.GONE);
        }

    }

    private void applyJavascriptPreferences() {
        // Example: on API 18 the 4.4 script runs through loadUrl; on API 19 both conditions hold,
        // so the 4.4 script runs through evaluateJavascript; on API 21 the regular script runs
        // through evaluateJavascript.
        String script = ADRPreferencesManager.Singleton.get().getJavascriptPreferences(getContext());
        int sdkVersion = Build.VERSION.SDK_INT;
        if(sdkVersion <= Build.VERSION_CODES.KITKAT) {
            script = ADRPreferencesManager.Singleton.get().getJavascriptPreferencesAndroid4_4(getContext());
        }
        if(sdkVersion >= Build.VERSION_CODES.KITKAT){
            webView.evaluateJavascript(script, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            // After the script returns, a hidden web view is shown again 200 ms
                            // later on the main looper, and the progress bar is hidden through a
                            // post unless it is already GONE.
                            boolean shouldReshowWebView = (webView.getVisibility() != View.VISIBLE);
                           if(shouldReshowWebView){
                               new Handler(Looper.getMainLooper()).postDelayed(new ReshowWebViewRunnable(ADRArticleFragment.this), 200L);
                           }

                            if(progressBar.getVisibility() != View.GONE) {
                                progressBar.post(new HideProgressRunnable(ADRArticleFragment.this));
                            }

                        }
                    }
            );
        }else{
            // evaluateJavascript only exists from API 19, so older ones run the script once,
            // through loadUrl.
            webView.setVisibility(View.VISIBLE);

            // A javascript: URL runs the script in the current page but gives no result callback,
            // so the web view is made visible before it.
            webView.loadUrl("javascript:" + script);

        }
    }
}
