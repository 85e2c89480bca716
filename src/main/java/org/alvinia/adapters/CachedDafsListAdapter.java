/*
 * Shows cached pages in a list, one row per CachedDaf, with four parts: introduction, shiur,
 * review and all. In normal mode each part shows a play or download icon, a size or download label
 * and a progress bar, and clicks go to onClick. onClick either plays a cached video through
 * Director or queues a download through CacheManager.DownloadDaf. In edit mode each row shows
 * checkboxes that write straight into the CachedDaf through SetCheck. getView asks CacheManager
 * about running downloads, keyed by masechta, index and type, and points them at the newly built
 * views.
 */
package org.alvinia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import org.alvinia.R;
import org.alvinia.common.entitys.CachedDaf;
import org.alvinia.common.entitys.VideoType;
import org.alvinia.common.singeltons.Director;
import org.alvinia.common.singeltons.data.CacheManager;

public class CachedDafsListAdapter extends BaseAdapter implements View.OnClickListener {

	private LayoutInflater inflater;
	private ArrayList<CachedDaf> mData;
	private Context mContext;
	private boolean mIsEditMode = false;
	/**
	 * Icon for a part with no size yet (tap downloads); IMAGE_PLAY is used once the part's size is
	 * above zero.
	 */
	final public static int IMAGE_DOWNLOAD = android.R.drawable.arrow_down_float;
	final public static int IMAGE_PLAY = android.R.drawable.ic_media_play;
	/**
	 * Alpha for a part's title when that part has no size; OPACITY_ITEM restores full opacity.
	 */
	private static final float OPACITY_NOITEM = 0.3f;
	private static final float OPACITY_ITEM = 1.0f;

	public CachedDafsListAdapter(Context context, ArrayList<CachedDaf> datas) {
		this.mContext = context;

		inflater = LayoutInflater.from(context);
		this.mData = datas;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public CachedDaf getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0; clicks find their item through the position tag set in getView
		// instead.
		return 0;
	}

	/**
	 * Inflates a new row on every call and ignores converView, so no listener, tag or visibility
	 * carries over from another position.
	 */
	@Override
	public View getView(int position, View converView, ViewGroup parent) {
		CacheManager cacheManager = CacheManager.getInstance();
		final CachedDaf daf = mData.get(position);

		if (!mIsEditMode) {// Normal mode
			final LinearLayout vi = (LinearLayout) inflater.inflate(R.layout.expandable_list_item, null);

			TextView txtName = (TextView) vi.findViewById(R.id.txtDafName);

			// With a null daf, only the click tags and listeners below are set, and the row keeps
			// the layout's default texts.
			if (daf != null) {
				TextView txtIntro = (TextView) vi.findViewById(R.id.txtDafIntro);
				TextView txtShiur = (TextView) vi.findViewById(R.id.txtDafShiur);
				TextView txtReview = (TextView) vi.findViewById(R.id.txtDafReview);
				final ImageView imgIntroAction = (ImageView) vi.findViewById(R.id.imgIntroAction);
				final ImageView imgShiurAction = (ImageView) vi.findViewById(R.id.imgShiurAction);
				final ImageView imgReviewAction = (ImageView) vi.findViewById(R.id.imgReviewAction);
				final ImageView imgAllAction = (ImageView) vi.findViewById(R.id.imgAllAction);
				final TextView lblIntroStatus = (TextView) vi.findViewById(R.id.lblIntroStatus);
				final TextView lblShiurStatus = (TextView) vi.findViewById(R.id.lblShiurStatus);
				final TextView lblReviewStatus = (TextView) vi.findViewById(R.id.lblReviewStatus);
				final TextView lblAllStatus = (TextView) vi.findViewById(R.id.lblAllStatus);
				final ProgressBar pbIntro = (ProgressBar) vi.findViewById(R.id.pbIntroduction);
				final ProgressBar pbShiur = (ProgressBar) vi.findViewById(R.id.pbShiur);
				final ProgressBar pbReview = (ProgressBar) vi.findViewById(R.id.pbReview);
				final ProgressBar pbAll = (ProgressBar) vi.findViewById(R.id.pbAll);

				// A size above zero is treated as cached: the title at full alpha, the size text
				// and a play icon. Otherwise the title is dimmed to 0.3, the icon is a download
				// arrow and the label reads download.
				if (daf.GetIntroSize() > 0) {
					txtIntro.setAlpha(OPACITY_ITEM);
					lblIntroStatus.setText(daf.GetIntroSizeText());
					imgIntroAction.setImageDrawable(mContext.getResources().getDrawable(IMAGE_PLAY));
				} else {
					txtIntro.setAlpha(OPACITY_NOITEM);
					imgIntroAction.setImageDrawable(mContext.getResources().getDrawable(IMAGE_DOWNLOAD));
					lblIntroStatus.setText(R.string.download);
				}
				if (daf.GetShiurSize() > 0) {
					txtShiur.setAlpha(OPACITY_ITEM);
					lblShiurStatus.setText(daf.GetShiurSizeText());
					imgShiurAction.setImageDrawable(mContext.getResources().getDrawable(IMAGE_PLAY));
				} else {
					txtShiur.setAlpha(OPACITY_NOITEM);
					imgShiurAction.setImageDrawable(mContext.getResources().getDrawable(IMAGE_DOWNLOAD));
					lblShiurStatus.setText(R.string.download);
				}
				if (daf.GetReviewSize() > 0) {
					txtReview.setAlpha(OPACITY_ITEM);
					lblReviewStatus.setText(daf.GetReviewSizeText());
					imgReviewAction.setImageDrawable(mContext.getResources().getDrawable(IMAGE_PLAY));
				} else {
					txtReview.setAlpha(OPACITY_NOITEM);
					imgReviewAction.setImageDrawable(mContext.getResources().getDrawable(IMAGE_DOWNLOAD));
					lblReviewStatus.setText(R.string.download);
				}
				// The all part has no title to dim; only its status label changes.
				if (daf.GetAllSize() > 0) {
					lblAllStatus.setText(daf.GetAllSizeText());
				} else {
					lblAllStatus.setText(R.string.download);
				}
				txtName.setText(daf.GetFullName());

				// Keys are masechta lowercased, "_", index, "_", type lowercased. For masechta
				// "Abc", index 5 and SHIUR the key is "abc_5_shiur".
				String key;
				// Intro

				key = daf.GetMasechta().toLowerCase() + "_" + Integer.toString(daf.GetIndex()) + "_"
				              + CacheManager.DownloadType.INTRODUCTION.toString().toLowerCase();

				// A non-null result is taken as a download in progress. Its icon is hidden, its
				// progress bar is shown, and the download task is rebound to this row's views,
				// because getView builds new views each time.
				CacheManager.DownloadInfo downloadInfo = cacheManager.DafDownloading(key);

				if (downloadInfo != null) {
					imgIntroAction.setVisibility(View.GONE);
					pbIntro.setVisibility(View.VISIBLE);
					downloadInfo.DownloadAsyncObject.SetNewViews(imgIntroAction, pbIntro, lblIntroStatus);
				}

				// Shiur

				key = daf.GetMasechta().toLowerCase() + "_" + Integer.toString(daf.GetIndex()) + "_"
				              + CacheManager.DownloadType.SHIUR.toString().toLowerCase();

				downloadInfo = cacheManager.DafDownloading(key);

				if (downloadInfo != null) {
					imgShiurAction.setVisibility(View.GONE);
					pbShiur.setVisibility(View.VISIBLE);
					downloadInfo.DownloadAsyncObject.SetNewViews(imgShiurAction, pbShiur, lblShiurStatus);
				}

				// Review
				key = daf.GetMasechta().toLowerCase() + "_" + Integer.toString(daf.GetIndex()) + "_"
				              + CacheManager.DownloadType.REVIEW.toString().toLowerCase();

				downloadInfo = cacheManager.DafDownloading(key);

				if (downloadInfo != null) {
					imgReviewAction.setVisibility(View.GONE);
					pbReview.setVisibility(View.VISIBLE);
					downloadInfo.DownloadAsyncObject.SetNewViews(imgReviewAction, pbReview, lblReviewStatus);
				}

				// All
				key = daf.GetMasechta().toLowerCase() + "_" + Integer.toString(daf.GetIndex()) + "_"
				              + CacheManager.DownloadType.ALL.toString().toLowerCase();

				downloadInfo = cacheManager.DafDownloading(key);

				if (downloadInfo != null) {
					imgAllAction.setVisibility(View.GONE);
					pbAll.setVisibility(View.VISIBLE);
					downloadInfo.DownloadAsyncObject.SetNewViews(imgAllAction, pbAll, lblAllStatus);
				}

			}

			LinearLayout vgIntro = (LinearLayout) vi.findViewById(R.id.vgIntro);
			LinearLayout vgShiur = (LinearLayout) vi.findViewById(R.id.vgShiur);
			LinearLayout vgReview = (LinearLayout) vi.findViewById(R.id.vgReview);
			LinearLayout vgAll = (LinearLayout) vi.findViewById(R.id.vgAll);

			// The position tag is how the shared onClick finds which CachedDaf a tapped part
			// belongs to.
			vgIntro.setTag(Integer.valueOf(position));
			vgShiur.setTag(Integer.valueOf(position));
			vgReview.setTag(Integer.valueOf(position));
			vgAll.setTag(Integer.valueOf(position));

			vgIntro.setOnClickListener(this);
			vgShiur.setOnClickListener(this);
			vgReview.setOnClickListener(this);
			vgAll.setOnClickListener(this);

			return vi;
		} else {// Edit Mode
			// Edit mode reads daf without a null check, unlike normal mode.
			final LinearLayout vi = (LinearLayout) inflater.inflate(R.layout.editable_list_item, null);

			TextView txtName = (TextView) vi.findViewById(R.id.txtDafName);

			txtName.setText(daf.GetFullName());
			txtName.setClickable(false);

			final CheckBox chkInro = (CheckBox) vi.findViewById(R.id.chkInro);
			final CheckBox chkShiur = (CheckBox) vi.findViewById(R.id.chkShiur);
			final CheckBox chkReview = (CheckBox) vi.findViewById(R.id.chkReview);

			final CheckBox chkAll = (CheckBox) vi.findViewById(R.id.chkAll);
			// Checking "all" checks or unchecks every video type
			chkAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Calling setChecked on the three boxes also fires their own listeners, which
					// store the same value again for each type.
					daf.SetCheck(VideoType.INTRODUCTION, isChecked);
					daf.SetCheck(VideoType.SHIUR, isChecked);
					daf.SetCheck(VideoType.REVIEW, isChecked);
					chkInro.setChecked(isChecked);
					chkShiur.setChecked(isChecked);
					chkReview.setChecked(isChecked);
				}
			});

			chkInro.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					daf.SetCheck(VideoType.INTRODUCTION, isChecked);
				}
			});

			chkShiur.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					daf.SetCheck(VideoType.SHIUR, isChecked);
				}
			});

			chkReview.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					daf.SetCheck(VideoType.REVIEW, isChecked);
				}
			});

			// Parts with no size are dimmed to 0.5 here, not to OPACITY_NOITEM.
			if (daf.GetIntroSize() == 0l) {
				final TextView lblIntro = (TextView) vi.findViewById(R.id.txtIntro);
				lblIntro.setAlpha(0.5f);
			}
			if (daf.GetShiurSize() == 0l) {
				final TextView lblShiur = (TextView) vi.findViewById(R.id.txtShiur);
				lblShiur.setAlpha(0.5f);
			}
			if (daf.GetReviewSize() == 0l) {
				final TextView text = (TextView) vi.findViewById(R.id.txtReview);
				text.setAlpha(0.5f);
			}

			// Checked values
			chkInro.setChecked(daf.GetChecked(VideoType.INTRODUCTION));
			// These run after the listeners are attached, so each one that changes a box's state
			// writes the same value back to daf.
			chkShiur.setChecked(daf.GetChecked(VideoType.SHIUR));
			chkReview.setChecked(daf.GetChecked(VideoType.REVIEW));

			// Set last. If this changes the box's state, the all-listener runs and overwrites all
			// three types with that state.
			chkAll.setChecked(daf.GetAllChecked());

			return vi;
		}
	}

	@Override
	public void onClick(View v) {
		// The tag is the Integer position that getView put on each part group. type starts as ALL,
		// and only the four part groups have this listener.
		int position = (Integer) v.getTag();
		CachedDaf daf = mData.get(position);
		CacheManager cacheManager = CacheManager.getInstance();
		CacheManager.DownloadType type = CacheManager.DownloadType.ALL;
		// An empty string from GetUriFromCache is taken to mean not cached. Any other value plays
		// the video and returns before a download is queued.
		String uri = "";

		switch (v.getId()) {
		case R.id.vgIntro:
			type = CacheManager.DownloadType.INTRODUCTION;
			// Only the introduction lookup turns spaces in the masechta into underscores; the
			// other lookups pass it as it is.
			uri = cacheManager.GetUriFromCache(daf.GetMasechta().replace(" ", "_"), daf.GetIndex(),
			                                   VideoType.INTRODUCTION);

			if (uri != "") {
				Director.playVideo(mContext, daf.GetMasechta(), daf.GetIndex(), VideoType.INTRODUCTION);
				return;
			}

			break;
		case R.id.vgShiur:

			type = CacheManager.DownloadType.SHIUR;
			uri = cacheManager.GetUriFromCache(daf.GetMasechta(), daf.GetIndex(), VideoType.SHIUR);

			if (uri != "") {
				Director.playVideo(mContext, daf.GetMasechta(), daf.GetIndex(), VideoType.SHIUR);
				return;
			}
			break;
		case R.id.vgReview:
			type = CacheManager.DownloadType.REVIEW;
			uri = cacheManager.GetUriFromCache(daf.GetMasechta(), daf.GetIndex(), VideoType.REVIEW);

			if (uri != "") {
				Director.playVideo(mContext, daf.GetMasechta(), daf.GetIndex(), VideoType.REVIEW);
				return;
			}
			break;
		// Returns only when all three parts are cached. If any part is missing, it falls through
		// and queues an ALL download.
		case R.id.vgAll:
			type = CacheManager.DownloadType.ALL;
			String uriIntro = cacheManager.GetUriFromCache(daf.GetMasechta(), daf.GetIndex(), VideoType.INTRODUCTION);

			String uriReview = cacheManager.GetUriFromCache(daf.GetMasechta(), daf.GetIndex(), VideoType.REVIEW);

			String uriShiur = cacheManager.GetUriFromCache(daf.GetMasechta(), daf.GetIndex(), VideoType.SHIUR);

			// if all of the files exist -- do nothing
			if (uriIntro != "" && uriShiur != "" && uriReview != "") {
				return;
			}
			break;

		}

		// Row children: 1 = progress bar, 2 = action image, 3 = status label
		ViewGroup layout = (ViewGroup) v;

		ProgressBar pbDownload;
		ImageView imgAction;
		TextView lblAvialableSize;

		// The casts depend on the layout's child order; if it changes, these lines throw
		// ClassCastException.
		View view = layout.getChildAt(1);
		pbDownload = (ProgressBar) view;

		view = layout.getChildAt(2);
		imgAction = (ImageView) view;

		view = layout.getChildAt(3);
		lblAvialableSize = (TextView) view;

		// A part whose label reads unzipping ignores taps, so a second download is not started on
		// top of it.
		if (lblAvialableSize.getText().equals(mContext.getString(R.string.unzipping)))
			return;
		// Lowercased with spaces turned into underscores, so "Abc Def" becomes "abc_def".
		String masechta = daf.GetMasechta().toLowerCase().replace(" ", "_");
		imgAction.setVisibility(View.GONE);
		pbDownload.setVisibility(View.VISIBLE);
		// The row shows 10 percent progress and the in-queue label at once, before CacheManager
		// reports anything.
		pbDownload.setProgress(10);
		lblAvialableSize.setText(mContext.getString(R.string.in_queue));

		// The progress bar, icon and label go with the request, so CacheManager holds these views
		// for the download.
		cacheManager.DownloadDaf(masechta, daf.GetIndex(), type, pbDownload, imgAction, lblAvialableSize);
	}

	/**
	 * Only stores the flag, with no notifyDataSetChanged here. Rows already on screen keep their
	 * old layout until the list builds them again.
	 */
	public void SetEditMode(boolean state) {
		this.mIsEditMode = state;
	}

	/**
	 * Returns the adapter's own list object, so changes made through it appear when rows are next
	 * built.
	 */
	public ArrayList<CachedDaf> getDafs() {
		return mData;
	}
}
