package org.alvinia;

import android.support.v4.app.ListFragment;
import android.widget.ListView;

/**
 * The list of the downloads screen. So far it holds only what CachedDafListActivity calls; its
 * items are not listed yet.
 */
public class CachedDafListFragment extends ListFragment {

	public interface Callbacks {
		void onItemSelected(String id);
	}

	public void setActivateOnItemClick(boolean activateOnItemClick) {
		getListView().setChoiceMode(activateOnItemClick ? ListView.CHOICE_MODE_SINGLE
				: ListView.CHOICE_MODE_NONE);
	}
}
