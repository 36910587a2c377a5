/*
 * Renders a Bundle or PersistableBundle as one log-friendly string of {key:value} pairs, using
 * each value's String.valueOf text. The order of pairs follows the key set. A null bundle gives a
 * fixed placeholder string instead.
 */
package com.raltatia.datacollection.system;

import android.os.Bundle;
import android.os.PersistableBundle;

import java.util.Set;

public final class BundleFormatter {
    /**
     * Same format as describeBundle, except the text opens with a space and each pair has a space
     * before it. For example, one key a=1 gives " Bundle extras: [ {a:1} ]".
     */
    public static String describePersistable(PersistableBundle bundle) {
        String message;
        if (bundle != null) {
            StringBuilder sb = new StringBuilder(" Bundle extras: [");
            Set<String> keys = bundle.keySet();
            for (String key : keys) {
                Object value = bundle.get(key);

                sb.append(" {").append(key).append(':').
                        append(value).append("} ");
            }
            sb.append("]");
            message = sb.toString();
        } else {
            message = "null PersistableBundle ";
        }

        return message;
    }

    /**
     * For example, keys a=1 and b=x give "Bundle extras: [{a:1} {b:x} ]", and an empty bundle
     * gives "Bundle extras: []".
     */
    public static String describeBundle(Bundle bundle) {
        String message;
        if (bundle != null) {
            StringBuilder sb = new StringBuilder("Bundle extras: [");
            Set<String> keys = bundle.keySet();
            for (String key : keys) {
                Object value = bundle.get(key);

                sb.append("{").append(key).append(':').
                        append(value).append("} ");
            }
            sb.append("]");
            message = sb.toString();
        } else {
            message = "null Bundle ";
        }

        return message;
    }
}
