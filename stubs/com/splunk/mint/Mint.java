/*
 * Stand-in for the Mint crash-reporting service, which is not served here: a reported exception
 * goes to the log.
 */
package com.splunk.mint;

import android.util.Log;

public class Mint {

    public static void logExceptionMessage(String key, String value, Exception ex) {
        Log.e("Mint", key + "=" + value, ex);
    }
}
