package org.alvinia.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import org.alvinia.R;
import org.alvinia.common.entitys.VideoType;
import org.alvinia.common.singeltons.data.MasechtasDestributer;
import org.alvinia.common.utils.Globals;
import org.alvinia.fragments.ShiurPlayer;
import org.alvinia.fragments.VideoPlayer;
import org.alvinia.views.LessonMediaController;

/**
 * The lesson screen: the shiur player or the introduction / review player, above the media
 * controller that both use. Director starts it with the daf's name, the video type and the start
 * position, and calls playVideo on it while it lives.
 */
public class VideoActivity extends AppCompatActivity {

	private LessonMediaController mMediaController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
		mMediaController = (LessonMediaController) findViewById(R.id.video_media_controller);
		// A recreated activity gets its player back from the fragment manager.
		if (savedInstanceState == null) {
			Intent intent = getIntent();
			playVideo(intent.getStringExtra(Globals.BRACHOS_NAME_KEY), (VideoType) intent.getSerializableExtra(Globals.BRACHOS_STATE_KEY),
					intent.getIntExtra(Globals.BRACHOS_START_POS, 0));
		}
	}

	public void playVideo(String name, VideoType type) {
		playVideo(name, type, 0);
	}

	/**
	 * Places the player of the type for the daf with that name ("berachos_2"), from startPos ms.
	 */
	public void playVideo(String name, VideoType type, int startPos) {
		int index = MasechtasDestributer.getInstance().getIndexByName(name);
		Fragment player = type == VideoType.SHIUR ? ShiurPlayer.newInstance(name, index, type, startPos)
				: VideoPlayer.newInstance(name, index, type, startPos);
		getSupportFragmentManager().beginTransaction().replace(R.id.video_container, player).commit();
	}

	public LessonMediaController getLessonMediaController() {
		return mMediaController;
	}

	/**
	 * The manifest keeps the activity on a rotation; the controller and the shiur's page adapt.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mMediaController.onScreenRotation();
		Fragment player = getSupportFragmentManager().findFragmentById(R.id.video_container);
		if (player instanceof ShiurPlayer) {
			((ShiurPlayer) player).onScreenRotation(getWindowManager().getDefaultDisplay().getRotation());
		}
	}
}
