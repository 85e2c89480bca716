/*
 * Holds one highlight's time point, geometry, daf/amud label and image URL, all set by the
 * constructor. There are no accessors, so the fields are reachable only from this package.
 */
package org.alvinia.common.entitys;

public class AmudimHighlightedPoints {
	int timePoint;
	HightLightData data;
	String daf_amud_value;
	String imageUrl;
	public AmudimHighlightedPoints(int timePoint,HightLightData data,String daf_amud_value,String imageUrl){
		this.timePoint =timePoint;
		this.data = data;
		this.daf_amud_value = daf_amud_value;
		this.imageUrl = imageUrl;
	}
}
