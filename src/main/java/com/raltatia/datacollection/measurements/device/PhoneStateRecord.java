/*
 * Takes a snapshot of the phone's telephony state when constructed and writes it out as one
 * database row. The constructor reads network type, call and data state, operator codes and names,
 * the preferred network mode, the mobile-data setting and the serving cell location. It parses
 * that location into CDMA or GSM fields. The per-technology signal fields are package-private and
 * are only read here. getValue maps each Column to a value, returning null for a technology's
 * columns unless its flag is set. fillValues and convert write every Column into ContentValues,
 * and the static helpers pass the Column set to SqlHelper for schema building.
 */
package com.raltatia.datacollection.measurements.device;

import android.Manifest;
import android.content.ContentValues;
import android.os.Build;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.measurements.ColumnMarkers;
import com.raltatia.datacollection.measurements.interfaces.ValueConverter;
import com.raltatia.datacollection.measurements.interfaces.ValueSerializer;
import com.raltatia.datacollection.permissions.PermissionManager;
import com.raltatia.datacollection.schedules.types.ScheduleType;
import com.raltatia.datacollection.system.ConnectionType;
import com.raltatia.datacollection.system.SqlHelper;
import com.raltatia.datacollection.system.TableColumn;

import java.lang.reflect.Method;
import java.util.List;

/**
* Contains general device data.
*/
public class PhoneStateRecord implements ValueSerializer, ValueConverter {

	 /**
	  * Package-private so classes in the same package can fill them; when hasLte stays false every
	  * LTE column except LTE_EARFCN reads as null. The WCDMA, GSM and CDMA groups below follow the
	  * same rule with their own flags.
	  */
	 boolean hasLte = false;
	 int lteCi;
	 int lteMcc;
	 int lteMnc;
	 int ltePci;
	 int lteTac;
	 /**
	  * Boxed channel fields read null until set, independent of the technology flags.
	  */
	 Integer lteEarfcn = null;
	 int lteAsu;
	 int lteDbm;
	 int lteLevel;
	 int lteTimingAdvance;

	 boolean hasWcdma = false;
	 int wcdmaCid;
	 int wcdmaLac;
	 int wcdmaMcc;
	 int wcdmaMnc;
	 int wcdmaPsc;
	 Integer wcdmaUarfcn = null;
	 int wcdmaAsu;
	 int wcdmaDbm;
	 int wcdmaLevel;

	 boolean hasGsm = false;
	 int gsmMcc;
	 int gsmMnc;
	 Integer gsmArfcn = null;
	 Integer gsmBsic = null;
	 int gsmAsu;
	 int gsmDbm;
	 int gsmLevel;

	 /**
	  * Set only by the constructor when the cell location is a GsmCellLocation; it guards GSM_CID
	  * and GSM_LAC separately from hasGsm.
	  */
	 private boolean gsmLocation = false;
	 int gsmCid;
	 int gsmLac;

	 boolean hasCdma = false;
	 int cdmaAsu;
	 int cdmaDbm;
	 int cdmaEcio;
	 int cdmaLevel;
	 int evdoDbm;
	 int evdoEcio;
	 int evdoLevel;
	 int evdoSnr;
	 
	 /**
	  * Set only by the constructor for a CdmaCellLocation, and it guards the five CDMA location
	  * columns.
	  */
	 private boolean cdmaLocation = false;
	 int cdmaBsid;
	 int cdmaLat;
	 int cdmaLng;
	 int cdmaNetId;
	 int cdmaSysId; 
	 
	 /**
	  * Only read in this class, as the CI_POPULATED column.
	  */
	 boolean ciPopulated = false;

	 final TelephonyManager telephonyManager;
	 final PermissionManager permissionManager;
	 private CellLocation cellLocation = null;

	 private final int networkType;
	 private final Integer voiceNetworkType;
	 private final int callState;
	 private final boolean isNetworkRoaming;
	 private final int dataState;
	 private final int dataActivity;
	 private final String networkId;
	 private final String networkIdSim;
	 private final String networkName;
	 private final String networkNameSim;
	 /**
	  * Stays null when neither the Secure nor the Global setting exists.
	  */
	 private Integer preferredNetworkMode = null;
	 /**
	  * Null below API 21, where the setting is not read.
	  */
	 private Boolean dataEnabled = null;

	public PhoneStateRecord(TelephonyManager theTelephonyManager) {
		telephonyManager = theTelephonyManager;
		permissionManager = PermissionManager.InstanceHolder.getInstance();

		// Without location permission, or if the call throws SecurityException, cellLocation stays
		// null, so no location flag is set and the CDMA and GSM location columns read null.
		if (permissionManager.hasLocationPermission()) {
			try {
				cellLocation = telephonyManager.getCellLocation();
			} catch (SecurityException e) {
			}
		}

		networkType = telephonyManager.getNetworkType();

		// Without READ_PHONE_STATE the value is 0; with it, a failed reflective call gives null,
		// so 0 and null mean different things.
		if (permissionManager.isGranted(Manifest.permission.READ_PHONE_STATE)) {
			voiceNetworkType = invokeIntGetter(telephonyManager, "getVoiceNetworkType");
		} else {
			voiceNetworkType = 0;
		}

		callState = telephonyManager.getCallState();
		isNetworkRoaming = telephonyManager.isNetworkRoaming();
		
		dataState = telephonyManager.getDataState();
		dataActivity = telephonyManager.getDataActivity();
		
		networkId = telephonyManager.getNetworkOperator();
		networkIdSim = telephonyManager.getSimOperator();
		networkName = telephonyManager.getNetworkOperatorName();
		networkNameSim = telephonyManager.getSimOperatorName();

		try {
			// Settings.Secure is tried first; if the key is missing there, the Global lookup below
			// runs on API 17 and later.
			preferredNetworkMode = Settings.Secure.getInt(AppContext.context.getContentResolver(), "preferred_network_mode");
		} catch (Settings.SettingNotFoundException ignore) {
			preferredNetworkMode = null;
		}

		if (preferredNetworkMode == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			try {
				preferredNetworkMode = Settings.Global.getInt(AppContext.context.getContentResolver(), "preferred_network_mode");
			} catch (Settings.SettingNotFoundException ignore) {
				preferredNetworkMode = null;
			}
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// The default of 0 means a missing setting reads as false; only a stored 1 gives true.
			dataEnabled = Settings.Global.getInt(AppContext.context.getContentResolver(), "mobile_data", 0) == 1;
		}

		// A location is either CDMA or GSM; any other type, or null, fills neither group.
		if (cellLocation instanceof CdmaCellLocation) {
			cdmaLocation = true;
			CdmaCellLocation cdmaCellLoc = (CdmaCellLocation) cellLocation;
			cdmaBsid = cdmaCellLoc.getBaseStationId();
			cdmaLat = cdmaCellLoc.getBaseStationLatitude();
			cdmaLng = cdmaCellLoc.getBaseStationLongitude();
			cdmaNetId = cdmaCellLoc.getNetworkId();
			cdmaSysId = cdmaCellLoc.getSystemId();
		} else if (cellLocation instanceof GsmCellLocation) {
			gsmLocation = true;
			GsmCellLocation gsmCellLocation = (GsmCellLocation)cellLocation;
			gsmCid = gsmCellLocation.getCid();
			gsmLac = gsmCellLocation.getLac();
		}


	}

	@Override
	public final ContentValues fillValues(ContentValues values) {
		// Each column is written under its plain enum name, in declaration order.
		for(Column column: Column.values()){
			SqlHelper.putValue(values, column.getName(), getValue(column));
		}
		return values;
	}

	@Override
	public final ContentValues convert(ContentValues values, ColumnMarkers.AdParams params) {
		for(Column column: Column.values()){
			// The suffix is appended to every name, so a suffix of "_2" turns GSM_CID into
			// GSM_CID_2, which lets several records share one ContentValues.
			SqlHelper.putValue(values, column.getName() + params.suffix, getValue(column));
		}
		return values;
	}

	@Override
	public final ScheduleType getSchedule() {
		return ScheduleType.EMPTY;
	}

	/**
	 * Passes the full Column set with its since-versions to SqlHelper, which builds the statements
	 * for moving from currentVersion to targetVersion.
	 */
	public static List<String> getAlterStatements(int currentVersion, int targetVersion, String type, int column) {
		return SqlHelper.alterTableStatements(currentVersion, targetVersion, type, Column.values(), column);
	}

	public static String getColumnDefinitions(int version) {
		return SqlHelper.buildColumnDefinitions(Column.values(), version);
	}

	/**
	 * Table columns for this record; each carries the Java type written to the row and a
	 * since-version that SqlHelper compares with the schema version it is given.
	 */
	public enum Column implements TableColumn {
		CI_POPULATED(3000000, Boolean.class),

		CDMA_LAT(3000000, Integer.class),
		CDMA_LNG(3000000, Integer.class),
		CDMA_NET_ID(3000000, Integer.class),
		CDMA_SYS_ID(3000000, Integer.class),
		CDMA_BSID(3000000, Integer.class),

		CS_CDMA_ASU(3000000, Integer.class),
		CS_CDMA_DBM(3000000, Integer.class),
		CS_CDMA_ECIO(3000000, Integer.class),
		CS_CDMA_LEVEL(3000000, Integer.class),
		CS_EVDO_DBM(3000000, Integer.class),
		CS_EVDO_ECIO(3000000, Integer.class),
		CS_EVDO_LEVEL(3000000, Integer.class),
		CS_EVDO_SNR(3000000, Integer.class),

		GSM_CID(3000000, Integer.class),
		GSM_LAC(3000000, Integer.class),
		GSM_MCC(3000000, Integer.class),
		GSM_MNC(3000000, Integer.class),
		GSM_ARFCN(3016000, Integer.class),
		GSM_BSIC(3016000, Integer.class),
		CS_GSM_ASU(3000000, Integer.class),
		CS_GSM_DBM(3000000, Integer.class),
		CS_GSM_LEVEL(3000000, Integer.class),

		LTE_CI(3000000, Integer.class),
		LTE_MCC(3000000, Integer.class),
		LTE_MNC(3000000, Integer.class),
		LTE_PCI(3000000, Integer.class),
		LTE_TAC(3000000, Integer.class),
		LTE_EARFCN(3016000, Integer.class),
		CS_LTE_ASU(3000000, Integer.class),
		CS_LTE_DBM(3000000, Integer.class),
		CS_LTE_LEVEL(3000000, Integer.class),
		CS_LTE_TIMING_ADVANCE(3000000, Integer.class),

		WCDMA_CID(3000000, Integer.class),
		WCDMA_LAC(3000000, Integer.class),
		WCDMA_MCC(3000000, Integer.class),
		WCDMA_MNC(3000000, Integer.class),
		WCDMA_PSC(3000000, Integer.class),
		WCDMA_UARFCN(3016000, Integer.class),
		CS_WCDMA_ASU(3000000, Integer.class),
		CS_WCDMA_DBM(3000000, Integer.class),
		CS_WCDMA_LEVEL(3000000, Integer.class),

		NETWORK_TYPE_INT(3000000, Integer.class),
		NETWORK_TYPE(3000000, String.class),
		CALL_STATE(3000000, Integer.class),
		DATA_ENABLED(4038, Boolean.class),
		DATA_STATE(3000000, Integer.class),
		DATA_ACTIVITY(3000000, Integer.class),
		IS_NETWORK_ROAMING(3000000, Integer.class),
		NETWORK_ID(3000000, String.class),
		NETWORK_ID_SIM(3000000, String.class),
		NETWORK_NAME(3000000, String.class),
		NETWORK_NAME_SIM(3000000, String.class),
		PREFERRED_NETWORK_MODE(3012000, Integer.class),
		VOICE_NETWORK_TYPE_INT(3014000, Integer.class)

		;

		final int sinceVersion;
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
			return sinceVersion;
		}

		Column(int sinceVersion, Class type) {
			this.sinceVersion = sinceVersion;
			this.type = type;
		}
	}

	public final Object getValue(TableColumn tableColumn) {
		// The cast throws ClassCastException if a TableColumn from another enum is passed.
		switch ((Column) tableColumn) {
			case CI_POPULATED: return ciPopulated;
			case CDMA_BSID: return cdmaLocation ? cdmaBsid : null;
			case CDMA_LAT: return cdmaLocation ? cdmaLat : null;
			case CDMA_LNG: return cdmaLocation ? cdmaLng : null;
			case CDMA_NET_ID: return cdmaLocation ? cdmaNetId : null;
			case CDMA_SYS_ID: return cdmaLocation ? cdmaSysId : null;
			case CS_CDMA_ASU: return hasCdma ? cdmaAsu : null;
			case CS_CDMA_DBM: return hasCdma ? cdmaDbm : null;
			case CS_CDMA_ECIO: return hasCdma ? cdmaEcio : null;
			case CS_CDMA_LEVEL: return hasCdma ? cdmaLevel : null;
			case CS_EVDO_DBM: return hasCdma ? evdoDbm : null;
			case CS_EVDO_ECIO: return hasCdma ? evdoEcio : null;
			case CS_EVDO_LEVEL: return hasCdma ? evdoLevel : null;
			case CS_EVDO_SNR: return hasCdma ? evdoSnr : null;
			case GSM_CID: return gsmLocation ? gsmCid : null;
			case GSM_LAC: return gsmLocation ? gsmLac : null;
			case GSM_MCC: return hasGsm ? gsmMcc : null;
			case GSM_MNC: return hasGsm ? gsmMnc : null;
			// Returned as is, so it is null until set even when hasGsm is true.
			case GSM_ARFCN: return gsmArfcn;
			case GSM_BSIC: return gsmBsic;
			case CS_GSM_ASU: return hasGsm ? gsmAsu : null;
			case CS_GSM_DBM: return hasGsm ? gsmDbm : null;
			case CS_GSM_LEVEL: return hasGsm ? gsmLevel : null;
			case LTE_CI: return hasLte ? lteCi : null;
			case LTE_PCI: return hasLte ? ltePci : null;
			case LTE_TAC: return hasLte ? lteTac : null;
			case LTE_MCC: return hasLte ? lteMcc : null;
			case LTE_MNC: return hasLte ? lteMnc : null;
			case LTE_EARFCN: return lteEarfcn;
			case CS_LTE_ASU: return hasLte ? lteAsu : null;
			case CS_LTE_DBM: return hasLte ? lteDbm : null;
			case CS_LTE_LEVEL: return hasLte ? lteLevel : null;
			case CS_LTE_TIMING_ADVANCE: return hasLte ? lteTimingAdvance : null;
			case WCDMA_CID: return hasWcdma ? wcdmaCid : null;
			case WCDMA_LAC: return hasWcdma ? wcdmaLac : null;
			case WCDMA_MCC: return hasWcdma ? wcdmaMcc : null;
			case WCDMA_MNC: return hasWcdma ? wcdmaMnc : null;
			case WCDMA_PSC: return hasWcdma ? wcdmaPsc : null;
			case WCDMA_UARFCN: return wcdmaUarfcn;
			case CS_WCDMA_ASU: return hasWcdma ? wcdmaAsu : null;
			case CS_WCDMA_DBM: return hasWcdma ? wcdmaDbm : null;
			case CS_WCDMA_LEVEL: return hasWcdma ? wcdmaLevel : null;
			case NETWORK_TYPE_INT: return networkType;
			// Converts the integer type from the constructor on each call through ConnectionType.
			case NETWORK_TYPE: return ConnectionType.fromNetworkType(networkType);
			case CALL_STATE: return callState;
			case DATA_ENABLED: return dataEnabled;
			case DATA_STATE: return dataState;
			case DATA_ACTIVITY: return dataActivity;
			case IS_NETWORK_ROAMING: return isNetworkRoaming;
			case NETWORK_ID: return networkId;
			case NETWORK_ID_SIM: return networkIdSim;
			case NETWORK_NAME: return networkName;
			case NETWORK_NAME_SIM: return networkNameSim;
			case PREFERRED_NETWORK_MODE: return preferredNetworkMode;
			case VOICE_NETWORK_TYPE_INT: return voiceNetworkType;
		}
		// Java requires a return after the switch, though each Column constant has a case above.
		return null;
	}

    // Calls a no-argument TelephonyManager getter by reflection; null if it is missing or fails.
    private static Integer invokeIntGetter(TelephonyManager target, String getterName) {
        try {
            Method m = TelephonyManager.class.getMethod(getterName);
            // A getter that is missing, throws, or returns a non-Integer ends in the catch and
            // yields null.
            return (Integer) m.invoke(target);
        } catch (Exception ignore) {
            return null;
        }
    }

    /**
     * True only when both known codes differ from both cell codes; -1 marks an unknown own code
     * and Integer.MAX_VALUE an unknown cell code. For example, 310/260 against 310/410 gives true,
     * and 310/260 against a cell MNC of MAX_VALUE gives false.
     */
    static boolean isDifferentOperator(int mcc, int mnc, int cellMcc, int cellMnc) {
        return mcc != -1 && mnc != -1 && cellMcc != Integer.MAX_VALUE && cellMnc != Integer.MAX_VALUE
                && (mcc != cellMcc || mnc != cellMnc);
    }

    static boolean cellChanged(int newCellId, int newNetId, int oldCellId, int oldNetId) {
        // True only for a known new cell (neither id -1) whose cell id or net id differs; for
        // example, new (5, 7) against old (5, 8) gives true, and a new cell id of -1 gives false.
        return newCellId != -1
                && newNetId != -1
                && (newCellId != oldCellId || newNetId != oldNetId);
    }

}
