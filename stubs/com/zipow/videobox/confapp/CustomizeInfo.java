package com.zipow.videobox.confapp;

/** Stand-in for the meeting engine's customized disclaimer text (native): a title and a description. */
public class CustomizeInfo {
    private final String title;
    private final String description;

    public CustomizeInfo(String title, String description) {
        this.title = title;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
