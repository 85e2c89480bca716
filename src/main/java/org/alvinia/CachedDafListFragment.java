package org.alvinia;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

import org.alvinia.adapters.MasechetAdapter;
import org.alvinia.common.entitys.Masechta;
import org.alvinia.common.singeltons.data.NetDataProvider;

/**
 * The list of the downloads screen: "My Dafs", the dafs kept on the device, then the masechtas
 * that the catalogue offers. A tap hands the item's name to the activity's
 * {@link Callbacks#onItemSelected(String)}.
 */
public class CachedDafListFragment extends ListFragment {

	public interface Callbacks {
		void onItemSelected(String id);
	}

	private Callbacks mCallbacks;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ArrayList<String> items = new ArrayList<String>();
		items.add(CachedDafDetailFragment.MY_DAFS);
		for (Masechta masechta : NetDataProvider.getInstance().getAvailibleMasechta()) {
			items.add(masechta.toString());
		}
		setListAdapter(new MasechetAdapter(getActivity(), R.layout.masechet_list_item, items));
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mCallbacks = (Callbacks) context;
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		super.onListItemClick(listView, view, position, id);
		mCallbacks.onItemSelected((String) getListAdapter().getItem(position));
	}

	public void setActivateOnItemClick(boolean activateOnItemClick) {
		getListView().setChoiceMode(activateOnItemClick ? ListView.CHOICE_MODE_SINGLE
				: ListView.CHOICE_MODE_NONE);
	}
}
