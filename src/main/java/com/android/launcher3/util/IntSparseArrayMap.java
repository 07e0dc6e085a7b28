package com.android.launcher3.util;

import android.util.SparseArray;

/**
 * A map from int keys to values.
 */
public class IntSparseArrayMap<E> extends SparseArray<E> {
}
