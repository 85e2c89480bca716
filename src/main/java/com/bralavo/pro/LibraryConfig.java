package com.bralavo.pro;

/**
 * The library's configuration, as BralaVoLib registers it: its operation checks the key that the
 * app registered with (LibraryManager.getVersionName()) and builds the services from it.
 */
public class LibraryConfig extends Guard {

	@Override
	public Operation create(Object... args) {
		return new PrimaryCodec();
	}
}
