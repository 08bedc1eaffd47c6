/*
 * Event carrying optional text: the String constructor sets hasText to true, while the boolean
 * constructor leaves text null.
 */
package com.cyrotia.audioguide.ui.event;

public class TextEvent implements UiEvent {
    public String text;
    private boolean hasText;

    public TextEvent(String text) {
        this.hasText = true;
        this.text = text;
    }

    public TextEvent(boolean hasText) {
        this.hasText = hasText;
    }
}
