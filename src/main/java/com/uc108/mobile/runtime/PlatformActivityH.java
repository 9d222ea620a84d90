package com.uc108.mobile.runtime;

/**
 * PlatformActivity held in landscape orientation (set in the manifest).
 */
public class PlatformActivityH extends PlatformActivity {
}
