/*
 * Stores one horizontal segment, given by its start x, end x and y, in source coordinates. It
 * scales that segment to pixel positions for an image of a given width or height.
 */
package org.alvinia.common.entitys;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HightLightData {
	private static final float IMAGE_OFFSET_X_FACTOR = 538.538f;
	private static final float IMAGE_OFFSET_Y_FACTOR = 793.701f;
	private static final float LETTER_WIDTH_DIVIDER = 100f;
	private float mFromX = 0;
	private float mToX = 0;
	private float mAtY = 0;
	public HightLightData(float fromX,float toX,float atY){
		mFromX = fromX;
		mToX = toX;
		mAtY = atY;
	}
	@Override
	public String toString(){
		return "mFromX:"+mFromX+",mToX:"+mToX+",mAtY:"+mAtY;
	}
	/**
	 * JSON "x" holds the end at index 0 and the start at index 1. If parsing fails, any value not
	 * yet read stays 0.
	 */
	public HightLightData(JSONObject data ){
		try {
			mAtY = (float) data.getDouble("y");
			JSONArray line = data.getJSONArray("x");
			mFromX = (float) line.getDouble(1);
			mToX = (float) line.getDouble(0);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Scales by imageWidth / 538.538 and adds one hundredth of the width. With width 1077 and mToX
	 * 100, this gives about 200 + 10.77 ≈ 210.8.
	 */
	public float getToX(int imageWidth){
		return mToX*(imageWidth / IMAGE_OFFSET_X_FACTOR)+imageWidth/LETTER_WIDTH_DIVIDER;
	}

	public float getFromX(int imageWidth){
		return mFromX*(imageWidth / IMAGE_OFFSET_X_FACTOR);
	}

	/**
	 * Subtracts 10 before scaling by imageHeight / 793.701, so a y of 10 maps to 0.
	 */
	public float getAtY(int imageHeight){
		return (mAtY-10)*(imageHeight / IMAGE_OFFSET_Y_FACTOR);
	}
	
}
