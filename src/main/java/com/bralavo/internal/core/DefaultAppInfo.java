package com.bralavo.internal.core;

/**
 * The app's details for the core's session factory; the default has none of its own.
 */
public class DefaultAppInfo {
}
