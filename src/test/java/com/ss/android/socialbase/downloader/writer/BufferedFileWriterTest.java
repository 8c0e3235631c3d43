/*
 * Writes two chunks through BufferedFileWriter into an existing ten-byte file, then checks the
 * bytes on disk and the segment's progress. Buffers come from the BufferProvider and are filled by
 * hand before the writer takes them. The writer is then flushed, synced and closed in that order
 * before anything is read.
 */
package com.ss.android.socialbase.downloader.writer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** BufferedFileWriter writes a segment's chunks into the download file from the segment's offset. */
public class BufferedFileWriterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void chunksLandAtTheSegmentOffset() throws Exception {
        File dir = folder.newFolder("downloads");
        Files.write(new File(dir, "a.bin").toPath(), "0123456789".getBytes(StandardCharsets.US_ASCII));
        // The segment starts at offset 4, so writing begins at the fifth byte.
        SegmentProgress progress = new SegmentProgress(4);
        BufferProvider buffers = new BufferProvider(16);
        BufferedFileWriter writer = new BufferedFileWriter(new DownloadInfo(7, dir.getPath(), "a.bin"), buffers, progress);
        for (String chunk : new String[]{"ab", "cde"}) {
            DataBuffer buffer = buffers.obtain();
            byte[] bytes = chunk.getBytes(StandardCharsets.US_ASCII);
            // The buffer's length field, not the size of its array, tells the writer how many
            // bytes are valid.
            System.arraycopy(bytes, 0, buffer.data, 0, bytes.length);
            buffer.length = bytes.length;
            writer.getWriter().write(buffer);
        }
        writer.flush();
        writer.sync();
        writer.close();

        // 4 plus 2 plus 3 bytes written puts the offset at 9. Bytes 4 to 8 are replaced, and the
        // bytes outside that range stay as they were.
        assertEquals(9, progress.getCurrentOffset());
        assertArrayEquals("0123abcde9".getBytes(StandardCharsets.US_ASCII), Files.readAllBytes(new File(dir, "a.bin").toPath()));
    }
}
