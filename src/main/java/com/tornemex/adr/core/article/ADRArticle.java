package com.tornemex.adr.core.article;

/**
 * One article of an article document: its id, its title and the name of its HTML file inside the
 * document.
 */
public class ADRArticle {

    private final String uuid;
    private final String title;
    private final String file;

    public ADRArticle(String uuid, String title, String file) {
        this.uuid = uuid;
        this.title = title;
        this.file = file;
    }

    public String getUuid() {
        return uuid;
    }

    public String getTitle() {
        return title;
    }

    public String getFile() {
        return file;
    }
}
