package com.cyrotia.audioguide.data.hotels;

/**
 * One help page: title, text, shortcut image and image.
 */
public class HelpData {

    private String title;
    private String description;
    private String shortcutImageUrl;
    private String imageUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getShortcutImageUrl() {
        return shortcutImageUrl;
    }

    public void setShortcutImageUrl(String shortcutImageUrl) {
        this.shortcutImageUrl = shortcutImageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
