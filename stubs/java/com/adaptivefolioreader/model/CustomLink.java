// Stand-in for outside code that no package registry serves (the "adaptivefolioreader" EPUB
// engine). It holds only what this project's reader uses.
package com.adaptivefolioreader.model;

/**
 * Where a bookmark points: the page (chapter title) shown for it, the resource id (the chapter's
 * href inside the EPUB) and the position of that resource in the spine.
 */
public class CustomLink {

    private final String page;
    private final String rid;
    private final int spineIndex;

    public CustomLink(String page, String rid, int spineIndex) {
        this.page = page;
        this.rid = rid;
        this.spineIndex = spineIndex;
    }

    public String getPage() {
        return page;
    }

    public String getRid() {
        return rid;
    }

    public int getSpineIndex() {
        return spineIndex;
    }
}
