// Stand-in for outside code that no package registry serves (the "adaptivefolioreader" EPUB
// engine). It holds only what this project's reader uses.
package com.adaptivefolioreader;

import com.adaptivefolioreader.model.ExternalBookmark;

import java.util.List;

/**
 * Where the engine keeps a book's bookmarks: it reads them when the book is loaded and writes
 * them all whenever they change.
 */
public interface BookmarkPersistenceManager {

    List<ExternalBookmark> loadBookmarks();

    void saveBookmarks(List<ExternalBookmark> bookmarks);
}
