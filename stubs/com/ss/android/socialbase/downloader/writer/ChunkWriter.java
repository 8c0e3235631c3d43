// Stand-in for the ByteDance downloader (com.ss.android.socialbase.downloader), not served: where downloaded chunks go.
package com.ss.android.socialbase.downloader.writer;

import java.io.IOException;

public interface ChunkWriter {
    void write(DataBuffer buffer) throws IOException;
}
