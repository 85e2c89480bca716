/*
 * Pairs a starting time point with a list of highlighted points. getHighlightPoints returns that
 * list itself, so a caller that changes it also changes this object.
 */
package org.alvinia.common.entitys;

import java.util.ArrayList;

class AmudimPoints{
	int mStartingTimePoint ;
	ArrayList<AmudimHighlightedPoints> mHighlightedPoints ;
	public AmudimPoints(int startingTimePoint,ArrayList<AmudimHighlightedPoints> highlightedPoints){
		mStartingTimePoint = startingTimePoint;
		mHighlightedPoints = highlightedPoints;
	}
	
	public ArrayList<AmudimHighlightedPoints> getHighlightPoints(){
		return mHighlightedPoints;
	}
	public int getStartingTimePoint(){
		return mStartingTimePoint;
	}
	
	
	
}
