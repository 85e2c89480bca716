package org.alvinia.views;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bralavo.interfaces.WheelInterfaces;
import com.bralavo.widget.wheel.WheelSpinner;

import java.util.ArrayList;

import org.alvinia.R;
import org.alvinia.adapters.WheelStringsAdapter;
import org.alvinia.common.entitys.Daf;
import org.alvinia.common.entitys.Masechta;
import org.alvinia.common.entitys.VideoType;
import org.alvinia.common.singeltons.Director;
import org.alvinia.common.singeltons.data.MasechtasDestributer;
import org.alvinia.common.singeltons.data.NetDataProvider;
import org.alvinia.common.singeltons.net_verifier.NetVerifier;
import org.alvinia.common.utils.Logger;

/**
 * Popup with a masechta wheel and a daf wheel. Picking a masechta reloads the daf wheel, and the
 * go button plays the dedication video for the chosen pair.
 */
public class SearchPopupView  extends LinearLayout implements WheelInterfaces.Listeners.OnWheelItemSelectedListener, android.view.View.OnClickListener {

	private Context mContext;

	private ViewGroup mRoot;
	private WheelSpinner mMasechtaWheel;
	private WheelSpinner mDafWheel;
	private Dialog mHolder = null;
	private NetDataProvider mProvider;
	private WheelStringsAdapter mDafsAdapter;
	
	private String sDafNumber = null;
	private String sMasechetName = null;
	private String  sLessionType = null;
	
    private final ArrayList<String> mMasechtot = new ArrayList<String>();
    private final ArrayList<String> mDafs = new ArrayList<String>();
    private String mLastFiltered;
    private final String DEBUG_TAG = "SearchPopupView";
    
    
	public void SetHolder(Dialog holder){
		mHolder = holder;
	}
		
	/**
	 * 
	 * @param context
	 * @param sMasechet the lesson name as the server sends it, parts separated by '_'
	 *                  with the daf number last. Must not be null.
	 * @param videoType 
	 */
	public SearchPopupView(Context context, String sMasechet, VideoType videoType) {
		super(context);
		
		//Extract the values from sMasechet, replace the masechet string to correct masechet
		// name, replace the _ to space and then crate masechta.
		if(!sMasechet.isEmpty())
		{
			// The last part is the daf number and the parts before it the name, as Masechta's
			// toString gives it: "rosh_hashana_5" gives the name "Rosh hashana" and daf "5".
			String[] newValues = sMasechet.split("_");
	
			sMasechet = newValues[0];
			sMasechet = sMasechet.substring(0, 1).toUpperCase();
					
			sDafNumber = newValues[newValues.length-1];
			sMasechetName = "";
			// Each name part must be non-empty, since charAt(0) is read.
			for(int i=0; i < newValues.length-1; i++){
				String tempStr = newValues[i];
				char firstChar = tempStr.charAt(0);
				if (i == 0) firstChar = Character.toUpperCase(firstChar);
				tempStr = firstChar + tempStr.substring(1);
				sMasechetName =  sMasechetName + tempStr + " ";
			}
			sMasechetName = sMasechetName.trim();
			sLessionType = videoType.toString();
		}
		else
		{
			// Empty input leaves the type empty, so setupWheelData skips preselecting a masechta
			// and daf.
			sMasechetName = "";
			sDafNumber = "";
			sLessionType = "";
		}
		
		init(context);
    }

	private void init(Context context) {
		mContext = context;
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRoot = (ViewGroup) li.inflate(R.layout.view_search_popup, this, true);
        mMasechtaWheel = (WheelSpinner) mRoot.findViewById(R.id.search_popup_wheel_masechta);
        mDafWheel = (WheelSpinner) mRoot.findViewById(R.id.search_popup_wheel_daf);
        mMasechtaWheel.setCallbackDuringFling(false);
        mMasechtaWheel.setOnWheelItemSelectedListener(this);
        
		mProvider = NetDataProvider.getInstance();
		
		//Get the data from the calss, take te availble masechta and convert them into string.
		ArrayList<Masechta> availableMasechtas = new ArrayList<Masechta>(mProvider.getAvailibleMasechta());
		for (Masechta masechta : availableMasechtas)
			mMasechtot.add(masechta.toString());

		//Get the daf values of the masechta to select, else of the first.
		if(mMasechtot != null && mMasechtot.size() > 0)
			mLastFiltered = mMasechtot.contains(sMasechetName) ? sMasechetName : mMasechtot.get(0);
		// mLastFiltered records which masechta the daf list belongs to. It stays null when no
		// masechta is available.
		mDafs.addAll(mProvider.getAvailibleDafNameForMascheta(mLastFiltered));
        
        findViewById(R.id.search_popup_go_button).setOnClickListener(this);
        setupWheelData();
	}

	/**
	 * an adapter to the masechta wheel and to the daf wheel from the lists that was
	 * creaqted earlier. Those list had been craeted from the Net Data provider.
	 */
	private void setupWheelData() {
		mMasechtaWheel.setAdapter(new WheelStringsAdapter(getContext(), R.layout.textview_wheel, mMasechtot));
		mDafsAdapter = new WheelStringsAdapter(getContext(), R.layout.textview_wheel, mDafs);
		mDafWheel.setAdapter(mDafsAdapter);
		
		// Case we are coming from a lesson, init the view with its masechta and daf selected.
		if(sLessionType != "")
		{
			// The rebuilt name must match the Masechta toString text exactly; no match gives an
			// index of -1.
			int masechetIndex = mMasechtot.indexOf(sMasechetName);
			mMasechtaWheel.setSelection(masechetIndex);
			int dafIndex = mDafs.indexOf(sDafNumber);
			mDafWheel.setSelection(dafIndex);
		}
	}
	
	/**
	 * Replaces the daf list and adapter for the given masechta, and always resets the daf
	 * selection to the first item.
	 */
	private void refreshDafs(String masechta) {
		mDafs.clear();
		mDafs.addAll(mProvider.getAvailibleDafNameForMascheta(masechta));
		mDafsAdapter = new WheelStringsAdapter(getContext(), R.layout.textview_wheel, mDafs);
		mDafWheel.setAdapter(mDafsAdapter);
		mDafWheel.requestLayout();
		mDafWheel.invalidate();
		mDafWheel.setSelection(0);
	}

	@Override
	public void onItemSelected(WheelInterfaces.Views.WheelViewInterface parent, View view, int position, long id) {
		if (parent.equals(mMasechtaWheel)) {
			String seletced = mMasechtot.get(position);
			// Reselecting the masechta already shown does not reload the dafs or reset the daf
			// selection.
			if (!seletced.equals(mLastFiltered)){
				refreshDafs(seletced);
				mLastFiltered = seletced;
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.search_popup_go_button){
			
			playSelectedVideo();
		} 
	}

	/**
	 * Does nothing while offline. The wheel text has its spaces turned back into underscores to
	 * match the form Masechta.fromString expects.
	 */
	private void playSelectedVideo() {
		if(NetVerifier.getInstance().connectedToNet())
		{
			Masechta masechta;
			
			try
			{
				masechta = Masechta.fromString(mMasechtaWheel.getSelectedItem().toString().replace(" ", "_"));
			}
			catch (Exception e) 
			{
				Logger.e(DEBUG_TAG , "Index Out Of Bounds at playSelectedVideo(), Excpetion: " + e.toString());
				// Returns without dismissing the dialog, so the user can pick again.
				return;
			}
			
			
			// Daf labels must be plain integers, because this parse is outside the try.
			int dafNumber = Integer.parseInt(mDafWheel.getSelectedItem().toString());
			
			// The dialog closes before the lookup, so it closes even when no daf is found.
			if(null != mHolder)
				mHolder.dismiss();
			Daf daf = MasechtasDestributer.getInstance().GetDafFromEnum(masechta, dafNumber);
			if(null != daf )
			{
				Director.playDedicationVideo(mContext, daf, VideoType.INTRODUCTION);
			}

		}
	}

}
