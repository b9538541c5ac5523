/*
 * Reports the free bytes in the device data directory through StatFs, and returns -1 instead of
 * throwing when that query fails.
 */
package com.linkedin.android.litr.utils;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

public class DiskUtil {

    private static final String TAG = DiskUtil.class.getSimpleName();
    /**
     * Real sizes are zero or more, so callers can tell this -1 apart from a real result.
     */
    public static final long FREE_DISK_SPACE_CHECK_FAILED = -1L;

    public long getAvailableDiskSpaceInDataDirectory() {
        try {
            final StatFs statFs = new StatFs(Environment.getDataDirectory().getAbsolutePath());
            return statFs.getAvailableBytes();
        }
        catch (Exception e) {
            Log.e(TAG, "Could not get Available Disk Space");
            return FREE_DISK_SPACE_CHECK_FAILED;
        }
    }
}
