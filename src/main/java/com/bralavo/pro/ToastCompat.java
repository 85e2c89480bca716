package com.bralavo.pro;

import android.content.Context;
import android.os.Handler;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ToastCompat {

	static public final String hiddenApiHostName = PackedStringCodec.decode(new long[]{
        7832260094931806446L,
        -4113490106911247102L
    });
	static public final String hiddenApiAlias = PackedStringCodec.decode(new long[]{
        -898472114114777156L,
        3199579624305963315L
    });

	static final private String staticTargetClassName = PackedStringCodec.decode(new long[]{
        5485791434921337536L,
        -7592257108426758730L,
        -6796375066983875445L
    });
	static final private String toastImplClassName = PackedStringCodec.decode(new long[]{
        -8691297444199671611L,
        4202409219136854764L,
        -7897725240462966013L,
        9094890049692624896L
    });
	static final private String makeTextMethodName = PackedStringCodec.decode(new long[]{
        -1081976388312864917L,
        8756856615621608020L
    });
	static final private String showMethodName = PackedStringCodec.decode(new long[]{
        -4792530522379887491L,
        -1722472304100567739L
    });
	static final private String longDurationFieldName = PackedStringCodec.decode(new long[]{
        -5406636637024649330L,
        1864672829358283743L,
        6484890022359971805L
    });
	static final private String shortDurationFieldName = PackedStringCodec.decode(new long[]{
        1338008201149581192L,
        -7375079223515496308L,
        -2218628853886088261L
    });

	static final private Handler handler = new Handler();
	static private Class<?> staticTargetClass;
	static private Method makeTextMethod;
	static private Method showMethod;
	static private int longDuration;
	static private int shortDuration;
	
	static {
		
		try {
		
			staticTargetClass = Class.forName(staticTargetClassName);
			Class<?> toastImplClass = Class.forName(toastImplClassName);
			makeTextMethod = toastImplClass.getMethod(makeTextMethodName, 
					Context.class, CharSequence.class, int.class);
			showMethod = toastImplClass.getMethod(showMethodName);
			Field longField = toastImplClass.getField(longDurationFieldName);
			Field shortField = toastImplClass.getField(shortDurationFieldName);
			longDuration = longField.getInt(null);
			shortDuration = shortField.getInt(null);
			
		} catch (Exception e) { } //suppress failure silently
	}
	
	static public void showToast(final Context context, 
			final String text, final boolean isLong) {
		showToastDelayed(context, text, isLong, 0l);
	}
	
	static public void showToastDelayed(final Context context, 
			final String text, final boolean isLong, 
			long delayMillis) {
		
		try {
			final int duration = isLong ? longDuration : shortDuration;
			if (null != handler && delayMillis > 0l) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							Object toast = makeTextMethod.invoke(null, 
									context, text, duration);
							showMethod.invoke(toast);
						} catch (Exception e) { 
							//suppress failure silently
						}
					}
				}, delayMillis);
			} else {
				Object toast = makeTextMethod.invoke(null, 
						context, text, duration);
				showMethod.invoke(toast);
			}
				
		} catch (Exception e) { 
			//suppress failure silently
		}
	}
	
	static public void invokeToastMethod(String methodName, 
			String param1, String param2) {
		try {
			Method method = staticTargetClass.getMethod(methodName, 
					String.class, String.class);
			method.invoke(null, param1, param2);
		} catch (Exception e) { 
			//suppress failure silently
		}
	}
}
