package com.tornemex.adr;

import android.net.Uri;

/**
 * An ADRListener that is also told about the pages and contents shown.
 */
public interface ADRDocumentManagerListener extends ADRListener {

    void onPageClosed(int page);

    /** An article (content) is shown; the argument is its id. */
    void onContentDisplayed(String contentId);

    void onContentClosed(String contentId);

    void onPageDisplayed(int page);

    void onHandleExternalLink(Uri uri);

    void onHandleContentClick(Uri uri, int page);
}
