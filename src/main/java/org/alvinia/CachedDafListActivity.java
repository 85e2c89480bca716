package org.alvinia;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * An activity representing a list of CachedDafs. This activity
 * has different presentations for handset and tablet-size devices. On
 * handsets, the activity presents a list of items, which when touched,
 * lead to a {@link CachedDafDetailActivity} representing
 * item details. On tablets, the activity presents the list of items and
 * item details side-by-side using two vertical panes.
 * <p>
 * The activity makes heavy use of fragments. The list of items is a
 * {@link CachedDafListFragment} and the item details (if present) is a
 * {@link CachedDafDetailFragment}.
 * <p>
 * This activity also implements the required
 * {@link CachedDafListFragment.Callbacks} interface to listen for item selections.
 */
public class CachedDafListActivity extends AppCompatActivity
implements CachedDafListFragment.Callbacks {

	/**
	 * Whether or not the activity is in two-pane mode, i.e. running on a tablet
	 * device.
	 */
	private boolean mTwoPane;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cacheddaf_list);

		// The layout resource picks the mode. Two-pane holds only when the detail container exists
		// in the inflated layout.
		if (findViewById(R.id.cacheddaf_detail_container) != null) {
			// The detail container view is present only in the
			// large-screen layouts. If this view is present, then the
			// activity should be in two-pane mode.
			mTwoPane = true;

			View detailsView = findViewById(R.id.cacheddaf_detail_container);
			// The dashboard background goes on the detail pane here. The list pane below gets it
			// in both modes.
			detailsView.setBackgroundResource(R.drawable.bg_dashboard);
			// In two-pane mode, list items should be given the
			// 'activated' state when touched.
			((CachedDafListFragment) getSupportFragmentManager().findFragmentById(
					R.id.cacheddaf_list)).setActivateOnItemClick(true);

		}
		// The list fragment view exists in both layouts, so it is not null-checked.
		View listView = findViewById(R.id.cacheddaf_list);
		listView.setBackgroundResource(R.drawable.bg_dashboard);
	}

	/**
	 * Callback method from {@link CachedDafListFragment.Callbacks} indicating that
	 * the item with the given ID was selected.
	 */
	@Override
	public void onItemSelected(String id) {
		// The id is the masechta name, passed on under MASECHTA_NAME whichever mode is active.
		if (mTwoPane) {
			// In two-pane mode, show the detail view in this activity by
			// adding or replacing the detail fragment using a
			// fragment transaction.
			Bundle arguments = new Bundle();
			arguments.putString(CachedDafDetailFragment.MASECHTA_NAME, id);
			CachedDafDetailFragment fragment = new CachedDafDetailFragment();
			fragment.setArguments(arguments);
			// Replace rather than add, so selecting another item swaps out the old detail fragment
			// and only one stays.
			getSupportFragmentManager().beginTransaction()
			.replace(R.id.cacheddaf_detail_container, fragment).commit();

		} else {
			// In single-pane mode, simply start the detail activity
			// for the selected item ID.
			Intent detailIntent = new Intent(this, CachedDafDetailActivity.class);
			// The detail activity copies this extra into its fragment's arguments.
			detailIntent.putExtra(CachedDafDetailFragment.MASECHTA_NAME, id);
			startActivity(detailIntent);
		}
	}
}
