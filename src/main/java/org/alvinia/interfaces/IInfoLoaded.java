/*
 * Callback that receives the ShiurInfo once it has loaded.
 */
package org.alvinia.interfaces;

import org.alvinia.common.entitys.ShiurInfo;

public interface IInfoLoaded {
	void infoLoaded(ShiurInfo data);

}
