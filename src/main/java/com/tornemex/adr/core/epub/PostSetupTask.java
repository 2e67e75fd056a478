package com.tornemex.adr.core.epub;

import com.adaptivefolioreader.model.Chapter;
import com.adaptivefolioreader.model.locators.ReadLocator;

/**
 * Runs on the main looper once an EPUB is set up. When the document has no saved position yet, it
 * records the chapter the book opened at as the last read position, so the reading position is
 * known without waiting for the engine's first position change.
 */
public class PostSetupTask implements Runnable {

    private final ADREPubManager manager;

    public PostSetupTask(ADREPubManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        // The document may have been closed before this ran.
        if (!manager.isSetup()) {
            return;
        }
        if (manager.getSavedReadLocator(true) != null) {
            return;
        }
        Chapter current = manager.getCurrentChapter();
        if (current != null && current.getLinkToFollow() != null) {
            manager.updateLastReadPosition(new ReadLocator(current.getLinkToFollow().getHref(), 0).toJson());
        }
    }
}
