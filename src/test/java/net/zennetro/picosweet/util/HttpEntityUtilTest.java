/*
 * Checks that when an HTTP entity's body stream fails partway,
 * HttpEntityUtil.convertToReductionBitmap passes the stream's own IOException to the caller. The
 * entity is an anonymous AbstractHttpEntity whose content stream gives ten bytes and then throws.
 */
package net.zennetro.picosweet.util;

import org.apache.http.entity.AbstractHttpEntity;
import org.junit.Test;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

public class HttpEntityUtilTest {

    @Test
    public void bodyThatBreaksOffIsReportedAsTheReadError() {
        AbstractHttpEntity entity = new AbstractHttpEntity() {
            public boolean isRepeatable() { return true; }
            // The declared length is 100 while the stream delivers only 10 bytes before failing.
            public long getContentLength() { return 100; }
            public boolean isStreaming() { return false; }
            public void writeTo(OutputStream out) {}
            public InputStream getContent() {
                return new InputStream() {
                    // Counts reads: reads 0 to 9 return 'x', and the eleventh throws.
                    int n;
                    public int read() throws IOException {
                        if (n++ < 10) {
                            return 'x';
                        }
                        throw new IOException("connection reset");
                    }
                };
            }
        };

        // Comparing the message shows the thrown exception is the stream's own, not a different
        // IOException raised later.
        assertEquals("connection reset",
                assertThrows(IOException.class, () -> HttpEntityUtil.convertToReductionBitmap(entity)).getMessage());
    }
}
