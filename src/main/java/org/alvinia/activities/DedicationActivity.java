package org.alvinia.activities;

import android.support.v7.app.AppCompatActivity;

/**
 * The dedication screen. So far it holds only the extras' keys that Director puts; the page is
 * not shown yet.
 */
public class DedicationActivity extends AppCompatActivity {

	public static final String DAF_LOCAL_FILENAME = "DAF_LOCAL_FILENAME";
	public static final String DAF_SERVER_EXT = "DAF_SERVER_EXT";
	public static final String DAF_MASECHTA = "DAF_MASECHTA";
	public static final String DAF_INDEX = "DAF_INDEX";
}
