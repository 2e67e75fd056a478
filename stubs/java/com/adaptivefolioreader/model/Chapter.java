// Stand-in for outside code that no package registry serves (the "adaptivefolioreader" EPUB
// engine). It holds only what this project's reader uses.
package com.adaptivefolioreader.model;

import org.readium.r2.shared.Link;

/**
 * An entry of a book's table of contents, or the spine item being read.
 */
public class Chapter {

    private final Link linkToFollow;

    public Chapter(Link linkToFollow) {
        this.linkToFollow = linkToFollow;
    }

    /** The link to open for this chapter; its title is the chapter's title. */
    public Link getLinkToFollow() {
        return linkToFollow;
    }
}
