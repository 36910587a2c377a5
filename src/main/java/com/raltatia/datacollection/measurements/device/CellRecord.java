/*
 * Captures one cell observation as a database row. The source is either a legacy
 * NeighboringCellInfo or a CellInfo whose LTE, CDMA, GSM or WCDMA identity and signal values are
 * copied into per-technology fields when the record is built. Each record also carries the
 * measurement name and time from its MeasurementConfig. fillValues walks every CellField in
 * declaration order and asks getValue for each one, so a value for every column is produced each
 * time. Values that do not apply to the record's technology or source come back as null, and the
 * hasLte, hasCdma, hasGsm and hasWcdma flags decide which fields getValue exposes.
 */
package com.raltatia.datacollection.measurements.device;

import android.content.ContentValues;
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
import android.telephony.NeighboringCellInfo;

import com.raltatia.datacollection.measurements.MeasurementConfig;
import com.raltatia.datacollection.measurements.interfaces.ValueSerializer;
import com.raltatia.datacollection.schedules.types.ScheduleType;
import com.raltatia.datacollection.system.ConnectionType;
import com.raltatia.datacollection.system.SqlHelper;
import com.raltatia.datacollection.system.TableColumn;

public final class CellRecord implements ValueSerializer {

    /**
     * Fallback for CN_NETWORK_ID when no MCC and MNC pair was captured.
     */
    private final String networkId;
    private final String name;
    private final long time;

    /**
     * Set only by the CellInfo constructor and stays null for neighbor records.
     */
    private CellInfo cellInfo;

    /**
     * Set only by the NeighboringCellInfo constructor; getValue treats a non-null value as the
     * mark of a neighbor record.
     */
    private NeighboringCellInfo neighbor;
    /**
     * Stays false for neighbor records, but getValue reports null for them instead.
     */
    private boolean registered;

    /* GSM */
    private boolean hasGsm;
    /**
     * Plain ints default to 0, so getValue gates each one on hasGsm before returning it.
     */
    private int gsmMcc, gsmMnc, gsmCid, gsmLac, gsmAsu, gsmDbm, gsmLevel;
    /**
     * Boxed so they can stay null: they are read only on API 24 (N) and later, and only in the GSM
     * branch.
     */
    private Integer gsmArfcn, gsmBsic;

    /* LTE */
    private boolean hasLte;
    private int lteMcc, lteMnc, lteCi, lteAsu, lteDbm, lteLevel, lteTimingAdvance, ltePci, lteTac;
    /**
     * Boxed and left null below API 24, which the column then reports as null.
     */
    private Integer lteEarfcn;

    /* WCDMA */
    private boolean hasWcdma;
    private int wcdmaMcc, wcdmaMnc, wcdmaCid, wcdmaLac, wcdmaPsc, wcdmaAsu, wcdmaDbm, wcdmaLevel;
    /**
     * Boxed and left null below API 24, like the other channel numbers.
     */
    private Integer wcdmaUarfcn;

    /* The MNC as the cell gives it (API 28 and up): its int drops the leading zeros */
    private String mncString;

    /* CDMA */
    private boolean hasCdma;
    private int cdmaBsid, cdmaSysId, cdmaNetId, cdmaAsu, cdmaDbm, cdmaEcio, cdmaLevel,
            evdoDbm, evdoEcio, evdoLevel, evdoSnr;
    private double cdmaLat, cdmaLng;

    /**
     * Leaves every has* flag and registered false, so getValue reports GSM as CN_TYPE and takes
     * CN_NETWORK_ID from the networkId argument. Only the neighbor columns CN_CID through
     * CN_NETWORK_TYPE_INT get values.
     */
    public CellRecord(MeasurementConfig config, NeighboringCellInfo cell, String networkId) {
        neighbor = cell;
        time = config.time;
        name = config.name;
        this.networkId = networkId;
    }

    /**
     * Copies the fields of exactly one technology: the instanceof chain is tested in the order
     * LTE, CDMA, GSM, WCDMA and the first match wins. A CellInfo of any other subclass sets no
     * flag, so getValue reports UNKNOWN as CN_TYPE and the networkId argument as CN_NETWORK_ID.
     */
    public CellRecord(MeasurementConfig config, CellInfo cellInfo, String networkId) {
        this.cellInfo = cellInfo;
        time = config.time;
        name = config.name;

        // cellInfo must be non-null; a null argument throws NullPointerException on this call.
        registered = this.cellInfo.isRegistered();

        if ((cellInfo instanceof CellInfoLte) && !hasLte) {
            hasLte = true;

            CellInfoLte info = (CellInfoLte) cellInfo;
            CellIdentityLte ident = info.getCellIdentity();

            lteCi = ident.getCi();
            ltePci = ident.getPci();
            lteTac = ident.getTac();
            lteMcc = ident.getMcc();
            lteMnc = ident.getMnc();
            mncString = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? ident.getMncString() : null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                lteEarfcn = ident.getEarfcn();
            }

            CellSignalStrengthLte strength = info.getCellSignalStrength();

            lteAsu = strength.getAsuLevel();
            lteDbm = strength.getDbm();
            lteLevel = strength.getLevel();
            lteTimingAdvance = strength.getTimingAdvance();
        } else if (cellInfo instanceof CellInfoCdma && !hasCdma) {
            hasCdma = true;

            CellInfoCdma info = (CellInfoCdma) cellInfo;
            CellIdentityCdma ident = info.getCellIdentity();

            cdmaBsid = ident.getBasestationId();
            cdmaSysId = ident.getSystemId();
            cdmaNetId = ident.getNetworkId();
            cdmaLat = ident.getLatitude();
            cdmaLng = ident.getLongitude();

            CellSignalStrengthCdma strength = info.getCellSignalStrength();

            cdmaAsu = strength.getAsuLevel();
            // CDMA and EVDO values both come from the same CellSignalStrengthCdma, so a CDMA
            // record fills both groups of columns.
            cdmaDbm = strength.getCdmaDbm();
            cdmaEcio = strength.getCdmaEcio();
            cdmaLevel = strength.getCdmaLevel();
            evdoDbm = strength.getEvdoDbm();
            evdoEcio = strength.getEvdoEcio();
            evdoLevel = strength.getEvdoLevel();
            evdoSnr = strength.getEvdoSnr();
        } else if (cellInfo instanceof CellInfoGsm && !hasGsm) {
            hasGsm = true;

            CellInfoGsm info = (CellInfoGsm) cellInfo;
            CellIdentityGsm ident = info.getCellIdentity();

            gsmCid = ident.getCid();
            gsmLac = ident.getLac();
            gsmMcc = ident.getMcc();
            gsmMnc = ident.getMnc();
            mncString = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? ident.getMncString() : null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                gsmArfcn = ident.getArfcn();
                gsmBsic = ident.getBsic();
            }

            CellSignalStrengthGsm strength = info.getCellSignalStrength();

            gsmAsu = strength.getAsuLevel();
            gsmDbm = strength.getDbm();
            gsmLevel = strength.getLevel();
        } else if (cellInfo instanceof CellInfoWcdma && !hasWcdma) {
            final CellInfoWcdma info = (CellInfoWcdma) cellInfo;

            hasWcdma = true;

            CellIdentityWcdma ident = info.getCellIdentity();

            wcdmaCid = ident.getCid();
            wcdmaLac = ident.getLac();
            wcdmaMcc = ident.getMcc();
            wcdmaMnc = ident.getMnc();
            mncString = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? ident.getMncString() : null;
            wcdmaPsc = ident.getPsc();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                wcdmaUarfcn = ident.getUarfcn();
            }

            CellSignalStrengthWcdma strength = info.getCellSignalStrength();

            wcdmaAsu = strength.getAsuLevel();
            wcdmaDbm = strength.getDbm();
            wcdmaLevel = strength.getLevel();
        }

        // Used by CN_NETWORK_ID only when no LTE, WCDMA or GSM branch ran, such as for CDMA cells.
        this.networkId = networkId;
    }

    /**
     * Column list for cell rows. Declaration order is the order fillValues writes them, and each
     * constant carries the value class and since-version that TableColumn reports. The three
     * channel-number columns and CN_GSM_BSIC, which are read only on API 24 and later, carry
     * 3_016_000 instead of 3_000_000.
     */
    public enum CellField implements TableColumn {
        TIME(3_000_000, Long.class),
        CN_TYPE(3_000_000, String.class), CN_REGISTERED(3_000_000, Boolean.class),
        CN_CID(3_000_000, Integer.class),
        CN_LAC(3_000_000, Integer.class),
        CN_PSC(3_000_000, Integer.class),
        CN_RSSI(3_000_000, Integer.class),
        CN_NETWORK_TYPE_INT(3_000_000, Integer.class),
        CN_NETWORK_ID(3_000_000, Integer.class),

        //CDMA
        CN_CDMA_LAT(3_000_000, Double.class),
        CN_CDMA_LNG(3_000_000, Double.class),
        CN_CDMA_NET_ID(3_000_000, Long.class),
        CN_CDMA_SYS_ID(3_000_000, Long.class),
        CN_CDMA_BSID(3_000_000, Long.class),
        CN_CDMA_ASU(3_000_000, Integer.class),
        CN_CDMA_DBM(3_000_000, Integer.class),
        CN_CDMA_ECIO(3_000_000, Integer.class),
        CN_CDMA_LEVEL(3_000_000, Integer.class),
        CN_EVDO_DBM(3_000_000, Integer.class),
        CN_EVDO_ECIO(3_000_000, Integer.class),
        CN_EVDO_LEVEL(3_000_000, Integer.class),
        CN_EVDO_SNR(3_000_000, Integer.class),

        // GSM
        CN_GSM_CID(3_000_000, Integer.class),
        CN_GSM_LAC(3_000_000, Integer.class),
        CN_GSM_PSC(3_000_000, Integer.class),
        CN_GSM_MCC(3_000_000, Integer.class),
        CN_GSM_MNC(3_000_000, Integer.class),
        CN_GSM_ARFCN(3_016_000, Integer.class),
        CN_GSM_BSIC(3_016_000, Integer.class),
        CN_GSM_ASU(3_000_000, Integer.class),
        CN_GSM_DBM(3_000_000, Integer.class),
        CN_GSM_LEVEL(3_000_000, Integer.class),

        // LTE
        CN_LTE_CI(3_000_000, Integer.class),
        CN_LTE_MCC(3_000_000, Integer.class),
        CN_LTE_MNC(3_000_000, Integer.class),
        CN_LTE_PCI(3_000_000, Integer.class),
        CN_LTE_TAC(3_000_000, Integer.class),
        CN_LTE_EARFCN(3_016_000, Integer.class),
        CN_LTE_ASU(3_000_000, Integer.class),
        CN_LTE_DBM(3_000_000, Integer.class),
        CN_LTE_LEVEL(3_000_000, Integer.class),
        CN_LTE_TIMING_ADVANCE(3_000_000, Integer.class),

        // WCDMA
        CN_WCDMA_CID(3_000_000, Integer.class),
        CN_WCDMA_LAC(3_000_000, Integer.class),
        CN_WCDMA_MCC(3_000_000, Integer.class),
        CN_WCDMA_MNC(3_000_000, Integer.class),
        CN_WCDMA_PSC(3_000_000, Integer.class),
        CN_WCDMA_UARFCN(3_016_000, Integer.class),
        CN_WCDMA_ASU(3_000_000, Integer.class),
        CN_WCDMA_DBM(3_000_000, Integer.class),
        CN_WCDMA_LEVEL(3_000_000, Integer.class),;

        final Class valueType;
        final int minVersion;

        @Override
        public final String getName() {
            return name();
        }

        @Override
        public final Class getType() {
            return valueType;
        }

        @Override
        public final int getSinceVersion() {
            return minVersion;
        }

        CellField(int minVersion, Class valueType) {
            this.valueType = valueType;
            this.minVersion = minVersion;
        }
    }

    @Override
    public final ScheduleType getSchedule() {
        return ScheduleType.EMPTY;
    }

    @Override
    public final ContentValues fillValues(ContentValues cv) {
        cv.put("name", name);
        // Covers all CellField constants, so columns that do not apply still go through putValue,
        // with a null value.
        for (TableColumn cellField : CellField.values()) {
            SqlHelper.putValue(cv, cellField.getName(), getValue(cellField));
        }
        return cv;
    }

    /**
     * Prefers the string form because the int loses leading zeros: an MNC given as "01" would
     * otherwise become "1".
     */
    private String mnc(int mnc) {
        return mncString != null ? mncString : String.valueOf(mnc);
    }

    public final Object getValue(TableColumn tc) {
        // Casts without checking, so any TableColumn that is not a CellField throws
        // ClassCastException.
        switch ((CellField) tc) {
            case TIME:
                return time;
            case CN_REGISTERED:
                // Null for neighbor records, which carry no registration flag; otherwise the value
                // from CellInfo.isRegistered.
                return neighbor != null ? null : registered;
            case CN_NETWORK_ID:
                // Concatenates MCC and MNC as text, trying LTE first, then WCDMA, then GSM. For
                // example, MCC 310 with mncString "026" gives "310026", while below API 28 an MNC
                // of 26 gives "31026". CDMA and neighbor records fall back to the networkId given
                // to the constructor.
                return hasLte ? "" + lteMcc + mnc(lteMnc)
                        : (hasWcdma ? "" + wcdmaMcc + mnc(wcdmaMnc)
                        : (hasGsm ? "" + gsmMcc + mnc(gsmMnc)
                        : networkId));
            case CN_TYPE:
                // Neighbor records and GSM cells both report GSM; otherwise CDMA, WCDMA and LTE
                // are checked in that order, and UNKNOWN covers a record with no flag set.
                return neighbor == null && !hasGsm
                        ? hasCdma ? ConnectionType.NetworkType.CDMA
                        : hasWcdma ? ConnectionType.NetworkType.WCDMA
                        : hasLte ? ConnectionType.NetworkType.LTE
                        : ConnectionType.NetworkType.UNKNOWN
                        : ConnectionType.NetworkType.GSM;
            case CN_CID:
                // The five neighbor columns read live from the NeighboringCellInfo and are null
                // for CellInfo records.
                return neighbor == null ? null : neighbor.getCid();
            case CN_LAC:
                return neighbor == null ? null : neighbor.getLac();
            case CN_RSSI:
                return neighbor == null ? null : neighbor.getRssi();
            case CN_PSC:
                return neighbor == null ? null : neighbor.getPsc();
            case CN_NETWORK_TYPE_INT:
                return neighbor == null ? null : neighbor.getNetworkType();
            case CN_CDMA_BSID:
                // Each technology column returns null unless the constructor set its flag, so an
                // int field's default 0 never reaches a row for another technology.
                return hasCdma ? cdmaBsid : null;
            case CN_CDMA_LAT:
                return hasCdma ? cdmaLat : null;
            case CN_CDMA_LNG:
                return hasCdma ? cdmaLng : null;
            case CN_CDMA_NET_ID:
                return hasCdma ? cdmaNetId : null;
            case CN_CDMA_SYS_ID:
                return hasCdma ? cdmaSysId : null;
            case CN_CDMA_ASU:
                return hasCdma ? cdmaAsu : null;
            case CN_CDMA_DBM:
                return hasCdma ? cdmaDbm : null;
            case CN_CDMA_ECIO:
                return hasCdma ? cdmaEcio : null;
            case CN_CDMA_LEVEL:
                return hasCdma ? cdmaLevel : null;
            case CN_EVDO_DBM:
                return hasCdma ? evdoDbm : null;
            case CN_EVDO_ECIO:
                return hasCdma ? evdoEcio : null;
            case CN_EVDO_LEVEL:
                return hasCdma ? evdoLevel : null;
            case CN_EVDO_SNR:
                return hasCdma ? evdoSnr : null;
            case CN_GSM_CID:
                return hasGsm ? gsmCid : null;
            case CN_GSM_LAC:
                return hasGsm ? gsmLac : null;
            case CN_GSM_MCC:
                return hasGsm ? gsmMcc : null;
            case CN_GSM_MNC:
                return hasGsm ? gsmMnc : null;
            case CN_GSM_ARFCN:
                // No flag check is needed because this boxed field is assigned only inside the GSM
                // branch on API 24 and later, and is null otherwise.
                return gsmArfcn;
            case CN_GSM_BSIC:
                return gsmBsic;
            case CN_GSM_ASU:
                return hasGsm ? gsmAsu : null;
            case CN_GSM_DBM:
                return hasGsm ? gsmDbm : null;
            case CN_GSM_LEVEL:
                return hasGsm ? gsmLevel : null;
            case CN_LTE_CI:
                return hasLte ? lteCi : null;
            case CN_LTE_PCI:
                return hasLte ? ltePci : null;
            case CN_LTE_TAC:
                return hasLte ? lteTac : null;
            case CN_LTE_MCC:
                return hasLte ? lteMcc : null;
            case CN_LTE_MNC:
                return hasLte ? lteMnc : null;
            case CN_LTE_EARFCN:
                // Null unless the LTE branch ran on API 24 or later.
                return lteEarfcn;
            case CN_LTE_ASU:
                return hasLte ? lteAsu : null;
            case CN_LTE_DBM:
                return hasLte ? lteDbm : null;
            case CN_LTE_LEVEL:
                return hasLte ? lteLevel : null;
            case CN_LTE_TIMING_ADVANCE:
                return hasLte ? lteTimingAdvance : null;
            case CN_WCDMA_CID:
                return hasWcdma ? wcdmaCid : null;
            case CN_WCDMA_LAC:
                return hasWcdma ? wcdmaLac : null;
            case CN_WCDMA_MCC:
                return hasWcdma ? wcdmaMcc : null;
            case CN_WCDMA_MNC:
                return hasWcdma ? wcdmaMnc : null;
            case CN_WCDMA_PSC:
                return hasWcdma ? wcdmaPsc : null;
            case CN_WCDMA_UARFCN:
                // Null unless the WCDMA branch ran on API 24 or later.
                return wcdmaUarfcn;
            case CN_WCDMA_ASU:
                return hasWcdma ? wcdmaAsu : null;
            case CN_WCDMA_DBM:
                return hasWcdma ? wcdmaDbm : null;
            case CN_WCDMA_LEVEL:
                return hasWcdma ? wcdmaLevel : null;
            // CN_GSM_PSC has no backing field, so it is always null.
            case CN_GSM_PSC:
            default:
                return null;
        }
    }
}
