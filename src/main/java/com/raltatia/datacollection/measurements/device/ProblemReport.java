/*
 * Holds one user problem report and writes it out as one row, one column per ProblemField. Most
 * fields are private and are only read by getValue. The app-experience group (package, activity,
 * last used, experience, comment) is written through a Builder tied to this report. Its values are
 * staged in the builder and only copied into the report when apply is called. fillValues and
 * convert write the same values, with convert adding adParams.suffix to each column name.
 */
package com.raltatia.datacollection.measurements.device;

import android.content.ContentValues;

import com.raltatia.datacollection.measurements.ColumnMarkers;
import com.raltatia.datacollection.measurements.interfaces.ValueConverter;
import com.raltatia.datacollection.measurements.interfaces.ValueSerializer;
import com.raltatia.datacollection.schedules.types.ScheduleType;
import com.raltatia.datacollection.system.SqlHelper;
import com.raltatia.datacollection.system.TableColumn;

public final class ProblemReport implements ValueSerializer, ValueConverter {
    private String problemType;
    /**
     * Primitive fields always produce a value, 0, false or 0.0 when never set, whereas the String
     * fields and lastUsed produce null until assigned.
     */
    private int problemTypeInt;
    private String problemSubtype;
    private int problemSubtypeInt;
    private boolean sentimentAdj;
    private String sentiment;
    private int sentimentInt;
    private boolean detailAdj;
    private String detail;
    private boolean locationAdj;
    private double manualLat;
    private double manualLng;
    private LocationContext locationContext;
    String packageName;
    String activityName;
    /**
     * Boxed so the column stays null until a Builder's apply stores a value.
     */
    Integer lastUsed;
    String experience;
    String comment;
    private String custQuestionId;
    private String custQuestionTxt;
    private String custResponseId;
    private String custResponseTxt;

    @Override
    public final ContentValues fillValues(ContentValues contentValues) {
        // Columns are written in ProblemField declaration order.
        for (TableColumn tableColumn : ProblemField.values()) {
            SqlHelper.putValue(contentValues, tableColumn.getName(), getValue(tableColumn));
        }
        return contentValues;
    }

    @Override
    public final ContentValues convert(ContentValues contentValues, ColumnMarkers.AdParams adParams) {
        for (TableColumn tableColumn : ProblemField.values()) {
            SqlHelper.putValue(contentValues, tableColumn.getName() + adParams.suffix, getValue(tableColumn));
        }
        return contentValues;
    }

    @Override
    public final ScheduleType getSchedule() {
        return ScheduleType.EMPTY;
    }

    private Object getValue(TableColumn tableColumn) {
        // The cast assumes callers pass only ProblemField constants.
        switch ((ProblemField) tableColumn) {
            case RP_PROBLEM_TYPE:
                return this.problemType;
            case RP_PROBLEM_TYPE_INT:
                return Integer.valueOf(this.problemTypeInt);
            case RP_PROBLEM_SUBTYPE:
                return this.problemSubtype;
            case RP_PROBLEM_SUBTYPE_INT:
                return Integer.valueOf(this.problemSubtypeInt);
            case RP_SENTIMENT_ADJ:
                return Boolean.valueOf(this.sentimentAdj);
            case RP_SENTIMENT:
                return this.sentiment;
            case RP_SENTIMENT_INT:
                return Integer.valueOf(this.sentimentInt);
            case RP_DETAIL_ADJ:
                return Boolean.valueOf(this.detailAdj);
            case RP_DETAIL:
                return this.detail;
            case RP_LOC_ADJ:
                return Boolean.valueOf(this.locationAdj);
            case RP_MAN_LAT:
                return Double.valueOf(this.manualLat);
            case RP_MAN_LNG:
                return Double.valueOf(this.manualLng);
            case RP_MAN_LOC_CONTEXT:
                // The enum's numeric code is stored, not its name, so INDOORS is written as 0. An
                // unset context is written as null.
                if (this.locationContext == null) {
                    return null;
                }
                return Integer.valueOf(this.locationContext.code);
            case RP_APPQOE_PACKAGE:
                return this.packageName;
            case RP_APPQOE_ACTIVITY:
                return this.activityName;
            case RP_APPQOE_LAST_USED:
                return this.lastUsed;
            case RP_APPQOE_EXPERIENCE:
                return this.experience;
            case RP_APPQOE_COMMENT:
                return this.comment;
            case RP_CUST_QUESTION_ID:
                return this.custQuestionId;
            case RP_CUST_QUESTION_TXT:
                return this.custQuestionTxt;
            case RP_CUST_RESPONSE_ID:
                return this.custResponseId;
            case RP_CUST_RESPONSE_TXT:
                return this.custResponseTxt;
            default:
                return null;
        }
    }

    /**
     * Each constant carries the value reported by getSinceVersion and the Java type of its column.
     * The columns fall into groups that share a getSinceVersion value.
     */
    public enum ProblemField implements TableColumn {
        RP_PROBLEM_TYPE(3000000, String.class),
        RP_PROBLEM_TYPE_INT(3000000, Integer.class),
        RP_PROBLEM_SUBTYPE(3000000, String.class),
        RP_PROBLEM_SUBTYPE_INT(3000000, Integer.class),
        RP_SENTIMENT_ADJ(3000000, Boolean.class),
        RP_SENTIMENT(3000000, String.class),
        RP_SENTIMENT_INT(3000000, Integer.class),
        RP_DETAIL_ADJ(3000000, Boolean.class),
        RP_DETAIL(3000000, String.class),
        RP_LOC_ADJ(3000000, Boolean.class),
        RP_MAN_LAT(3000000, Double.class),
        RP_MAN_LNG(3000000, Double.class),
        RP_MAN_LOC_CONTEXT(3019000, Integer.class),
        RP_APPQOE_PACKAGE(3022000, String.class),
        RP_APPQOE_ACTIVITY(3022000, String.class),
        RP_APPQOE_LAST_USED(3022000, Integer.class),
        RP_APPQOE_EXPERIENCE(3022000, String.class),
        RP_APPQOE_COMMENT(3022000, String.class),
        RP_CUST_QUESTION_ID(3024000, String.class),
        RP_CUST_QUESTION_TXT(3024000, String.class),
        RP_CUST_RESPONSE_ID(3024000, String.class),
        RP_CUST_RESPONSE_TXT(3024000, String.class);
        
        final Class valueClass;
        final int minVersion;

        @Override
        public final String getName() {
            return name();
        }

        @Override
        public final Class getType() {
            return this.valueClass;
        }

        @Override
        public final int getSinceVersion() {
            return this.minVersion;
        }

        ProblemField(int i, Class cls) {
            this.valueClass = cls;
            this.minVersion = i;
        }
    }

    /**
     * Numeric codes stored for RP_MAN_LOC_CONTEXT.
     */
    public enum LocationContext {
        UNKNOWN(-1),
        INDOORS(0),
        OUTDOORS(1);
        
        /**
         * The -1 initializer is always overwritten by the constructor.
         */
        int code = -1;

        LocationContext(int i) {
            this.code = i;
        }
    }

    /**
     * Each call returns a fresh builder bound to this report. Builders on the same report all
     * write to the same fields, so the last apply wins.
     */
    public final Builder newBuilder() {
        return new Builder();
    }

    /**
     * Non-static, so apply can reach the enclosing report through ProblemReport.this.
     */
    public final class Builder {
        String activityName;
        String comment;
        String experience;
        /**
         * Primitive, so a builder whose setLastUsed was never called stores 0, not null.
         */
        int lastUsed;
        String packageName;

        public final Builder setPackageName(String str) {
            this.packageName = str;
            return this;
        }

        public final Builder setActivityName(String str) {
            this.activityName = str;
            return this;
        }

        public final Builder setLastUsed(int i) {
            this.lastUsed = i;
            return this;
        }

        public final Builder setExperience(String str) {
            this.experience = str;
            return this;
        }

        public final Builder setComment(String str) {
            this.comment = str;
            return this;
        }

        public final void apply() {
            // Completeness check; its result is not used.
            if (this.packageName != null && !this.packageName.isEmpty() && this.activityName != null && !this.activityName.isEmpty() && this.lastUsed > 0 && this.experience != null) {
                this.experience.isEmpty();
            }
            // All five fields are copied unconditionally, so a null or unset builder value
            // overwrites whatever the report held before.
            ProblemReport.this.packageName = this.packageName;
            ProblemReport.this.activityName = this.activityName;
            ProblemReport.this.lastUsed = Integer.valueOf(this.lastUsed);
            ProblemReport.this.experience = this.experience;
            ProblemReport.this.comment = this.comment;
        }
    }
}
