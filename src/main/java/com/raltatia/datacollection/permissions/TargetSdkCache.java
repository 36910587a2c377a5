package com.raltatia.datacollection.permissions;

import com.raltatia.datacollection.AppContext;

/**
 * Holds the application's target SDK version, or -1 if no context is available.
 *
 */
final class TargetSdkCache {
	/**
	 * Stays -1 until an instance is built while a context is present; each later construction
	 * overwrites it.
	 */
	static int targetSdkVersion = -1;

	public TargetSdkCache() {
		if (AppContext.context != null) {
			targetSdkVersion = AppContext.context.getApplicationContext()
				.getApplicationInfo()
				.targetSdkVersion;
		}
	}
}
