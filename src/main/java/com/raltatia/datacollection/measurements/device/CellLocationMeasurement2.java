/*
 * Reads the registered serving cells from TelephonyManager.getAllCellInfo into PhoneStateRecord
 * objects, one for the default manager and one per SIM card. attach builds the single record and
 * attachCells rebuilds the per-manager map. Both delegate to readCellInfo, which filters cells by
 * registration and by the operator of the matching subscription before copying identity and signal
 * values. The map and the default manager are static, so every instance shares them, and each
 * attachCells call replaces entries that any other instance put there.
 */
package com.raltatia.datacollection.measurements.device;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.measurements.BaseMeasurement;
import com.raltatia.datacollection.measurements.MeasurementConfig;
import com.raltatia.datacollection.measurements.ColumnMarkers.MeasurementType;
import com.raltatia.datacollection.measurements.interfaces.CellMeasurement;
import com.raltatia.datacollection.measurements.interfaces.SimpleMeasurement;
import com.raltatia.datacollection.measurements.interfaces.ValueSerializer;
import com.raltatia.datacollection.permissions.PermissionManager;
import com.raltatia.datacollection.system.SimTelephonyProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CellLocationMeasurement2 extends BaseMeasurement
        implements CellMeasurement, SimpleMeasurement {

    /**
     * Shared by all instances; attachCells clears and refills it.
     */
    private final static Map<TelephonyManager, ValueSerializer> managerStates = new HashMap<>();
    private static TelephonyManager telephonyManager;
    private PhoneStateRecord cellInfo;

    @Override
    public final int count() {
        return 0;
    }

    @Override
    public final void attach(MeasurementConfig config) {
        // Calling getTelephonyManager here also sets the static field, which the next call passes
        // directly to readCellInfo.
        cellInfo = new PhoneStateRecord(getTelephonyManager());
        // The condition means API 17 and later; on API 16 and below the record keeps its initial
        // values.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            readCellInfo(telephonyManager, cellInfo);
        }
    }

    @SuppressLint("MissingPermission")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static boolean readCellInfo(final TelephonyManager tm, final PhoneStateRecord info) {
        // Without location permission nothing is read and false is returned.
        if (!PermissionManager.InstanceHolder.getInstance().hasLocationPermission()) {
            return false;
        }
        List<CellInfo> allCells = null;
        try {
            // A SecurityException leaves allCells null, which ends in false.
            allCells = tm.getAllCellInfo();
        } catch (SecurityException ignored) {
        }
        // This is true whenever at least one cell was reported, even if none is registered or
        // matches the operator.
        boolean result = allCells != null && allCells.size() > 0;
        if (allCells != null && allCells.size() > 0) {
            int findMnc = -1;
            int findMcc = -1;

            // Before API 24, or when findSubscription returns null, MCC and MNC stay -1 and are
            // passed as -1 to isDifferentOperator.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                SubscriptionManager manager =
                        (SubscriptionManager) AppContext.context.getSystemService(
                                Context.TELEPHONY_SUBSCRIPTION_SERVICE);

                // The subscription is looked up for the record's own manager, so each per-SIM
                // record compares cells against its own card's operator.
                SubscriptionInfo sub = new SimTelephonyProvider(PermissionManager.InstanceHolder.getInstance(), manager).findSubscription(info.telephonyManager);

                if (sub != null) {
                    findMcc = sub.getMcc();
                    findMnc = sub.getMnc();
                }
            }

            // cells of another operator than the subscription's are skipped
            for (CellInfo cell : allCells) {
                // This is set for every listed cell, so it becomes true as soon as the list is
                // non-empty, whether or not any cell is used.
                info.ciPopulated = true;
                if (cell instanceof CellInfoLte && cell.isRegistered()) {

                    CellInfoLte lte = (CellInfoLte) cell;
                    CellIdentityLte cellIdentity = lte.getCellIdentity();

                    if (!PhoneStateRecord.isDifferentOperator(findMcc, findMnc,
                            cellIdentity.getMcc(), cellIdentity.getMnc())) {

                        // Below API 24 the first matching registered LTE cell is kept and later
                        // ones are ignored. From API 24 each later matching cell overwrites the
                        // fields, so the last one in the list wins. The CDMA, GSM and WCDMA
                        // branches follow the same rule.
                        if (!info.hasLte || Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            info.hasLte = true;
                            info.lteCi = cellIdentity.getCi();
                            info.ltePci = cellIdentity.getPci();
                            info.lteTac = cellIdentity.getTac();
                            info.lteMnc = cellIdentity.getMnc();
                            info.lteMcc = cellIdentity.getMcc();

                            // EARFCN is only read on API 24 and later; on older devices the field
                            // keeps its earlier value.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                info.lteEarfcn = cellIdentity.getEarfcn();
                            }

                            // The signal values come from the same cell as the identity above, so
                            // both describe one cell.
                            CellSignalStrengthLte ss = lte.getCellSignalStrength();
                            info.lteAsu = ss.getAsuLevel();
                            info.lteDbm = ss.getDbm();
                            info.lteLevel = ss.getLevel();
                            info.lteTimingAdvance = ss.getTimingAdvance();
                        }
                    }

                } else if (cell instanceof CellInfoCdma && cell.isRegistered()) {

                    // CDMA cells get no MCC/MNC check, so any registered CDMA cell is taken
                    // whatever the subscription.
                    if (!info.hasCdma || Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        info.hasCdma = true;

                        CellInfoCdma cdma = (CellInfoCdma) cell;
                        CellIdentityCdma cellIdentity = cdma.getCellIdentity();
                        info.cdmaBsid = cellIdentity.getBasestationId();
                        info.cdmaSysId = cellIdentity.getSystemId();
                        info.cdmaNetId = cellIdentity.getNetworkId();
                        info.cdmaLat = cellIdentity.getLatitude();
                        info.cdmaLng = cellIdentity.getLongitude();

                        CellSignalStrengthCdma ss = cdma.getCellSignalStrength();
                        info.cdmaAsu = ss.getAsuLevel();
                        info.cdmaDbm = ss.getCdmaDbm();
                        info.cdmaEcio = ss.getCdmaEcio();
                        info.cdmaLevel = ss.getCdmaLevel();
                        info.evdoDbm = ss.getEvdoDbm();
                        info.evdoEcio = ss.getEvdoEcio();
                        info.evdoLevel = ss.getEvdoLevel();
                        info.evdoSnr = ss.getEvdoSnr();
                    }

                } else if (cell instanceof CellInfoGsm && cell.isRegistered()) {

                    CellInfoGsm gsm = (CellInfoGsm) cell;
                    CellIdentityGsm cellIdentity = gsm.getCellIdentity();

                    if (!PhoneStateRecord.isDifferentOperator(findMcc, findMnc,
                            cellIdentity.getMcc(), cellIdentity.getMnc())) {
                        if (!info.hasGsm || Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            info.hasGsm = true;
                            info.gsmCid = cellIdentity.getCid();
                            info.gsmLac = cellIdentity.getLac();
                            info.gsmMcc = cellIdentity.getMcc();
                            info.gsmMnc = cellIdentity.getMnc();

                            // ARFCN and BSIC are read only on API 24 and later.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                info.gsmArfcn = cellIdentity.getArfcn();
                                info.gsmBsic = cellIdentity.getBsic();
                            }

                            CellSignalStrengthGsm ss = gsm.getCellSignalStrength();
                            info.gsmAsu = ss.getAsuLevel();
                            info.gsmDbm = ss.getDbm();
                            info.gsmLevel = ss.getLevel();
                        }
                    }

                } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (cell instanceof CellInfoWcdma && cell.isRegistered()) {
                        CellInfoWcdma wcdma = (CellInfoWcdma) cell;
                        CellIdentityWcdma cellIdentity = wcdma.getCellIdentity();

                        if (!PhoneStateRecord.isDifferentOperator(findMcc, findMnc,
                                cellIdentity.getMcc(), cellIdentity.getMnc())) {
                            if (!info.hasWcdma || Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                info.hasWcdma = true;

                                info.wcdmaCid = cellIdentity.getCid();
                                info.wcdmaLac = cellIdentity.getLac();
                                info.wcdmaMcc = cellIdentity.getMcc();
                                info.wcdmaMnc = cellIdentity.getMnc();
                                info.wcdmaPsc = cellIdentity.getPsc();

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    // UARFCN, like EARFCN and ARFCN, is read only from API 24.
                                    info.wcdmaUarfcn = cellIdentity.getUarfcn();
                                }

                                CellSignalStrengthWcdma ss = wcdma.getCellSignalStrength();
                                info.wcdmaAsu = ss.getAsuLevel();
                                info.wcdmaDbm = ss.getDbm();
                                info.wcdmaLevel = ss.getLevel();
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Fetches the default manager from the application context once and keeps it in the static
     * field for all instances.
     */
    private static TelephonyManager getTelephonyManager() {
        if (telephonyManager == null) {
            telephonyManager =
                    (TelephonyManager) AppContext.context.getSystemService(Context.TELEPHONY_SERVICE);
        }
        return telephonyManager;
    }

    @Override
    public final ValueSerializer getDataProvider() {
        // If attach has not run, the record for the default manager is taken from the shared map;
        // it is null when that manager is not a key.
        if (cellInfo == null && managerStates != null && !managerStates.isEmpty()) {
            cellInfo = (PhoneStateRecord) managerStates.get(getTelephonyManager());
        }
        onMeasurementFinished();
        return cellInfo;
    }

    @Override
    public final MeasurementType getType() {
        return MeasurementType.CURRENT_CELL_LOC;
    }

    @Override
    public final void attachCells(MeasurementConfig config, List<TelephonyManager> tmByCard) {
        // Clearing the static map drops records from earlier calls, including records made through
        // other instances.
        managerStates.clear();
        for (TelephonyManager tm : tmByCard) {
            PhoneStateRecord state = new PhoneStateRecord(tm);

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                // The readCellInfo result is not kept, so a record that received no data is still
                // stored under its manager.
                readCellInfo(tm, state);
            }
            managerStates.put(tm, state);
        }
    }

    @Override
    public final Map<TelephonyManager, ValueSerializer> getCellStates() {
        // Returns the shared static map itself after signalling completion, so callers see any
        // later changes made by attachCells.
        onMeasurementFinished();
        return managerStates;
    }
}
