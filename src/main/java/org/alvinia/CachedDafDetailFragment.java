/*
 * Lists the dafs for a masechta name passed in the arguments, using CacheManager for stored dafs
 * and NetDataProvider for available ones. When the name equals MY_DAFS, it shows every cached daf
 * and adds a menu to select and delete them. Otherwise it lists each daf the provider offers,
 * using the cached entry when one exists or a placeholder when none does. mDafs is the list the
 * adapter shows, so it is changed in place and each change is followed by notifyDataSetChanged.
 * The menu items exist only in MY_DAFS mode, and EnterEditMode depends on them.
 */
package org.alvinia;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.tjerkw.slideexpandable.library.ActionSlideExpandableListView;
import com.tjerkw.slideexpandable.library.SlideExpandableListAdapter;

import java.util.ArrayList;
import java.util.Hashtable;

import org.alvinia.adapters.CachedDafsListAdapter;
import org.alvinia.common.entitys.CachedDaf;
import org.alvinia.common.entitys.Masechta;
import org.alvinia.common.singeltons.data.CacheManager;
import org.alvinia.common.singeltons.data.NetDataProvider;

/**
 * A fragment representing a single CachedDaf detail screen. This
 * fragment is either contained in a {@link CachedDafListActivity} in two-pane
 * mode (on tablets) or a {@link CachedDafDetailActivity} on handsets.
 */
public class CachedDafDetailFragment extends Fragment implements
MenuItem.OnMenuItemClickListener {
	public static final String MASECHTA_NAME = "masechta_name";
	/**
	 * Used as both a title and a mode switch: a masechta argument equal to this string selects
	 * cache-management mode.
	 */
	public static final String MY_DAFS = "My Dafs";
	private String mMasechta;

	private View mRoot;
	/**
	 * The same instance is handed to the adapter and is only cleared and refilled, never replaced,
	 * so the adapter always sees the current contents.
	 */
	private ArrayList<CachedDaf> mDafs;
	private CachedDafsListAdapter mDafsAdapter;
	private MenuItem mEdit;
	private MenuItem mSelectAll;
	private MenuItem mDelete;
	private MenuItem mCancel;
	/**
	 * One shared toggle: the first Select All click checks everything, and the next one unchecks
	 * everything.
	 */
	private boolean mCheckAll;

	public CachedDafDetailFragment() {
		mDafs = new ArrayList<CachedDaf>();
		mCheckAll = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		if (getArguments().containsKey(MASECHTA_NAME)) {
			mMasechta = getArguments().getString(MASECHTA_NAME);
		} 
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.fragment_cacheddaf_detail,
				container, false);

		// Cleared because onCreateView can run again on the same fragment after its view is
		// destroyed, while mDafs outlives the view.
		mDafs.clear();

		// Get List of Cached Dafs
		CacheManager mgr = CacheManager.getInstance();
		ArrayList<CachedDaf> avilableDafs = mgr.GetListOfAvilableDafs();
		// Its keys follow the same masechta_daf scheme that the loop below builds, which makes
		// each lookup a direct match.
		Hashtable<String, CachedDaf> htAvilableDafs = mgr.GetHashTableFromAvilableDafs(avilableDafs);

		if (mMasechta.equals(MY_DAFS)){
			// Manage Mode
			getActivity().setTitle(mMasechta);
			mDafs.addAll(avilableDafs);
		}
		else{
			// Choose Mode
			getActivity().setTitle(mMasechta + " Downloads");
			NetDataProvider dp = NetDataProvider.getInstance();
			Masechta mEnum = Masechta.fromString(mMasechta);
			ArrayList<String> webDafs = new ArrayList<String>(dp.getAvailibleDafNameForMascheta(mMasechta));

			// Cache keys are the lowercased enum name, an underscore, then the daf name. For daf "5"
			// the key is mEnum.name().toLowerCase() + "_5", as CachedDaf.ToKeyName() builds it.
			for (String webdafName: webDafs){
				//Check if we have a hash match
				String key = mEnum.name().toLowerCase()+"_"+ webdafName;

				CachedDaf foundDaf;

				// A daf missing from the cache becomes a placeholder with empty strings. The daf
				// name must parse as an int: "5" gives 5, while a non-numeric name throws
				// NumberFormatException.
				if (!htAvilableDafs.containsKey(key)){
					// Create a lazy daf...
					foundDaf = new CachedDaf(mMasechta, Integer.parseInt(webdafName), "", "", "");
				}
				else{
					foundDaf = htAvilableDafs.get(key);
				}
				mDafs.add(foundDaf);
			}
		}

		// The plain adapter is wrapped so that txtDafName toggles and the expandable view slides
		// open for each row.
		mDafsAdapter = new CachedDafsListAdapter(getActivity(), mDafs);

		ActionSlideExpandableListView lv =  (ActionSlideExpandableListView)mRoot.findViewById(R.id.list);
		lv.setAdapter( new SlideExpandableListAdapter(
				mDafsAdapter,
				R.id.txtDafName,
				R.id.expandable
				));
		return mRoot;
	}


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Edit Only for My Dafs
		if (mMasechta.equals(MY_DAFS)){
			// The edit menu and its four item fields are set only in MY_DAFS mode, so they remain
			// null in Choose Mode.
			inflater.inflate(R.menu.cachemenu, menu);
			mEdit = menu.findItem(R.id.menu_edit);
			mSelectAll = menu.findItem(R.id.menu_select_all);
			mDelete = menu.findItem(R.id.menu_delete);
			mCancel = menu.findItem(R.id.menu_cancel);

			mEdit.setOnMenuItemClickListener(this);
			mSelectAll.setOnMenuItemClickListener(this);
			mDelete.setOnMenuItemClickListener(this);
			mCancel.setOnMenuItemClickListener(this);
		}
	}

	private void EnterEditMode(boolean enterEditMode){
		// Edit shows outside edit mode, and Select All, Delete and Cancel show only inside it.
		mEdit.setVisible(!enterEditMode);
		mSelectAll.setVisible(enterEditMode);
		mDelete.setVisible(enterEditMode);
		mCancel.setVisible(enterEditMode);
		mDafsAdapter.SetEditMode(enterEditMode);
		mDafsAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		ArrayList<CachedDaf> ad;
		switch (item.getItemId()){
		case R.id.menu_edit:
			EnterEditMode(true);
			break;
		case R.id.menu_cancel:
			EnterEditMode(false);
			break;
		case R.id.menu_delete:
			// The list for DeleteCachedDafs comes from the adapter, and CacheManager decides which
			// of those dafs are removed.
			ad = mDafsAdapter.getDafs();
			CacheManager mgr = CacheManager.getInstance();
			mgr.DeleteCachedDafs(ad);
			mDafs.clear();
            // The list is reloaded from the cache instead of removing rows, so it shows exactly
            // what remains stored.
            mDafs.addAll(mgr.GetListOfAvilableDafs());
			mDafsAdapter.notifyDataSetChanged();
			EnterEditMode(false);
			break;
		case R.id.menu_select_all:
			mCheckAll = !mCheckAll;
			for (CachedDaf cd: mDafs){
				cd.SetCheckAll(mCheckAll);
			}

			mDafsAdapter.notifyDataSetChanged();
			break;
		}

		// Returning false leaves the click unconsumed, so normal options-menu handling still runs
		// afterwards.
		return false;
	}
}
