/*
 * Turns the latest Android SignalStrength sample for one telephony manager into column values, one
 * per SignalStrengthField constant. fillValues and convert both loop over every constant and ask
 * getFieldValue for its value; convert also appends the AdParams suffix to each column name. The
 * static helpers hand the same enum to SqlHelper for column definitions and table-alter
 * statements, so a new constant changes both the schema and the written values.
 */
package com.raltatia.datacollection.measurements.device;

import android.content.ContentValues;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.measurements.ColumnMarkers.AdParams;
import com.raltatia.datacollection.measurements.interfaces.ValueConverter;
import com.raltatia.datacollection.measurements.interfaces.ValueSerializer;
import com.raltatia.datacollection.schedules.types.ScheduleType;
import com.raltatia.datacollection.system.SqlHelper;
import com.raltatia.datacollection.system.TableColumn;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class SignalStrengthData implements ValueSerializer,ValueConverter {

    /**
     * Created, replaced and shut down by SignalStrengthMeasurement; the task it runs is what
     * writes networkType and signalStrength.
     */
    ExecutorService executor;
    /**
     * Taken from TelephonyManager.getNetworkType when the sample is stored; the LTE columns are
     * read only when it equals NETWORK_TYPE_LTE.
     */
    int networkType;
    /**
     * Stays null until the first sample is stored, and until then getFieldValue returns null for
     * every column.
     */
    SignalStrength signalStrength;

    @Override
    public ContentValues fillValues(ContentValues cv) {
        for (SignalStrengthField field : SignalStrengthField.values()) {
            SqlHelper.putValue(cv, field.getName(), getFieldValue(field));
        }
        return cv;
    }

    @Override
    public ContentValues convert(ContentValues cv, AdParams adParams) {
        for (SignalStrengthField field : SignalStrengthField.values()) {
            SqlHelper.putValue(cv, field.getName()+adParams.suffix, getFieldValue(field));
        }
        return cv;
    }

    @Override
    public ScheduleType getSchedule() {
        return ScheduleType.EMPTY;
    }

    public static List<String> getColumnChanges(int newVersion, int oldVersion, String table, int mode) {
        return SqlHelper.alterTableStatements(newVersion, oldVersion, table, SignalStrengthField.values(), mode);
    }

    public static String getColumnDefinitions(int mode) {
        return SqlHelper.buildColumnDefinitions(SignalStrengthField.values(), mode);
    }

    /**
     * The column must be a SignalStrengthField, because the switch casts it and any other
     * TableColumn raises ClassCastException. GSM, CDMA and EVDO values come from the public
     * getters whatever the network type.
     */
    public Object getFieldValue(TableColumn column) {
        if (signalStrength == null) {
            return null;
        }
        switch ((SignalStrengthField) column) {
            // GSM
            case GSM_SIGNAL_STRENGTH:
                return signalStrength.getGsmSignalStrength();
            case GSM_BIT_ERROR_RATE:
                return signalStrength.getGsmBitErrorRate();

            // CDMA
            case CDMA_DBM:
                return signalStrength.getCdmaDbm();
            case CDMA_ECIO:
                return signalStrength.getCdmaEcio();

            // EVDO
            case EVDO_DBM:
                return signalStrength.getEvdoDbm();
            case EVDO_ECIO:
                return signalStrength.getEvdoEcio();
            case EVDO_SNR:
                return signalStrength.getEvdoSnr();

            // LTE
            case LTE_RSRP:
                // On any network type other than LTE this column stays null, even if the sample
                // holds LTE numbers.
                if (networkType == TelephonyManager.NETWORK_TYPE_LTE) {
                    // The LTE getters are reached by reflection and tried by name in this order,
                    // so whichever name the device's SignalStrength class exposes supplies the
                    // value.
                    return invokeFirstIntGetter(new String[]{"getLteRsrp", "getHtcLteRsrp", "getLteRSRP"},signalStrength);
                }
                return null;
            case LTE_RSRQ:
                if (networkType == TelephonyManager.NETWORK_TYPE_LTE) {
                    return invokeFirstIntGetter(new String[]{"getLteRsrq", "getHtcLteRsrq", "getLteRSRQ"},signalStrength);
                }
                return null;
            case LTE_RSSNR:
                if (networkType == TelephonyManager.NETWORK_TYPE_LTE) {
                    return invokeFirstIntGetter(new String[]{"getLteRssnr", "getLteSnr", "getLteRSSNR"},signalStrength);
                }
                return null;
            case LTE_CQI:
                if (networkType == TelephonyManager.NETWORK_TYPE_LTE) {
                    return invokeFirstIntGetter(new String[]{"getLteCqi", "getltecqi"},signalStrength);
                }
                return null;
            default:
                return null;
        }
    }

    // Returns the value of the first getter that can be invoked, trying the next one on any failure
    private static Integer invokeFirstIntGetter(String[] getters, Object instance) {
        int idx = 0;
        while (idx < getters.length) {
            try {
                // Looks up a public no-argument method by name and invokes it on the instance; an
                // int result comes back boxed as Integer. Only the four caught exception types
                // move on to the next name.
                return (Integer) Class.forName("android.telephony.SignalStrength").getMethod(getters[idx]).invoke(instance);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e2) {
            } catch (InvocationTargetException e3) {
            } catch (ClassNotFoundException e4) {
            }
            idx++;
        }
        // Reached when no name in the list could be invoked; null is also what a missing reading
        // stores.
        return null;
    }

    /**
     * Each constant's enum name is its column name, and it pairs a Java type with a since-version
     * number for SqlHelper. LTE_CQI carries a higher number than the other ten.
     */
    public enum SignalStrengthField  implements TableColumn {
        CDMA_DBM(3000000,Integer.class),
        CDMA_ECIO(3000000,Integer.class),
        EVDO_DBM(3000000,Integer.class),
        EVDO_ECIO(3000000,Integer.class),
        EVDO_SNR(3000000,Integer.class),
        GSM_BIT_ERROR_RATE(3000000,Integer.class),
        GSM_SIGNAL_STRENGTH(3000000,Integer.class),
        LTE_RSRP(3000000,Integer.class),
        LTE_RSRQ(3000000,Integer.class),
        LTE_RSSNR(3000000,Integer.class),
        LTE_CQI(3012000,Integer.class);

        final int mSinceVersion;

        SignalStrengthField(int sinceVersion, Class type) {
            this.type = type;
            this.mSinceVersion = sinceVersion;
        }

        final Class type;

        @Override
        public String getName() {
            return name();
        }

        @Override
        public Class getType() {
            return type;
        }

        @Override
        public int getSinceVersion() {
            return mSinceVersion;
        }
    }
}
