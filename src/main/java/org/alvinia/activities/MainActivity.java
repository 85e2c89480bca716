package org.alvinia.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import org.alvinia.R;
import org.alvinia.common.entitys.VideoType;
import org.alvinia.common.singeltons.Director;
import org.alvinia.fragments.Dashboard;
import org.alvinia.views.SearchPopupView;

/**
 * The launcher. It shows the dashboard, which places the bookmark and recent lists through
 * showFrag once the dafim are loaded. Its menu opens the search popup and the downloads screen.
 */
public class MainActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated activity gets its dashboard back from the fragment manager.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new Dashboard()).commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_search) {
			// No daf to start from: the popup shows the first masechta and its first daf
			Dialog dialog = new Dialog(this);
			SearchPopupView search = new SearchPopupView(this, "", VideoType.SHIUR);
			search.SetHolder(dialog);
			dialog.setContentView(search);
			dialog.show();
			return true;
		}
		if (item.getItemId() == R.id.menu_downloads) {
			Director.showDownloadScreen(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void showFrag(int containerId, Fragment fragment) {
		getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commit();
	}
}
