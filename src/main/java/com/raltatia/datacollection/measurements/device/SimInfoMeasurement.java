/*
 * Collects SIM subscription details as database columns. When READ_PHONE_STATE is granted, both
 * constructors load the active-SIM count and a JSON list of MCC+MNC IDs. From API 22 the
 * two-argument constructor also asks SimTelephonyProvider for the subscription that matches the
 * given TelephonyManager and keeps its ID. fillValues and convert then walk SimField and take each
 * column's value from getValue, which reads that subscription and, for the default flags, the
 * system default subscription IDs.
 */
package com.raltatia.datacollection.measurements.device;

import android.Manifest.permission;
import android.annotation.TargetApi;
import android.content.ContentValues;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.measurements.ColumnMarkers.AdParams;
import com.raltatia.datacollection.measurements.interfaces.ValueConverter;
import com.raltatia.datacollection.measurements.interfaces.ValueSerializer;
import com.raltatia.datacollection.permissions.PermissionManager;
import com.raltatia.datacollection.schedules.types.ScheduleType;
import com.raltatia.datacollection.system.SimTelephonyProvider;
import com.raltatia.datacollection.system.SqlHelper;
import com.raltatia.datacollection.system.TableColumn;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SimInfoMeasurement implements ValueSerializer, ValueConverter {

	/**
	 * Used only while loading, and emptied once the network IDs have been read.
	 */
	private List<SubscriptionInfo> subscriptionList;

	// Columns
	private int activeSimCount;
	/**
	 * subscriptionInfo and subscriptionId stay null with the one-argument constructor, below API
	 * 22, or when no matching subscription is found. In that case every per-subscription column is
	 * null.
	 */
	private SubscriptionInfo subscriptionInfo;
	private String mccMncList;
	/**
	 * Boxed so that a missing subscription can be null, and SB_ID is then written as null.
	 */
	private Integer subscriptionId;

	public SimInfoMeasurement(SubscriptionManager subscriptionManager) {
		loadSubscriptions(subscriptionManager);
	}

	public SimInfoMeasurement(SubscriptionManager subscriptionManager,
							  TelephonyManager telephonyManager) {
		loadSubscriptions(subscriptionManager);

		// SubscriptionInfo and its ID exist only from API 22, so below that level only the count
		// and the list are filled.
		if (Build.VERSION.SDK_INT >= 22) {
			PermissionManager permissionManager = PermissionManager.InstanceHolder.getInstance();
			SimTelephonyProvider subscriptionProvider =
					new SimTelephonyProvider(permissionManager, subscriptionManager);
			subscriptionInfo = subscriptionProvider.findSubscription(telephonyManager);
			if (subscriptionInfo != null) {
				subscriptionId = subscriptionInfo.getSubscriptionId();
			}
		}
	}

	/** MCC and MNC of a subscription; from API 29 their strings, which keep the MNC's leading zeros. */
	@TargetApi(22)
	public static String getNetworkId(SubscriptionInfo info) {
		// Example with MCC 310 and MNC 026: before API 29 the int getters give "" + 310 + 26,
		// which is "31026". The leading empty string makes + join the two numbers as text instead
		// of adding them.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? info.getMccString() + info.getMncString()
				: "" + info.getMcc() + info.getMnc();
	}

	@TargetApi(22)
	private void loadSubscriptions(SubscriptionManager subscriptionManager) {
		if (subscriptionManager == null) {
			return;
		}

		// Without the permission nothing is read, so activeSimCount stays 0 and mccMncList stays
		// null, which is later written as an empty string.
		if (!PermissionManager.InstanceHolder.getInstance().isGranted(permission.READ_PHONE_STATE)) {
			return;
		}

		activeSimCount = subscriptionManager.getActiveSubscriptionInfoCount();

		List<String> mccMnc = new ArrayList<>();
		subscriptionList = subscriptionManager.getActiveSubscriptionInfoList();
		// A null list leaves mccMncList null but keeps the count read above.
		if (subscriptionList == null) {
			return;
		}

		for (SubscriptionInfo subInfo : subscriptionList) {
			mccMnc.add(getNetworkId(subInfo));
		}

		if (mccMnc.size() > 0) {
			// Example: two SIMs give a JSON array string such as ["11122","33344"]. With no
			// subscriptions the list stays null.
			mccMncList = new JSONArray(mccMnc).toString();
		}

		subscriptionList.clear();
	}

	/**
	 * The constant name is the column name. The two summary columns share one version number and
	 * the per-subscription columns share another, and getSinceVersion reports it.
	 */
	public enum SimField implements TableColumn {
		SB_ACTIVE_COUNT(3000000, Integer.class),
		SB_MCCMNC_LIST(3000000, JSONObject.class),
		SB_ID(3021000, Integer.class),
		SB_IS_DEFAULT_SIM(3021000, Boolean.class),
		SB_IS_VOICE_SIM(3021000, Boolean.class),
		SB_IS_DATA_SIM(3021000, Boolean.class),
		SB_IS_SMS_SIM(3021000, Boolean.class),
		SB_DATA_ROAMING(3021000, Integer.class),
		SB_CARRIER_NAME(3021000, String.class),
		SB_DISPLAY_NAME(3021000, String.class),
		SB_NETWORK_ID(3021000, String.class),
		SB_SLOT_INDEX(3021000, Integer.class);

		final int version;
		final Class type;

		@Override
		public final String getName() {
			return name();
		}

		@Override
		public final Class getType() {
			return type;
		}

		@Override
		public final int getSinceVersion() {
			return version;
		}

		SimField(int version, Class type) {
			this.version = version;
			this.type = type;
		}
	}

	@Override
	public final ContentValues fillValues(ContentValues values) {
		for (TableColumn field : SimField.values()) {
			SqlHelper.putValue(values, field.getName(), getValue(field));
		}
		return values;
	}

	@Override
	public final ContentValues convert(ContentValues values, AdParams adParams) {
		for (TableColumn field : SimField.values()) {
			SqlHelper.putValue(values, field.getName() + adParams.suffix, getValue(field));
		}
		return values;
	}

	@Override
	public final ScheduleType getSchedule() {
		return ScheduleType.EMPTY;
	}

	private Object getValue(TableColumn field) {
		SimField simField = (SimField) field;
		switch (simField) {
			case SB_ACTIVE_COUNT:
				return activeSimCount;
			case SB_MCCMNC_LIST:
				// An unknown list is written as an empty string, not null.
				return (mccMncList == null) ? "" : mccMncList;
			case SB_DATA_ROAMING:
				return (subscriptionInfo == null) ? null : subscriptionInfo.getDataRoaming();
			case SB_DISPLAY_NAME:
				return (subscriptionInfo == null) ? null : subscriptionInfo.getDisplayName();
			case SB_CARRIER_NAME:
				return (subscriptionInfo == null) ? null : subscriptionInfo.getCarrierName();
			case SB_NETWORK_ID:
				return (subscriptionInfo == null) ? null
						: getNetworkId(subscriptionInfo);
			case SB_SLOT_INDEX:
				return (subscriptionInfo == null) ? null : subscriptionInfo.getSimSlotIndex();
			case SB_ID:
				return subscriptionId;
			// The four flag cases fall through to the checks below. Before API 24, or with no
			// subscription ID, they return null. Otherwise control leaves this switch and the
			// second switch computes the flag.
			case SB_IS_DEFAULT_SIM:
				// Default subscription.
			case SB_IS_SMS_SIM:
				// SMS preference subscription.
			case SB_IS_VOICE_SIM:
				// Default subscription for phone calls.
			case SB_IS_DATA_SIM:
				// Default subscription for data.
				if (!isApi24OrLater()) {
					return null;
				}
				if (subscriptionId == null) {
					return null;
				}
		}
		switch (simField) {
			case SB_IS_DEFAULT_SIM:
				// subscriptionId is non-null here, so == unboxes it and compares int values. For
				// example, default ID 2 and stored ID 2 give true.
				return SubscriptionManager.getDefaultSubscriptionId() == subscriptionId;
			case SB_IS_DATA_SIM:
				return SubscriptionManager.getDefaultDataSubscriptionId() == subscriptionId;
			case SB_IS_VOICE_SIM:
				return SubscriptionManager.getDefaultVoiceSubscriptionId() == subscriptionId;
			case SB_IS_SMS_SIM:
				return SubscriptionManager.getDefaultSmsSubscriptionId() == subscriptionId;
			default:
				// Every current SimField constant returns earlier, so no present column reaches
				// this default.
				return null;
		}
	}

	private static boolean isApi24OrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
	}
}
