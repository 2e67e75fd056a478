package com.tornemex.adr.core.article;

import com.tornemex.adr.core.ADRArticleDocument;
import com.tornemex.adr.view.article.ArticleLoadCallback;

/**
 * Reads an article's HTML from its document, on the thread that runs it (the article screen's
 * executor), and hands the result to the callback.
 */
public class ARRLoadArticleRunnable implements Runnable {

    private final ArticleLoadCallback callback;
    private final String articleId;
    private final ADRArticleDocument document;

    public ARRLoadArticleRunnable(ArticleLoadCallback callback, String articleId, ADRArticleDocument document) {
        this.callback = callback;
        this.articleId = articleId;
        this.document = document;
    }

    @Override
    public void run() {
        ADRArticle article = document.articleWithGuid(articleId);
        if (article == null) {
            callback.onArticleLoadFailed("The document has no article " + articleId);
            return;
        }
        try {
            callback.onArticleLoaded(document.loadArticleHtml(article));
        } catch (Exception e) {
            callback.onArticleLoadFailed("The article " + articleId + " can't be read: " + e.getMessage());
        }
    }
}
