/*
 * A media control bar that inflates its own layout and forwards play/pause, a 30-second back jump,
 * seeking, mute, fullscreen, favorite, a "man" toggle and three section labels to an
 * IShiurMediaController listener. A once-a-second Timer posts TIME_CHANGE to mHandler, which
 * refreshes the pause icon, seek bar and time labels and reports each new whole-second position to
 * the listener. The timer needs a player: setMediaPlayer starts it, detaching from the window
 * cancels it, and reattaching restarts it. The timer, the handler and the seek listener all read
 * mShowing and mDragging, so no updates run while the bar is hidden or being dragged.
 */
package org.alvinia.views;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Formatter;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.alvinia.R;
import org.alvinia.common.entitys.VideoType;
import org.alvinia.common.singeltons.App;
import org.alvinia.interfaces.IShiurMediaController;

public class LessonMediaController extends LinearLayout {

	private MediaController.MediaPlayerControl mPlayer;
	private Context                        mContext;
	private ViewGroup                      mRoot;
	private Timer                          mTimer;
	/**
	 * Last whole-second position sent to the listener; starting at -1 means the first tick reports
	 * even position 0.
	 */
	private long                           lastSentTimeChange = -1L;
	private TimerTask                      task;
	private ImageButton                    mPauseButton;
	private ImageButton                    mFullScreenButton;
	private ImageButton                    mBackButton;
	private ImageButton                    mFavoriteButton;
	private ImageButton                    mManButton;
	private ImageButton                    mMuteButton;
	private VideoType                      mVideoType;
	private boolean                        mUseLessonButtons;

	private static final int        sDefaultTimeout = 3000;
	/**
	 * The only message code mHandler acts on; any other code is ignored.
	 */
	private static final int        TIME_CHANGE               = 1;
	/**
	 * Starts true, so the show() call in init skips the refresh branch; timer ticks post nothing
	 * while this is false.
	 */
	private boolean                 mShowing        = true;
	private boolean                 mManHidden      = false;
	private boolean					isSoundAble = true;
	private boolean                 isFavorite      = false;
	/**
	 * True between start and stop of a seek-bar drag; the timer, the handler and setProgress all
	 * skip work then, so ticks don't pull the thumb from under the finger.
	 */
	private boolean                 mDragging;
	private SeekBar                 mProgress;
	private TextView                mEndTime, mCurrentTime;
	private TextView                mIntroduction, mShiur, mReview, mSelected;
	private IShiurMediaController   mListner;
	private LinearLayout mRootLayout;
	private boolean mIsInitlized = false;

	/**
	 * Shared by every stringForTime call and cleared at the start of each one, so formatting is
	 * not re-entrant.
	 */
	StringBuilder                   mFormatBuilder;
	Formatter                       mFormatter;

	/**
	 * Constructor used when inflated from XML; it always shows the favorite and man buttons.
	 */
	public LessonMediaController(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRoot = this;
		mContext = context;
		mUseLessonButtons = true;
		init(context, attrs, mUseLessonButtons);

	}

	/**
	 * Constructor for code; lesson buttons start hidden.
	 */
	public LessonMediaController(Context context) {
		super(context);
		init(context, null, false);
	}

	public LessonMediaController(Context context, boolean lessonbuttons) {
		super(context);
		init(context, null, lessonbuttons);
	}

	/**
	 * Order matters: the layout must be inflated before initControllerView can find children, and
	 * onScreenRotation may rebuild the seek box and run initControllerView a second time.
	 */
	private void init(Context context, AttributeSet attrs, boolean lessonbuttons) {
		LayoutInflater inflate = (LayoutInflater) context
		                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true the inflater returns the root passed in, so mRoot ends up as this
		// view.
		mRoot = (ViewGroup) inflate.inflate(R.layout.view_media_controller, this, true);
		mRootLayout = (LinearLayout) findViewById(R.id.mediacontroller_layout);
		mUseLessonButtons = lessonbuttons;
		initControllerView(mRoot);
		mContext = context;
		initFloatingWindow();
		show();
		onScreenRotation();
	}

	private void initFloatingWindow() {
		setFocusable(true);
		setFocusableInTouchMode(true);
		// Children such as the pause button get focus before the bar itself, and the bar still
		// receives key events through dispatchKeyEvent.
		setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		requestFocus();
	}

	/**
	 * Refreshes the play/pause icon right away and (re)starts the one-second timer.
	 */
	public void setMediaPlayer(MediaController.MediaPlayerControl player) {
		mPlayer = player;
		updatePausePlay();
		startTimer();
	}

	/**
	 * Cancels any running timer first, so repeated setMediaPlayer calls leave exactly one timer.
	 */
	private void startTimer() {

		if(mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}

		mTimer = new Timer();
		task = new TimerTask() {

			@Override
			public void run() {
				// Runs on the timer thread, which must not touch views, so it only posts a message
				// to mHandler.
				if(mShowing && (!mDragging) && mPlayer != null)
					mHandler.sendEmptyMessage(TIME_CHANGE);
			}
		};
		// First tick at once, then every 1000 ms.
		mTimer.scheduleAtFixedRate(task, 0, 1000);

	}

	private void cancelTimer() {
		if(mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	/**
	 * The timer stops with the screen that holds the controller, and starts again when the
	 * controller is attached again after a player was set.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if(mPlayer != null)
			startTimer();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		cancelTimer();
	}

	/**
	 * Created with the no-arg constructor, so messages run on the looper of the thread that built
	 * the controller.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case TIME_CHANGE:
					if(!mDragging) {
						updatePausePlay();
						if(mPlayer != null) {
							// Integer division truncates: 61,999 ms gives 61, so the listener
							// hears at most one change per second of playback.
							int time = mPlayer.getCurrentPosition() / 1000;
							setProgress();

							if(mListner != null && time != lastSentTimeChange) {
								mListner.timeChanged(time);
								lastSentTimeChange = time;
							}
						}
					}
					break;

				default:
					break;
			}
		}
	};

	/**
	 * Optional buttons are null-checked; the three section labels are not. setSeekLayout calls
	 * this again so the freshly inflated seek bar gets its listener and max.
	 */
	private void initControllerView(View v) {
		mPauseButton = (ImageButton) v.findViewById(R.id.mediacontroller_playpause);
		if(mPauseButton != null) {
			mPauseButton.requestFocus();
			mPauseButton.setOnClickListener(mPauseListener);
		}

		mBackButton = (ImageButton) v.findViewById(R.id.mediacontroller_back);
		if(mBackButton != null) {
			mBackButton.setOnClickListener(mBackListener);
		}
		mFavoriteButton = ((ImageButton) v.findViewById(R.id.mediacontroller_favorite_toggle));
		if(mFavoriteButton != null) {
			mFavoriteButton.setOnClickListener(mFavListener);
			mFavoriteButton.setVisibility(mUseLessonButtons ? VISIBLE : GONE);
		}
		mManButton = ((ImageButton) v.findViewById(R.id.mediacontroller_man_toggle));
		if(mManButton != null) {
			mManButton.setOnClickListener(mManListener);
			mManButton.setVisibility(mUseLessonButtons ? VISIBLE : GONE);
		}
		mManButton.setSelected(false);
		
		mMuteButton = ((ImageButton) v.findViewById(R.id.mediacontroller_sound_toggle));
		if(mMuteButton != null) {
			mMuteButton.setOnClickListener(mMuteListener);
		}
		
		mFullScreenButton = ((ImageButton) v.findViewById(R.id.mediacontroller_fullscreen));
		if(mFullScreenButton != null) {
			mFullScreenButton.setOnClickListener(mFulleScreenListener);
		}

		mProgress = (SeekBar) v.findViewById(R.id.mediacontroller_progress);
		if(mProgress != null) {
			if(mProgress instanceof SeekBar) {
				mProgress.setOnSeekBarChangeListener(mSeekListener);
			}
			// Progress is in thousandths of the duration; setProgress and the seek listener both
			// use this 0–1000 scale.
			mProgress.setMax(1000);
		}

		mEndTime = (TextView) v.findViewById(R.id.mediacontroller_time);
		mCurrentTime = (TextView) v.findViewById(R.id.mediacontroller_time_current);
		mFormatBuilder = new StringBuilder();
		// The Formatter appends into mFormatBuilder, which is why stringForTime resets the
		// builder.
		mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

		mIntroduction = (TextView) mRoot.findViewById(R.id.mediacontroller_introduction);
		mShiur = (TextView) mRoot.findViewById(R.id.mediacontroller_shiur);
		mReview = (TextView) mRoot.findViewById(R.id.mediacontroller_review);
		mIntroduction.setOnClickListener(introductionPressed);
		mShiur.setOnClickListener(shiurPressed);
		mReview.setOnClickListener(reviewPressed);
		// Introduction is the selected label after each run; text colors are not changed here.
		mSelected = mIntroduction;
		mIsInitlized = true;
	}

	public void show() {
		show(sDefaultTimeout);
	}

	/**
	 * Marks the controller as showing and refreshes its progress and play/pause state.
	 * 
	 * @param timeout
	 *            The timeout in milliseconds; currently unused.
	 */
	public void show(int timeout) {
		// The refresh and focus run only on a hidden-to-shown change; the icon is refreshed either
		// way.
		if(!mShowing) {
			setProgress();
			if(mPauseButton != null) {
				mPauseButton.requestFocus();
			}
			mShowing = true;
		}
		updatePausePlay();
	}

	/**
	 * Returns whether or not the controller is showing.
	 * 
	 * @return True if the controller is showing, false otherwise.
	 */
	public boolean isShowing() {
		return mShowing;
	}

	/**
	 * Marks the controller as hidden.
	 */
	public void hide() {
		if(mShowing) {
			mShowing = false;
		}
	}

	/**
	 * Example: 3,725,000 ms is 3725 s, formatted as "1:02:05"; 65,000 ms has no hours and gives
	 * "01:05".
	 */
	private String stringForTime(int timeMs) {
		int totalSeconds = timeMs / 1000;

		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;

		mFormatBuilder.setLength(0);
		if(hours > 0) {
			return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
		} else {
			return mFormatter.format("%02d:%02d", minutes, seconds).toString();
		}
	}

	/**
	 * Returns the position in ms, or 0 without a player or during a drag.
	 */
	private int setProgress() {
		if(mPlayer == null || mDragging) {
			return 0;
		}
		int position = mPlayer.getCurrentPosition();
		int duration = mPlayer.getDuration();
		if(mProgress != null) {
			if(duration > 0) {
				// use long to avoid overflow
				long pos = 1000L * position / duration;
				mProgress.setProgress((int) pos);
			}
			int percent = mPlayer.getBufferPercentage();
			// Buffer percentage 0–100 is scaled to the 0–1000 bar: 45% becomes 450.
			mProgress.setSecondaryProgress(percent * 10);
		}

		if(mCurrentTime != null) {
			mCurrentTime.setText(stringForTime(position));
		}

		if(mEndTime != null) mEndTime.setText(stringForTime(duration));
		return position;
	}

	/**
	 * Reads mPlayer directly, so setMediaPlayer must have been called first.
	 */
	public int GetCurrentTime() {

		return mPlayer.getCurrentPosition();
	}

	public String GetCurrentTimeText() {

		return stringForTime(mPlayer.getCurrentPosition());
	}

	/**
	 * Every touch is consumed and marks the bar shown.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		show(sDefaultTimeout);
		return true;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent ev) {
		show(sDefaultTimeout);
		return false;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		// Requiring repeat count 0 means a held key toggles playback once, not on each
		// auto-repeat.
		if(event.getRepeatCount() == 0 && (keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_SPACE)) {
			doPauseResume();
			show(sDefaultTimeout);
			if(mPauseButton != null) {
				mPauseButton.requestFocus();
			}
			return true;
		} else if(keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
			if(mPlayer != null && mPlayer.isPlaying()) {
				mPlayer.pause();
				updatePausePlay();
			}
			return true;
		} else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			return super.dispatchKeyEvent(event);
		} else if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {

			// Back and menu are consumed here after hiding, so they are not passed on through
			// super.dispatchKeyEvent.
			hide();
			return true;
		} else {
			show(sDefaultTimeout);
		}
		return super.dispatchKeyEvent(event);
	}

	private View.OnClickListener mPauseListener = new View.OnClickListener() {

		public void onClick(View v) {
			doPauseResume();
			show(sDefaultTimeout);
		}
	};

	private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
		public void onStartTrackingTouch(SeekBar bar) {
			// The argument to show is not applied; the drag state comes from mDragging below.
			show(3600000);
			mDragging = true;
		}

		public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
			// Changes set by setProgress are not from the user and must not trigger seeks.
			if(!fromuser) {
				return;
			}

			if(mPlayer != null) {
				// Maps the 0–1000 bar back to ms: progress 250 of a 600,000 ms duration seeks to
				// 150,000.
				long newposition = (long) mPlayer.getDuration() * progress / 1000L;
				mPlayer.seekTo((int) newposition);
				if(mCurrentTime != null) mCurrentTime.setText(stringForTime((int) newposition));
			}
		}

		// The listener hears the final position directly, outside the lastSentTimeChange check, so
		// the same second can be sent twice.
		public void onStopTrackingTouch(SeekBar bar) {
			mDragging = false;
			if(mListner != null && mPlayer != null) {
				mListner.timeChanged(mPlayer.getCurrentPosition() / 1000);
			}

			setProgress();
			updatePausePlay();
			show(sDefaultTimeout);
		}
	};

	/**
	 * Needs the player and pause button; without them the icon is left alone.
	 */
	private void updatePausePlay() {
		if(mRoot == null || mPauseButton == null || mPlayer == null) {
			return;
		}

		if(mPlayer.isPlaying()) {
			mPauseButton.setImageResource(R.drawable.ic_action_pause);
		} else {
			mPauseButton.setImageResource(R.drawable.ic_action_play);
		}
	}

	private void doPauseResume() {
		if(mPlayer == null) {
			return;
		}

		if(mPlayer.isPlaying()) {
			mPlayer.pause();
		} else {
			mPlayer.start();
		}
		updatePausePlay();
	}

	private View.OnClickListener mBackListener = new View.OnClickListener() {

		public void onClick(View v) {
			if(mPlayer == null) {
				return;
			}
			// Example: at 45,000 ms this seeks to 15,000; at 10,000 ms the negative value -20,000
			// is passed to seekTo as is.
			int time = mPlayer.getCurrentPosition() - (30 * 1000);

			mPlayer.seekTo(time);
			setProgress();
			show(sDefaultTimeout);
		}
	};

	/**
	 * Flips mManHidden, mirrors it in the button's selected state and passes the new value to the
	 * listener.
	 */
	private View.OnClickListener mManListener = new View.OnClickListener() {

		public void onClick(View v) {
			mManHidden = !mManHidden;
			mManButton.setSelected(mManHidden);
			if(mListner != null) mListner.manDisplayPressed(mManHidden);
		}
	};
	/**
	 * When sound is on, a click asks the listener to turn it off and swaps the icon; the flag
	 * flips even with no listener set.
	 */
	private View.OnClickListener mMuteListener = new View.OnClickListener() {

		public void onClick(View v) {
			if(isSoundAble) {
				if(mListner != null)
					mListner.toggleSound(false);
				mMuteButton.setImageResource(R.drawable.ic_action_sound);
			} else {
				if(mListner != null)
					mListner.toggleSound(true);
				mMuteButton.setImageResource(R.drawable.ic_action_soundon);
			}
			isSoundAble = !isSoundAble;
		}
	};
	private View.OnClickListener mFulleScreenListener = new View.OnClickListener() {

		public void onClick(View v) {
			if(mListner != null)
				mListner.fullscreenPressed();
		}
	};

	private View.OnClickListener mFavListener = new View.OnClickListener() {

		public void onClick(View v) {
			if(mListner != null) mListner.toggleFavorite();
		}
	};

	public MediaController.MediaPlayerControl getPlayer() {

		return mPlayer;
	}

	/**
	 * Sets the current media type Based on current view type does nesessary adjustments in order to provide context aware
	 * buttons buttons
	 * 
	 * @param videoType
	 */
	public void setVideoType(VideoType videoType) {
		mVideoType = videoType;
		// check that inilizing was done
		if(!mIsInitlized)
			return;
		switch (mVideoType) {
			case INTRODUCTION:
				setIsShiur(false);
				displayIntroduction();
				break;
			case REVIEW:
				setIsShiur(false);
				displayReview();
				break;
			case SHIUR:
				setIsShiur(true);
				displayShiur();
				break;
			default:
				break;
		}
	}

	public void setListner(IShiurMediaController mListner) {
		this.mListner = mListner;
	}

	/**
	 * Moves the highlight by recoloring the old label idle and the new one focused, then notifies
	 * the listener even when the label was already selected.
	 */
	OnClickListener introductionPressed = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if(!mSelected.equals(mIntroduction)) {
				mSelected.setTextColor(getResources().getColor(R.color.controller_color_idle));
				mSelected = mIntroduction;
				mSelected.setTextColor(getResources().getColor(R.color.controller_color_focused));
			}
			if(mListner != null)
				mListner.introductionPressed();
		}
	};
	OnClickListener shiurPressed         = new OnClickListener() {

		@Override
		public void onClick(View v) {

			if(!mSelected.equals(mShiur)) {
				mSelected.setTextColor(getResources().getColor(R.color.controller_color_idle));
				mSelected = mShiur;
				mSelected.setTextColor(getResources().getColor(R.color.controller_color_focused));
			}
			if(mListner != null)
				mListner.shiurPressed();
		}
	};
	OnClickListener reviewPressed        = new OnClickListener() {

		@Override
		public void onClick(View v) {

			if(!mSelected.equals(mReview)) {

				mSelected.setTextColor(getResources().getColor(R.color.controller_color_idle));
				mSelected = mReview;
				mSelected.setTextColor(getResources().getColor(R.color.controller_color_focused));
			}
			if(mListner != null)
				mListner.reviewPressed();

		}
	};

	/**
	 * Same recolor as the label click listeners but with no listener callback, so setVideoType can
	 * change the highlight without echoing back.
	 */
	private void displayShiur() {

		if(!mSelected.equals(mShiur)) {
			mSelected.setTextColor(getResources().getColor(R.color.controller_color_idle));
			mSelected = mShiur;
			mSelected.setTextColor(getResources().getColor(R.color.controller_color_focused));
		}
	}

	private void displayIntroduction() {
		if(!mSelected.equals(mIntroduction)) {
			mSelected.setTextColor(getResources().getColor(R.color.controller_color_idle));
			mSelected = mIntroduction;
			mSelected.setTextColor(getResources().getColor(R.color.controller_color_focused));
		}

	}

	private void displayReview() {

		if(!mSelected.equals(mReview)) {
			mSelected.setTextColor(getResources().getColor(R.color.controller_color_idle));
			mSelected = mReview;
			mSelected.setTextColor(getResources().getColor(R.color.controller_color_focused));
		}
	}

	/**
	 * Overwrites mUseLessonButtons, so a later initControllerView run from setSeekLayout keeps the
	 * same button visibility.
	 */
	private void setIsShiur(boolean isShiur) {

		mUseLessonButtons = isShiur;

		if(mIsInitlized) {
			mFavoriteButton.setVisibility(mUseLessonButtons ? VISIBLE : GONE);
			mManButton.setVisibility(mUseLessonButtons ? VISIBLE : GONE);
		}
	}

	/**
	 * Tries to place the seek bar in a different layout if tablet in landscape
	 */
	private void setSeekLayout() {
		/* clearup old view */
		View oldSeekView = mRootLayout.findViewById(R.id.mediacontroller_seekbox);
		// Removing the old seek box keeps repeated rotations from stacking copies in the root
		// layout.
		if(oldSeekView != null) {
			mRootLayout.removeView(oldSeekView);
		}

		LayoutInflater inflate = (LayoutInflater) mContext
		                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated unattached; the orientation check below decides where it goes.
		View newSeekView = inflate.inflate(R.layout.view_seekbox, mRootLayout, false);
		FrameLayout seekBarFrame = (FrameLayout) findViewById(R.id.media_controller_inline_seekbar_holder);
		if(seekBarFrame != null) {
			// Landscape centers the seek box in the inline holder; portrait puts it first in the
			// root layout and empties the holder. Without that holder nothing is added.
			if(getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				                LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER;
				seekBarFrame.addView(newSeekView, params);
			} else {
				mRootLayout.addView(newSeekView, 0);
				seekBarFrame.removeAllViews();
			}
		}
		/* Init view */
		initControllerView(mRoot);
	}

	/**
	 * Changes layout only on tablets; init calls it once at construction.
	 */
	public void onScreenRotation() {
		if(App.isTablet(getContext()))
			setSeekLayout();
	}
}
