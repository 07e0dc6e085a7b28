// The host's part (not the app): the device's system property store, as the platform's boot class
// path serves it to the SDK's lookup through the boot class loader. Under Robolectric the
// framework's classes live in the sandbox, so RomHostApplication defines this class in the JVM's
// boot class loader (as a class only: the sandbox keeps its own SystemProperties).
package android.os;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SystemProperties {
    private static final Map<String, String> sProperties = new ConcurrentHashMap<>();

    /**
     * The property's value, or "" when it is not set.
     */
    public static String get(String key) {
        return sProperties.getOrDefault(key, "");
    }

    public static void set(String key, String value) {
        sProperties.put(key, value == null ? "" : value);
    }

    /**
     * The properties whose names start with the prefix, as the SDK's getSystemProps reads them.
     */
    private static Map<String, String> native_get_object(String prefix) {
        Map<String, String> result = new HashMap<>();
        sProperties.forEach((key, value) -> {
            if (key.startsWith(prefix)) {
                result.put(key, value);
            }
        });
        return result;
    }
}
