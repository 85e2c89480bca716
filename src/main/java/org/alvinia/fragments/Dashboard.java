/*
 * Builds the dashboard screen and fills it once the masechta data has loaded. onCreateView picks a
 * tablet or phone layout and fills in the current masechta's title and remaining days. If the
 * device is online, it shows a progress dialog and asks MasechtasDestributer to load data. When
 * loading finishes, masechtaLoaded adds the bookmark and recent list fragments once per view,
 * fills the cover flow with dafim around today and closes the dialog. The fragment stays
 * registered with NetVerifier from onCreateView to onDestroyView, so a connection that comes back
 * can start the load again.
 */
package org.alvinia.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import org.alvinia.R;
import org.alvinia.activities.MainActivity;
import org.alvinia.adapters.DafCardsAdapter;
import org.alvinia.common.entitys.Daf;
import org.alvinia.common.singeltons.App;
import org.alvinia.common.singeltons.Director;
import org.alvinia.common.singeltons.data.MasechtasDestributer;
import org.alvinia.common.singeltons.data.NetDataProvider;
import org.alvinia.common.singeltons.net_verifier.NetVerifier;
import org.alvinia.common.utils.DateTimeUtils;
import org.alvinia.common.utils.JewishCalender;
import org.alvinia.common.utils.Logger;
import org.alvinia.common.utils.Utils;
import org.alvinia.interfaces.IMasechtaLoaded;
import org.alvinia.interfaces.INetListner;
import org.alvinia.views.ClickableGalleryFlowCover;
import org.alvinia.views.RegionTitleView;

/**
 * Implements three callbacks: INetListner for connectivity changes, IMasechtaLoaded for the load
 * result, and OnClickListener for the feedback and settings buttons.
 */
public class Dashboard extends Fragment implements INetListner,
		IMasechtaLoaded, View.OnClickListener {
	public Dashboard() {

	}

	/**
	 * Set on the first masechtaLoaded, so the child lists are added only once per view.
	 */
	boolean bInitComplete = false;

	/**
	 * Child list fragments, created in InitFragments and placed into the bookmark and recent
	 * holders.
	 */
	VideoList recent;
	VideoList available;
	VideoList bookmark;
	/**
	 * Both singletons are fetched in onCreate, and the layout builders read mCalender, so they
	 * rely on onCreate having run before onCreateView.
	 */
	private JewishCalender mCalender;
	private NetDataProvider mProvider;
	private ClickableGalleryFlowCover mCoverflow;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mProvider = NetDataProvider.getInstance();
		mCalender = JewishCalender.getInstance();
		}

	@Override
	public void onPause() {
		Logger.d(DEBUG_TAG, "OnPause");
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		NetVerifier.getInstance().removeListner(this);
		// A view made again gets the lists again.
		bInitComplete = false;
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		Logger.d(DEBUG_TAG, "onResume");

		super.onResume();
	}


	
	TabHost mTabHost;
	TextView mEndingTitlePort;
	TextView todaysBrachosTextView = null;
	RegionTitleView mEndingTitle;
	View mRoot;

	public static String DEBUG_TAG = "Dashboard";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.d(DEBUG_TAG, "onCreateView");

		if (App.isTablet(getActivity())) {
			mRoot = creatTabletView(inflater, container, savedInstanceState);
		} else {
			mRoot = creatPhoneView(inflater, container, savedInstanceState);
		}

		// When offline, no dialog is shown and nothing loads here; connectionEventTriggerd starts
		// the load once the network returns.
		if (NetVerifier.getInstance().connectedToNet()) {
			showDialog();
			MasechtasDestributer.getInstance().loadAvailableMasechtas(
					getActivity(), this);

		} else {
			Log.e(DEBUG_TAG, "Not Connected");
		}
		// Registered whether or not the device is online, and removed again in onDestroyView.
		NetVerifier.getInstance().registerListner(this);
		return mRoot;

	}

	private View creatPhoneView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.d(DEBUG_TAG, "creatPhoneView");
		mRoot = inflater.inflate(R.layout.fragment_dashboard, container, false);

		// ********************************************
		// Initialize the gallery so it can be updated
		// ********************************************
		mCoverflow = (ClickableGalleryFlowCover) mRoot

		.findViewById(R.id.dashboard_coverflow);

		// Show remaining days in Text View
		int iRemainingDays = JewishCalender.getMasechtaRemainingDays();

		TextView remainingDays = (TextView) mRoot
				.findViewById(R.id.dashboard_masechta_remiaing_days);

		remainingDays.setText(Integer.toString(iRemainingDays));

		String currentMasechta = mCalender.getCurrentMasechtaDecoratedName();

		// Update View
		String title = String.format(getString(R.string.time_to_end),
				currentMasechta);

		// The controls that exist depend on orientation: landscape has the region title and the
		// two buttons, portrait has a plain title and a two-tab host. Any other orientation value
		// fills in neither.
		int orientation = this.getResources().getConfiguration().orientation;

		if (Configuration.ORIENTATION_LANDSCAPE == orientation) {

			mEndingTitle = (RegionTitleView) mRoot
					.findViewById(R.id.dashboard_masechta_end_title);

			mEndingTitle.setTitle(title);

			View feedback = mRoot

			.findViewById(R.id.dashboard_btn_feedback);

			feedback.setOnClickListener(this);

			View settings = mRoot

			.findViewById(R.id.dashboard_btn_settings);

			settings.setOnClickListener(this);
		} else if (Configuration.ORIENTATION_PORTRAIT == orientation) {

			// The portrait title is a plain TextView, not the RegionTitleView used in landscape.
			mEndingTitlePort = (TextView) mRoot
					.findViewById(R.id.dashboard_masechta_end_title_port);

			mEndingTitlePort.setText(title);

			// find the tabhost.
			mTabHost = (TabHost) mRoot.findViewById(R.id.tabhost);

			// 2nd - complete TabHost initialization.
			mTabHost.setup();

			// 3rd - create 1st tab.
			TabHost.TabSpec spec1 = mTabHost.newTabSpec("Bookmark");

			spec1.setContent(R.id.dashboard_bookmark_holder);

			spec1.setIndicator(getString(R.string.bookmarks));

			mTabHost.addTab(spec1);

			TabHost.TabSpec spec2 = mTabHost.newTabSpec("Recent");

			spec2.setContent(R.id.dashboard_recent_holder);

			spec2.setIndicator(getString(R.string.recently_viewed));

			mTabHost.addTab(spec2);

			// Called once before the listener is attached, so the first tab is coloured before any
			// tab change happens.
			setColors();
			mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
				@Override
				public void onTabChanged(String tabId) {

					setColors();

				}
			});

		}

		return mRoot;

	}

	private View creatTabletView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.d(DEBUG_TAG, "creatTabletView");
		// With no container there is nothing to attach to, so no view is built and onCreateView
		// returns null.
		if (container == null) {
			return null;
		}

		// If mRoot is already set, that view is returned as it is, without inflating or binding
		// again.
		if (mRoot != null) {
			return mRoot;

		}

		mRoot = inflater
				.inflate(R.layout.fragment_dashboard, container, false);

		// ********************************************
		// Initialize the gallery so it can be updated
		// ********************************************
		mCoverflow = (ClickableGalleryFlowCover) mRoot

		.findViewById(R.id.dashboard_coverflow);

		mEndingTitle = (RegionTitleView) mRoot
				.findViewById(R.id.dashboard_masechta_end_title);

		// Update View
		String currentMasechta = mCalender.getCurrentMasechtaDecoratedName();

		String title = String.format(getString(R.string.time_to_end),
				currentMasechta);

		mEndingTitle.setTitle(title);

		// Show remaining days in Text View
		int iRemainingDays = JewishCalender.getMasechtaRemainingDays();

		TextView remainingDays = (TextView) mRoot
				.findViewById(R.id.dashboard_masechta_remiaing_days);

		remainingDays.setText(Integer.toString(iRemainingDays));

		View feedback = mRoot

		.findViewById(R.id.dashboard_btn_feedback);

		feedback.setOnClickListener(this);

		View settings = mRoot

		.findViewById(R.id.dashboard_btn_settings);

		settings.setOnClickListener(this);

		return mRoot;

	}

	/****
	 * Called when connection changes....
	 **/
	@Override
	public void connectionEventTriggerd(boolean status) {
		Logger.d(DEBUG_TAG, "connectionEventTriggerd");
		// Loads only when the connection is up and the distributer holds nothing, so a connection
		// that flickers after a load does not fetch again.
		if (status
				&& MasechtasDestributer.getInstance().isEmpty()) {
			showDialog();
			MasechtasDestributer.getInstance().loadAvailableMasechtas(
					getActivity(), this);
		}

	}

	/**************************************************************
	 * Adds the bookmark and recent lists once, then sets up the cover flow.
	 **************************************************************/

	private void InitFragments(final MainActivity activity) {
		Logger.d(DEBUG_TAG, "InitFragments");
		// Later masechtaLoaded calls skip the lists, which keeps showFrag from adding them a
		// second time, but still set up the cover flow and dismiss the dialog.
		final boolean bListsAdded = this.bInitComplete;
		// The flag is set on the calling thread before the runnable is posted, and the runnable
		// reads the copy taken just before. The first call therefore adds the lists and every
		// later call skips them.
		this.bInitComplete = true;
		Logger.d(DEBUG_TAG, "InitFragments");

		// With no attached activity nothing is posted, so neither the cover flow nor the dialog is
		// touched.
		if (getActivity() != null)
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!bListsAdded) {
						bookmark = new VideoListBookmarks();
						activity.showFrag(R.id.dashboard_bookmark_holder, bookmark);

						recent = new VideoList();
						recent.setListType(VideoList.RECENT);
						activity.showFrag(R.id.dashboard_recent_holder, recent);
					}

					setupCoverfLow();
					dismissDialog();

				}
			});
	}

	@Override
	public void masechtaLoaded() {
		Logger.d(DEBUG_TAG, "masechtaLoaded");
		// The host must be a MainActivity, because the list fragments are placed through its
		// showFrag.
		MainActivity activity = (MainActivity) getActivity();

		InitFragments(activity);

	}

	private void setupCoverfLow() {
		Logger.d(DEBUG_TAG, "setupCoverfLow");

		// The two clones keep today unchanged. For example, with today the 10th of a month, min is
		// the 6th and max is the 14th.
		Calendar today = Calendar.getInstance();
		Calendar min = (Calendar) today.clone();
		min.add(Calendar.DAY_OF_MONTH, -4);
		Calendar max = (Calendar) today.clone();
		max.add(Calendar.DAY_OF_MONTH, 4);

		ArrayList<Daf> dafim = mProvider.getDafsInDateRange(getActivity(), min,
				max);
		DafCardsAdapter cardsAdapter = new DafCardsAdapter(getActivity(), dafim);
		mCoverflow.setAdapter(cardsAdapter);

		mCoverflow.setClipChildren(false);

		// When the list is empty, no selection is made.
		if (!dafim.isEmpty()) {

			int todaysImageNum = 0;
			// Selects the first daf whose date is today, or the first card if none is. For
			// example, with nine dafim and today at index 4, the selection is 4.
			for (int i = 0; i < dafim.size(); i++) {

				if (DateTimeUtils.isToday(dafim.get(i).getDate())) {
					todaysImageNum = i;
					break;
				}
			}
			mCoverflow.setSelection(todaysImageNum);
		}

	}

	/****
	 * Called to show the Dialog...
	 **/

	ProgressDialog dialog;

	private void showDialog() {

		Logger.d(DEBUG_TAG, "showDialog");

		Activity activity = getActivity();
		if (activity == null) {
			Log.e(DEBUG_TAG, "Error in ShowDialog, Activity is null!");
			return;

		} else {
			Log.e(DEBUG_TAG, "Activity is not null!");

			if (activity.isFinishing()) {
				Log.e(DEBUG_TAG, "active is finishing.");
				return;
			} else {
				// One ProgressDialog is created per fragment and then reused, and it is shown
				// again only if it is hidden.
				if (dialog == null) {
					dialog = new ProgressDialog(activity);
					dialog.setMessage(getString(R.string.LoadingMsg));
					dialog.setTitle(getString(R.string.app_name));
					dialog.setIcon(R.drawable.ic_launcher);
					dialog.show();
				} else if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		}

	}

	/***
	 * Dismiss the Dialog
	 */
	private void dismissDialog() {
		Logger.d(DEBUG_TAG, "dismissDialog");
		// The dialog may never have been created, for example when showDialog found no activity or
		// the device was offline.
		if (dialog != null)
			dialog.dismiss();

	}

	@Override
	public void onClick(View v) {
		Logger.d(DEBUG_TAG, "onClick");
		// Dispatches on view id; clicks from any other view are ignored.
		switch (v.getId()) {
		case R.id.dashboard_btn_settings:
			Director.showSettingsScreen(getActivity());
			break;
		case R.id.dashboard_btn_feedback:
			Utils.sendEmail(getActivity(), "support@helpdesk.example");
			break;
		default:
			break;

		}
	}

	private void setColors() {
		Logger.d(DEBUG_TAG, "setColors");
		// highlight the current tab and dim the other one
		mTabHost.getTabWidget()
				.getChildAt(mTabHost.getCurrentTab())
				.setBackgroundColor(
						Color.parseColor("#ff888888")); // selected

		// (current + 1) % 2 picks the other tab, so 0 maps to 1 and 1 maps to 0. This holds only
		// while the host has exactly two tabs.
		mTabHost.getTabWidget()
				.getChildAt((mTabHost.getCurrentTab() + 1) % 2)
				.setBackgroundColor(
						Color.parseColor("#bebebe")); // unselected
	}

}
