/*
 * Callback invoked once an image has finished loading.
 */
package org.alvinia.interfaces;

public interface IImageLoaded {
	void imageLoaded();
}
