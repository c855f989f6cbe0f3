/*
 * Pulls successive JPEG frames out of a buffered multipart MJPEG byte stream and decodes them to
 * bitmaps. readMjpegFrame calls readFrame skip times. readFrame scans to the start marker, parses
 * the part header with contentLength, then reads either that many bytes or up to the end marker.
 * readByteOrEof turns the end of the stream into an EOFException. close aborts the underlying HTTP
 * connection before closing this wrapper.
 */
package com.jalraro.android.freedomsecurity.camera.video;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.conn.ConnectionReleaseTrigger;

/**
 * Reads JPEG frames from a multipart MJPEG stream. Each part's header may give the frame size in
 * Content-Length; without it the frame runs from the JPEG start marker to the end marker.
 */
public class MjpegInputStream extends DataInputStream {

    /**
     * The 64 KiB buffer means the byte-at-a-time scanning in readFrame does not go to the source
     * stream for every byte.
     */
    private static final int BUFFER_SIZE = 64 * 1024;

    /**
     * The stream as handed in, kept so close can abort its HTTP connection.
     */
    private final InputStream source;

    /**
     * Frames read per readMjpegFrame call; only the last one is decoded. Must be 1 or more.
     */
    private int skip = 1;

    public MjpegInputStream(InputStream in) {
        super(new BufferedInputStream(in, BUFFER_SIZE));
        source = in;
    }

    public void setSkip(int skip) {
        this.skip = skip;
    }

    /**
     * Reads skip frames and decodes the last one. Blocks until the frames have arrived.
     * @return the frame, or null if its bytes are not a decodable image
     * @throws EOFException when the stream ends
     */
    public Bitmap readMjpegFrame() throws IOException {
        byte[] frame = null;
        for (int i = 0; i < skip; i++) {
            frame = readFrame();
        }
        // Only the last frame of the batch is decoded: with skip 3, three frames are read and the
        // first two are dropped.
        return BitmapFactory.decodeByteArray(frame, 0, frame.length);
    }

    /**
     * Reads up to the JPEG start marker (FF D8), keeping the part header before it, then the
     * frame itself.
     */
    private byte[] readFrame() throws IOException {
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        int prev = -1;
        int b;
        // The loop stops once D8 follows FF. By then the FF has been written to the header and the
        // D8 consumed, which is why the frame is rebuilt starting with both marker bytes.
        while ((b = readByteOrEof()) != 0xD8 || prev != 0xFF) {
            header.write(b);
            prev = b;
        }

        int length = contentLength(header.toString("US-ASCII"));
        // Content-Length counts the whole JPEG, including the two marker bytes already consumed,
        // so only length - 2 more bytes are read. For example, length 5000 reads 4998 bytes into
        // frame[2..4999]. A missing or unparsable length is -1 and falls through to marker
        // scanning.
        if (length > 2) {
            byte[] frame = new byte[length];
            frame[0] = (byte) 0xFF;
            frame[1] = (byte) 0xD8;
            readFully(frame, 2, length - 2);
            return frame;
        }

        // No usable length: read up to and including the end marker (FF D9).
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(0xFF);
        frame.write(0xD8);
        prev = -1;
        // As with the start marker, the loop exits on D9 after FF. The FF is already written, and
        // D9 is appended after the loop, so the frame ends with the full end marker.
        while ((b = readByteOrEof()) != 0xD9 || prev != 0xFF) {
            frame.write(b);
            prev = b;
        }
        frame.write(b);
        return frame.toByteArray();
    }

    private int readByteOrEof() throws IOException {
        int b = read();
        if (b < 0) {
            throw new EOFException("End of MJPEG stream");
        }
        return b;
    }

    /**
     * @return the Content-Length value of the part header, or -1 if there is none
     */
    private static int contentLength(String header) {
        // Splitting on newline leaves any carriage return at the line ends, and trim removes it.
        // The first Content-Length line wins, and a non-numeric value gives -1 instead of an
        // exception.
        for (String line : header.split("\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Content-Length")) {
                try {
                    return Integer.parseInt(line.substring(colon + 1).trim());
                } catch (NumberFormatException e) {
                    return -1;
                }
            }
        }
        return -1;
    }

    /**
     * A live stream has no end, and closing an HTTP entity stream normally reads the rest of it,
     * so the connection is aborted first.
     */
    @Override
    public void close() throws IOException {
        // Only a stream that is a ConnectionReleaseTrigger, as Apache HttpClient entity streams
        // are, can be aborted; any other stream is just closed.
        if (source instanceof ConnectionReleaseTrigger) {
            ((ConnectionReleaseTrigger) source).abortConnection();
        }
        super.close();
    }
}
