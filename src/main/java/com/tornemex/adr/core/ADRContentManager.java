package com.tornemex.adr.core;

/**
 * A document's content as the reader holds it while the document is open.
 */
public interface ADRContentManager {

    /** Releases what the content holds; called when the document is closed. */
    void cleanUp();

    /** Whether the content reads right to left. */
    boolean isRtoL();

    /** The number of pages, 0 for content without pages. */
    int getPageCount();
}
