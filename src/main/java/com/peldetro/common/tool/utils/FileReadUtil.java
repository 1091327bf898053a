package com.peldetro.common.tool.utils;

import java.io.File;

/**
 * File helpers of the base library.
 */
public class FileReadUtil {

    /**
     * Deletes the folder at path with everything it holds; true when nothing of it is left.
     */
    public static boolean delFolder(String path) {
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete() || !file.exists();
    }
}
