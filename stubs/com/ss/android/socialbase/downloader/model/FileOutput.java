// Stand-in for the ByteDance downloader (com.ss.android.socialbase.downloader), not served: the download's file, written at any offset through a buffer.
package com.ss.android.socialbase.downloader.model;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.SyncFailedException;

public class FileOutput implements Closeable {

    private final RandomAccessFile file;
    private final BufferedOutputStream out;

    /** bufferSize <= 0 takes the stream's default. */
    public FileOutput(File target, int bufferSize) throws IOException {
        file = new RandomAccessFile(target, "rw");
        FileOutputStream stream = new FileOutputStream(file.getFD());
        out = bufferSize > 0 ? new BufferedOutputStream(stream, bufferSize) : new BufferedOutputStream(stream);
    }

    public void seek(long offset) throws IOException {
        out.flush();
        file.seek(offset);
    }

    public void write(byte[] data, int offset, int length) throws IOException {
        out.write(data, offset, length);
    }

    public void flush() throws IOException {
        out.flush();
    }

    public void sync() throws SyncFailedException {
        try {
            out.flush();
            file.getFD().sync();
        } catch (SyncFailedException e) {
            throw e;
        } catch (IOException e) {
            throw new SyncFailedException(e.getMessage());
        }
    }

    @Override
    public void close() throws IOException {
        out.flush();
        file.close();
    }
}
