package com.android.launcher3.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

/**
 * A class whose implementation a string resource can name.
 */
public interface ResourceBasedOverride {

    class Overrides {
        private static final String TAG = "Overrides";

        /**
         * An instance of the class named by the string resource, or of clazz where it is empty.
         */
        public static <T extends ResourceBasedOverride> T getObject(Class<T> clazz, Context context, int resId) {
            String className = context.getString(resId);
            if (!TextUtils.isEmpty(className)) {
                try {
                    return clazz.cast(context.getClassLoader().loadClass(className).getDeclaredConstructor().newInstance());
                } catch (ReflectiveOperationException | ClassCastException e) {
                    Log.e(TAG, "Bad overridden class " + className, e);
                }
            }
            try {
                return clazz.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
