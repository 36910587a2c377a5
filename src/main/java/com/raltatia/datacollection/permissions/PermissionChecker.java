package com.raltatia.datacollection.permissions;

/**
 * Different implementations to check Android system permissions based on
 * API level
 *
 */
public interface PermissionChecker {

	/**
	 * Checks if a given permission is granted for the current application.
	 * It's the equivalent of checking if {@code X == PackageManager.PERMISSION_GRANTED} for a given permission {@code X}
	 * @param permission - the permission to be checked
	 * @return the permission status
	 */
	int checkPermission(String permission);
}
