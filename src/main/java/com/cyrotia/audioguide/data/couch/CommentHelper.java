package com.cyrotia.audioguide.data.couch;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.couch.data.Comment;
import com.cyrotia.audioguide.model.AGPoi;
import com.cyrotia.model.AudioFile;
import com.cyrotia.model.VideoFile;
import com.cyrotia.mtg.model.misc.PoiViewType;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.Poi;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Turns the user's comments into map points and saves new ones.
 */
public class CommentHelper {

    public static String formatDate(long date) {
        return new SimpleDateFormat("d MMM yyyy, HH:mm", Locale.getDefault()).format(new Date(date));
    }

    /**
     * A user-defined picture point at the comment's place; a photo comment shows its photo, a video
     * or voice comment carries a video or audio entry.
     */
    public static Poi convertToPoi(Comment comment) {
        Poi poi = new Poi();
        poi.setId(comment.getId());
        poi.setLocation(comment.getLocation() != null ? comment.getLocation() : new LatLng());
        poi.setAreas(new ArrayList<>());
        poi.setTitle(comment.getTitle() != null ? comment.getTitle() : formatDate(comment.getDate()));
        poi.setDate(comment.getDate());
        poi.setDeviceId(comment.getDeviceId());
        poi.setUserDefined(true);
        poi.setViewType(PoiViewType.picture);
        if (comment.getMimeType() == Comment.CommentMimeType.PHOTO) {
            List<String[]> photos = new ArrayList<String[]>();
            String[] photo = {comment.getId() + "-tablet.jpg"};
            photos.add(photo);
            poi.setPhotos(photos);
            poi.setMainPhotos(photo);
        } else if (comment.getMimeType() == Comment.CommentMimeType.VIDEO) {
            List<VideoFile> videos = new ArrayList<VideoFile>();
            VideoFile video = new VideoFile();
            video.setId(comment.getId());
            videos.add(video);
            poi.setVideoFiles(videos);
        } else if (comment.getMimeType() == Comment.CommentMimeType.AUDIO) {
            List<AudioFile> audios = new ArrayList<AudioFile>();
            AudioFile audio = new AudioFile();
            audio.setId(comment.getId());
            audios.add(audio);
            poi.setAudioFiles(audios);
        }
        return poi;
    }

    /**
     * Saves the file as a comment at the location, now; null if that failed.
     */
    public static AGPoi saveMarker(LatLng location, File file, Comment.CommentMimeType type, String title) {
        Comment comment = new Comment();
        comment.setFileName(file.getAbsolutePath());
        comment.setDate(new Date().getTime());
        comment.setLocation(location);
        comment.setMimeType(type);
        comment.setTitle(title);
        Comment saved = UserDb.getInstance(AGApplication.getAppContext()).saveComment(comment);
        return saved == null ? null : new AGPoi(convertToPoi(saved));
    }
}
