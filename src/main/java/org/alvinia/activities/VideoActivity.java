package org.alvinia.activities;

import android.support.v7.app.AppCompatActivity;

import org.alvinia.common.entitys.VideoType;

/**
 * The lesson screen. So far it holds only what Director calls; the players are not joined to it
 * yet.
 */
public class VideoActivity extends AppCompatActivity {

	public void playVideo(String name, VideoType type, int startPos) {
	}
}
