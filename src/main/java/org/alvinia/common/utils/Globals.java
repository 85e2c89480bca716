/*
 * Holds shared constants: String.format templates for remote URLs and file names, key strings,
 * JSON field names and the screen-state enum.
 */
package org.alvinia.common.utils;

public class Globals {

    /**
     * Each template here takes a string and then an integer; a String passed into the %d slot
     * makes String.format throw IllegalFormatConversionException.
     */
    public static final String API_URL_DAF = "https://study-portal.example/api/dappim/%s_%d";

    public static final String API_URL_DAF_ZIP = "http://archive-host.example/%s_%d.zip";

    public static final String S3_URL_MP4_DAF = "http://s3.amazonaws.com/com.example.audio/%s_%d.shiur_150.mp4";
    public static final String S3_URL_MP4_INTRODUCTION = "http://s3.amazonaws.com/com.example.audio/%s_%d.intro_720.mp4";
    public static final String S3_URL_MP4_REVIEW = "http://s3.amazonaws.com/com.example.audio/%s_%d.review_720.mp4";

    public static final String S3_URL_HLS_DAF = "http://s3.amazonaws.com/com.example.hls/%s_%d.shiur_150.m3u8";
    public static final String S3_URL_HLS_INTRODUCTION = "http://s3.amazonaws.com/com.example.hls/%s_%d.intro_720.m3u8";
    public static final String S3_URL_HLS_REVIEW = "http://s3.amazonaws.com/com.example.hls/%s_%d.review_720.m3u8";

    /**
     * Each file name equals the last path segment of the matching S3_URL_MP4 template, so
     * formatting both with the same arguments gives the name of the file that URL points to.
     */
    public static final String S3_FILENAME_DAF = "%s_%d.shiur_150.mp4";
    public static final String S3_FILENAME_INTRODUCTION = "%s_%d.intro_720.mp4";
    public static final String S3_FILENAME_REVIEW = "%s_%d.review_720.mp4";

    public final static String BRACHOS_NAME_KEY = "BRACHOS_NAME_KEY";
    public final static String BRACHOS_STATE_KEY = "BRACHOS_STATE_KEY";
    public static final String BRACHOS_START_POS = "BRACHOS_START_POS";
    public static final String VIDEO_ITEM_KEY = "VIDEO_ITEM";


    public static final String JSON_KEY_AMUDIM = "amudim";
    public static final String JSON_KEY_MASECHTA = "masechta";
    public static final String JSON_KEY_AMUD_VALUE = "amud";
    public static final String JSON_KEY_AMUD_START = "start";
    public static final String JSON_KEY_AMUD_DAF = "daf";
    public static final String JSON_KEY_AMUD_ID = "_id";
    public static final String JSON_KEY_AMUD_POINTS = "json";
    public static final String JSON_KEY_AMUD_X = "x";
    public static final String JSON_KEY_AMUD_Y = "y";
    public static final String JSON_KEY_TIME_POINTS = "timePoints";

    /**
     * These take a string, an integer, then a string, and the .json and .png forms share one path,
     * so one set of arguments serves both.
     */
    public static final String API_URL_AMUD_DAFPOINTS = "https://study-portal.example/dappim/%s/%d/%s.json";
    public static final String API_URL_AMUD_IMAGE = "https://study-portal.example/dappim/%s/%d/%s.png";


    public enum SCREEN_STATE {
        Splash, Opening, Index, Movie
    }


}
