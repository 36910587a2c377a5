package com.raltatia.datacollection.permissions;

import com.raltatia.datacollection.AppContext;

/**
 * Permission checker used when the app targets SDK 22 or lower on a device
 * running API level 23 or higher.
 *
 */
public final class FrameworkPermissionChecker implements PermissionChecker {
	/**
	 * @param permission: The permission to be checked
	 * @return the permission status
	 */
	@Override
	public final int checkPermission(String permission) {
		// The support-library PermissionChecker also reports app-op denials, which a plain
		// self-permission check misses for apps targeting SDK 22 or lower.
		return android.support.v4.content.PermissionChecker.checkSelfPermission(AppContext.context,
			permission);
	}
}
