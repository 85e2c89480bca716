/*
 * Plays a lesson video beside a page image that follows the playback time and highlights the point
 * being discussed. newInstance packs the arguments, and onCreateView turns them into a Daf, a
 * VideoType and a start time. onStart calls InitMovie, which asks ShiurDataCollector for the
 * lesson info. infoLoaded then starts the first image download, takes the media controller from
 * the hosting VideoActivity and loads the video. Playback starts only after both the video and the
 * image report prepared. From then on, the controller's timeChanged calls either swap the page
 * image or move the highlight, and taps toggle the action bar and controls.
 */
package org.alvinia.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.alvinia.R;
import org.alvinia.activities.VideoActivity;
import org.alvinia.common.entitys.Daf;
import org.alvinia.common.entitys.HightLightData;
import org.alvinia.common.entitys.ShiurInfo;
import org.alvinia.common.entitys.VideoItem;
import org.alvinia.common.entitys.VideoType;
import org.alvinia.common.singeltons.Director;
import org.alvinia.common.singeltons.data.CacheManager;
import org.alvinia.common.singeltons.data.DataDistributor;
import org.alvinia.common.singeltons.data.MasechtasDestributer;
import org.alvinia.common.singeltons.data.ShiurDataCollector;
import org.alvinia.common.utils.DownloadImagesTask;
import org.alvinia.common.utils.Logger;
import org.alvinia.common.utils.Utils;
import org.alvinia.interfaces.IImageLoaded;
import org.alvinia.interfaces.IInfoLoaded;
import org.alvinia.interfaces.IShiurMediaController;
import org.alvinia.views.FloatingVideoView;
import org.alvinia.views.LessonMediaController;
import org.alvinia.views.TouchImageView;

public class ShiurPlayer extends Fragment implements IShiurMediaController, IInfoLoaded, IImageLoaded, View.OnClickListener , MediaPlayer.OnCompletionListener
{
	/**
	 * File in the app's private storage that onScreenRotation opens; the layout is only redone
	 * when it decodes to a bitmap.
	 */
	public static final String DISPLAYING_IMAGE_FILE_NAME = "dafAppImage.png";

	private TouchImageView mTouchImage; // our touch image
	private ShiurInfo shiurInfo;
	/**
	 * Playback position in ms, saved in onPause and onDestroy; a nonzero value makes onResume
	 * restart the video there.
	 */
	private int mCurrentPosition = 0;
	/**
	 * Display size in pixels from UpdateScreenMesaurments; on rotation a changed width tells the
	 * image to re-lay itself out.
	 */
	private int mHeight;
	private int mWidth;
	/**
	 * False while a page image download is running and true once imageLoaded fires; timeChanged
	 * highlights only while it is true.
	 */
	private boolean mImageReady = false;
	/**
	 * Set by the prepared listeners made in infoLoaded; beginPlaybackIfReady needs both flags
	 * true.
	 */
	private boolean mIsVideoLoaded = false;
    private boolean mIsImageLoaded = false;

	/**
	 * Kept so onScreenRotation can draw the same highlight again on the re-laid image.
	 */
	HightLightData mLastHighlightData;

	private LessonMediaController mMediaController;

	private View mView;
	private FloatingVideoView mVideoView;

	/**
	 * Whether the action bar and media controller are meant to be shown; image taps flip it.
	 */
	private boolean bControlsShowing;
	
	public static final String EXTRA_NAME = "Name";
	public static final String EXTRA_INDEX = "Index";
	public static final String EXTRA_VIDEO_TYPE = "VideoType";
	public static final String EXTRA_START_TIME = "StartTime";

	
	private VideoType mCurrentScreenMode;
	private Daf mDaf;
	/**
	 * Offset in ms to seek to after the first video load; loadMovie resets it to 0 so it is used
	 * once.
	 */
	private int nStartTime;

	private Display mDisplay;

	public static ShiurPlayer newInstance(String name, int index, VideoType videoType) {
		// Same as the full factory with a start time of 0, so playback starts at the beginning.
		return newInstance(name, index, videoType, 0);
	}
	public static ShiurPlayer newInstance(String name, int index, VideoType videoType, int startTime) {

		ShiurPlayer fragment = new ShiurPlayer();
		Bundle args = new Bundle();
		args.putInt(EXTRA_INDEX, index);
		args.putString(EXTRA_NAME, name);
		// Stored as an ordinal; onCreateView turns it back with VideoType.values()[ordinal].
		args.putInt(EXTRA_VIDEO_TYPE, videoType.ordinal());
		args.putInt(EXTRA_START_TIME, startTime);
		fragment.setArguments(args);
		return fragment;
	}

	public ShiurPlayer() {


	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	private View.OnSystemUiVisibilityChangeListener mOnUiVisibilityChangeListener;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// Without arguments nothing is read or inflated, and mView is returned as it stands, which
		// is null on a first call.
		if (getArguments() != null) {
			mCurrentScreenMode = VideoType.values()[getArguments().getInt(EXTRA_VIDEO_TYPE)];
			mDaf = MasechtasDestributer.getInstance().getDafAtIndex(getArguments().getInt(EXTRA_INDEX));
			nStartTime = getArguments().getInt(EXTRA_START_TIME);
			// The Daf is looked up by index first; when that gives null, a Daf is built from the
			// name alone.
			if (mDaf == null){
				mDaf = new Daf(getArguments().getString(EXTRA_NAME));
			}
			// With no container no view is made, but the Daf, mode and start time above are still
			// set.
			if (container == null) {
				return null;
			}

			// The inflated view is reused, so the listeners and the image are not set up a second
			// time.
			if (mView != null) {
				return mView;
			}
			
			mView = inflater.inflate(R.layout.fragment_lesson_player, container, false);

			mTouchImage = (TouchImageView)mView.findViewById(R.id.img);
			mTouchImage.setOnClickListener(this);
			mVideoView = (FloatingVideoView)mView.findViewById(R.id.lesson_player_video);
			mVideoView.setOnCompletionListener(this);

			if (Utils.isSystemUiAvailable())
			{
				mOnUiVisibilityChangeListener = new View.OnSystemUiVisibilityChangeListener() {
					public void onSystemUiVisibilityChange(int visibility) {
						if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
							// The assignment inside the argument sets the flag and passes true, so
							// the controls come back when the system UI becomes visible again.
							ShowHideControls(bControlsShowing = true);
						}
					}
				};
				getActivity().getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(mOnUiVisibilityChangeListener);
			}
			
			UpdateScreenMesaurments();

			// The subtitle is set only when a decorated name exists; the host must be an
			// AppCompatActivity.
			if (mDaf != null && mDaf.getDecoretedName() != null)
				((AppCompatActivity)getActivity()).getSupportActionBar().setSubtitle(mDaf.getDecoretedName());
		}
		
		return mView;
	}
	private void UpdateScreenMesaurments()
	{
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		mHeight = displaymetrics.heightPixels;
		mWidth =  displaymetrics.widthPixels;
	}
	
	/**
	 * Uses the window's indeterminate progress indicator and does nothing while the fragment is
	 * detached.
	 */
	public void ShowInProgress(boolean bShow)
	{
		if (getActivity() != null)
			getActivity().setProgressBarIndeterminateVisibility(bShow);
	}
	
	@SuppressLint("NewApi")
	public void ShowHideControls(boolean bShow)
	{
		bControlsShowing = bShow;
		
		if (bShow)
		{
			((AppCompatActivity)getActivity()).getSupportActionBar().show();
			if (mMediaController != null)
				mMediaController.setVisibility(View.VISIBLE);
			// SYSTEM_UI_FLAG_VISIBLE clears the low-profile flag set when the controls are hidden.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
				getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		}
		else if (getActivity() != null)
		{
			((AppCompatActivity)getActivity()).getSupportActionBar().hide();
			if ( Utils.isSystemUiAvailable())
			{
			// set full screen mode
				getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
			}
			if (mMediaController != null)
				mMediaController.setVisibility(View.GONE);
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so the lesson info is requested again each time the fragment
		// starts.
		InitMovie();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// The position is read before pausing so onResume can restart from the same point.
		mCurrentPosition = mVideoView.getCurrentPosition();
		if (mVideoView.isPlaying()){
			mVideoView.pause();
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		mCurrentPosition = mVideoView.getCurrentPosition();
		mVideoView.pause();
	}

	@Override
	public void onResume() 
	{
		super.onResume();
		// Zero means nothing was saved; otherwise the hosting VideoActivity, to which getActivity
		// is cast, replays the same daf and mode from the saved position.
		if (mCurrentPosition != 0) {
			((VideoActivity)getActivity()).playVideo(mDaf.name, mCurrentScreenMode, mCurrentPosition);
		}
	}

	public void InitMovie() 
	{
		ShowInProgress(true);

		// The fragment is passed as the callback, and setup goes on in infoLoaded, which moves its
		// work onto the UI thread.
		ShiurDataCollector.getInfoByDafName(mDaf.name, mDaf.dafIndex, mDaf.shiurImageFormat, this);
		Logger.d("InitMovie");

		// At the end of the video, reviewPressed is called, which asks Director to play the review
		// video.
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
			@Override
			public void onCompletion(MediaPlayer mp) {
				reviewPressed();
			}
		});
	}

	public void HighLight(final HightLightData highLighteedPoint)
	{
		mTouchImage.HighLight(highLighteedPoint);
		mLastHighlightData = highLighteedPoint;
	}

	@Override
	public void playPressed(int position) {
		// Position is in ms: the video seeks first and then plays from there.
		mVideoView.seekTo(position);  
		mVideoView.start();
	}

	@Override
	public void repeatPressed() {
		int newTime  = 0;
		// Steps back 30 s and clamps at 0: at 45000 ms this gives 15000, and at 12000 ms it gives
		// -18000, which becomes 0.
		newTime= mVideoView.getCurrentPosition() - 30000; 
		if(newTime < 0){
			newTime = 0;
		}
		mVideoView.seekTo(newTime);   
	}

	@Override
	public void introductionPressed() {
		mCurrentScreenMode = VideoType.INTRODUCTION;
		// The mode is recorded here, but Director plays the introduction; this fragment does not
		// load it.
		Director.playVideo(getActivity(), mDaf.getMasechta().toString(), mDaf.getDafIndex(), VideoType.INTRODUCTION);
	}

	@Override
	public void shiurPressed() {
		mCurrentScreenMode = VideoType.SHIUR;
		// A cached copy of this daf's shiur is used when the cache gives one; otherwise the remote
		// shiurUrl is streamed.
		String localFile = CacheManager.getInstance().
				GetUriFromCache(mDaf.getMasechta().toString(), mDaf.getDafIndex(), VideoType.SHIUR);
		if (localFile != ""){
			mVideoView.setVideoURI(Uri.parse(localFile));
		}else{
			mVideoView.setVideoURI(Uri.parse(mDaf.shiurUrl));
		}
		mVideoView.start();
	}

	@Override
	public void reviewPressed() {
		Director.playVideo(getActivity(),  mDaf.getMasechta().toString(), mDaf.getDafIndex(), VideoType.REVIEW);
	}

	@Override
	public void toggleSound(boolean soundOn) {
		// This mutes or unmutes the whole music stream, not only this player.
		AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
		audioManager.setStreamMute(AudioManager.STREAM_MUSIC, !soundOn);
	}

	@Override
	public void toggleFavorite() {
		
		// Saves the controller's current time as a SHIUR bookmark; mMediaController is only set in
		// infoLoaded, so this needs the lesson info loaded first.
		VideoItem mi = new VideoItem(VideoType.SHIUR, mDaf.getMasechta(), mDaf.getDafIndex(), mMediaController.GetCurrentTime());
		DataDistributor.getInstance().addBookMark(mi);
		Toast.makeText(getActivity(), "Bookmark: " + mDaf.getDecoretedName() + " (" + mMediaController.GetCurrentTimeText() + ")", Toast.LENGTH_SHORT).show();
	}
	
	
	@Override
	public void stopPressed()
	{
		mVideoView.pause();
	}
	@Override
	public void timeChanged(final int time) 
	{		
		// shiurInfo is assigned in infoLoaded before this fragment becomes the controller's
		// listener, so it is set by the time the controller reports times here.
		if (shiurInfo.needToChangeImage(time))
		{
			// The current amud is updated at once, before the download posted below runs.
			shiurInfo.updateCurrentAmud(time);
			// load the right image for the given time
			
			Logger.d("timeChanged.needToChangeImage - time: " + time);
			// Posted to the view's queue because the download is started and the image view
			// changed on the UI thread.
			mView.post(new Runnable()
			{   
				@Override
				public void run() 
				{
					String newUrl = shiurInfo.getRightImageUrl(time);
					if (newUrl != null)
					{
						Logger.d("timeChanged.needToChangeImage - newUrl: " + newUrl);

						// The URL goes on the view's tag, and then the view itself is passed to
						// DownloadImagesTask.
						mTouchImage.setTag(newUrl);
						DownloadImagesTask mLoadImageTask = new DownloadImagesTask();
						mLoadImageTask.setListner(ShiurPlayer.this);
						// Cleared before the download so highlights wait until imageLoaded reports
						// the new page.
						mImageReady = false;
						mLoadImageTask.execute(mTouchImage); 
						// reset the zoom level
						mTouchImage.setMaxZoom(4);
					}
				}
			});
		}
		else if (mImageReady && shiurInfo.needToHighLightScreen(time))
		{
			mView.post(new Runnable()
			{   
				@Override
				public void run() 
				{
					Logger.d("timeChanged.needToHighLightScreen - time: " + time);
					HightLightData highLight = shiurInfo.getHighLighteedPoint(time);
					Logger.d("timeChanged.needToHighLightScreen - time: " + time);
					// The chosen point is stored in shiurInfo before it is drawn.
					shiurInfo.setCurrentDataPoint(highLight);
					Logger.d("timeChanged.needToHighLightScreen - highLight: " + highLight.toString());
					HighLight(highLight);
				}
			});
		}
	}
	@Override
	public void imageLoaded() 
	{
		// Called back by DownloadImagesTask once the page image has loaded.
		mImageReady = true;
	}
	@Override
	public void infoLoaded(final ShiurInfo info) 
	{
		Activity activity = getActivity();
		// Info that arrives after the fragment is detached is dropped.
		if (activity!=null){
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() 
				{
					shiurInfo = info;

					// this is the first time image is loaded so no need to fetch current image by current time
					String newUrl = shiurInfo.getRightImageUrl(0);
					mTouchImage = (TouchImageView) mView.findViewById(R.id.img);
					mTouchImage.setTag(newUrl);
					DownloadImagesTask mLoadImageTask = new DownloadImagesTask();
					mLoadImageTask.setListner(ShiurPlayer.this);
					mImageReady = false;
					mLoadImageTask.execute(mTouchImage); // start a new asyncTask for loading the image
					// reset the zoom level
					mTouchImage.setMaxZoom(4);

					VideoActivity activity = (VideoActivity) getActivity();
					// The controller belongs to the hosting VideoActivity; setting this fragment
					// as its listener is what routes time and button events here.
					mMediaController = activity.getLessonMediaController();
					mMediaController.setListner(ShiurPlayer.this);

					// Each prepared callback sets its own flag and then tries to start; whichever
					// of the two arrives second starts playback.
					mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							mIsVideoLoaded = true;
							beginPlaybackIfReady();
						}
					});
                    mTouchImage.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mIsImageLoaded = true;
                            beginPlaybackIfReady();
                        }
                    });
					// The video is loaded only after both prepared listeners are in place.
					loadMovie();
				}
			});
		}
	}

	private void loadMovie() {
		ShowInProgress(true);
		if (mVideoView.isPlaying()){
			mVideoView.pause();
		}

		// Tells the controller that the shiur, not the introduction or review, is playing.
		mMediaController.setVideoType(VideoType.SHIUR);
		String localFile = CacheManager.getInstance().
				GetUriFromCache(mDaf.getMasechta().toString(), mDaf.getDafIndex(), VideoType.SHIUR);
		if (localFile != ""){
			mVideoView.setVideoURI(Uri.parse(localFile));
		}else{
			mVideoView.setVideoURI(Uri.parse(mDaf.shiurUrl));
		}
		// The controller is bound to the inner VideoView that FloatingVideoView exposes.
		mMediaController.setMediaPlayer(mVideoView.getVideoView());
		// A start time of 90000, for example, seeks 90 s into the lesson and is then cleared.
		if (nStartTime != 0) 
		{
			mVideoView.seekTo(nStartTime);
			nStartTime = 0;
		}
	}


	private void beginPlaybackIfReady() {
		// Returns unless both the video and the image have reported prepared.
		if (mIsVideoLoaded && mIsImageLoaded){
			mIsVideoLoaded = true;
		}else {
			return;
		}
		ShowInProgress(false);
		bControlsShowing = false;
		// The controls are hidden as playback begins, so the page image gets the full screen.
		ShowHideControls(bControlsShowing);

		try {
			// Starts only while the screen is on; if the power service lookup throws, it starts
			// anyway.
			PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
			if (pm.isScreenOn()) {
				mVideoView.start();
			} 
		} catch(Exception ex){
			mVideoView.start();
		}
	}

	@Override
	public void fullscreenPressed() {
		ShowHideControls(false);
		
	}
	@Override
	public void manDisplayPressed(boolean manHidden) 
	{
		// Hiding the man hides the video and leaves only the image.
		if (manHidden)
			mVideoView.hideVideo();
		else
			mVideoView.showVideo();
	}
	
	@Override
	public void onClick(View v) 
	{
		// Each tap on the page image flips the controls between shown and hidden.
		bControlsShowing = !bControlsShowing;
		ShowHideControls(bControlsShowing);
	}

	@Override
	public void onCompletion(MediaPlayer mp) 
	{
		// When the video ends, the controls are shown if they were hidden.
		if (!bControlsShowing)
			ShowHideControls(true);
	}
	
	
	public void onScreenRotation(int screenRotation)
	{
		Bitmap b = null;
		if (getActivity() != null)
		{
			try
			{
				// The old width is kept before re-measuring, so a real change of orientation can
				// be detected.
				int oldWidth = mWidth;
				FileInputStream fis = getActivity().openFileInput(DISPLAYING_IMAGE_FILE_NAME);
				b = BitmapFactory.decodeStream(fis);				
				if (b!= null)
				{
					UpdateScreenMesaurments();
					
					mTouchImage.invalidate();
					// The image is re-laid out only when the width changed, and the last highlight
					// is drawn again afterwards.
					if (oldWidth != mWidth)
						mTouchImage.RotateScreen(mWidth, mHeight);
					
					mTouchImage.HighLight(mLastHighlightData);
					mTouchImage.invalidate();
				}
			}
			catch(FileNotFoundException e)
			{
				// A missing image file only prints the trace, and the layout stays as it was.
				e.printStackTrace();
			}

		}
	}
}
