package org.alvinia.common.entitys;

import org.alvinia.R;

/**
 * Types of videos that can be played by the app.
 */
public enum VideoType {
    /**
     * Ordinals are stored in VideoItem strings; append new types at the end.
     */
    INTRODUCTION(R.string.introduction), SHIUR(R.string.shiur), REVIEW(R.string.review);

    private int mStringId;

    VideoType(int stringId) {
        mStringId = stringId;
    }

    /**
     * @return String resource id, describing this VideoType.
     */
    public int getStringResource() {
        return mStringId;
    }
}
