package com.quamelia.entity;

import java.util.Map;

/** One item of a page: its title, its type ("landing" or a web page) and typeExtra (the landing plist or the URL). */
public class ScreenElement {

    private final Map<String, Object> item;

    public ScreenElement(Map<String, Object> item) {
        this.item = item;
    }

    public String getTitle() {
        return (String) item.get("title");
    }

    public String getType() {
        return (String) item.get("type");
    }

    public String getTypeExtra() {
        return (String) item.get("typeExtra");
    }
}
