// Stand-in for the ByteDance downloader (com.ss.android.socialbase.downloader), not served: one chunk: the first length bytes of data.
package com.ss.android.socialbase.downloader.writer;

public class DataBuffer {

    public final byte[] data;
    public int length;

    public DataBuffer(int capacity) {
        data = new byte[capacity];
    }
}
