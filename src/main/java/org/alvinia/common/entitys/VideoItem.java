/*
 * Holds one video choice: its type, tractate, daf number and start position, plus a checked flag.
 * toString and parseString convert it to and from a short string of ordinals and numbers joined by
 * underscores, so a saved string depends on the declaration order of VideoType and Masechta.
 */
package org.alvinia.common.entitys;

public class VideoItem {

    private static final String sDelimter = "_";
    private VideoType mType;

    private Masechta mMasechta;
    private int mDafDay;
    private int mPosition;
    /**
     * The checked flag is not in the string, so a parsed item always starts unchecked.
     */
    private boolean bIsChecked;

    public VideoItem(VideoType type, Masechta masechta, int daf, int position) {

        mType = type;
        mMasechta = masechta;
        mDafDay = daf;
        mPosition = position;
        bIsChecked = false;
    }

    public VideoType getType() {

        return mType;
    }

    public void setType(VideoType type) {

        mType = type;
    }

    public Masechta getMasechta() {

        return mMasechta;
    }

    public void setMasechta(Masechta masechta) {

        mMasechta = masechta;
    }

    public int getDaf() {

        return mDafDay;
    }

    public void setDaf(int day) {

        mDafDay = day;
    }

    public int getPosition() {

        return mPosition;
    }

    public void setPosition(int position) {

        mPosition = position;
    }

    public String getDafDecoratedName() {

        // Uses Masechta.toString, giving e.g. "Bava kama 5".
        return mMasechta + " " + mDafDay;
    }

    @Override
    public String toString() {

        // Example: type SHIUR (ordinal 1), tractate Shabbos (ordinal 1), daf 10 and position 0
        // give "1_1_10_0".
        return mType.ordinal() + sDelimter + mMasechta.ordinal() + sDelimter + mDafDay + sDelimter + mPosition;
    }

    public static VideoItem parseString(String string) {

        // Needs at least four underscore-separated numbers; extra fields are ignored, and a
        // missing field, non-numeric text or an ordinal out of range throws.
        String[] videoDetails = string.split(sDelimter);

        VideoType type = VideoType.values()[Integer.parseInt(videoDetails[0])];
        Masechta masechta = Masechta.values()[Integer.parseInt(videoDetails[1])];
        int daf = Integer.parseInt(videoDetails[2]);
        int seekPos = Integer.parseInt(videoDetails[3]);

        return new VideoItem(type, masechta, daf, seekPos);
    }

    public void setChecked(boolean bIsChecked) {

        this.bIsChecked = bIsChecked;
    }

    public boolean IsChecked() {

        return bIsChecked;
    }
}
