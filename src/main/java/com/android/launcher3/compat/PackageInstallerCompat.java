/*
 * Holds an immutable record of one package's install: its name, an install state and a progress
 * value, all fixed at construction.
 */
package com.android.launcher3.compat;

/**
 * The launcher's view of the platform's package installer.
 */
public class PackageInstallerCompat {

    public static final class PackageInstallInfo {
        public final String packageName;
        public final int state;
        public final int progress;

        public PackageInstallInfo(String packageName, int state, int progress) {
            this.packageName = packageName;
            this.state = state;
            this.progress = progress;
        }
    }
}
