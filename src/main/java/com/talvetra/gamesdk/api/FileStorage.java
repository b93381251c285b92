/*
 * Finds the SDK folder on external storage and reads or writes whole files as UTF-8 text.
 * getStorageDir returns null when storage is not mounted or the folder cannot be created, so
 * callers must check the result before building files in it.
 */
package com.talvetra.gamesdk.api;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * SDK 在外部存储上的目录和文本文件读写
 */
class FileStorage {

    /**
     * HostConfig.sdkDir，没有时创建；没有外部存储时为 null
     */
    static File getStorageDir() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        File dir = new File(HostConfig.sdkDir);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return dir;
    }

    static void writeString(File file, String content) throws IOException {
        // Without append mode the file is truncated, so each write replaces the old content.
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(content.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    /**
     * 文件不存在时为 null
     */
    static String readString(File file) throws IOException {
        if (!file.exists()) {
            return null;
        }
        byte[] data = new byte[(int) file.length()];
        FileInputStream in = new FileInputStream(file);
        try {
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                // If the file shrank after its length was read, stop at the end of the stream and
                // decode only the bytes read.
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(data, 0, read, "UTF-8");
        } finally {
            in.close();
        }
    }
}
