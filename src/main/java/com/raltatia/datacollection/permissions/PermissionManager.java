package com.raltatia.datacollection.permissions;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

public final class PermissionManager {

	private final PermissionChecker checker;

	private PermissionManager() {
		// Constructing the cache is what fills the static targetSdkVersion read below; without it
		// the value stays -1 and the compat checker is always chosen.
		final TargetSdkCache targetSdkCache = new TargetSdkCache();

		// Use Framework PermissionChecker if:
		// API level >= 23 AND App's target SDK <= 22
		final boolean useFramework =
			TargetSdkCache.targetSdkVersion != -1 && TargetSdkCache.targetSdkVersion <= 22 &&
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

		// The choice is made once, when the holder creates the single instance, and is kept for
		// the life of the process.
		checker = useFramework ?
			new FrameworkPermissionChecker() :
			new CompatPermissionChecker();
	}

	/**
	 * Class initialization of this holder runs the constructor exactly once, on the first
	 * getInstance call.
	 */
	public static final class InstanceHolder {
		private static final PermissionManager instance = new PermissionManager();

		public static PermissionManager getInstance() {
			return instance;
		}
	}

	/**
	 * Checks if the permission is granted for the module
	 * @param permission - the Android Manifest Permission to check
	 * @return true if the user granted the permission, false otherwise
	 */
	public final boolean isGranted(final String permission) {
		return checker.checkPermission(permission)
			 == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * The status of the given permission for the current application
	 * @param permission the Permission to be checked
	 * @return the status returned by the permission checker
	 */
	public final int getPermissionStatus(final String permission) {
		return checker.checkPermission(permission);
	}

	/**
	 * Checks if the fine or the coarse location permission is granted.
	 * @return true if at least one of them is granted.
	 */
	public final boolean hasLocationPermission() {
		return isGranted(Manifest.permission.ACCESS_FINE_LOCATION) ||
			   isGranted(Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	/**
	 * Requires CHANGE_WIFI_STATE and at least one location permission; if either is missing the
	 * result is false.
	 */
	public final boolean canScanWifi() {
		boolean canScan = isGranted(Manifest.permission.CHANGE_WIFI_STATE)
			              && hasLocationPermission();

		return canScan;
	}
}
