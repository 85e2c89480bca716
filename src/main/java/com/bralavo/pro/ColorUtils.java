package com.bralavo.pro;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.RectF;
import android.graphics.Shader;

public class ColorUtils {

	static private final int[] gradientColorsScratch = new int[2];
	static private final float[] hsvSaturationScratch = new float[3];
	static private final float[] hsvScratch = new float[3];
	
	static public int adjustBrightness(int color, float delta, boolean proportional) {
		hsvScratch[0] = 0f;
		hsvScratch[1] = 0f;
		hsvScratch[2] = 0f;
		Color.colorToHSV(color, hsvScratch);
		
		if (proportional) {
			hsvScratch[2] *= (delta + 1f);
		} else {
			hsvScratch[2] += (1f - hsvScratch[2]) * delta;
		}
		
		return Color.HSVToColor(Color.alpha(color), hsvScratch);
	}
	
	static public int brightenColor(int color, float relativeDelta) {
		return adjustBrightness(color, relativeDelta, true);
	}
	
	static public int darkenColor(int color, float relativeDelta) {
		return brightenColor(color, -1f * relativeDelta);
	}
	
	static public int fadeColor(int color, float percentAlphaFaded) {
		
		int a = Color.alpha(color);
		int r = Color.red(color);
		int g = Color.green(color);
		int b = Color.blue(color);
		
		float newAlphaMult = Math.max(0f, 1f - 
				Math.min(1f, percentAlphaFaded));
		
		a = (int)(a * newAlphaMult);
		return Color.argb(a, r, g, b);
	}
	
	static public int adjustSaturation(int color, float delta) {
		hsvSaturationScratch[0] = 0f;
		hsvSaturationScratch[1] = 0f;
		hsvSaturationScratch[2] = 0f;
		
		Color.colorToHSV(color, hsvSaturationScratch);
		hsvSaturationScratch[1] = Math.max(0f, 
				Math.min(1f, hsvSaturationScratch[1] * (delta + 1f)));
		
		return Color.HSVToColor(Color.alpha(color), hsvSaturationScratch);
	}
	
	static public int desaturateColor(int color, float relativeDelta) {
		return adjustSaturation(color, -relativeDelta);
	}

	static public int contrastColor(int color, float multiplier, boolean blackAndWhite) {
	    //average is in the range of 0 -> 255
	    int r = Color.red(color);
	    int g = Color.green(color);
	    int b = Color.blue(color);
		float average = (r + g + b) / 3;
		if (blackAndWhite) {
			return ((int)average) < 0x80 ? Color.WHITE : Color.BLACK;
		} else {
			return Color.rgb(
					(int)MathUtils.clampFloat(average - ((r - average) * multiplier), 0f, 255f), 
					(int)MathUtils.clampFloat(average - ((g - average) * multiplier), 0f, 255f), 
					(int)MathUtils.clampFloat(average - ((b - average) * multiplier), 0f, 255f)
		    );
		}
	}

	//creates a tint color pair from a key color
	static public int[] createColorPair(int keyColor, float outerTintPercent) {
		gradientColorsScratch[1] = gradientColorsScratch[0] = 0;
		gradientColorsScratch[0] = ColorUtils.desaturateColor(keyColor, outerTintPercent);
		gradientColorsScratch[1] = keyColor;
		return gradientColorsScratch;
	}
	
	static public int parseColor(String s) throws NumberFormatException {
		if (s.startsWith("#")) {
			s = s.replace("#", "");
		}
		
		int a = -1;
		int r = -1;
		int g = -1;
		int b = -1;
		
		if (s.length() == 8) {
			a = Integer.parseInt(s.substring(0, 2), 16);
			r = Integer.parseInt(s.substring(2, 4), 16);
			g = Integer.parseInt(s.substring(4, 6), 16);
			b = Integer.parseInt(s.substring(6, 8), 16);
			
		} else if (s.length() == 6) {
			a = 255;
			r = Integer.parseInt(s.substring(0, 2), 16);
			g = Integer.parseInt(s.substring(2, 4), 16);
			b = Integer.parseInt(s.substring(4, 6), 16);
		} else {
			throw new NumberFormatException(s);
		}
		
		return Color.argb(a, r, g, b);
	}
	
	static public String toHexColorString(int color) {

		return "#" + Integer.toHexString(color).toUpperCase();
	}
	
	static public Shader createGradientShader(RectF bounds, int tintColor) {
		return createLinearGradient(bounds, createGradientColors(tintColor));
	}
	
	static public int[] createGradientColors(int tintColor) {
		return createColorPair(tintColor, 0.45f);
	}
	
	static public Shader createLinearGradient(RectF bounds, int[] colors) {
		return new LinearGradient( 
			0f, bounds.top, 
			0f, bounds.bottom, 
			colors, 
			null, 
			Shader.TileMode.CLAMP
		);
	}
}
