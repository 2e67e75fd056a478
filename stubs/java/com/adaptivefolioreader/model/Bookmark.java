// Stand-in for outside code that no package registry serves (the "adaptivefolioreader" EPUB
// engine). It holds only what this project's reader uses.
package com.adaptivefolioreader.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A bookmark at a CFI position of a resource.
 */
public class Bookmark implements ExternalBookmark {

    private final String cfi;
    private final CustomLink link;
    private final String name;
    private final String progress;

    public Bookmark(String cfi, CustomLink link, String name, String progress) {
        this.cfi = cfi;
        this.link = link;
        this.name = name;
        this.progress = progress;
    }

    public CustomLink getLink() {
        return link;
    }

    public String getProgress() {
        return progress;
    }

    /** The resource and the CFI inside it. */
    @Override
    public String getIdentifier() {
        return link.getRid() + "#" + cfi;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject object = new JSONObject();
        try {
            object.put("cfi", cfi);
            object.put("scope", link.getRid());
            object.put("summary", name);
            object.put("title", link.getPage());
            object.put("progress", progress);
        } catch (JSONException e) {
            // Only non-finite numbers are refused, and every value here is a string.
        }
        return object;
    }
}
