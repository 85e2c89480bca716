package com.bralavo.ui.widgets.gallery.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;

/**
 * Shows an endless list by mapping every outer position onto the inner adapter, modulo the inner
 * count.
 */
public class AdapterLooper extends BaseAdapter {
	private SpinnerAdapter innerAdapter;
	
	public AdapterLooper(SpinnerAdapter innerAdapter) {
		this.innerAdapter = innerAdapter;
		
		/*
		 * Dispatch notify events to our observers when the inner adapters
		 * dataset changes.
		 */
		innerAdapter.registerDataSetObserver(new DataSetObserver(){
	      @Override
	      public final void onChanged() {
		      notifyDataSetChanged();
		   }
	
		   @Override
		   public final void onInvalidated() {
		      notifyDataSetInvalidated();
		   }
		});
	}
	
    /**
     * Returns the pivot position around which
     * the allowed range of positions is centered.
     * 
     * @return position pivot around which the allowed
     * 			 	range of positions is centered
     */
   public int getCenterPosition() {
	   int center = getCount() / 2;
	  
	   // Rounds down to a multiple of the inner count so the center shows inner item 0. With 10
	   // items, 1073741823 becomes 1073741820.
	   return center - (center % getInnerCount());
   }
   
   public int getCount() {
	   /*
	    * Return the integral equivalent of infinity for this data set.
	    */
	   return Integer.MAX_VALUE;
   }

   public SpinnerAdapter getInnerAdapter() {
	   return innerAdapter;
   }

   public int getInnerCount() {
	  return innerAdapter.getCount();
   }
   
   public int getInnerPosition(int position) {
      // Needs a non-empty inner adapter. A count of zero divides by zero here and in
      // getCenterPosition.
      return position % getInnerCount();
   }
   
   public Object getItem(int position) {
      return innerAdapter.getItem(getInnerPosition(position));
   }
   
   public long getItemId(int position) {
      return innerAdapter.getItemId(getInnerPosition(position));
   }

   @Override
   public int getItemViewType(int position) {
      return innerAdapter.getItemViewType(getInnerPosition(position));
   }

   public View getView(int position, View convertView, ViewGroup parent) {
      return innerAdapter.getView(getInnerPosition(position), convertView, parent);
   }

   @Override
   public int getViewTypeCount() {
      return innerAdapter.getViewTypeCount();
   }

   @Override
   public boolean isEmpty() {
      // Reports the inner state, so an empty inner adapter reads as empty even though getCount is
      // never zero.
      return innerAdapter.isEmpty();
   }
}
