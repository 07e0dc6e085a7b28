// The host's part under Robolectric (not the app): a wallpaper store for WallpaperManager.
// Robolectric 4.18.1's own shadow for it names a class that SDK 35 lacks and fails to load there.
package com.android.launcher3.host;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(WallpaperManager.class)
public class HostShadowWallpaperManager {
    private static Bitmap sSystemWallpaper;

    @Implementation
    protected int setBitmap(Bitmap fullImage, Rect visibleCropHint, boolean allowBackup, int which) {
        if ((which & WallpaperManager.FLAG_SYSTEM) != 0) {
            sSystemWallpaper = fullImage;
        }
        return 1;
    }

    public static Bitmap getSystemWallpaper() {
        return sSystemWallpaper;
    }

    @Resetter
    public static void reset() {
        sSystemWallpaper = null;
    }
}
