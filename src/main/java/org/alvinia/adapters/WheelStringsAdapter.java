/*
 * An ArrayAdapter of strings built from a list or an array that also implements the wheel adapter
 * interface and returns false from isCyclical.
 */
package org.alvinia.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.bralavo.interfaces.WheelInterfaces;

import java.util.ArrayList;

public class WheelStringsAdapter extends ArrayAdapter<String> implements  WheelInterfaces.Adapters.WheelAdapterInterface {


	public WheelStringsAdapter( Context context, int textViewResourceId, ArrayList<String> objects) {
		super(context, textViewResourceId, objects);
	}
	public WheelStringsAdapter(Context context, int textViewResourceId, String[] objects) {
		super(context,textViewResourceId, objects);
	}
	@Override
	public boolean isCyclical() {
		return false;
	}

}
