// Stand-in for outside code that no package registry serves (the "adaptivefolioreader" EPUB
// engine). It holds only what this project's reader uses.
package com.adaptivefolioreader.model.locators;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A reading position: a resource of the book (its href) and how far into it (0 to 1).
 */
public class ReadLocator {

    private final String href;
    private final double progression;

    public ReadLocator(String href, double progression) {
        this.href = href;
        this.progression = progression;
    }

    public String getHref() {
        return href;
    }

    /** {"href": ..., "progression": ...} */
    public String toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("href", href);
            object.put("progression", progression);
        } catch (JSONException e) {
            // Only a non-finite progression is refused; it is written as 0.
            try {
                object.put("progression", 0);
            } catch (JSONException ignored) {
            }
        }
        return object.toString();
    }

    /** The position written by toJson, or null when the text is not one. */
    public static ReadLocator fromJson(String json) {
        try {
            JSONObject object = new JSONObject(json);
            String href = object.optString("href", "");
            if (href.isEmpty()) {
                return null;
            }
            return new ReadLocator(href, object.optDouble("progression", 0));
        } catch (JSONException e) {
            return null;
        }
    }
}
