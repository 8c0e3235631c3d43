// Stand-in for the ByteDance downloader (com.ss.android.socialbase.downloader), not served: how far one segment of a download has been written.
package com.ss.android.socialbase.downloader.writer;

public class SegmentProgress {

    private long currentOffset;

    public SegmentProgress(long startOffset) {
        currentOffset = startOffset;
    }

    public synchronized long getCurrentOffset() {
        return currentOffset;
    }

    public synchronized void onBytesWritten(long count) {
        currentOffset += count;
    }
}
