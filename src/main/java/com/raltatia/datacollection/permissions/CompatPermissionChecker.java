package com.raltatia.datacollection.permissions;

import com.raltatia.datacollection.AppContext;

/**
 * Permission checker used in all cases where {@link FrameworkPermissionChecker} is not.
 *
 */
public final class CompatPermissionChecker implements PermissionChecker {
	/**
	 * @param permission: The permission to be checked
	 * @return the permission status
	 */
	@Override
	public final int checkPermission(String permission) {
		// Goes through the support-library ContextCompat check against the shared application
		// context held in AppContext.
		return android.support.v4.content.ContextCompat.checkSelfPermission(AppContext.context,
			permission);
	}
}
