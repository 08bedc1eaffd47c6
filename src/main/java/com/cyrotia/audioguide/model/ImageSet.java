package com.cyrotia.audioguide.model;

/**
 * Three size variants of one image, each held as a URL or path string.
 */
public class ImageSet {
    public String mobile;
    public String thumb;
    public String tablet;

    public ImageSet() {
    }

    public ImageSet(String url) {
        setUrls(url);
    }

    /**
     * A null or empty array leaves all fields null. One element derives all three variants. Two
     * elements set mobile and thumb and leave tablet null; three or more also set tablet from the third.
     */
    public ImageSet(String[] imgSet) {
        if (imgSet != null && imgSet.length > 0) {
            if (imgSet.length == 2) {
                this.mobile = imgSet[0];
                this.thumb = imgSet[1];
            } else if (imgSet.length > 2) {
                this.mobile = imgSet[0];
                this.thumb = imgSet[1];
                this.tablet = imgSet[2];
            } else {
                String url = imgSet[0];
                setUrls(url);
            }
        }
    }

    public ImageSet(String mobile, String thumb) {
        this.mobile = mobile;
        this.thumb = thumb;
        // With only two values, tablet reuses the mobile value.
        this.tablet = mobile;
    }

    public ImageSet(String mobile, String thumb, String tablet) {
        this.mobile = mobile;
        this.thumb = thumb;
        this.tablet = tablet;
    }

    // derives the other two size variants from whichever variant the url names
    private void setUrls(String url) {
        // Markers are checked in the order mobile, thumb, tablet, so a url holding several uses
        // the first match. A null url throws.
        if (url.contains("-mobile.")) {
            this.mobile = url;
            this.tablet = url.replace("-mobile.", "-tablet.");
            this.thumb = url.replace("-mobile.", "-thumb.");
        } else if (url.contains("-thumb.")) {
            this.thumb = url;
            this.mobile = url.replace("-thumb.", "-mobile.");
            this.tablet = url.replace("-thumb.", "-tablet.");
        } else if (url.contains("-tablet.")) {
            this.tablet = url;
            this.thumb = url.replace("-tablet.", "-thumb.");
            this.mobile = url.replace("-tablet.", "-mobile.");
        } else {
            // Without a marker the suffix goes before the last dot. For example, "pic.jpg" gives
            // "pic-mobile.jpg", "pic-thumb.jpg" and "pic-tablet.jpg". A url with no dot makes
            // substring throw.
            int dotIndex = url.lastIndexOf(".");
            String base = url.substring(0, dotIndex);
            String ext = url.substring(dotIndex);
            this.mobile = base + "-mobile" + ext;
            this.thumb = base + "-thumb" + ext;
            this.tablet = base + "-tablet" + ext;
        }
    }
}
