/*
 * Keeps an in-memory copy of a properties file, reloads it when the file changes, and offers
 * static helpers that read, write and parse Properties. The constructor hooks a FileWatcher to the
 * update handler's looper; startWatch posts a first load to that handler and starts watching, and
 * each change event runs triggerUpdate, which reloads through updatePropInternal and then calls
 * Callback.onPropUpdate. Each load that finds the file records the keys whose values differ from
 * the previous load. get() merges the defaults with the latest file contents, reading the file on
 * the caller's thread if no load has happened yet.
 */
package com.android.server.dexguard.utils;

import android.os.Handler;
import android.text.TextUtils;

import com.android.server.dexguard.DGLog;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.json.JSONArray;

public class PropertyWatcher {
    private static final String TAG = "PropertyWatcher";
    private Callback mCallback;
    /**
     * Latest parsed file contents, or null when the last load found no readable file; written
     * under the lock in updatePropInternal and read without it in get().
     */
    private volatile Properties mProp;
    private Properties mLastProp = new Properties();
    /**
     * Set after the first load attempt, even a failed one, so get() stops reading the file on the
     * caller's thread.
     */
    private volatile boolean mPropInited;
    private File mPropFile;
    private Handler mPropUpdateHandler;
    private FileWatcher mFileWatcher;
    /**
     * Replaced with a new set by each load that finds the file; left as it was when the file is
     * missing.
     */
    private Set<String> mChangedPropKeys = new LinkedHashSet<>();
    private final Properties mDefaultProp;

    public interface Callback {
        void onPropUpdate();
    }

    /**
     * updateHandler must not be null because its looper is taken here; the FileWatcher callback
     * reloads the file and notifies the callback.
     */
    public PropertyWatcher(String filePath, Properties defaultProp, Handler updateHandler, Callback callback) {
        this.mPropFile = new File(filePath);
        this.mDefaultProp = defaultProp;
        this.mCallback = callback;
        this.mPropUpdateHandler = updateHandler;
        this.mFileWatcher = new FileWatcher(filePath, new FileWatcher.Callback() {
            @Override
            public void onChanged() {
                DGLog.i(TAG, "prop %s changed ...", mPropFile);
                triggerUpdate();
            }
        }, this.mPropUpdateHandler.getLooper());
    }

    /**
     * The first load is posted rather than run inline, so it and its onPropUpdate call run on the
     * handler's thread.
     */
    public void startWatch() {
        mPropUpdateHandler.post(new Runnable() {
            @Override
            public void run() {
                triggerUpdate();
            }
        });
        mFileWatcher.startWatching();
    }

    public void stopWatch() {
        mFileWatcher.stopWatching();
    }

    /**
     * Returns a new object each time, so callers may change it. For example, defaults {a=1, b=2}
     * and file {b=9} give {a=1, b=9}; with no defaults and no file the result is null, and with a
     * missing file only the defaults come back.
     */
    public Properties get() {
        Properties defaults = this.mDefaultProp;
        Properties fileProp = this.mPropInited ? this.mProp : updatePropInternal();
        if (defaults == null && fileProp == null) {
            return null;
        }
        // values from the file override the defaults
        Properties combined = new Properties();
        if (defaults != null) {
            combined.putAll(defaults);
        }
        if (fileProp != null) {
            combined.putAll(fileProp);
        }
        return combined;
    }

    public Properties getNonNull() {
        Properties props = get();
        return props == null ? new Properties() : props;
    }

    /**
     * Returns a copy so the caller can't alter the set that later loads replace.
     */
    public Set<String> changedPropKeys() {
        Set<String> keys = this.mChangedPropKeys;
        if (keys != null) {
            LinkedHashSet<String> copy = new LinkedHashSet<>();
            copy.addAll(keys);
            return copy;
        }
        return null;
    }

    /**
     * The callback fires even when the load found no file, so receivers should read the current
     * state through get().
     */
    private void triggerUpdate() {
        updatePropInternal();
        Callback callback = mCallback;
        if (callback != null) {
            callback.onPropUpdate();
        }
    }

    /**
     * Synchronized so a reload on the handler thread and a first-call load from get() can't
     * interleave. A missing file sets mProp to null, and the next successful load then compares
     * against an empty set, so every key is reported as changed.
     */
    private synchronized Properties updatePropInternal() {
        DGLog.d(TAG, "updatePropInternal()");
        Properties prop = this.mProp != null ? this.mProp : new Properties();

        Properties newProp = null;
        try {
            newProp = fetchProp(this.mPropFile);
            if (newProp != null) {
                this.mLastProp = prop;
                Set<String> changed = resolveChangedProps(prop, newProp);

                DGLog.d(TAG, "updatePropInternal() apply %s", this.mPropFile);
                if (!changed.isEmpty()) {
                    DGLog.i(TAG, "updatePropInternal() %s changed: %s", this.mPropFile, changed);
                }

                this.mChangedPropKeys = changed;
            } else {
                DGLog.d(TAG, "updatePropInternal() NO valid property file found: " + this.mPropFile);
            }

            this.mProp = newProp;
        } finally {
            // Marked in finally so even a load that throws counts as the first attempt.
            this.mPropInited = true;
        }

        return newProp;
    }

    /**
     * Collects keys that were removed, added or changed; keys with equal values are left out. For
     * example, old {a=1, b=2} and new {b=3, c=4} give a, b and c. Old keys come first, then keys
     * only in the new set, and only String keys are compared.
     */
    private static Set<String> resolveChangedProps(Properties oldProp, Properties newProp) {
        Set<String> changed = new LinkedHashSet<>();
        Set<String> allKeys = new LinkedHashSet<>();
        allKeys.addAll(oldProp.stringPropertyNames());
        allKeys.addAll(newProp.stringPropertyNames());

        for (String key : allKeys) {
            String oldVal = oldProp.getProperty(key);
            String newVal = newProp.getProperty(key);
            if (!TextUtils.equals(oldVal, newVal)) {
                changed.add(key);
            }
        }

        return changed;
    }

    public static Properties fetchProp(String filePath) {
        return fetchProp(new File(filePath));
    }

    /**
     * Returns null both for a missing file and for a read or parse failure; the text is decoded as
     * UTF-8.
     */
    public static Properties fetchProp(File file) {
        if (!file.exists()) {
            return null;
        }
        InputStreamReader reader = null;
        try {
            reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
            Properties props = new Properties();
            props.load(reader);
            return props;
        } catch (Exception e) {
            DGLog.e(TAG, "fetchProp() error!", e);
            return null;
        } finally {
            close(reader);
        }
    }

    public static boolean saveProp(Properties prop, File file) {
        return saveProp(prop, file, null);
    }

    /**
     * Overwrites the file. The first line is a timestamp comment and the optional header follows
     * as a second comment line. Entries with null values are skipped; keys and values are escaped
     * as Properties.store escapes them, so fetchProp reads them back unchanged.
     */
    public static boolean saveProp(Properties props, File file, String header) {
        // Missing parent directories are created and any existing file is truncated; any exception
        // gives false.
        if (file == null) {
            return false;
        }
        BufferedWriter writer = null;
        try {
            File parentFile = file.getParentFile();
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
            writer.write("#" + new Date().toString());
            writer.newLine();
            if (!TextUtils.isEmpty(header)) {
                writer.write("#" + header);
                writer.newLine();
            }

            // keys() walks only the entries stored directly in props, so defaults attached through
            // the Properties constructor are not written.
            Enumeration<?> keys = props.keys();
            while (keys.hasMoreElements()) {
                String key = keys.nextElement().toString();
                Object valueObj = props.get(key);
                if (valueObj != null) {
                    String value = valueObj.toString();
                    writer.write(escape(key, true) + "=" + escape(value, false));
                    writer.newLine();
                }
            }

            writer.flush();
            return true;
        } catch (Exception e) {
            DGLog.e(TAG, "saveProp() to " + file + " failed!", e);
            return false;
        } finally {
            close(writer);
        }
    }

    /**
     * Backslash escapes for the properties format: backslash, '=', ':', '#', '!', tabs and line
     * breaks everywhere, and spaces in a key or leading a value.
     */
    private static String escape(String text, boolean isKey) {
        // For example, the key "a b=c" becomes "a\ b\=c" and the value " x y" becomes "\ x y",
        // because only a value's first character has its space escaped.
        StringBuilder escaped = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\\': case '=': case ':': case '#': case '!':
                    escaped.append('\\').append(c);
                    break;
                case ' ':
                    escaped.append(isKey || i == 0 ? "\\ " : " ");
                    break;
                case '\t': escaped.append("\\t"); break;
                case '\n': escaped.append("\\n"); break;
                case '\r': escaped.append("\\r"); break;
                case '\f': escaped.append("\\f"); break;
                default: escaped.append(c);
            }
        }
        return escaped.toString();
    }

    /**
     * containsKey in the callers and get here look only at the table itself, so values that exist
     * only in a defaults chain count as absent, and a non-String object reaches toString or the
     * caller's cast unchanged.
     */
    private static Object getPropValue(Properties props, String key, Class<?> type) {
        Object value = props.get(key);
        if (value == null) {
            throw new IllegalArgumentException("no value for key " + key);
        } else if (type == String.class) {
            return value;
        } else {
            if (type == Boolean.TYPE) {
                return parseBoolean(value.toString());
            }
            if (type == Integer.TYPE) {
                return Integer.parseInt(value.toString());
            }
            if (type == Long.TYPE) {
                return Long.parseLong(value.toString());
            }
            if (type == Float.TYPE) {
                return Float.parseFloat(value.toString());
            }
            if (type == Double.TYPE) {
                return Double.parseDouble(value.toString());
            }
            throw new IllegalArgumentException("unknown type " + type);
        }
    }

    public static String getStringProp(Properties props, String key) {
        return getStringProp(props, key, null);
    }

    /**
     * props must not be null; a stored non-String makes the cast fail, which is logged, and
     * defaultValue is returned.
     */
    public static String getStringProp(Properties props, String key, String defaultValue) {
        if (props.containsKey(key)) {
            try {
                return (String) getPropValue(props, key, String.class);
            } catch (Exception e) {
                DGLog.e(TAG, "getStringProp() [ %s = %s ] error!", key, props.getProperty(key));
            }
        }
        return defaultValue;
    }

    public static String[] getStringArrayProp(Properties props, String key, String delimiter) {
        if (props.containsKey(key)) {
            try {
                String value = getStringProp(props, key, null);
                if (value == null) {
                    return null;
                }
                // An empty value gives an empty array rather than null.
                if (value.length() == 0) {
                    return new String[0];
                }

                // delimiter is a regular expression for String.split, which drops trailing empty
                // pieces, so a value made only of delimiters such as ",," splits into no parts and
                // comes back as an empty array.
                String[] parts = value.split(delimiter);
                if (parts != null && parts.length > 0) {
                    // compact trimmed non-empty items to the front
                    int validIndex = 0;
                    for (int i = 0; i < parts.length; i++) {
                        String part = parts[i];
                        String trimmed = part != null ? part.trim() : null;
                        if (TextUtils.isEmpty(trimmed)) {
                            parts[i] = null;
                            DGLog.d(TAG, "getStringArrayProp() remove invalid item: %s", part);
                        } else {
                            parts[validIndex++] = trimmed;
                        }
                    }

                    // For example, "a, ,b " splits into ["a", " ", "b "], the blank item is
                    // dropped and the rest are trimmed, giving [a, b]; when every item is blank,
                    // as in " , ", the result is null.
                    if (validIndex != parts.length) {
                        if (validIndex <= 0) {
                            return null;
                        }
                        parts = Arrays.copyOfRange(parts, 0, validIndex);
                    }
                }
                return parts;
            } catch (Exception e) {
                DGLog.e(TAG, "getStringArrayProp() [ %s = %s ] error!", key, props.getProperty(key));
            }
        }
        return null;
    }

    public static List<String> getStringArrayListProp(Properties props, String key) {
        return getStringArrayListProp(props, key, ",");
    }

    /**
     * Returns null when the key is absent or every item is blank.
     */
    public static List<String> getStringArrayListProp(Properties props, String key, String delimiter) {
        String[] array = getStringArrayProp(props, key, delimiter);
        if (array != null) {
            ArrayList<String> list = new ArrayList<>();
            for (String item : array) {
                list.add(item.trim());
            }
            return list;
        }
        return null;
    }

    public static Set<String> getStringSetProp(Properties props, String key) {
        return getStringSetProp(props, key, ",");
    }

    /**
     * Duplicates collapse and order is not kept, so "a,b,a" gives the set {a, b}.
     */
    public static Set<String> getStringSetProp(Properties props, String key, String delimiter) {
        String[] array = getStringArrayProp(props, key, delimiter);
        if (array != null) {
            HashSet<String> set = new HashSet<>();
            for (String item : array) {
                set.add(item.trim());
            }
            return set;
        }
        return null;
    }

    /**
     * Values are not trimmed, so "42" gives 42, while "42 " or a value too large for int returns
     * defaultValue.
     */
    public static int getIntProp(Properties props, String key, int defaultValue) {
        if (props.containsKey(key)) {
            try {
                return (Integer) getPropValue(props, key, Integer.TYPE);
            } catch (Exception e) {
                DGLog.e(TAG, "getIntProp() [ %s = %s ] error!", key, props.getProperty(key));
            }
        }
        return defaultValue;
    }

    public static long getLongProp(Properties props, String key, long defaultValue) {
        if (props.containsKey(key)) {
            try {
                return (Long) getPropValue(props, key, Long.TYPE);
            } catch (Exception e) {
                DGLog.e(TAG, "getLongProp() [ %s = %s ] error!", key, props.getProperty(key));
            }
        }
        return defaultValue;
    }

    /**
     * Items are trimmed before parsing, so "1, 2,3" gives [1, 2, 3]; one bad item such as the x in
     * "1,x" makes the whole result null.
     */
    public static long[] getLongArrayProp(Properties props, String key, String delimiter) {
        if (props.containsKey(key)) {
            try {
                String[] array = getStringArrayProp(props, key, delimiter);
                if (array != null) {
                    long[] result = new long[array.length];
                    for (int i = 0; i < array.length; i++) {
                        result[i] = Long.valueOf(array[i]);
                    }
                    return result;
                }
            } catch (Exception e) {
                DGLog.e(TAG, "getLongArrayProp() [ %s = %s ] error!", key, props.getProperty(key));
            }
        }
        return null;
    }

    public static float getFloatProp(Properties props, String key, float defaultValue) {
        if (props.containsKey(key)) {
            try {
                return (Float) getPropValue(props, key, Float.TYPE);
            } catch (Exception e) {
                DGLog.e(TAG, "getFloatProp() [ %s = %s ] error!", key, props.getProperty(key));
            }
        }
        return defaultValue;
    }

    public static double getDoubleProp(Properties props, String key, double defaultValue) {
        if (props.containsKey(key)) {
            try {
                return (Double) getPropValue(props, key, Double.TYPE);
            } catch (Exception e) {
                DGLog.e(TAG, "getDoubleProp() [ %s = %s ] error!", key, props.getProperty(key));
            }
        }
        return defaultValue;
    }

    /**
     * A present but unrecognized value such as "yes" gives false even when defaultValue is true.
     */
    public static boolean getBooleanProp(Properties props, String key, boolean defaultValue) {
        if (props.containsKey(key)) {
            try {
                return (Boolean) getPropValue(props, key, Boolean.TYPE);
            } catch (Exception e) {
                DGLog.e(TAG, "getBooleanProp() [ %s = %s ] error!", key, props.getProperty(key));
            }
        }
        return defaultValue;
    }

    /**
     * An empty value gives an empty JSONArray; text that isn't a valid JSON array is logged and
     * gives null.
     */
    public static JSONArray getJsonArray(Properties props, String key) {
        if (props.containsKey(key)) {
            try {
                String value = getStringProp(props, key, null);
                if (value == null) {
                    return null;
                }
                if (value.length() == 0) {
                    return new JSONArray();
                }
                return new JSONArray(value);
            } catch (Exception e) {
                DGLog.e(TAG, "getJsonArray() [ %s = %s ] error!", key, props.getProperty(key));
            }
        }
        return null;
    }

    /**
     * Takes in entries from props' defaults chain, skips non-String entries, and overwrites keys
     * already in map.
     */
    public static void addAll(Map<String, Object> map, Properties props) {
        for (String key : props.stringPropertyNames()) {
            map.put(key, props.getProperty(key));
        }
    }

    public static boolean parseBoolean(String value) {
        return parseBoolean(value, false);
    }

    /**
     * Only "1" and "0" exactly and "true" or "false" in any case are recognized; anything else,
     * including null, " true" and "yes", returns defaultValue.
     */
    public static boolean parseBoolean(String value, boolean defaultValue) {
        if ("1".equals(value)) {
            return true;
        } else if ("0".equals(value)) {
            return false;
        } else if ("true".equalsIgnoreCase(value)) {
            return true;
        } else if ("false".equalsIgnoreCase(value)) {
            return false;
        } else {
            return defaultValue;
        }
    }

    /**
     * A null argument is ignored, and an IOException on close is logged, not thrown.
     */
    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                DGLog.w(TAG, "Failed to close the target", e);
            }
        }
    }
}
