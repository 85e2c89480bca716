package com.bralavo.interfaces;

import android.content.DialogInterface;
import android.view.View;

/**
 * Only holds nested types; the private constructor prevents instances.
 */
public class ColorPickerInterfaces {
	private ColorPickerInterfaces(){}

	public static class Listeners {
		private Listeners(){}

		/** A color changed while the user edits it. */
		public static interface OnColorChangedListener {
			void onColorChanged(View view, int color);
		}

		/** A color the user picked as final. */
		public static interface OnColorSelectedListener {
			void onColorSelected(View view, int color);
		}

		/** Both events of a color picker dialog, with the dialog as their source. */
		public static interface OnColorDialogListener {
			void onColorChanged(DialogInterface dialog, int color);

			void onColorSelected(DialogInterface dialog, int color);
		}
	}
}
