package com.bralavo.pro;

public class MathUtils {


	static public float clampFloat(float val, float min, float max) {
		return val < min ? min : (val > max ? max : val);
	}
	
	static public int clampInt(int val, int min, int max) {
		return val < min ? min : (val > max ? max : val);
	}
}
