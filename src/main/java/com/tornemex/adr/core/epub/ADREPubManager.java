/*
 * Adapts an AEPManager reader to the ADRContentManager interface for EPUB documents. setup must
 * run first: it stores the reader and document, hands the reader its context, bookmark persistence
 * and listener, loads the book at any saved position, and then posts a PostSetupTask to the main
 * looper. Most other methods delegate straight to the stored reader or document, so they assume
 * setup has run and cleanUp has not. cleanUp clears both references. Singleton.get offers one
 * shared instance.
 */
package com.tornemex.adr.core.epub;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tornemex.adr.core.ADRContentManager;
import com.tornemex.adr.core.ADREPubDocument;
import com.tornemex.adr.core.pdf._PdfRenderer;
import com.tornemex.adr.utils.APRLogger;
import com.adaptivefolioreader.AEPManager;
import com.adaptivefolioreader.Config;
import com.adaptivefolioreader.model.Chapter;
import com.adaptivefolioreader.model.ExternalBookmark;
import com.adaptivefolioreader.model.locators.ReadLocator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;


public class ADREPubManager implements ADRContentManager {
    private AEPManager readerManager;
    private ADREPubDocument document;

    @Override
    public void cleanUp() {
        if (readerManager != null) {
            readerManager.clean();
        }
        readerManager = null;
        document = null;
    }

    public Chapter getCurrentChapter() {
        return readerManager.getCurrentChapter();
    }

    /**
     * Merges the reader's per-resource bookmark lists into one list, skipping null lists. It then
     * sorts by identifier, ignoring case, so "a2" sorts after "A1" and before "B1".
     */
    public List<ExternalBookmark> getListOfBookmarks() {
        List<ExternalBookmark> bookmarks = new ArrayList<>();
        LinkedHashMap<String, List<ExternalBookmark>> bookmarksByResource = this.readerManager.getBookmarks();
        for (String key : bookmarksByResource.keySet()) {
            List<ExternalBookmark> resourceBookmarks = bookmarksByResource.get(key);
            if (resourceBookmarks != null) {
                bookmarks.addAll(resourceBookmarks);
            }
        }
        Collections.sort(bookmarks, new Comparator<ExternalBookmark>() {
            @Override
            public int compare(ExternalBookmark a, ExternalBookmark b) {
                return a.getIdentifier().compareToIgnoreCase(b.getIdentifier());
            }
        });
        return bookmarks;
    }

    public List<Chapter> getTableOfContent() {
        return readerManager.getSimpleChapterList();
    }

    /**
     * A table of contents exists when the spine is non-empty, except that a one-item spine counts
     * only if its item has a title.
     */
    public boolean hasTableOfContent() {
        boolean hasSpine = !readerManager.getSpine().isEmpty();
        // Because && binds tighter than ?:, the test is (hasSpine && size == 1). An empty spine
        // gives false, three items give true, and one untitled item gives false.
        return hasSpine && readerManager.getSpine().size() == 1 ? !TextUtils.isEmpty(readerManager.getSpine().get(0).getTitle()) : hasSpine;
    }

    @Override
    public boolean isRtoL() {
        if (document != null)
            return document.isRightToLeft();
        return false;
    }

    /**
     * Both fields must be set and the reader must also report itself ready.
     */
    public boolean isSetup() {
        return readerManager != null && document != null && readerManager.isSetup();
    }

    public void navigateToBookmark(ExternalBookmark bookmark) {
        readerManager.goToBookmark(bookmark);
    }

    public void presentChapter(Chapter chapter) {
        readerManager.goToChapter(chapter.getLinkToFollow());
    }

    public void setCurrentVisualConfiguration(Config visualConfig) {
        readerManager.setConfig(visualConfig);
    }

    /**
     * This manager always reports zero pages.
     */
    @Override
    public int getPageCount() {
        return 0;
    }

    /**
     * Returns null on success, or IO_ISSUE if loadBook throws. The fields and reader wiring stay
     * assigned in either case.
     */
    public _PdfRenderer.OpenError setup(Activity activity, AEPManager aepManager, ADREPubDocument document) {
        this.readerManager = aepManager;
        this.document = document;
        _PdfRenderer.OpenError error = null;

        readerManager.setContext(activity);
        readerManager.setBookmarkPersistenceManager(document.getBookmarkPersistenceManager());
        // The listener is attached only when the activity implements AEPListener; otherwise none
        // is set.
        if (activity instanceof AEPManager.AEPListener) {
            readerManager.setListener((AEPManager.AEPListener) activity);
        }

        String path = document.getDocumentPath();
        try {
            // Passing false means the saved position is used only when the document's preferences
            // allow saving.
            readerManager.loadBook(path, document.getUuid(), getSavedReadLocator(false));
        } catch (Exception e) {
            error = _PdfRenderer.OpenError.IO_ISSUE;
        }
        // The post-setup task is queued only after a successful load.
        if (error == null) {
            try {
                //This is an effort to reduce the load in onReadPositionChanged (AEPListener)
                new Handler(Looper.getMainLooper()).post(new PostSetupTask(this));

            } catch (Exception e) {
                // A failure to post is only logged, and setup still returns null.
                APRLogger.e("ADREPubManager", "An effort to reduces the load in onReadPositionChanged was failed. " +
                        "E: " + e);
            }
        }
        return error;
    }


    public void toggleBookmarks(List<ExternalBookmark> list) {
        readerManager.toggleBookmarks(list);
    }

    /**
     * Stores the position on the document only; the reader is not moved.
     */
    public void updateLastReadPosition(String position) {
        document.setLastReadPosition(position);
    }

    /**
     * Reads the stored position string and parses it as JSON. It returns null when saving is off
     * and ignorePreference is false, or when the string is null or empty.
     */
    final ReadLocator getSavedReadLocator(boolean ignorePreference) {
        boolean savePref = document.savePreferences();
        String position = null;
        if (savePref || ignorePreference) {
            String lastPosAsString = document.loadLastPosAsString();
            if (lastPosAsString != null && !lastPosAsString.isEmpty()) {
                position = lastPosAsString;
            }
        }

        return position == null ? null : ReadLocator.fromJson(position);
    }

    /**
     * The instance is created on the first get call and reused after that.
     */
    public static class Singleton extends ADREPubManager {
        private static ADREPubManager instance;

        public static ADREPubManager get() {
            if (instance == null) {
                instance = new ADREPubManager();
            }
            return instance;
        }
    }
}
