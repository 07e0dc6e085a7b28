package com.android.launcher3;

/**
 * The list of installed apps that model tasks are handed. Nothing in this code fills it.
 */
public class AllAppsList {
}
