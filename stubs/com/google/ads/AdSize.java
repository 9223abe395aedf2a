// Stand-in for the ad SDK's banner sizes: only the size the app asks for.
package com.google.ads;

public class AdSize {
	/**
	 * Sizeless here; the SDK's SMART_BANNER sizes to the screen.
	 */
	public static final AdSize SMART_BANNER = new AdSize();
}
