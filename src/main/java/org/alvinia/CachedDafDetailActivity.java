package org.alvinia;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * An activity representing a single CachedDaf detail screen. This
 * activity is only used on narrow width devices. On tablet-size devices,
 * item details are presented side-by-side with a list of items
 * in a {@link CachedDafListActivity}.
 * <p>
 * This activity is mostly just a 'shell' activity containing nothing
 * more than a {@link CachedDafDetailFragment}.
 */
public class CachedDafDetailActivity extends AppCompatActivity {

	/**
	 * Handset-only host that places one detail fragment for the masechta named in the intent.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cacheddaf_detail);

		// Show the Up button in the action bar.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// After a recreation the fragment manager restores the existing fragment, so adding one
		// again would stack a duplicate.
		if (savedInstanceState == null) {


			Bundle arguments = new Bundle();
			// The extra is copied into the fragment arguments, where the fragment's onCreate reads
			// it.
			arguments.putString(CachedDafDetailFragment.MASECHTA_NAME,
					getIntent().getStringExtra(CachedDafDetailFragment.MASECHTA_NAME));
			CachedDafDetailFragment fragment = new CachedDafDetailFragment();
			fragment.setArguments(arguments);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.cacheddaf_detail_container, fragment).commit();            
		}
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// This ID represents the Home or Up button. In the case of this
			// activity, the Up button is shown. Use NavUtils to allow users
			// to navigate up one level in the application structure.
			NavUtils.navigateUpTo(this, new Intent(this,
					CachedDafListActivity.class));
			// Returning true marks the Up press as handled.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
