/*
 * Request to play either a tour stop or a track by path, fixed by which constructor is used. The
 * two stop constructors set STOP mode and leave path null, and the string constructor sets PATH
 * mode and leaves stop null.
 */
package com.cyrotia.audioguide.hardware.progress;

import com.cyrotia.audioguide.model.AGPoi;

public final class PlayRequest {
    private int mode;
    int index;
    public String path;
    public AGPoi stop;

    public PlayRequest(AGPoi stop) {
        mode = Mode.STOP;
        this.stop = stop;
        // Without an explicit index, index defaults to Kind.STOP, which is 1, the same value as
        // Mode.STOP.
        index = Kind.STOP;
    }

    public PlayRequest(AGPoi stop, int index) {
        mode = Mode.STOP;
        this.stop = stop;
        this.index = index;
    }

    public PlayRequest(String trackID) {
        mode = Mode.PATH;
        path = trackID;
        index = Kind.STOP;
    }

    public final boolean isStopMode() {
        return mode == Mode.STOP;
    }

    public final boolean isPathMode() {
        return mode == Mode.PATH;
    }

    public static final class Mode {
        public static final int STOP = 1;
        public static final int PATH = 2;
    }

    public static final class Kind {
        public static final int STOP = 1;
        public static final int PATH = 2;
    }
}
