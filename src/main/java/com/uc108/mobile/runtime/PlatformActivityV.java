package com.uc108.mobile.runtime;

/**
 * PlatformActivity held in portrait orientation (set in the manifest).
 */
public class PlatformActivityV extends PlatformActivity {
}
