package com.tornemex.adr.core.user_activity;

import com.adaptivefolioreader.BookmarkPersistenceManager;
import com.adaptivefolioreader.model.ExternalBookmark;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps an EPUB's bookmarks in the document's reading activity (the epub_bookmarks of
 * usage.json), for the EPUB engine. Saving is done on the activity manager's executor; in disabled
 * mode nothing reaches disk.
 */
public class EPubBookmarkStore implements BookmarkPersistenceManager {

    private final UserActivityInfoManager userActivityInfoManager;

    public EPubBookmarkStore(UserActivityInfoManager userActivityInfoManager) {
        this.userActivityInfoManager = userActivityInfoManager;
    }

    // The reading activity, or null before setup and after cleanup.
    private UserActivity activity() {
        try {
            return userActivityInfoManager.requireUserActivity();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public List<ExternalBookmark> loadBookmarks() {
        UserActivity activity = activity();
        if (activity == null) {
            return new ArrayList<>();
        }
        synchronized (userActivityInfoManager) {
            return new ArrayList<>(activity.getEpubBookmarks());
        }
    }

    @Override
    public void saveBookmarks(List<ExternalBookmark> bookmarks) {
        UserActivity activity = activity();
        if (activity == null) {
            return;
        }
        synchronized (userActivityInfoManager) {
            activity.setEpubBookmarks(bookmarks);
        }
        userActivityInfoManager.persistAsync();
    }
}
