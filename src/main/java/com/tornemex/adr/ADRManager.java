package com.tornemex.adr;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.adaptivefolioreader.AEPManager;
import com.adaptivefolioreader.model.locators.ReadLocator;
import com.tornemex.adr.core.ADRArticleDocument;
import com.tornemex.adr.core.ADRContentManager;
import com.tornemex.adr.core.ADREPubDocument;
import com.tornemex.adr.core.epub.ADREPubManager;
import com.tornemex.adr.core.pdf._PdfRenderer;
import com.tornemex.adr.core.user_activity.UserActivityInfoManager;
import com.tornemex.adr.utils.APRLogger;
import com.tornemex.adr.view.article.ADRArticleActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.json.JSONException;

/**
 * The digital reader: opens one document at a time (a page document, an EPUB or an article
 * document), keeps its reading activity in usage.json beside it, and tells the caller's listener
 * what happens to it.
 */
public class ADRManager {

    private static final String TAG = "ADRManager";
    private static final String ADR_VERSION = "1.0.0";

    // Document types as usage.json names them.
    private static final String TYPE_PAGE_DOCUMENT = "PAGE_DOCUMENT";
    private static final String TYPE_EPUB = "EPUB";
    private static final String TYPE_ARTICLE = "ARTICLE";

    private enum DocumentKind { PDF, EPUB, ARTICLE }

    private ADRSetupParameter setupParameter = ADRSetupParameter.getNewSetupParameter();
    private final ADRDesignParameter designParameter = new ADRDesignParameter();

    // The open document; openKind is null while none is open.
    private DocumentKind openKind;
    private String openUuid;
    private ADRListener listener;
    private ADRContentManager content;
    private volatile ADRArticleDocument articleDocument;
    private UserActivityInfoManager userActivityInfoManager;
    private ExecutorService userActivityExecutor;
    private WeakReference<Activity> articleActivity;
    private String currentArticleId;
    private int currentPage = -1;

    public static class Singleton {
        private static ADRManager instance;

        public static synchronized ADRManager get() {
            if (instance == null) {
                instance = new ADRManager();
            }
            return instance;
        }
    }

    public static String getADRVersion() {
        return ADR_VERSION;
    }

    /** The article document open in the reader, or null. */
    public static ADRArticleDocument getArticleDocument() {
        return Singleton.get().articleDocument;
    }

    public void setupAPR(ADRSetupParameter setupParameter) {
        this.setupParameter = setupParameter;
        APRLogger.setVerbose(setupParameter.isVerbose());
        APRLogger.i(TAG, "Reader " + ADR_VERSION + " set up with " + setupParameter);
    }

    public ADRSetupParameter getSetupParameter() {
        return setupParameter;
    }

    public ADRDesignParameter getDesignParameter() {
        return designParameter;
    }

    /** The open document's reading activity, or null while none is open. */
    public synchronized UserActivityInfoManager getUserActivityInfoManager() {
        return userActivityInfoManager;
    }

    /**
     * Opens the document at documentPath, closing the one open before. Its kind is read from the
     * file: a PDF by its %PDF header, an EPUB as a ZIP holding META-INF/container.xml, an article
     * document as a ZIP holding articles.json (see ADRArticleDocument). On success the listener
     * gets onDocumentOpened(documentUuid), then onDocumentOpened(page count: the PDF's pages, the
     * article document's articles, 0 for an EPUB); an article document is then shown in
     * ADRArticleActivity. A file that can't be read gets onIOIssue, a broken document
     * onDocumentIssue, a file of no known kind onUnknownDocumentIssue.
     */
    public synchronized void openDocument(Activity activity, String documentPath, String documentUuid, ADRListener listener) {
        if (openKind != null) {
            closeReader();
        }

        File file = new File(documentPath);
        DocumentKind kind;
        try {
            kind = detectKind(file);
        } catch (IOException e) {
            if (listener != null) {
                listener.onIOIssue("The document can't be read: " + documentPath + " (" + e.getMessage() + ")");
            }
            return;
        }
        if (kind == null) {
            if (listener != null) {
                listener.onUnknownDocumentIssue("The file is no document the reader can open: " + documentPath);
            }
            return;
        }

        // The reading activity is kept in the document's folder, on an executor of its own.
        String folder = file.getAbsoluteFile().getParent();
        UserActivityInfoManager activityInfo = new UserActivityInfoManager();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        boolean tracking = setupParameter.getUsageTrackingMode() != ADRSetupParameter.UsageTrackingMode.DISABLED;
        int fullMode = setupParameter.getUsageTrackingMode() == ADRSetupParameter.UsageTrackingMode.FULL ? 1 : 0;
        // The legacy import writes usage.json but leaves the manager's data as it was, so the
        // manager is set up again afterwards to read the imported data back.
        activityInfo.setup(folder, tracking, fullMode, null);
        activityInfo.importOldUserActivityData(folder, activity.getCacheDir().getPath());
        activityInfo.setup(folder, tracking, fullMode, executor);

        int pageCount;
        ADRContentManager openedContent;
        switch (kind) {
            case PDF: {
                _PdfRenderer renderer = new _PdfRenderer();
                _PdfRenderer.OpenError error = renderer.open(documentPath);
                if (error != null) {
                    executor.shutdown();
                    reportOpenError(listener, error, documentPath);
                    return;
                }
                pageCount = renderer.getPageCount();
                activityInfo.setTotalOfPage(pageCount);
                activityInfo.setItemOpened(TYPE_PAGE_DOCUMENT);
                // The document opens at the last page read, which counts as read.
                currentPage = Math.max(0, Math.min(activityInfo.getLastPageRead(), pageCount - 1));
                activityInfo.addPageRead(currentPage);
                openedContent = renderer;
                break;
            }
            case EPUB: {
                ADREPubDocument document = new ADREPubDocument(documentPath, documentUuid, activityInfo, setupParameter.isSavePreference());
                final ADREPubManager epubManager = ADREPubManager.Singleton.get();
                AEPManager engine = new AEPManager();
                // Each move of the reading position is kept as the last position read (the
                // setup replaces this listener with the activity when that is an AEPListener).
                engine.setListener(new AEPManager.AEPListener() {
                    @Override
                    public void onReadPositionChanged(ReadLocator locator) {
                        if (epubManager.isSetup()) {
                            epubManager.updateLastReadPosition(locator.toJson());
                        }
                    }
                });
                _PdfRenderer.OpenError error = epubManager.setup(activity, engine, document);
                if (error != null) {
                    epubManager.cleanUp();
                    executor.shutdown();
                    reportOpenError(listener, error, documentPath);
                    return;
                }
                activityInfo.setItemOpened(TYPE_EPUB);
                pageCount = epubManager.getPageCount();
                openedContent = epubManager;
                break;
            }
            default: {
                ADRArticleDocument document;
                try {
                    document = ADRArticleDocument.open(documentPath);
                } catch (IOException e) {
                    executor.shutdown();
                    reportOpenError(listener, _PdfRenderer.OpenError.IO_ISSUE, documentPath);
                    return;
                } catch (JSONException e) {
                    executor.shutdown();
                    if (listener != null) {
                        listener.onDocumentIssue("The article document " + documentPath + " is not valid: " + e.getMessage());
                    }
                    return;
                }
                activityInfo.setItemOpened(TYPE_ARTICLE);
                activityInfo.setTotalOfArticle(document.getArticles().size());
                pageCount = document.getPageCount();
                articleDocument = document;
                openedContent = document;
                break;
            }
        }

        openKind = kind;
        openUuid = documentUuid;
        this.listener = listener;
        content = openedContent;
        userActivityInfoManager = activityInfo;
        userActivityExecutor = executor;
        APRLogger.i(TAG, "Opened " + kind + " document " + documentUuid + " (" + pageCount + " pages)");

        if (listener != null) {
            listener.onDocumentOpened(documentUuid);
            listener.onDocumentOpened(pageCount);
            if (kind == DocumentKind.PDF && listener instanceof ADRDocumentManagerListener) {
                ((ADRDocumentManagerListener) listener).onPageDisplayed(currentPage);
            }
        }
        if (kind == DocumentKind.ARTICLE) {
            activity.startActivity(new Intent(activity, ADRArticleActivity.class));
        }
    }

    /**
     * Closes the open document: its article screen is finished, its reading activity gets its
     * closing time, and the listener gets onDocumentClosed. Does nothing while no document is open.
     */
    public synchronized void closeReader() {
        if (openKind == null) {
            return;
        }
        ADRListener closedListener = listener;
        ADRDocumentManagerListener documentListener = closedListener instanceof ADRDocumentManagerListener ? (ADRDocumentManagerListener) closedListener : null;

        if (openKind == DocumentKind.ARTICLE) {
            if (documentListener != null && currentArticleId != null) {
                documentListener.onContentClosed(currentArticleId);
            }
            final Activity screen = articleActivity != null ? articleActivity.get() : null;
            if (screen != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        screen.finish();
                    }
                });
            }
        } else if (openKind == DocumentKind.PDF && documentListener != null) {
            documentListener.onPageClosed(currentPage);
        }

        content.cleanUp();
        userActivityInfoManager.setItemClosed();
        // Tasks already given to the executor, the closing time included, still run.
        userActivityExecutor.shutdown();
        APRLogger.i(TAG, "Closed document " + openUuid);

        openKind = null;
        openUuid = null;
        listener = null;
        content = null;
        articleDocument = null;
        userActivityInfoManager = null;
        userActivityExecutor = null;
        articleActivity = null;
        currentArticleId = null;
        currentPage = -1;

        if (closedListener != null) {
            closedListener.onDocumentClosed();
        }
    }

    /** Called by the article screen when it is created, so that closeReader can finish it. */
    public synchronized void onArticleActivityCreated(Activity activity) {
        if (openKind == DocumentKind.ARTICLE) {
            articleActivity = new WeakReference<>(activity);
        }
    }

    /** Called by the article screen when it finishes: leaving the screen closes the document. */
    public synchronized void onArticleActivityFinished(Activity activity) {
        if (openKind == DocumentKind.ARTICLE && articleActivity != null && articleActivity.get() == activity) {
            closeReader();
        }
    }

    /**
     * Called by the article screen when an article is shown: it is recorded as read and the
     * listener is told (the article shown before is closed).
     */
    public synchronized void onArticleDisplayed(String articleId) {
        if (openKind != DocumentKind.ARTICLE) {
            return;
        }
        ADRDocumentManagerListener documentListener = listener instanceof ADRDocumentManagerListener ? (ADRDocumentManagerListener) listener : null;
        if (documentListener != null && currentArticleId != null && !currentArticleId.equals(articleId)) {
            documentListener.onContentClosed(currentArticleId);
        }
        currentArticleId = articleId;
        userActivityInfoManager.addArticleRead(articleId);
        if (documentListener != null) {
            documentListener.onContentDisplayed(articleId);
        }
    }

    private static void reportOpenError(ADRListener listener, _PdfRenderer.OpenError error, String documentPath) {
        if (listener == null) {
            return;
        }
        if (error == _PdfRenderer.OpenError.IO_ISSUE) {
            listener.onIOIssue("The document can't be read: " + documentPath);
        } else {
            listener.onDocumentIssue("The document can't be opened: " + documentPath);
        }
    }

    /** The kind by the file's first bytes and, for a ZIP, its entries; null for any other file. */
    private static DocumentKind detectKind(File file) throws IOException {
        byte[] head = new byte[4];
        int length = 0;
        try (InputStream in = new FileInputStream(file)) {
            int read;
            while (length < head.length && (read = in.read(head, length, head.length - length)) != -1) {
                length += read;
            }
        }
        if (length == 4 && head[0] == '%' && head[1] == 'P' && head[2] == 'D' && head[3] == 'F') {
            return DocumentKind.PDF;
        }
        if (length == 4 && head[0] == 'P' && head[1] == 'K' && head[2] == 3 && head[3] == 4) {
            try (ZipFile zip = new ZipFile(file)) {
                if (zip.getEntry("META-INF/container.xml") != null) {
                    return DocumentKind.EPUB;
                }
                if (zip.getEntry(ADRArticleDocument.ARTICLES_ENTRY) != null) {
                    return DocumentKind.ARTICLE;
                }
            } catch (ZipException e) {
                return null;
            }
        }
        return null;
    }
}
