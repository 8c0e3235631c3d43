// Stand-in for the ByteDance downloader (com.ss.android.socialbase.downloader), not served: file helpers.
package com.ss.android.socialbase.downloader.utils;

import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.FileOutput;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

public class DownloadUtils {

    /** Opens path/name for writing (code 1053 when it can't be). */
    public static FileOutput createFileOutput(String path, String name, int flushBufferSize) throws BaseException {
        try {
            File dir = new File(path);
            dir.mkdirs();
            return new FileOutput(new File(dir, name), flushBufferSize);
        } catch (IOException e) {
            throw new BaseException(1053, e);
        }
    }

    public static void closeQuietly(Closeable... closeables) {
        for (Closeable c : closeables) {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (IOException ignored) {
            }
        }
    }
}
