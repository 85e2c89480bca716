/*
 * Lists masechta names as strings: each row is a new masechet_list_item whose txtDafName shows the
 * string at that position.
 */
package org.alvinia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.alvinia.R;

public class MasechetAdapter  extends ArrayAdapter<String>   {

	private LayoutInflater inflater;

	public MasechetAdapter( Context context, int  resource, ArrayList<String> masechtot) {
		super(context, resource, masechtot);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View converView, ViewGroup parent) {		

		String masechet = getItem(position);

		RelativeLayout vi;

		// Inflated fresh on every call. converView is never reused, so no state carries over from
		// a recycled row.
		vi = (RelativeLayout) inflater.inflate(R.layout.masechet_list_item, null);

		TextView txtName = (TextView) vi.findViewById(R.id.txtDafName);		

		txtName.setText(masechet);

		return vi;
	}


}
