/*
 * Stand-in for the ChatKit sample app's com.stfalcon.chatkit.sample.common.data.model.Message
 * (never published): a chat message with text, or an image, voice or video file.
 */
package com.stfalcon.chatkit.sample.common.data.model;

import com.stfalcon.chatkit.commons.models.MessageContentType;

import java.util.Date;

public class Message implements MessageContentType.Image, MessageContentType.Voice, MessageContentType.Video {

    private final String id;
    private final User user;
    private String text;
    private Date createdAt;
    private Image image;
    private Voice voice;
    private Video video;

    public Message(String id, User user, String text) {
        this.id = id;
        this.user = user;
        this.text = text;
        this.createdAt = new Date();
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public User getUser() {
        return user;
    }

    @Override
    public Date getCreatedAt() {
        return createdAt;
    }

    @Override
    public String getImageUrl() {
        return image == null ? null : image.url;
    }

    @Override
    public String getVoiceUrl() {
        return voice == null ? null : voice.url;
    }

    @Override
    public String getVideoUrl() {
        return video == null ? null : video.url;
    }

    public Voice getVoice() {
        return voice;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public void setVoice(Voice voice) {
        this.voice = voice;
    }

    public void setVideo(Video video) {
        this.video = video;
    }

    public static class Image {

        private final String url;

        public Image(String url) {
            this.url = url;
        }
    }

    public static class Voice {

        private final String url;
        private final int duration;

        public Voice(String url, int duration) {
            this.url = url;
            this.duration = duration;
        }

        public String getUrl() {
            return url;
        }

        public int getDuration() {
            return duration;
        }
    }

    public static class Video {

        private final String url;
        private final int duration;

        public Video(String url, int duration) {
            this.url = url;
            this.duration = duration;
        }
    }
}
