// Stand-in for the ByteDance downloader (com.ss.android.socialbase.downloader), not served: a pool of chunk buffers.
package com.ss.android.socialbase.downloader.writer;

import java.util.ArrayDeque;

public class BufferProvider {

    private final int capacity;
    private final ArrayDeque<DataBuffer> free = new ArrayDeque<>();

    public BufferProvider(int capacity) {
        this.capacity = capacity;
    }

    public synchronized DataBuffer obtain() {
        DataBuffer buffer = free.poll();
        return buffer != null ? buffer : new DataBuffer(capacity);
    }

    public synchronized void recycle(DataBuffer buffer) {
        buffer.length = 0;
        free.push(buffer);
    }
}
