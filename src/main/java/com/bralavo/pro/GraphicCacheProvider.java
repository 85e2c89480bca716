package com.bralavo.pro;

/**
 * Hands out the one GraphicCache of the process.
 */
public final class GraphicCacheProvider {

	private static final GraphicCache cache = new GraphicCache();

	private GraphicCacheProvider() {
	}

	public static GraphicCache getGraphicCache() {
		return cache;
	}

	public static ServiceHandle getHandle() {
		return cache;
	}
}
