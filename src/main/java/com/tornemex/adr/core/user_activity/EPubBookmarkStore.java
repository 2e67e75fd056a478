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

    @Override
    public List<ExternalBookmark> loadBookmarks() {
        UserActivity activity = userActivityInfoManager.mUserActivity;
        if (activity == null) {
            return new ArrayList<>();
        }
        synchronized (userActivityInfoManager) {
            return new ArrayList<>(activity.getEpubBookmarks());
        }
    }

    @Override
    public void saveBookmarks(List<ExternalBookmark> bookmarks) {
        UserActivity activity = userActivityInfoManager.mUserActivity;
        if (activity == null) {
            return;
        }
        synchronized (userActivityInfoManager) {
            activity.setEpubBookmarks(bookmarks);
        }
        userActivityInfoManager.persistAsync();
    }
}
