/*
 * Reads typed values out of an Android Bundle without throwing: each getter returns null or the
 * caller's default when the bundle is null, the key is absent, or the stored value can't be
 * converted, and logs the failure through DGLog. The scalar getters share getValue, which parses
 * the stored object's toString text, so a number stored as a String and a String holding a number
 * both work. The array and list getters accept a real String[] or ArrayList and otherwise split a
 * string on a delimiter. putProperties and getProperties carry java.util.Properties as a nested
 * Bundle of strings.
 */
package com.android.server.dexguard.utils;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;

import com.android.server.dexguard.DGLog;

import java.util.ArrayList;
import java.util.Properties;

public class InvokerHelper {
    public static final String PARAM_TARGET = "dg.target";
    private static final String TAG = "InvokerHelper";

    /**
     * Converts by parsing toString, so an Integer 5 asked for as long gives 5L, the String "12"
     * asked for as int gives 12, and "abc" asked for as int throws NumberFormatException, which
     * every caller catches. For String.class the object is returned unconverted, so the caller's
     * cast is what rejects a non-String. Boolean text goes through PropertyWatcher.parseBoolean
     * with a default of false, so an unrecognized value such as "yes" becomes false instead of
     * throwing.
     */
    private static Object getValue(Bundle bundle, String key, Class<?> type) {
        Object obj = bundle.get(key);
        if (obj == null) {
            throw new IllegalArgumentException("no value for key " + key);
        } else if (type == String.class) {
            return obj;
        } else {
            if (type == Boolean.TYPE) {
                return PropertyWatcher.parseBoolean(obj.toString());
            }
            if (type == Integer.TYPE) {
                return Integer.parseInt(obj.toString());
            }
            if (type == Long.TYPE) {
                return Long.parseLong(obj.toString());
            }
            if (type == Float.TYPE) {
                return Float.parseFloat(obj.toString());
            }
            if (type == Double.TYPE) {
                return Double.parseDouble(obj.toString());
            }
            throw new IllegalArgumentException("unknown type " + type);
        }
    }

    /**
     * The containsKey check comes first so an absent key returns null without logging; anything
     * thrown while reading is logged together with the raw value and turned into null.
     */
    public static Bundle getBundle(Bundle bundle, String key) {
        if (bundle == null || !bundle.containsKey(key)) {
            return null;
        }
        try {
            return bundle.getBundle(key);
        } catch (Exception e) {
            DGLog.e(TAG, e, "getBundle() [ %s = %s ] error!", key, bundle.get(key));
            return null;
        }
    }

    public static <T extends Parcelable> T getParcelable(Bundle bundle, String key) {
        if (bundle == null || !bundle.containsKey(key)) {
            return null;
        }
        try {
            return bundle.getParcelable(key);
        } catch (Exception e) {
            DGLog.e(TAG, e, "getParcelable() [ %s = %s ] error!", key, bundle.get(key));
            return null;
        }
    }

    public static String getString(Bundle bundle, String key) {
        return getString(bundle, key, null);
    }

    /**
     * Only a stored String survives the cast: an Integer 5 makes the cast fail, and defaultValue
     * is returned. This getter logs at debug level while the others log errors.
     */
    public static String getString(Bundle bundle, String key, String defaultValue) {
        if (bundle == null || !bundle.containsKey(key)) {
            return defaultValue;
        }
        try {
            return (String) getValue(bundle, key, String.class);
        } catch (Exception e) {
            DGLog.d(TAG, "getString() [ %s = %s ] error: %s", key, bundle.get(key), e);
            return defaultValue;
        }
    }

    public static String[] getStringArray(Bundle bundle, String key) {
        return getStringArray(bundle, key, ",");
    }

    /**
     * Three shapes are tried in order: a String[] is returned as the same array, an ArrayList is
     * copied into a new array, and anything else is read with getString and split on delimiter,
     * which String.split treats as a regular expression, so "a,b" gives [a, b].
     */
    public static String[] getStringArray(Bundle bundle, String key, String delimiter) {
        if (bundle == null || !bundle.containsKey(key)) {
            return null;
        }
        try {
            Object value = bundle.get(key);
            if (value instanceof String[]) {
                return (String[]) value;
            }

            if (value instanceof ArrayList) {
                try {
                    // If an element is not a String the assignment throws; the error is logged and
                    // control falls through to getString, which also rejects a list, so the result
                    // is null.
                    ArrayList<String> arrayList = (ArrayList<String>) value;
                    String[] array = new String[arrayList.size()];
                    for (int i = 0; i < arrayList.size(); i++) {
                        array[i] = arrayList.get(i);
                    }
                    return array;
                } catch (Throwable ignore) {
                    DGLog.e(TAG, ignore, "getStringArray() [ %s = %s ] error convert arrayList to array", key, bundle.get(key));
                }
            }

            // Items are neither trimmed nor filtered, so "a,,b" gives [a, "", b]; a stored
            // non-String scalar makes getString return null and the method returns null.
            String value2 = getString(bundle, key, null);
            if (value2 != null) {
                return value2.split(delimiter);
            }
        } catch (Exception e) {
            DGLog.e(TAG, e, "getStringArray() [ %s = %s ] error!", key, bundle.get(key));
        }
        return null;
    }

    public static ArrayList<String> getStringArrayList(Bundle bundle, String key) {
        return getStringArrayList(bundle, key, ",");
    }

    /**
     * A stored ArrayList is returned as the same instance with its element types unchecked; any
     * other value goes through getStringArray, so a String[] or a delimited string both become a
     * new list.
     */
    public static ArrayList<String> getStringArrayList(Bundle bundle, String key, String delimiter) {
        if (bundle == null || !bundle.containsKey(key)) {
            return null;
        }
        try {
            Object value = bundle.get(key);
            if (value instanceof ArrayList) {
                try {
                    return (ArrayList<String>) value;
                } catch (Throwable ignore) {
                    DGLog.e(TAG, ignore, "getStringArrayList() [ %s = %s ] error convert arrayList", key, value);
                }
            }

            String[] array = getStringArray(bundle, key, delimiter);
            if (array != null) {
                ArrayList<String> list = new ArrayList<>();
                for (String item : array) {
                    list.add(item);
                }
                return list;
            }
        } catch (Exception e) {
            DGLog.e(TAG, e, "getStringArrayList() [ %s = %s ] error!", key, bundle.get(key));
        }
        return null;
    }

    /**
     * Works for a stored Integer, Long or numeric String, but a Long such as 5000000000 overflows
     * Integer.parseInt and yields defaultValue.
     */
    public static int getInt(Bundle bundle, String key, int defaultValue) {
        if (bundle == null || !bundle.containsKey(key)) {
            return defaultValue;
        }
        try {
            return (Integer) getValue(bundle, key, Integer.TYPE);
        } catch (Exception e) {
            DGLog.e(TAG, e, "getInt() [ %s = %s ] error!", key, bundle.get(key));
            return defaultValue;
        }
    }

    public static long getLong(Bundle bundle, String key, long defaultValue) {
        if (bundle == null || !bundle.containsKey(key)) {
            return defaultValue;
        }
        try {
            return (Long) getValue(bundle, key, Long.TYPE);
        } catch (Exception e) {
            DGLog.e(TAG, e, "getLong() [ %s = %s ] error!", key, bundle.get(key));
            return defaultValue;
        }
    }

    public static float getFloat(Bundle bundle, String key, float defaultValue) {
        if (bundle == null || !bundle.containsKey(key)) {
            return defaultValue;
        }
        try {
            return (Float) getValue(bundle, key, Float.TYPE);
        } catch (Exception e) {
            DGLog.e(TAG, e, "getFloat() [ %s = %s ] error!", key, bundle.get(key));
            return defaultValue;
        }
    }

    public static double getDouble(Bundle bundle, String key, double defaultValue) {
        if (bundle == null || !bundle.containsKey(key)) {
            return defaultValue;
        }
        try {
            return (Double) getValue(bundle, key, Double.TYPE);
        } catch (Exception e) {
            DGLog.e(TAG, e, "getDouble() [ %s = %s ] error!", key, bundle.get(key));
            return defaultValue;
        }
    }

    /**
     * A present but unrecognized value gives false, not defaultValue, because getValue parses with
     * a default of false; only absence or a failure yields defaultValue.
     */
    public static boolean getBoolean(Bundle bundle, String key, boolean defaultValue) {
        if (bundle == null || !bundle.containsKey(key)) {
            return defaultValue;
        }
        try {
            return (Boolean) getValue(bundle, key, Boolean.TYPE);
        } catch (Exception e) {
            DGLog.e(TAG, e, "getBoolean() [ %s = %s ] error!", key, bundle.get(key));
            return defaultValue;
        }
    }

    public static IBinder getBinder(Bundle bundle, String key) {
        if (bundle == null || !bundle.containsKey(key)) {
            return null;
        }
        try {
            return bundle.getBinder(key);
        } catch (Exception e) {
            DGLog.e(TAG, e, "getBinder() [ %s = %s ] error!", key, bundle.get(key));
            return null;
        }
    }

    /**
     * Properties rejects null values, so if any nested entry is not a String, getString returns
     * null, put throws, and the whole result is null. A key that holds something other than a
     * Bundle also gives null.
     */
    public static Properties getProperties(Bundle bundle, String key) {
        if (bundle == null || !bundle.containsKey(key)) {
            return null;
        }
        try {
            Bundle propsBundle = bundle.getBundle(key);
            if (propsBundle != null) {
                Properties prop = new Properties();
                for (String k : propsBundle.keySet()) {
                    prop.put(k, propsBundle.getString(k, null));
                }
                return prop;
            }
        } catch (Exception e) {
            DGLog.e(TAG, e, "getProperties() [ %s = %s ] error!", key, bundle.get(key));
        }
        return null;
    }

    /**
     * stringPropertyNames also takes in the entries of prop's defaults chain and leaves out
     * entries whose key or value is not a String; an existing entry under key is replaced. A null
     * bundle or prop is logged instead of thrown.
     */
    public static void putProperties(Bundle bundle, String key, Properties prop) {
        try {
            Bundle propBundle = new Bundle();
            for (String propertyName : prop.stringPropertyNames()) {
                propBundle.putString(propertyName, prop.getProperty(propertyName));
            }
            bundle.putBundle(key, propBundle);
        } catch (Exception e) {
            DGLog.e(TAG, e, "putProperties() [ %s = %s ] error!", key, prop);
        }
    }
}
