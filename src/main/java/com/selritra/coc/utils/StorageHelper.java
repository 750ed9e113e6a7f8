/*
 * Checks the state of external storage and its free space, and turns the result into a message for
 * the user. hasStorage reports the mount state, and when write access is required it probes by
 * making sure a DCIM directory exists and is writable. calculatePicturesRemaining uses that check
 * to estimate free space in units of 1.5 MB, or returns one of two negative error codes.
 * getCheckStorageStateError maps that number to a string resource, and checkStorageState returns
 * true when no message results.
 */
package com.selritra.coc.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.selritra.coc.R;

import java.io.File;

public class StorageHelper {

    /**
     * The error codes are negative so they cannot clash with a space estimate, which is never
     * below zero.
     */
    public static final int NO_STORAGE_ERROR = -1;

    public static final int CANNOT_STAT_ERROR = -2;

    private static final String TAG = "MenuHelper";

    /**
     * Creates DCIM when it is missing and reports false if that fails.
     */
    private static boolean checkFsWritable() {
        String directoryName = Environment.getExternalStorageDirectory()
                .toString() + "/DCIM";
        File directory = new File(directoryName);
        if (!directory.isDirectory()) {
            if (!directory.mkdirs())
                return false;
        }
        return directory.canWrite();
    }

    public static boolean hasStorage() {
        return hasStorage(true);
    }

    public static boolean hasStorage(boolean requireWriteAccess) {

        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (requireWriteAccess) {
                return checkFsWritable();
            } else {
                return true;
            }
        } else if (!requireWriteAccess
                && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }

        return false;
    }

    public static int calculatePicturesRemaining() {
        try {
            if (!hasStorage()) {
                return NO_STORAGE_ERROR;
            }
            String storageDirectory = Environment.getExternalStorageDirectory()
                    .toString();
            StatFs stat = new StatFs(storageDirectory);
            // Float arithmetic keeps blocks times block size from overflowing an int. For example,
            // 1000 blocks of 4096 bytes give 4,096,000 / 1.5e6 = 2.73, which the cast truncates to
            // 2.
            float remaining = ((float) stat.getAvailableBlocks() * (float) stat
                    .getBlockSize()) / 1.5E06F;
            return (int) remaining;
        } catch (Exception e) {
            return CANNOT_STAT_ERROR;
        }
    }

    public static boolean checkStorageState(Context context) {
        int remaining = calculatePicturesRemaining();
        String noStorageText = getCheckStorageStateError(remaining, context);
        return noStorageText == null;
    }

    public static String getCheckStorageStateError(int remaining, Context context) {
        String noStorageText = null;
        if (remaining == NO_STORAGE_ERROR) {
            // While the media is being checked, the message says storage is preparing rather than
            // absent.
            if (Environment.MEDIA_CHECKING.equals(Environment.getExternalStorageState())) {
                noStorageText = context.getString(R.string.preparing_sd);
            } else {
                noStorageText = context.getString(R.string.no_storage);
            }
        } else if (remaining == CANNOT_STAT_ERROR) {
            noStorageText = context.getString(R.string.access_sd_fail);
        } else if (remaining < 1) {
            noStorageText = context.getString(R.string.not_enough_space);
        }
        // Null means storage is usable.
        return noStorageText;
    }

}
