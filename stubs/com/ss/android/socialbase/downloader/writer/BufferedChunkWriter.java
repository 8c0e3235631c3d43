// Stand-in for the ByteDance downloader (com.ss.android.socialbase.downloader), not served: hands each chunk to the target writer, then returns its buffer to the pool.
package com.ss.android.socialbase.downloader.writer;

import java.io.IOException;

public class BufferedChunkWriter implements ChunkWriter {

    private final BufferProvider provider;
    private final ChunkWriter target;

    public BufferedChunkWriter(BufferProvider provider, ChunkWriter target) {
        this.provider = provider;
        this.target = target;
    }

    @Override
    public void write(DataBuffer buffer) throws IOException {
        try {
            target.write(buffer);
        } finally {
            provider.recycle(buffer);
        }
    }
}
