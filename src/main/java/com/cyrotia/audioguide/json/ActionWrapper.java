/*
 * Shows an AdsAction as a labelled image. The name comes from the node's map of localized names,
 * keyed by the destination language and falling back to English. The image is the URL of the first
 * file of the node's first image. Both return "" instead of null when the data is missing, and the
 * setters do nothing, so the wrapper is read-only.
 */
package com.cyrotia.audioguide.json;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.model.ImageFile;
import com.cyrotia.model.TransferFile;
import com.cyrotia.model.ads.AdsAction;
import com.cyrotia.mtg.model.misc.Language;
import com.cyrotia.mtg.model.mobile.ILabelledImage;

public class ActionWrapper implements ILabelledImage {

    private final AdsAction action;

    public ActionWrapper(final AdsAction action) {
        this.action = action;
    }

    @Override
    public String getName() {
        // A missing action, node or name map gives "" before any lookup.
        if (this.action == null || this.action.getNode() == null || this.action.getNode().getName() == null) {
            return "";
        }

        String name;
        try {
            // The language is lowercased to match the Language constant names; an unknown code
            // makes valueOf throw, and the catch falls back to English.
            name = this.action.getNode().getName().get(Language.valueOf(AppPreferences.getInstance().getDestinationLanguage().toLowerCase()));
        } catch (Exception e) {
            name = this.action.getNode().getName().get(Language.en);
        }

        // A known language with no translation also falls back to English; with no English entry
        // either, the method returns "".
        if (name == null) {
            name = this.action.getNode().getName().get(Language.en);
        }

        if (name != null) {
            return name;
        } else {
            return "";
        }

    }

    @Override
    public String getId() {
        // Unlike the other getters, this has no null check on action.
        return this.action.getId();
    }

    public AdsAction getAction() {
        return this.action;
    }

    @Override
    public void setId(String id) {
    }

    @Override
    public void setName(String title) {
    }

    @Override
    public void setImg(String img) {
    }

    @Override
    public String getImg() {
        // Each step is checked, from action through node and images to the first image's files, so
        // any missing or empty level gives "".
        if (this.action != null &&
                this.action.getNode() != null &&
                this.action.getNode().getImages() != null &&
                !this.action.getNode().getImages().isEmpty() &&
                this.action.getNode().getImages().get(0).getFiles() != null &&
                !this.action.getNode().getImages().get(0).getFiles().isEmpty()) {
            // Uses the first file of the first image. Which file comes first depends on the map's
            // iteration order.
            return ((TransferFile)this.action.getNode().getImages().get(0).getFiles().values().toArray()[0]).getUrl();
        } else {
            return "";
        }

    }
}
