// Stand-in for outside code that no package registry serves (the "adaptivefolioreader" EPUB
// engine). It holds only what this project's reader uses.
package com.adaptivefolioreader.model;

import org.json.JSONObject;

/**
 * A bookmark in a book, as the engine hands it out.
 */
public interface ExternalBookmark {

    /** Identifies the bookmarked position; bookmarks with the same identifier are the same. */
    String getIdentifier();

    /** The bookmark as JSON: cfi, scope (the resource), summary, title and progress. */
    JSONObject toJSON();
}
