/*
 * Writes downloaded data buffers into the save file at a segment's current offset and reports each
 * write to that segment's progress. The constructor opens the file output first and then builds a
 * BufferedChunkWriter around the buffer provider and this object, which getWriter hands out.
 * flush, sync and close pass straight through to the file output.
 */
package com.ss.android.socialbase.downloader.writer;

import androidx.annotation.NonNull;

import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.io.Closeable;
import java.io.IOException;
import java.io.SyncFailedException;

class BufferedFileWriter implements ChunkWriter {
    private final SegmentProgress progress;
    private final com.ss.android.socialbase.downloader.model.FileOutput output;
    private final ChunkWriter writer;

    public BufferedFileWriter(DownloadInfo downloadInfo, BufferProvider bufferProvider, SegmentProgress segmentProgress) throws BaseException {
        this.progress = segmentProgress;
        this.output = createFileOutput(downloadInfo, segmentProgress);
        // The output is assigned on the line above, so it is already set when this object is
        // handed to the chunk writer.
        this.writer = new BufferedChunkWriter(bufferProvider, this);
    }

    private com.ss.android.socialbase.downloader.model.FileOutput createFileOutput(DownloadInfo downloadInfo, SegmentProgress segmentProgress) throws BaseException {
        // The flush buffer size comes from this download's settings and falls back to -1 when
        // unset.
        com.ss.android.socialbase.downloader.model.FileOutput fileOutput = com.ss.android.socialbase.downloader.utils.DownloadUtils.createFileOutput(downloadInfo.getSavePath(), downloadInfo.getName(), com.ss.android.socialbase.downloader.settings.DownloadSettings.forDownload(downloadInfo.getId()).getInt("flush_buffer_size_byte", -1));
        try {
            // Position the output at the segment's current offset
            fileOutput.seek(segmentProgress.getCurrentOffset());
            return fileOutput;
        } catch (IOException e) {
            // Closes the output that was just opened so a failed seek does not leave the file
            // handle open.
            com.ss.android.socialbase.downloader.utils.DownloadUtils.closeQuietly(new Closeable[]{fileOutput});
            throw new BaseException(1054, e);
        }
    }

    public ChunkWriter getWriter() {
        return this.writer;
    }

    public void flush() throws IOException {
        this.output.flush();
    }

    @Override // com.ss.android.socialbase.downloader.writer.ChunkWriter
    public void write(@NonNull DataBuffer buffer) throws IOException {
        this.output.write(buffer.data, 0, buffer.length);
        // Progress advances only after the write returns, so a write that throws counts no bytes;
        // a 4096-byte buffer reports 4096.
        this.progress.onBytesWritten(buffer.length);
    }

    public void sync() throws SyncFailedException {
        this.output.sync();
    }

    public void close() {
        // Any error from closing is swallowed.
        com.ss.android.socialbase.downloader.utils.DownloadUtils.closeQuietly(new Closeable[]{this.output});
    }

    public SegmentProgress getProgress() {
        return this.progress;
    }
}
