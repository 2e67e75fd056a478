/*
 * Keeps the reading progress of the open document in memory and saves it as JSON to usage.json in
 * the document's directory. setup must run first: it picks the tracking mode, stores the executor,
 * and loads or creates the UserActivity. cleanup clears that state again. Most update methods
 * queue their work on the executor and then call persist, which rewrites the whole file through
 * saveUserActivity; saveLastReadPosition writes on the calling thread instead. The getters read
 * the in-memory UserActivity directly, so they need setup to have run. importOldUserActivityData
 * converts two legacy files into the current format and deletes them.
 */
package com.tornemex.adr.core.user_activity;

import android.text.TextUtils;

import com.tornemex.adr.utils.APRLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserActivityInfoManager implements Serializable {

    private static final String USAGE_FILE = "usage.json";

    // Tracking modes
    private static final int MODE_DISABLED = -1;
    private static final int MODE_LAST_POSITION = 0;
    private static final int MODE_FULL = 1;

    /**
     * Working copy that the update methods change in place. It is null before setup and after
     * cleanup.
     */
    protected UserActivity mUserActivity;
    /**
     * Target of every save. It is null when tracking is disabled, so persist writes nothing then.
     */
    private File file;
    /**
     * Set by setup. MODE_DISABLED records nothing. MODE_LAST_POSITION keeps the last page, last
     * article and page bookmarks. MODE_FULL adds read pages and articles, timestamps, the article
     * count and the EPUB position.
     */
    private int mode;

    /**
     * Because the field is transient, a deserialized manager has a null executor, and every queued
     * update does nothing until setup supplies a new one.
     */
    private transient Executor executor = null;

    /**
     * Static helper called from the queued tasks. It writes only when setup configured a file and
     * ignores the boolean returned by the save.
     */
    static void persist(UserActivityInfoManager target) {
        if (target.file != null) {
            target.saveUserActivity(target.mUserActivity);
        }
    }

    /**
     * In full mode the article is added to readArticles once. In both enabled modes it becomes
     * lastArticle, so every call saves unless tracking is disabled. If the executor throws on
     * submission, the exception is swallowed and the update does not happen.
     */
    public void addArticleRead(final String articleId) {
        if (executor != null) {
            try {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {

                        boolean shouldSave = false;
                        if (mode == MODE_FULL) {
                            if (!mUserActivity.getReadArticles().contains(articleId)) {
                                mUserActivity.getReadArticles().add(articleId);
                                shouldSave = true;
                            }
                        }

                        if (mode != MODE_DISABLED) {
                            mUserActivity.setLastArticle(articleId);
                            shouldSave = true;
                        }

                        if (shouldSave) {
                            UserActivityInfoManager.persist(UserActivityInfoManager.this);
                        }

                    }
                });
            } catch (Exception e) {
            }
        }
    }

    /**
     * Saves only when something changed. Example: with lastPage 3 and readPages [3],
     * addPageRead(3) writes nothing. addPageRead(4) in full mode adds 4, sets lastPage to 4 and
     * saves.
     */
    public void addPageRead(final int pageNumber) {
        if (executor != null) {

            try {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {

                        boolean shouldSave = false;
                        if (mode == MODE_FULL) {
                            if (!mUserActivity.getReadPages().contains(pageNumber)) {
                                mUserActivity.getReadPages().add(pageNumber);
                                shouldSave = true;
                            }
                        }

                        if (mode != MODE_DISABLED) {
                            if (mUserActivity.getLastPage() != pageNumber) {
                                mUserActivity.setLastPage(pageNumber);
                                shouldSave = true;
                            }
                        }

                        if (shouldSave) {
                            UserActivityInfoManager.persist(UserActivityInfoManager.this);
                        }

                    }
                });
            } catch (Exception e) {
            }
        }
    }

    /**
     * Queues a plain save of the current state. It does nothing when there is no executor.
     */
    void persistAsync() {
        if (executor != null) {

            try {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        UserActivityInfoManager.persist(UserActivityInfoManager.this);
                    }
                });
            } catch (Exception e) {
            }
        }
    }

    /**
     * Drops the executor without shutting it down, unlike setup. The getters need a new setup
     * after this call.
     */
    public void cleanup() {
        mUserActivity = null;
        file = null;
        mode = MODE_LAST_POSITION;
        executor = null;
    }

    public String getLastArticleRead() {
        return mUserActivity.getLastArticle();
    }

    public int getLastPageRead() {
        return mUserActivity.getLastPage();
    }

    public List<Integer> getPageBookmarks() {
        return mUserActivity.getPageBookmarks();
    }

    /**
     * Migrates the legacy pair preferences.apr (key "last_position") and bookmarks.apr (array
     * "bookmarks") found in the document's directory. Migration happens only when both files
     * exist. The values go into a new UserActivity that is written to the usage file, and
     * mUserActivity is left unchanged. The legacy files are deleted afterwards whether or not
     * migration happened. Returns false when tracking is disabled, when saving fails, or when a
     * deletion throws.
     */
    public boolean importOldUserActivityData(String filePath, String cacheFilesDir) {
        if (mode == MODE_DISABLED) {
            return false;
        }

        // 1 - Verify if the "path" param is a directory.
        filePath = toDirectoryPath(filePath);
        // 2 - Define the paths to old user activity data
        File oldPositionPreferences =
                new File(filePath, "preferences.apr");
        File oldBookmarks = new File(filePath, "bookmarks.apr");

        UserActivity migration = new UserActivity();

        // 2.5 - Delete the old article bookmarks cache ( if is a ADR Migration )
        if (cacheFilesDir != null) {
            cacheFilesDir = toDirectoryPath(cacheFilesDir);

            File oldArticleBookmarks = new File(cacheFilesDir, "article_bookmarks.adr");
            if (oldArticleBookmarks.exists()) {
                try {
                    oldArticleBookmarks.delete();
                } catch (Exception e) {
                }
            }

        }

        // 3 - retrieve legacy data ( if exists somethings )
        boolean hasMigration = false;
        if (oldBookmarks.exists() && oldPositionPreferences.exists()) {

            // LAST POSITION READ
            StringBuilder builder = new StringBuilder();
            String lastOpenedPageJSONString = "";
            // Lines are joined without separators. A read error leaves the string empty, and the
            // position then stays 0.
            try (BufferedReader reader = new BufferedReader(new FileReader(oldPositionPreferences))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }

                lastOpenedPageJSONString = builder.toString();
            } catch (IOException ioe) {
            }

            int lastOpenedPage = 0;

            // Last Opened Page
            if (!lastOpenedPageJSONString.isEmpty()) {
                try {
                    JSONObject jObject = new JSONObject(lastOpenedPageJSONString);
                    lastOpenedPage =
                            jObject.optInt("last_position", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Stored as read, without the one-based shift that fromJson applies.
            migration.setLastPage(lastOpenedPage);

            // BOOKMARKS
            builder = new StringBuilder();
            JSONObject jsonObject;
            JSONArray jsonArray;
            ArrayList<Integer> pageBookmarks = new ArrayList<>();
            String bookmarksJSONString = "";

            try (BufferedReader reader = new BufferedReader(new FileReader(oldBookmarks))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }

                bookmarksJSONString = builder.toString();
            } catch (IOException ioe) {
            }

            if (!bookmarksJSONString.equals("")) {
                try {
                    jsonObject = new JSONObject(bookmarksJSONString);
                    // getJSONArray and getInt throw on a missing key or a non-integer entry. The
                    // catch keeps the bookmarks parsed before the failure: [2, "x", 5] keeps [2].
                    jsonArray = jsonObject.getJSONArray("bookmarks");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        pageBookmarks.add(jsonArray.getInt(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            migration.getPageBookmarks().addAll(pageBookmarks);

            hasMigration = true;
        }

        // Stays true when there was nothing to migrate.
        boolean result = true;

        if (hasMigration) {
            result = saveUserActivity(migration);
        }

        if (oldBookmarks.exists()) {
            try {
                oldBookmarks.delete();
            } catch (Exception e) {
                result = false;
            }
        }

        if (oldPositionPreferences.exists()) {
            try {
                oldPositionPreferences.delete();
            } catch (Exception e) {
                return false;
            }
        }

        return result;
    }

    public boolean isPageBookmarked(int page) {
        return mUserActivity.getPageBookmarks().contains(page);
    }

    public String loadLastPositionForEPub() {
        return mUserActivity.getLastEpubPosition();
    }

    /**
     * Synchronized and written on the calling thread, not queued. It acts only in full mode, and
     * an empty position is ignored, so it cannot clear a stored one.
     */
    public synchronized void saveLastReadPosition(String lastEpubPosition) {
        if (mode != MODE_DISABLED) {
            if (mode == MODE_FULL) {
                if (!TextUtils.isEmpty(lastEpubPosition)) {
                    mUserActivity.setLastEpubPosition(lastEpubPosition);
                    if (file != null) {
                        saveUserActivity(mUserActivity);
                    }
                }
            }
        }
    }

    /**
     * Only in full mode: records the close time and saves on the executor.
     */
    public void setItemClosed() {
        if (mode != MODE_DISABLED) {
            if (mode == MODE_FULL) {
                if (executor != null) {
                    try {
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {

                                mUserActivity.setCloseTimestamp(System.currentTimeMillis());
                                UserActivityInfoManager.persist(UserActivityInfoManager.this);
                            }
                        });
                    } catch (Exception e) {
                    }
                }
            }

        }
    }

    /**
     * In full mode the given type becomes documentType, which decides which sections toJson
     * writes, and the open time is recorded.
     */
    public void setItemOpened(final String type) {
        if (mode != MODE_DISABLED) {
            if (mode == MODE_FULL) {
                if (executor != null) {
                    try {
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {

                                mUserActivity.setDocumentType(type);
                                mUserActivity.setOpenTimestamp(System.currentTimeMillis());
                                UserActivityInfoManager.persist(UserActivityInfoManager.this);
                            }
                        });
                    } catch (Exception e) {
                    }
                }
            }

        }

    }

    /**
     * Acts in both enabled modes. Removal goes through indexOf because List.remove(int) on a
     * List<Integer> removes by position. With bookmarks [3, 7], unmarking 7 finds index 1 and
     * removes that entry instead of trying position 7.
     */
    public void setPageBookmarked(final int page, final boolean isMarked) {
        if (executor != null) {
            try {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {

                        boolean shouldSave = false;
                        if (mode != MODE_DISABLED) {
                            if (isMarked) {
                                if (!mUserActivity.getPageBookmarks().contains(page)) {
                                    mUserActivity.getPageBookmarks().add(page);
                                    shouldSave = true;
                                }
                            } else {
                                if (mUserActivity.getPageBookmarks().contains(page)) {
                                    try {
                                        int index = mUserActivity.getPageBookmarks().indexOf(page);
                                        if (index >= 0) {
                                            if (index < mUserActivity.getPageBookmarks().size()) {
                                                try {
                                                    mUserActivity.getPageBookmarks().remove(index);
                                                } catch (Exception ex) {
                                                }
                                                shouldSave = true;
                                            }
                                        }
                                    } catch (Exception ex) {
                                    }
                                }
                            }
                        }

                        if (shouldSave) {
                            UserActivityInfoManager.persist(UserActivityInfoManager.this);
                        }
                    }
                });
            } catch (Exception e) {
            }
        }
    }

    /**
     * Only in full mode: stores the article count and saves on the executor.
     */
    public void setTotalOfArticle(final int totalOfArticle) {
        if (mode != MODE_DISABLED) {
            if (mode == MODE_FULL) {
                if (executor != null) {
                    try {
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {

                                mUserActivity.setArticleCount(totalOfArticle);
                                UserActivityInfoManager.persist(UserActivityInfoManager.this);
                            }
                        });
                    } catch (Exception e) {
                    }
                }
            }
        }

    }

    /**
     * Runs synchronously in every mode and does not save. The count reaches the file with the next
     * save, and only in documents whose type writes page sections.
     */
    public void setTotalOfPage(int totalOfPages) {
        mUserActivity.setPageCount(totalOfPages);
    }

    /**
     * @param trackingEnabled false disables the tracking
     * @param fullMode 1 tracks everything, any other value only the last read position
     */
    public void setup(
            String filePath,
            boolean trackingEnabled,
            int fullMode,
            Executor executor) {

        // Cleared first so no state from a previously set-up document carries over. If the path
        // handling below throws, an empty activity is used instead.
        mUserActivity = null;
        file = null;

        // The previous executor is shut down when it is an ExecutorService, which still lets its
        // queued tasks run, before the new one replaces it.
        if (this.executor instanceof ExecutorService) {
            ((ExecutorService) this.executor).shutdown();
        }
        this.executor = executor;

        // Disabled mode still gets an empty activity so the getters work. With no file, nothing is
        // ever saved.
        if (!trackingEnabled) {
            mode = MODE_DISABLED;
            mUserActivity = new UserActivity();
            return;
        }

        // Only the value 1 selects full mode; every other value tracks the last position only.
        if (fullMode == MODE_FULL) {
            mode = MODE_FULL;
        } else {
            mode = MODE_LAST_POSITION;
        }

        // Property initialisation
        try {
            // 1 - Verify if the "path" param is a directory.
            filePath = toDirectoryPath(filePath);

            // 2 - Load the internal "file"
            file = new File(filePath + USAGE_FILE);
            // Example: "/books/a.pdf" gives the directory "/books/" and the file
            // "/books/usage.json". A missing file starts from an empty activity and is created by
            // the first save.
            if (!file.exists()) {
                mUserActivity = new UserActivity();
            } else {
                mUserActivity = loadUserActivity();
            }
        } catch (Exception e) {
            mUserActivity = new UserActivity();
            e.printStackTrace();
        }

    }

    /**
     * Strips the file name only from paths ending in ".pdf" or ".xml", then makes sure there is a
     * trailing separator. "/books/a.pdf" gives "/books/", and "/books" gives "/books/".
     */
    private String toDirectoryPath(String path) {
        if (path.endsWith(".pdf") || path.endsWith(".xml")) {
            path = path.substring(0, path.lastIndexOf(File.separator) + 1);
        }

        if (!path.endsWith(File.separator)) {
            path += File.separator;
        }

        return path;
    }

    /**
     * Reads the whole file, adding a newline after each line. If reading fails, the text read so
     * far is passed to fromJson, which returns an empty or partly filled activity when that text
     * does not parse.
     */
    private synchronized UserActivity loadUserActivity() {

        if (mode == MODE_DISABLED) {
            return new UserActivity();
        }

        if (file == null || !file.exists()) {
            APRLogger.e(
                    "UserActivityInfoManager",
                    "The file to manage the user preferences can't be loaded. Please verify if you has the READ/WRITE permission assigned");
            return new UserActivity();
        }

        BufferedReader reader = null;
        StringBuilder builder = new StringBuilder();

        try {
            reader = new BufferedReader(new FileReader(file));

            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line).append('\n');
            }

        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {
            }
        }

        return UserActivity.fromJson(builder.toString());
    }

    /**
     * Locks both the manager and the file, then overwrites the file with the full toJson output.
     * Because toJson can add lastPage to an empty readPages list, saving can change the activity.
     * Returns false on any write exception.
     */
    private synchronized boolean saveUserActivity(UserActivity userActivity) {
        synchronized (file) {
            boolean hasError = false;

            String json = userActivity.toJson();

            try (FileWriter writer = new FileWriter(file)) {
                writer.write(json);
                writer.flush();
            } catch (Exception e) {
                e.printStackTrace();
                hasError = true;
            }

            return !hasError;
        }
    }

    /**
     * For package callers that need the activity and must fail with an exception when setup has
     * not run or cleanup has cleared it.
     */
    UserActivity requireUserActivity() throws Exception {
        if (mUserActivity == null) {
            throw new Exception("The default user activity info is missing");
        } else {
            return mUserActivity;
        }
    }
}
