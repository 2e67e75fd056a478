package com.tornemex.adr.core;

import com.adaptivefolioreader.BookmarkPersistenceManager;
import com.tornemex.adr.core.user_activity.EPubBookmarkStore;
import com.tornemex.adr.core.user_activity.UserActivityInfoManager;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * An EPUB document opened in the reader: its file, its id, its reading direction and its reading
 * activity (last position and bookmarks, kept by the document's UserActivityInfoManager).
 */
public class ADREPubDocument {

    private static final Pattern ROOTFILE = Pattern.compile("full-path\\s*=\\s*[\"']([^\"']+)[\"']");
    private static final Pattern RTL_SPINE = Pattern.compile("<(?:\\w+:)?spine\\b[^>]*page-progression-direction\\s*=\\s*[\"']rtl[\"']");

    private final String documentPath;
    private final String uuid;
    private final UserActivityInfoManager userActivityInfoManager;
    private final boolean savePreferences;
    private final boolean rightToLeft;
    private final EPubBookmarkStore bookmarkStore;

    /**
     * @param savePreferences whether the last position read is used when the book is opened
     */
    public ADREPubDocument(String documentPath, String uuid, UserActivityInfoManager userActivityInfoManager, boolean savePreferences) {
        this.documentPath = documentPath;
        this.uuid = uuid;
        this.userActivityInfoManager = userActivityInfoManager;
        this.savePreferences = savePreferences;
        this.rightToLeft = readsRightToLeft(documentPath);
        this.bookmarkStore = new EPubBookmarkStore(userActivityInfoManager);
    }

    public BookmarkPersistenceManager getBookmarkPersistenceManager() {
        return bookmarkStore;
    }

    public String getDocumentPath() {
        return documentPath;
    }

    public String getUuid() {
        return uuid;
    }

    /** Whether the package document's spine says page-progression-direction="rtl". */
    public boolean isRightToLeft() {
        return rightToLeft;
    }

    public void setLastReadPosition(String position) {
        userActivityInfoManager.saveLastReadPosition(position);
    }

    public boolean savePreferences() {
        return savePreferences;
    }

    public String loadLastPosAsString() {
        return userActivityInfoManager.loadLastPositionForEPub();
    }

    // Reads container.xml and the package document it names; a file that can't be read is taken
    // as left to right (opening it reports the problem).
    private static boolean readsRightToLeft(String path) {
        try (ZipFile zip = new ZipFile(path)) {
            Matcher rootfile = ROOTFILE.matcher(readEntry(zip, "META-INF/container.xml"));
            if (!rootfile.find()) {
                return false;
            }
            return RTL_SPINE.matcher(readEntry(zip, rootfile.group(1))).find();
        } catch (IOException e) {
            return false;
        }
    }

    private static String readEntry(ZipFile zip, String name) throws IOException {
        ZipEntry entry = zip.getEntry(name);
        if (entry == null) {
            throw new IOException("No " + name);
        }
        return ADRArticleDocument.readEntry(zip, entry);
    }
}
