/*
 * Builds one amud from JSON, holding its daf, amud and tractate, an image URL, and the list of
 * highlight points for that page. The points are looked up in a fixed order: the cache under this
 * daf, then the cache under the previous daf, then ShiurDataCollector.
 */
package org.alvinia.common.entitys;

import java.util.ArrayList;

import org.alvinia.common.singeltons.data.CacheManager;
import org.alvinia.common.singeltons.data.ShiurDataCollector;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Amud {
	public ArrayList<HightLightData> mPoints;

	public String mDaf;
	public String mAmudValue;
	public String mMasechta;

	public int mStartTime = 0;
	public boolean parsed = false;
	public String ImageUrl = "";
	public int startIndex = 0;
	public int stopIndex = 0;

	/**
	 * imageUrlFormat is given daf then amud as its two format arguments. On a JSONException the
	 * fields read so far are kept, mPoints stays null and parsed stays false.
	 */
	public Amud(JSONObject amudData, String imageUrlFormat) {
		mDaf = "";
		mAmudValue = "";
		mMasechta = "";
		try {
			mDaf = amudData.getString("daf");
			mAmudValue = amudData.getString("amud");
			mMasechta = amudData.getString("masechta");
			ImageUrl = String.format(imageUrlFormat, mDaf, mAmudValue);

			CacheManager cache = CacheManager.getInstance();
			JSONArray amuds = cache.getAmudInfo(mMasechta, mDaf, mDaf,mAmudValue);
			if (amuds == null) {
				// A second cache lookup passes the preceding daf number as the second argument
				// while keeping the current daf and amud. It runs only when that number is above
				// zero, so daf 1 skips it.
				Integer iDaf = Integer.parseInt(mDaf) - 1;
				if (iDaf > 0)
					amuds = cache.getAmudInfo(mMasechta, iDaf.toString(), mDaf,mAmudValue);
			}
			if (amuds == null) {
				amuds = ShiurDataCollector.getAmudInfo(mMasechta, mDaf,mAmudValue);
			}
			if (amuds != null) {
				mPoints = new ArrayList<HightLightData>();
				for (int i = 0; i < amuds.length(); i++) {
					HightLightData pnt = new HightLightData(amuds.getJSONObject(i));
					mPoints.add(pnt);
				}
				// parsed becomes true only when one of the three sources returned an array, even
				// an empty one.
				parsed = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
