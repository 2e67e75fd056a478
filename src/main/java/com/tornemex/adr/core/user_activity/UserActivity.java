/*
 * Holds one reader's progress in a single document and converts it to and from the JSON text kept
 * in the usage file. Page numbers are zero-based in memory and one-based in JSON, so toJson adds 1
 * and fromJson subtracts 1. toJson writes only the sections that match documentType, while
 * fromJson reads every key it finds. The owning manager changes the lists in place through the
 * getters; the list fields are final, and only setEpubBookmarks clears and refills one of them.
 */
package com.tornemex.adr.core.user_activity;

import android.text.TextUtils;

import com.adaptivefolioreader.model.Bookmark;
import com.adaptivefolioreader.model.CustomLink;
import com.adaptivefolioreader.model.ExternalBookmark;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class UserActivity implements Serializable {

    private long openTimestamp;

    private long closeTimestamp;

    /**
     * Zero-based page indexes. fromJson skips duplicates and negative values, so a JSON value of 1
     * becomes index 0.
     */
    private final List<Integer> pageBookmarks = new ArrayList<>();

    /**
     * Zero-based indexes. toJson inserts lastPage here when the list is empty, so serializing can
     * change this list.
     */
    private final List<Integer> readPages = new ArrayList<>();

    /**
     * Zero-based. fromJson uses 0 when "last_page" is missing, because the default 1 minus 1 is 0.
     */
    private int lastPage = 0;

    private int pageCount = 0;

    private final List<String> readArticles = new ArrayList<>();

    private final List<ExternalBookmark> epubBookmarks = new ArrayList<>();

    private String lastArticle = "";

    private String lastEpubPosition = "";

    /**
     * Chooses the sections toJson writes, compared ignoring case. "UNKNOWN" writes every section
     * and "RICH" writes the page and article sections.
     */
    private String documentType = "UNKNOWN";

    private int articleCount = 0;

    void setCloseTimestamp(long closeTimestamp) {
        this.closeTimestamp = closeTimestamp;
    }

    void setOpenTimestamp(long openTimestamp) {
        this.openTimestamp = openTimestamp;
    }

    String getLastArticle() {
        return lastArticle;
    }

    String getLastEpubPosition() {
        return lastEpubPosition;
    }

    int getLastPage() {
        return this.lastPage;
    }

    List<Integer> getPageBookmarks() {
        return pageBookmarks;
    }

    List<Integer> getReadPages() {
        return this.readPages;
    }

    /**
     * The timestamps and type are always written. Page keys are added for "PAGE_DOCUMENT" and
     * "RICH", article keys for "ARTICLE" and "RICH", EPUB keys for "EPUB", and all three for
     * "UNKNOWN". On a JSONException the stack trace is printed and the keys written so far are
     * still returned.
     */
    public String toJson() {

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("open_timestamp", openTimestamp);
            jsonObject.put("close_timestamp", closeTimestamp);
            jsonObject.put("document_type", documentType);

            // print everything ( documentType == PAGE_DOCUMENT )
            boolean isPdf = documentType.compareToIgnoreCase("UNKNOWN") == 0
                    || documentType.compareToIgnoreCase("PAGE_DOCUMENT") == 0
                    || documentType.compareToIgnoreCase("RICH") == 0;

            if (isPdf) {

                // When no page was read yet, the last page is added to the read pages
                int lastPageNumber = lastPage + 1;
                jsonObject.put("last_page", lastPageNumber);
                if (readPages != null) {
                    if (readPages.size() == 0) {
                        if (lastPageNumber != 0) {
                            readPages.add(lastPageNumber - 1);
                        }
                    }
                }

                // plus 1 for all pages.
                List<Integer> list =
                        new ArrayList<>(readPages != null ? readPages.size() : 0);
                for (int pageNumber : readPages) {
                    list.add(pageNumber + 1);
                }
                jsonObject.put("read_pages", new JSONArray(list));
                jsonObject.put("page_count", pageCount);

                // plus 1 to all bookmarks
                List<Integer> pageBookmarksList = new ArrayList<>(pageBookmarks.size());
                for (int pageNumber : pageBookmarks) {
                    pageBookmarksList.add(pageNumber + 1);
                }
                jsonObject.put("page_bookmarks", new JSONArray(pageBookmarksList));
            }

            // print everything ( documentType == ARTICLE )
            boolean isArticle = documentType.compareToIgnoreCase("UNKNOWN") == 0
                    || documentType.compareToIgnoreCase("ARTICLE") == 0
                    || documentType.compareToIgnoreCase("RICH") == 0;

            if (isArticle) {
                jsonObject.put("last_article", lastArticle);
                jsonObject.put("read_articles", new JSONArray(readArticles));
                jsonObject.put("article_count", articleCount);
            }

            // print everything ( documentType == EPUB )
            boolean isEpub = documentType.compareToIgnoreCase("UNKNOWN") == 0
                    || documentType.compareToIgnoreCase("EPUB") == 0;

            if (isEpub) {
                // An empty position is left out. fromJson then keeps its default empty string.
                if (!TextUtils.isEmpty(lastEpubPosition)) {
                    jsonObject.put("last_epub_position", lastEpubPosition);
                }

                // Each bookmark serializes itself through toJSON. The key is omitted entirely when
                // there are none.
                if (epubBookmarks != null && epubBookmarks.size() > 0) {
                    JSONArray epubBookmarksArray = new JSONArray();
                    for (ExternalBookmark content : epubBookmarks) {
                        epubBookmarksArray.put(content.toJSON());
                    }

                    jsonObject.put("epub_bookmarks", epubBookmarksArray);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return JSONObjectInstrumentation.toString(jsonObject);
    }

    void setArticleCount(int articleCount) {
        this.articleCount = articleCount;
    }

    void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    void setLastPage(int page) {
        this.lastPage = page;
    }

    void setLastEpubPosition(String lastEpubPosition) {
        this.lastEpubPosition = lastEpubPosition;
    }

    List<String> getReadArticles() {
        return readArticles;
    }

    List<ExternalBookmark> getEpubBookmarks() {
        return epubBookmarks;
    }

    void setLastArticle(String lastArticle) {
        this.lastArticle = lastArticle;
    }

    void setEpubBookmarks(List<ExternalBookmark> bookmarks) {
        this.epubBookmarks.clear();
        if (bookmarks != null && !bookmarks.isEmpty()) {
            this.epubBookmarks.addAll(bookmarks);
        }
    }

    void setDocumentType(String type) {
        this.documentType = type;
    }

    /**
     * Reads "cfi", "scope", "summary", "title" and "progress", each defaulting to empty. It
     * returns null unless both cfi and scope are non-empty, and fromJson drops those entries.
     * Title and scope go into the CustomLink, with 0 as its third argument.
     */
    private static ExternalBookmark parseBookmark(JSONObject object) {
        if (object != null) {
            String cfi = object.optString("cfi", "");
            String rid = object.optString("scope", "");
            String name = object.optString("summary", "");
            String page = object.optString("title", "");
            String progress = object.optString("progress", "");

            if (!TextUtils.isEmpty(cfi) && !TextUtils.isEmpty(rid)) {
                return new Bookmark(cfi, new CustomLink(page, rid, 0), name, progress);
            }
        }

        return null;
    }

    /**
     * Starts from a default activity and fills it key by key, so any missing key keeps its
     * default. On a JSONException the trace is printed and the activity filled so far is returned.
     */
    static UserActivity fromJson(String json) {
        UserActivity activity = new UserActivity();

        try {
            JSONObject jsonObject = new JSONObject(json);

            JSONArray jsonArray = jsonObject.optJSONArray("page_bookmarks");

            // Extract old values ( the will be on the "jsonObject" all data, or part of that )
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // optInt gives 0 for a missing or non-numeric entry, which becomes -1 and is
                    // skipped. Example: [1, 3] becomes [0, 2].
                    int page = jsonArray.optInt(i) - 1;
                    if (page >= 0) {
                        if (!activity.pageBookmarks.contains(page)) {
                            activity.pageBookmarks.add(page);
                        }
                    }
                }
            }

            jsonArray = jsonObject.optJSONArray("read_pages");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    int page = jsonArray.optInt(i) - 1;

                    // Start the Cover page by default
                    if (page > 0 && !activity.readPages.contains(page)) {
                        activity.readPages.add(page);
                    }
                }
            }

            jsonArray = jsonObject.optJSONArray("read_articles");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    String articleId = jsonArray.optString(i);
                    if (!TextUtils.isEmpty(articleId)) {
                        if (!activity.readArticles.contains(articleId)) {
                            activity.readArticles.add(articleId);
                        }
                    }
                }
            }

            // Example: "last_page": 5 becomes index 4.
            activity.lastPage = jsonObject.optInt("last_page", 1) - 1;

            String lastArticle = jsonObject.optString("last_article");
            if (!TextUtils.isEmpty(lastArticle)) {
                activity.lastArticle = lastArticle;
            }

            String lastReadPosition = jsonObject.optString("last_epub_position");
            if (!TextUtils.isEmpty(lastReadPosition)) {
                activity.lastEpubPosition = lastReadPosition;
            }

            JSONArray bookmarks = jsonObject.optJSONArray("epub_bookmarks");
            if (bookmarks != null && bookmarks.length() > 0) {
                for (int i = 0; i < bookmarks.length(); i++) {

                    JSONObject bookmark = bookmarks.optJSONObject(i);
                    ExternalBookmark content = parseBookmark(bookmark);

                    if (content != null) {
                        activity.epubBookmarks.add(content);
                    }
                }
            }

            // Read last, defaulting to "UNKNOWN" so that a later toJson writes every section.
            activity.documentType = jsonObject.optString("document_type", "UNKNOWN");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return activity;
    }

}
