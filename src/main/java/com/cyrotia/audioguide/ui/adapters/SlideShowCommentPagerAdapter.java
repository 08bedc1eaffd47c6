/*
 * Shows one comment per page in a ViewPager. instantiateItem loads the comment by id from UserDb
 * and builds either a zoomable image page loaded with Glide or a media page with a video view,
 * seek bar and play button. Each built page stores a CommentViewHolder in holders under its
 * position, and getCurrentHolder reads it back through the pager's current item. viewPager is only
 * set by instantiateItem, so getCurrentHolder needs a page to have been built first. destroyItem
 * detaches a page and releases its view tree.
 */
package com.cyrotia.audioguide.ui.adapters;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.model.AGPoi;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.hotels.SlideShowCommentActivity;
import com.cyrotia.audioguide.ui.activities.hotels.SlideShowCommentActivity.CommentViewHolder;
import com.cyrotia.audioguide.ui.adapters.hotels.TouchImageView2;
import com.cyrotia.audioguide.ui.components.AudioSeekBar.PlayPauseListener;
import com.cyrotia.model.AudioFile;
import com.cyrotia.model.VideoFile;

import crash.log.AppLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

public final class SlideShowCommentPagerAdapter extends PagerAdapter {
    /**
     * Comment ids in page order; the list size is the page count and each position indexes into
     * it.
     */
    List<String> commentIds = null;
    /**
     * Captured from the container in instantiateItem; null until the first page is built.
     */
    public ViewPager viewPager;
    /**
     * Holders by page position; a page rebuilt at the same position replaces the earlier entry.
     */
    private final HashMap<Integer, CommentViewHolder> holders = new HashMap<>();
    private final LayoutInflater inflater;
    private final View.OnClickListener playClickListener;
    private final PlayPauseListener playPauseListener;
    private final Activity activity;

    public SlideShowCommentPagerAdapter(Activity activity, List<String> commentIds, LayoutInflater inflater, View.OnClickListener playClickListener, PlayPauseListener playPauseListener) {
        this.commentIds = commentIds;
        this.inflater = inflater;
        this.playClickListener = playClickListener;
        this.playPauseListener = playPauseListener;
        this.activity = activity;
    }

    /**
     * Builds a media page for one comment: opens its media stream, fills a new holder from the
     * inflated slideshow layout and stores it under position. When no source opens, the stream
     * stays null and the page is still built.
     */
    private View createCommentView(AGPoi comment, String url, String image, int position, boolean isAudio, String videoPath) {
        InputStream fileInputStream = null;
        CommentViewHolder holder = new CommentViewHolder();
        holder.url = url;
        holder.mediaPath = null;
        holder.mediaSize = 0L;

        // User-defined comments whose body is "Comment" are read from local files; every other
        // comment gets its stream from AppData.
        if (comment.poi.isUserDefined() && comment.poi != null && comment.poi.getBody() != null && comment.poi.getBody().equals("Comment")) {
            // Recorded comments are named by url in a comments folder under device storage, so url
            // "abc" gives <storage>/comments/abc.mp4, used for audio as well as video.
            String tmp = DeviceUtils.getStoragePath() + File.separator + "comments" + File.separator;

            // path of the recorded comment
            String commentPath = tmp + url + ".mp4";

            // A missing file is only logged: holder.mediaPath stays null and the video view
            // receives a null stream.
            if (isAudio) {
                try {
                    fileInputStream = new FileInputStream(commentPath);
                    holder.mediaPath = commentPath;
                } catch (FileNotFoundException e) {
                    AppLog.error("SlideShowCommentPagerAdapter", "Exception!!!", e);
                }
            } else {
                // check for a custom video
                File customVideo = videoPath != null ? new File(videoPath) : null;
                // A custom video at videoPath is used when it exists, and it is the only source
                // that sets mediaSize; the recorded-file branches leave it at 0.
                if (customVideo != null && customVideo.exists()) {
                    try {
                        fileInputStream = new FileInputStream(videoPath);
                        holder.mediaPath = videoPath;
                        holder.mediaSize = customVideo.length();
                    } catch (Exception e) {
                        AppLog.error("SlideShowCommentPagerAdapter", "Exception!!!", e);
                    }
                }
                else {
                    try {
                        fileInputStream = new FileInputStream(commentPath);
                        holder.mediaPath = commentPath;
                    } catch (Exception e) {
                        AppLog.error("SlideShowCommentPagerAdapter", "Exception!!!", e);
                    }
                }
            }
        }
        else {
            if (this.activity != null) {
            	if (activity instanceof
                    SlideShowCommentActivity) {
                    CardView sharePanel = ((CardView) ((SlideShowCommentActivity) activity).findViewById(R.id.shareItem_CV));
                    if (sharePanel != null) {
                        sharePanel.setVisibility(View.GONE);
                    }
                }
            }
            // For video with a non-empty videoPath the gallery is tried first, with the url lookup
            // as fallback; audio, or video without a path, uses the url lookup alone.
            if (videoPath != null && !videoPath.isEmpty() && !isAudio) {
                fileInputStream = AppData.getInstance().getVideoResourceInputStreamFromGallery(videoPath);
                if (fileInputStream == null) {
                    fileInputStream = AppData.getInstance().getVideoResourceInputStream(holder.url);
                }
            } else {
                fileInputStream = AppData.getInstance().getVideoResourceInputStream(holder.url);
            }
        }


        // create a new view
        View view = inflater.inflate(R.layout.slideshow_layout, null);

        // populate holder
        holder.commentId = null;
        holder.videoView = view.findViewById(R.id.slideshow_videoview);
        holder.videoPanel = view.findViewById(R.id.slideshow_videopanel);
        holder.seekBarPanel = view.findViewById(R.id.seek_bar_panel);
        holder.seekBar = view.findViewById(R.id.seek_bar);
        holder.timeView = view.findViewById(R.id.video_time);
        holder.audioIcon = view.findViewById(R.id.audio_playback_icon);

        // set the video view reader stream
        holder.videoView.setVideoInputStream(fileInputStream, null);

        // configure the video view
        holder.videoView.setAlpha(isAudio ? 0.0f : 1.0f);

        // configure the audio playback icon
        holder.audioIcon.setVisibility(isAudio ? View.VISIBLE : View.GONE);

        // create the thumbnail
        Drawable thumb = null;
        // Audio calls pass a null image, so only video pages get a thumbnail background.
        if (image != null) {
             thumb = AppData.getInstance().getVideoThumbnail(image);
        }
        if (thumb != null) {
            holder.videoView.setBackgroundDrawable(thumb);
        }

        // ensure the seek bar panel is visible
        holder.seekBarPanel.setVisibility(View.VISIBLE);

        // set the playpause listener
        holder.seekBar.setOnPlayPauseListener(playPauseListener);

        // show the panel with the button and resume or pause
        holder.videoPanel.setVisibility(View.VISIBLE);
        holder.playButton = view.findViewById(R.id.media_play);
        // Both the icon and holder.playing follow the video view's state at build time.
        if (holder.videoView.isPlaying()) {
            holder.playButton.setImageResource(R.drawable.invisible); // hide the icon while playing
        } else {
            holder.playButton.setImageResource(R.drawable.ic_play_circle_outline_white_48dp); // show the play icon
        }

        // setup the holder
        holder.playing = holder.videoView.isPlaying();
        holder.playButton.setOnClickListener(playClickListener);

        // insert holder in hashmap
        holders.put(position, holder);

        return view;
    }

    /**
     * Inflates the slideshow layout and loads url into its zoomable image view with Glide,
     * center-cropped, with a spinner placeholder. An exception during setup is logged and, if the
     * image view was found, swaps in the no-image drawable; the view is still returned, and is
     * null only if inflation itself threw.
     */
    private View createImageView(String url) {
        View view = null;
        TouchImageView2 touchImageView2 = null;
        try {
            view = inflater.inflate(R.layout.slideshow_layout, null);
            touchImageView2 = view.findViewById(R.id.zoomImageView2);
            touchImageView2.setNoRotation(true);
            touchImageView2.setVisibility(View.VISIBLE);

            RequestBuilder requestBuilder = (RequestBuilder) Glide.with(activity).load(url).centerCrop();
            ((RequestBuilder) requestBuilder.placeholder(R.drawable.spinner_frame_transparent)).into(touchImageView2);
        } catch (Exception e) {
            if (touchImageView2 != null) {
                touchImageView2.setImageResource(R.drawable.no_image);
            }
            AppLog.error("SlideShowCommentPagerAdapter", "Exception!!!", e);
        }
        return view;
    }

    /**
     * Returns the holder for the pager's current page, or null if none was stored for that
     * position; viewPager must already be set by instantiateItem.
     */
    public final CommentViewHolder getCurrentHolder() {
        return this.holders.get(this.viewPager.getCurrentItem());
    }

    /**
     * Clears each background drawable's callback and empties each ViewGroup, depth first, so a
     * destroyed page's drawables no longer point back at its views.
     */
    private void releaseViewTree(View view) {
        // release the background
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }

        // release all children
        if (view instanceof ViewGroup) {
            // Children are released before removeAllViews; emptying first would make getChildCount
            // 0 and skip them.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                releaseViewTree(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object view) {
        // remove the view
        container.removeView((View) view);

        // release the view tree
        releaseViewTree((View) view);
    }

    @Override
    public final int getCount() {
        return this.commentIds.size();
    }

    /**
     * Picks the page type from the comment: any photos give an image page; otherwise the first
     * video, or else the first audio, gives a media page, with the comment's board value passed as
     * the custom video path. A missing comment or one without media gets a blank view, so a page
     * object is always added and returned.
     */
    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        // get the view pager for later use
        this.viewPager = (ViewPager) container;

        // get the comment for the comment id
        AGPoi comment = UserDb.getCommentAsAGPoiById(this.commentIds.get(position));

        // create the view for the entry
        View view = null;

        if (comment != null) {
            if (!comment.buildPhotoList().isEmpty()) {
                // Image pages store a holder with only the comment id, so getCurrentHolder finds
                // them too.
                CommentViewHolder holder = new CommentViewHolder();
                holder.commentId = comment.getId();
                holders.put(position, holder);
                String url = comment.poi.getBoard();
                // A board value containing ".jpg" is used as the image url; any other value, null
                // included, is replaced by the comment's url in the comment folder.
                if (!(url != null && url.contains(".jpg"))){
                    url = AppData.getInstance().getUrlInCommentFolder(comment);
                }
                view = createImageView(url);

            } else {
                if (!comment.poi.getVideoFiles().isEmpty()) {
                    // Only the first video file is used; the loop breaks after it.
                    for (VideoFile video : comment.poi.getVideoFiles()) {
                        view = createCommentView(comment, video.getUrl(), video.getThumbnail(), position, false, comment.poi.getBoard());
                        break;
                    }
                } else if (!comment.poi.getAudioFiles().isEmpty()) {
                    for (AudioFile audio : comment.poi.getAudioFiles()) {
                        view = createCommentView(comment, audio.getUrl(), null, position, true, comment.poi.getBoard());
                        break;
                    }
                }
            }
        }

        // an empty page stands in when the comment has no media to show
        if (view == null) {
            view = new View(container.getContext());
        }

        // and add it to the view pager
        this.viewPager.addView(view);

        return view;
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // The page object is the page view, so equality with the returned view identifies the
        // page.
        return view.equals(object);
    }
}
