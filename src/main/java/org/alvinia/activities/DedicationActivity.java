package org.alvinia.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import org.alvinia.R;
import org.alvinia.common.entitys.VideoType;
import org.alvinia.common.singeltons.Director;
import org.alvinia.common.singeltons.data.DedicationDownloader;

/**
 * The dedication screen, which a daf card's icons open through Director.playDedicationVideo: it
 * fetches the daf's dedication page (kept locally once fetched), shows it for a while and then
 * plays the daf's video of the type chosen.
 */
public class DedicationActivity extends AppCompatActivity {

	public static final String DAF_LOCAL_FILENAME = "DAF_LOCAL_FILENAME";
	public static final String DAF_SERVER_EXT = "DAF_SERVER_EXT";
	public static final String DAF_MASECHTA = "DAF_MASECHTA";
	public static final String DAF_INDEX = "DAF_INDEX";
	public static final String DAF_TYPE = "DAF_TYPE";

	/** How long the page is shown before the video, in ms. */
	public static final int SHOW_TIME = 4000;

	private WebView mPage;

	private final Runnable mPlayIntroduction = new Runnable() {
		@Override
		public void run() {
			Intent intent = getIntent();
			Director.playVideo(DedicationActivity.this, intent.getStringExtra(DAF_MASECHTA), intent.getIntExtra(DAF_INDEX, 0),
					(VideoType) intent.getSerializableExtra(DAF_TYPE));
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dedication);
		mPage = (WebView) findViewById(R.id.dedication_page);
		DedicationDownloader downloader = new DedicationDownloader() {
			@Override
			protected void onPostExecute(String path) {
				// Without a page the video starts at once.
				if (path != null) {
					mPage.loadUrl(path);
				}
				mPage.postDelayed(mPlayIntroduction, path != null ? SHOW_TIME : 0);
			}
		};
		downloader.Init(getApplicationContext(), getIntent().getStringExtra(DAF_LOCAL_FILENAME), getIntent().getStringExtra(DAF_SERVER_EXT));
		downloader.execute();
	}

	@Override
	protected void onDestroy() {
		mPage.removeCallbacks(mPlayIntroduction);
		super.onDestroy();
	}
}
