package org.alvinia.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import org.alvinia.common.entitys.Daf;
import org.alvinia.views.DafCardView;

/**
 * The dashboard's cover flow: one DafCardView a daf. Each card is new, because a card keeps the
 * arrows and the today colour of the daf it was given.
 */
public class DafCardsAdapter extends BaseAdapter {

	private final Context mContext;
	private final ArrayList<Daf> mDafs;

	public DafCardsAdapter(Context context, ArrayList<Daf> dafs) {
		mContext = context;
		mDafs = dafs;
	}

	@Override
	public int getCount() {
		return mDafs.size();
	}

	@Override
	public Object getItem(int position) {
		return mDafs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DafCardView card = new DafCardView(mContext);
		card.setDaf(mDafs.get(position));
		return card;
	}
}
