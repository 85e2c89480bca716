/*
 * Callback signalling that masechta data has finished loading.
 */
package org.alvinia.interfaces;

public interface IMasechtaLoaded {
	void masechtaLoaded();
}
