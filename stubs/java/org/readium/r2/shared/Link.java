// Stand-in for outside code that no package registry serves (the Readium shared model's Link).
// It holds only what this project's reader and the EPUB engine stand-in use.
package org.readium.r2.shared;

/**
 * A link to a resource of a publication: its href (inside the EPUB) and its title.
 */
public class Link {

    private final String href;
    private final String title;

    public Link(String href, String title) {
        this.href = href;
        this.title = title;
    }

    public String getHref() {
        return href;
    }

    /** The title the table of contents gives the resource, or null. */
    public String getTitle() {
        return title;
    }
}
