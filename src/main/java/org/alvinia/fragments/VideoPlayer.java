/*
 * Plays a daf's introduction or review video in a VideoView, and hands the shiur video to the
 * hosting VideoActivity. An activity-owned LessonMediaController drives it by calling back through
 * IShiurMediaController. The arguments from newInstance choose the daf by distributer index,
 * falling back to a Daf built from the name, plus the starting video type and start position.
 * onStart wires the controller and starts playback through PlayMovie. onPause and onDestroy store
 * the controller's time, and onResume seeks back to it. Touching the video toggles the action bar,
 * controller and system UI together through ShowHideControls, and bControlsShowing tracks that
 * state.
 */
package org.alvinia.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import org.alvinia.R;
import org.alvinia.activities.VideoActivity;
import org.alvinia.common.entitys.Daf;
import org.alvinia.common.entitys.VideoType;
import org.alvinia.common.singeltons.DafTracker;
import org.alvinia.common.singeltons.data.CacheManager;
import org.alvinia.common.singeltons.data.MasechtasDestributer;
import org.alvinia.common.utils.Utils;
import org.alvinia.interfaces.IShiurMediaController;
import org.alvinia.views.LessonMediaController;

public class VideoPlayer extends Fragment implements IShiurMediaController, MediaPlayer.OnCompletionListener, View.OnTouchListener{

	private VideoView mVideoView;
	private LessonMediaController mMediaController;
	private View mView;
	/**
	 * Start position passed in the arguments, in milliseconds as VideoView.seekTo expects; it is
	 * applied by the first PlayMovie that reaches the seek step and then reset to zero.
	 */
	private int mStartPos=0;
	private boolean bControlsShowing;
	/**
	 * Time read from the controller in onPause and onDestroy; zero means onResume has nothing to
	 * restore.
	 */
	private int mCurrentPosition = 0;
	private VideoType mCurrentScreenMode;
	/**
	 * Stays null until the first onCreateView, so the arguments are read only once per instance
	 * and later view creations keep a mode changed by the buttons.
	 */
	private Daf mDaf = null;

	/**
	 * The VideoType is stored as its ordinal and decoded in onCreateView with values()[ordinal],
	 * so reordering the enum changes what stored arguments mean.
	 */
	public static VideoPlayer newInstance(String name, int index, VideoType videoType, int startPos) {
		VideoPlayer f = new VideoPlayer();

		// Supply index input as an argument.
		Bundle args = new Bundle();
		args.putInt("DestributerIndex", index);
		args.putInt("VideoType",videoType.ordinal());
		args.putString("Name", name);
		args.putInt("StartPos", startPos);
		f.setArguments(args);

		return f;
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		if (mDaf == null)
		{
			mDaf = MasechtasDestributer.getInstance().getDafAtIndex(getArguments().getInt("DestributerIndex",0));
			mCurrentScreenMode = VideoType.values()[getArguments().getInt("VideoType", 0)];
			mStartPos = getArguments().getInt("StartPos");
		}
		// When the distributer has no daf at that index, a Daf is built from the name alone.
		if (mDaf == null)
		{
			mDaf = new Daf(getArguments().getString("Name"));
		}
		
		if (container == null)
		{
			return null;
		}

		// The inflated view is kept and returned on later calls, so the same VideoView and its
		// playback survive view recreation.
		if (mView != null)
			return mView;

		mView = inflater.inflate(R.layout.fragment_video_player, container, false);
		mVideoView = (VideoView) mView.findViewById(R.id.video);


		// Keeps bControlsShowing in step with the system bars: when they return to fully visible,
		// the action bar and controller are shown as well.
		if (Utils.isSystemUiAvailable())
		{
			getActivity().getWindow().getDecorView().setOnSystemUiVisibilityChangeListener
			(
					new View.OnSystemUiVisibilityChangeListener() {
						@Override
						public void onSystemUiVisibilityChange(int visibility) {
							// When the system UI becomes fully visible again,
							// show the controls as well.
							if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) 
							{
								bControlsShowing = true;
								ShowHideControls(bControlsShowing);
							}
						}
					}
					);
		}
		
		if (mDaf != null && mDaf.getDecoretedName() != null)
		{
			((AppCompatActivity)getActivity()).getSupportActionBar().setSubtitle(mDaf.getDecoretedName());
		}
		return mView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start because it needs the activity's controller, and it restarts playback
		// of the current mode.
		InitMovie();
	}
	

	@Override
	public void onPause() {
		super.onPause();
		// mMediaController is set in onStart, which always precedes onPause.
		mCurrentPosition = mMediaController.GetCurrentTime();
		if (mVideoView.isPlaying())
		{
			mVideoView.pause();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mMediaController != null)
		{
			mCurrentPosition = mMediaController.GetCurrentTime();
		}
		if (mVideoView != null && mVideoView.isPlaying())
		{
			mVideoView.pause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// onStart runs before onResume, so PlayMovie has already set the video before this seek
		// restores the paused time.
		if (mCurrentPosition != 0)
		{
			mVideoView.seekTo(mCurrentPosition);
		}
	}
	
	private void InitMovie()
	{
		mMediaController = ((VideoActivity)getActivity()).getLessonMediaController();
		ShowHideControls(true);
		mMediaController.setMediaPlayer(mVideoView);
		mMediaController.setVideoType(mCurrentScreenMode);
		mMediaController.setListner(this);
		// When the introduction ends, playback moves on to the shiur; when any other video ends,
		// the activity is closed, unless the fragment is already detached.
		mVideoView.setOnCompletionListener(
				new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer player) {
						if (mCurrentScreenMode == VideoType.INTRODUCTION)
						{
							shiurPressed();
						}
						else
						{
							if (getActivity() != null)
								getActivity().finish();
						}
					}
				});
		mVideoView.setOnTouchListener(this);
		PlayMovie(mCurrentScreenMode);
	}

	@Override
	public void toggleFavorite() {
	}

	@Override
	public void timeChanged(int time) {
	}

	@Override
	public void playPressed(int mediaCurrentTime) {
		// Seeks to the controller's time before starting, so the controller's display and the
		// actual playback agree.
		mVideoView.seekTo(mediaCurrentTime);
		mVideoView.start();
	}

	@Override
	public void stopPressed() {
		if (mVideoView.isPlaying())
			mVideoView.pause();
	}

	@Override
	public void repeatPressed() {		
		// Jumps back 30 seconds, clamped at zero; for example, 12000 ms gives -18000, which
		// becomes 0.
		int newTime = mVideoView.getCurrentPosition() - (30000);
		if (newTime < 0)
		{
			newTime = 0;
		}
		mVideoView.seekTo(newTime);
	}

	@Override
	public void introductionPressed() {
		mCurrentScreenMode = VideoType.INTRODUCTION;
		DafTracker.TrackPageView(getActivity(), "/daf/" + mDaf.name + "/introduction");
		// Any exception from PlayMovie is caught and ignored, and mCurrentScreenMode stays
		// INTRODUCTION.
		try {
			PlayMovie(mCurrentScreenMode);
		}
		catch (Exception e)
		{

		}
	}

	@Override
	public void shiurPressed() {
		// Coming from another mode, the shiur is played through the activity; pressing again while
		// already in shiur mode only rewinds the VideoView to zero.
		if (mCurrentScreenMode != VideoType.SHIUR)
		{
			mCurrentScreenMode = VideoType.SHIUR;
			try {
				PlayMovie(mCurrentScreenMode);
			}
			catch (Exception e)
			{

			}
		}
		else
		{
			mCurrentScreenMode = VideoType.SHIUR;
			mVideoView.seekTo(0);
		}
	}

	@Override
	public void reviewPressed() {
		mCurrentScreenMode = VideoType.REVIEW;
		DafTracker.TrackPageView(getActivity(), "/daf/" + mDaf.name + "/review");
		try {
			PlayMovie(mCurrentScreenMode);
		}
		catch (Exception e)
		{

		}
	}

	@Override
	public void toggleSound(boolean soundOn) {
		// Mutes or unmutes the whole music stream through AudioManager, not just this VideoView.
		AudioManager amanager=(AudioManager)getActivity().getSystemService(Context.AUDIO_SERVICE);
		amanager.setStreamMute(AudioManager.STREAM_MUSIC, !soundOn);
	}

	@Override
	public void fullscreenPressed() {		
		ShowHideControls(false);
	}

	private void PlayMovie(VideoType type)
	{
		// The indicator stays visible until onPrepared, except for SHIUR, which clears it at once.
		ShowInProgress(true);
		CacheManager cm = CacheManager.getInstance();
		if (mVideoView.isPlaying())
			mVideoView.pause();
		
		switch (type)
		{
		
			// Delegated to the activity and returned early, so mStartPos, the prepared listener
			// and start() are not applied here.
			case SHIUR:
				{
					VideoActivity activity = ((VideoActivity)getActivity());
					activity.playVideo(mDaf.name,type);
					ShowInProgress(false);
					return;
				}
			case INTRODUCTION:
				{
					String uri = mDaf.introductionUrl;
					// A cached copy is used first, then the remote URL.
					String path = cm.GetUriFromCache(mDaf.getMasechta().toString().replace(" ", "_"), mDaf.getDafIndex(),VideoType.INTRODUCTION);
	
					uri = path != "" ? path : uri;
					mVideoView.setVideoURI(Uri.parse(uri));
					break;
				}
			case REVIEW:
				{
					String uri = mDaf.reviewUrl;
					// Same lookup as the introduction, but the masechta name is passed unchanged.
					String path = cm.GetUriFromCache(mDaf.getMasechta().toString(), mDaf.getDafIndex(), VideoType.REVIEW);
					uri = path != "" ? path : uri;
					mVideoView.setVideoURI(Uri.parse(uri));
					break;
				}
				
		}
		// The start position is applied once, to the video it was given for.
		if (mStartPos != 0)
		{
			
			// For example, a start position of 90000 begins 90 s in; resetting it means a later
			// switch to review starts at the beginning.
			mVideoView.seekTo(mStartPos);
			mStartPos = 0;
		}

		// Once the video is ready, the indicator is cleared and the controls are hidden for
		// viewing.
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				ShowInProgress(false);
				bControlsShowing = false;
				ShowHideControls(bControlsShowing);	
				
			}
		});
		mVideoView.start();
	}

	/**
	 * Shows an indeterminate progress indicator while the video is being prepared
	 * @param bShow whether the indicator is shown
	 */
	public void ShowInProgress(boolean bShow)
	{
		getActivity().setProgressBarIndeterminateVisibility(bShow);
	}


	/**
	 * Show/Hide control bars, also switching the system UI where available
	 * @param bShow whether the controls are shown
	 */
	@SuppressLint("NewApi")
	public void ShowHideControls(boolean bShow)
	{
		// The state is recorded first so that the touch toggle and the system UI listener flip
		// from the current value.
		bControlsShowing = bShow;
		if (bShow)
		{
			((AppCompatActivity)getActivity()).getSupportActionBar().show();
			mMediaController.setVisibility(View.VISIBLE);
			
			if (Utils.isSystemUiAvailable())
			{
				getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
			}
		}
		else
		{
			((AppCompatActivity)getActivity()).getSupportActionBar().hide();
			if (Utils.isSystemUiAvailable())
			{
				// Low-profile mode dims the system bars rather than removing them.
				getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
			}
			mMediaController.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Each touch flips visibility; returning false reports the event as not consumed.
		bControlsShowing = !bControlsShowing;		

		ShowHideControls(bControlsShowing);
		return false;
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		// Brings the controls back if they were hidden.
		if (!bControlsShowing)
		{
			ShowHideControls(true);
		}
		
	}

	@Override
	public void manDisplayPressed(boolean manHidden) {
	}

}
