package com.bralavo.pro;

/**
 * What the services are built with at registration (GraphicCacheProvider.getHandle()).
 */
public interface ServiceHandle {
}
