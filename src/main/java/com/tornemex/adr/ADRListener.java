package com.tornemex.adr;

/**
 * Told what happens to a document opened in the reader.
 */
public interface ADRListener {

    /** The document is open; the argument is the document's id. */
    void onDocumentOpened(String documentUuid);

    /** The document is open; the argument is its page count (0 where it has no pages). */
    void onDocumentOpened(int pageCount);

    void onDocumentClosed();

    void onPasswordIssue();

    void onEncryptionIssue();

    /** The file is readable but is not a document of its kind. */
    void onDocumentIssue(String message);

    /** The file can't be read. */
    void onIOIssue(String message);

    /** The file is of no kind the reader knows, or the open failed for another reason. */
    void onUnknownDocumentIssue(String message);
}
