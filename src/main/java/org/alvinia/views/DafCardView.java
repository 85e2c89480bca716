/*
 * A card showing one daf: its English name and a Hebrew title built from the masechta, a daf word
 * and the daf number, plus its Gregorian and Hebrew dates, with the Hebrew date tinted when the
 * daf falls on today. The constructors only inflate the layout and cache the views, so setDaf must
 * run before any click, because onClick and setTitle read mDaf. Touches reach the card through
 * dispatchManualTouchEvent, which hit-tests them against three image views and turns a quick
 * release into onClick. onClick then asks Director to play the matching video type. In portrait,
 * setDaf also hides the left or right arrow when this daf is at an end of the range taken from
 * MasechtasDestributer's shared list.
 */
package org.alvinia.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Vector;

import com.kosherjava.zmanim.hebrewcalendar.HebrewDateFormatter;
import com.kosherjava.zmanim.hebrewcalendar.JewishDate;

import org.alvinia.R;
import org.alvinia.common.dateutils.JewishUtil;
import org.alvinia.common.entitys.Daf;
import org.alvinia.common.entitys.VideoType;
import org.alvinia.common.singeltons.Director;
import org.alvinia.common.singeltons.data.MasechtasDestributer;
import org.alvinia.common.utils.DateTimeUtils;

public class DafCardView extends LinearLayout implements View.OnClickListener {

	/**
	 * Word placed between the masechta name and the number in the Hebrew title, read once from a
	 * string resource.
	 */
	private String sHebrewDaf;

	private ImageView mRightArrow;

	private ImageView mLeftArrow;
	//
	// Class Members
	//
	
    private ViewGroup mRoot;
	private TextView mEnglishText;
	private TextView mHebrewText;
	private TextView mEnglishDateText;
	private TextView mHebrewDateText;
	private Daf mDaf;
	private Context mContext;
	private HebrewDateFormatter mFormatter;
	/**
	 * A press held this long or longer, from down to up, does not count as a click.
	 */
	private static final long MAX_CLICK_TIME_MS = 200;
	
	/**
	 * Checked in this order; the first view containing the touch point wins.
	 */
	private final int[] mClickableViews = {
		R.id.cardview_iv_introduction,
		R.id.cardview_iv_shiur,
		R.id.cardview_iv_review
	};
		
	public DafCardView(Context context) {
		super(context);
		init(context);
	}

	@SuppressLint("NewApi")
	public DafCardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public DafCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // Because attachToRoot is true, the returned root is this card itself, and the lookups
	    // below search the inflated children.
	    mRoot = (ViewGroup) li.inflate(R.layout.view_daf_card, this, true);
	    mEnglishText = (TextView) mRoot.findViewById(R.id.txtEnglish);
	    mHebrewText = (TextView) mRoot.findViewById(R.id.txtHebrew);
	    mEnglishDateText = (TextView) mRoot.findViewById(R.id.txtEnglishDate);
	    mHebrewDateText = (TextView) mRoot.findViewById(R.id.txtHebrewDate);
	    mLeftArrow = (ImageView) mRoot.findViewById(R.id.leftArrow);
        mRightArrow = (ImageView) mRoot.findViewById(R.id.rightArrow);
        
	    sHebrewDaf = mContext.getString(R.string.HebDaf);
	    mFormatter = new HebrewDateFormatter();
	    // Makes the formatter produce Hebrew characters rather than a transliteration.
	    mFormatter.setHebrewFormat(true);
	}

	
	private void setTitle(String name) {
	    mEnglishText.setText(name);
	    // The masechta name is mapped to Hebrew, then the daf word, then the daf index written as
	    // a Hebrew number.
	    String temp = JewishUtil.getHebrewMasechta(mDaf.getMasechta().toString())+sHebrewDaf+JewishUtil.getHebrewNumber(mDaf.getDafIndex());
	    mHebrewText.setText(temp);
	}
	
	private void setDate(Calendar c) {
	    // The pattern gives the full weekday, the short month, a two-digit day and a four-digit
	    // year.
	    CharSequence strDate = DateFormat.format("EEEE MMM dd, yyyy ", c);
	    mEnglishDateText.setText(strDate);
	    JewishDate jDate = new JewishDate(c);
	    mHebrewDateText.setText(mFormatter.format(jDate));
	}
	
	/**
	 * Passing false leaves the current color unchanged; it does not reset it.
	 */
	private void setTodayIndicator(boolean today) {
		if (today) {
		    mHebrewDateText.setTextColor(getResources().getColor(R.color.blue_light));
		}
	}
	
	@Override
	public void onClick(View v) {
		// This default also covers any id the switch does not list.
		VideoType type = VideoType.INTRODUCTION;
	    switch (v.getId()) {
	    case R.id.cardview_iv_introduction:
	    	type = VideoType.INTRODUCTION;
	    	break;
	    case R.id.cardview_iv_shiur:
	    	type = VideoType.SHIUR;
	    	break;
	    case R.id.cardview_iv_review:
	    	type = VideoType.REVIEW;
	    	break;
	    }
	    
	    Director.playDedicationVideo(mContext, mDaf, type);
	}
	
	public void setDaf(Daf daf){
		mDaf = daf;
		setTitle(mDaf.getDecoretedName());
		setDate(mDaf.getDate());
		Calendar today = Calendar.getInstance();
		if (DateTimeUtils.isSameDate(today, mDaf.getDate())) {
			setTodayIndicator(true);
		}
		
        // In landscape the arrows keep their current visibility.
        if (Configuration.ORIENTATION_PORTRAIT == getResources().getConfiguration().orientation) {
	        // Hide left right arrows if needed
	        int size = MasechtasDestributer.getInstance().getDafs().size();
	        int todayIndex = 0;
	        Vector<Daf> dafs = MasechtasDestributer.getInstance().getDafs();
	        // The list must not be empty, or get(size - 1) throws.
	        Daf lastDaf = dafs.get(size -1);
	        Daf firstDaf;
	        if (size >= 3) {
	        	Boolean bFound = false;
	        	for (int i =0; i < size; i++) {
	    		    Daf savedDaf = dafs.get(i);
	    		    if (DateTimeUtils.isSameDate(today, savedDaf.getDate())) {
	    		    	todayIndex = i;
	    		    	bFound = true;
	    		    	break;
	    		    }    		    
	        	}
	        	
	        	if (bFound) {
	        		// For example, if today is at index 5, the first daf is index 2; if today is
	        		// at index 1, it is index 1 itself.
	        		firstDaf = (todayIndex > 2) ? dafs.get(todayIndex -3) : dafs.get(todayIndex);
	        	}
	        	else
	        		firstDaf = dafs.get(size -2);
	        }
	        else {
	        	// With fewer than three dafs, the list's own first entry is used.
	        	firstDaf = dafs.get(0);
	        }
	        
	        // Depends on Daf.equals to recognize the same daf as a different instance.
	        if (mDaf.equals(lastDaf)) {
	        	if (null != mRightArrow) {
	        		mRightArrow.setVisibility(View.GONE);
	        	}
	        }
	        if (mDaf.equals(firstDaf)) {
	        	if (null != mLeftArrow) {
	        		mLeftArrow.setVisibility(View.GONE);
	        	}
	        }
        }
	}

	public void dispatchManualTouchEvent(MotionEvent event) {
		View view = null;

		for (int id : mClickableViews) {
            View candidate = mRoot.findViewById(id);

            // Both the raw event coordinates and getLocationOnScreen use screen space, so the test
            // works even though the event came from the gallery's coordinate system.
            if (isPointInsideView(event.getRawX(), event.getRawY(), candidate)) {
                view = candidate;
                break;
            }
		}

		if (null != view) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
	        case MotionEvent.ACTION_UP:
	            // check if this was a click
		        long clickDuration =  event.getEventTime() - event.getDownTime();
		        if (clickDuration < MAX_CLICK_TIME_MS) {
		        	onClick(view);        	
		        }
	            break;
	        }
		}


    }
	
	private boolean isPointInsideView(float x, float y, View view){
	    int location[] = new int[2];
	    view.getLocationOnScreen(location);
	    int viewX = location[0];
	    int viewY = location[1];

	    //point is inside view bounds
	    if(( x > viewX && x < (viewX + view.getWidth())) &&
	            ( y > viewY && y < (viewY + view.getHeight()))){
	        return true;
	    } else {
	        return false;
	    }
	}

}
