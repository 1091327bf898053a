/*
 * Finds the device's external storage roots and caches their combined size in static fields.
 * checkAvailableADSpace builds the path list, measures each path with getPathSpace, then stores
 * the first path and the summed byte counts. The getters only read those fields, so they return
 * null or zero until it has run at least once.
 */
package com.game.core.lib.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.ArrayList;

public class SDCardUtils {
    public static long availableSpace;
    public static long totalSpace;
    public static String sdcardPath;
    public static ArrayList storagePaths;
    public static long[][] pathSpaces;

    public static void checkAvailableADSpace(Context context) {
        storagePaths = new ArrayList(1);
        File externalDir = Environment.getExternalStorageDirectory();
        String externalPath = externalDir.getAbsolutePath();
        storagePaths.add(externalPath);
        File[] dirs = context.getExternalFilesDirs("mounted");
        if (dirs != null) {
            for (File f : dirs) {
                if (f != null) {
                    // getExternalFilesDirs("mounted") yields per-volume app directories ending in
                    // files/mounted, so the enclosing files directory is used in their place.
                    if (f.getName().equals("mounted") && f.getParentFile().getName().equals("files")) {
                        f = f.getParentFile();
                    }

                    String newPath = f.getAbsolutePath();
                    // a path under the primary storage replaces it, other volumes are appended
                    if (newPath.startsWith(externalPath)) {
                        storagePaths.set(0, newPath);
                    } else if (!externalPath.startsWith(newPath)) {
                        // Reached only when neither path is a prefix of the other, so a path that
                        // encloses the primary one, such as its parent directory, is dropped.
                        storagePaths.add(newPath);
                    }
                }
            }
        }

        // Runs parallel to storagePaths, and an entry stays null when its path does not exist.
        pathSpaces = new long[storagePaths.size()][];

        for(int i = 0; i < storagePaths.size(); i++) {
            pathSpaces[i] = getPathSpace((String)storagePaths.get(i));
        }

        if (storagePaths != null && !storagePaths.isEmpty()) {
            sdcardPath = (String)storagePaths.get(0);
        }

        if (pathSpaces != null && pathSpaces.length != 0) {
            // Sums restart from zero so repeated calls do not accumulate, and null entries are
            // skipped; volumes of 64 GB and 32 GB give a totalSpace of 96 GB.
            availableSpace = totalSpace = 0L;

            for(int i = 0; i < pathSpaces.length; ++i) {
                if (pathSpaces[i] != null) {
                    totalSpace += pathSpaces[i][0];
                    availableSpace += pathSpaces[i][1];
                }
            }
        }
    }

    /** Returns {total bytes, available bytes} of the given path, or null if it does not exist. */
    public static long[] getPathSpace(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            return null;
        } else {
            StatFs statFs = new StatFs(dir.getPath());
            // Bytes are the block count times the block size, so 1000 blocks of 4096 bytes give
            // 4,096,000.
            long blocksSize = statFs.getBlockCountLong() * statFs.getBlockSizeLong();
            long availableSize = statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();

            return new long[]{blocksSize, availableSize};
        }
    }

    public static long getFreeSDCardSize() {
        return availableSpace;
    }

    public static String getSDCardPath() {
        return sdcardPath;
    }

    public static long getTotalSdcardSize() {
        return totalSpace;
    }
}
