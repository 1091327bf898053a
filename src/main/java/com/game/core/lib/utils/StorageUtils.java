/*
 * Reports byte sizes of the system partition, the data partition and external storage through
 * StatFs. checkAvailableSpaceOfDesk fills four cached static fields that
 * getAvailableInternalSpace, getTotalInternalMemory and the two total methods read, so those
 * return zero until it has run. The totals also add SDCardUtils' cached sums, so
 * checkAvailableADSpace must have run as well. The getAvailableFree methods query StatFs afresh on
 * every call.
 */
package com.game.core.lib.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageUtils {

    public static long rootTotalSize = 0L;
    public static long rootFreeSize = 0L;
    public static long dataTotalSize = 0L;
    public static long dataFreeSize = 0L;

    public static void checkAvailableSpaceOfDesk() {
        // Any failure is swallowed, so fields not yet assigned keep their earlier values, which
        // are zero before the first success.
        try {
            File pathRoot = Environment.getRootDirectory();
            StatFs statFsRoot = new StatFs(pathRoot.getPath());
            File data = Environment.getDataDirectory();
            StatFs statFSData = new StatFs(data.getPath());
            rootTotalSize = statFsRoot.getBlockCountLong() * statFsRoot.getBlockSizeLong();
            rootFreeSize = statFsRoot.getAvailableBlocksLong() * statFsRoot.getBlockSizeLong();
            dataTotalSize = statFSData.getBlockCountLong() * statFSData.getBlockSizeLong();
            dataFreeSize = statFSData.getAvailableBlocksLong() * statFSData.getBlockSizeLong();
        } catch (Throwable e) {
        }

    }

    public static long getAvailableFreeExternalSpace() {
        String pathSDCard = Environment.getExternalStorageDirectory().getAbsolutePath();
        StatFs statFs = new StatFs(pathSDCard);
        long availableBlocks = statFs.getAvailableBlocksLong();
        return availableBlocks * statFs.getBlockSizeLong();
    }

    public static long getAvailableFreeExternalSpaceForThisApp(Context context) {
        // This is the app's own directory on primary external storage, so the figure is the free
        // space of that volume.
        String pathSDCard = context.getExternalFilesDir(null).getPath();
        StatFs statFs = new StatFs(pathSDCard);
        long availableBlocks = statFs.getAvailableBlocksLong();
        return availableBlocks * statFs.getBlockSizeLong();
    }

    public static long getAvailableFreeInternalSpace() {
        File path = Environment.getDataDirectory();
        StatFs statFs = new StatFs(path.getPath());
        long availableBlocks = statFs.getAvailableBlocksLong();
        return availableBlocks * statFs.getBlockSizeLong();
    }

    public static long getAvailableInternalSpace() {
        return dataFreeSize;
    }

    public static long getTotalFreeStorageSize() {
        // Free space in total is system plus data plus every external volume counted by
        // SDCardUtils.
        long total = rootFreeSize + dataFreeSize;
        return SDCardUtils.getFreeSDCardSize() + total;
    }

    public static long getTotalInternalMemory() {
        return dataTotalSize;
    }

    public static long getTotalStorageSize() {
        long total = rootTotalSize + dataTotalSize;
        return SDCardUtils.getTotalSdcardSize() + total;
    }
}
