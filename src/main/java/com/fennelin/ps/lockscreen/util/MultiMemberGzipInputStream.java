package com.fennelin.ps.lockscreen.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.zip.GZIPInputStream;

/**
 * 支持Multi-Member的GZIP输入流.
 *
 */
public class MultiMemberGzipInputStream extends GZIPInputStream {
    /**
     * The gzip trailer is a CRC-32 and an input size, 4 bytes each.
     */
    private static final int GZIP_TRAILER_SIZE = 8;

    private MultiMemberGzipInputStream root;
    private MultiMemberGzipInputStream next;
    private boolean eof;
    private int bufferSize = -1;

    /**
     * Creates a new input stream.
     *
     * @param in               the input stream
     * @throws java.io.IOException if an I/O error occurs.
     */
    public MultiMemberGzipInputStream(InputStream in) throws IOException {
        // The 1024 bytes of pushback room must hold the inflater's leftover bytes.
        // GZIPInputStream's default 512-byte buffer fits.
        super(new PushbackInputStream(in, 1024));
    }


    private MultiMemberGzipInputStream(MultiMemberGzipInputStream parent) throws IOException {
        super(parent.in);
        // Every member points at the first stream, and the first stream's next is always the
        // newest member.
        this.root = parent.root != null ? parent.root : parent;
        this.root.next = this;
    }

    private MultiMemberGzipInputStream(MultiMemberGzipInputStream parent, int size) throws IOException {
        super(parent.in, size);

        this.bufferSize = size;
        this.root = parent.root != null ? parent.root : parent;
        this.root.next = this;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {

        int n;

        if (eof) return -1;
        // Only the root has next set, so it forwards every read to the current member.
        if (next != null) return next.read(b, off, len);

        n = super.read(b, off, len);
        if (n == -1) {
            // Inflater bytes beyond this member's trailer belong to the next member. Example: 20
            // remaining means 12 bytes of the next member end at len in buf.
            int r = this.inf.getRemaining() - GZIP_TRAILER_SIZE;

            // if there are extra bytes in the underlying buffer, push back
            // the extra bytes. Otherwise (i.e. bytes are all consumed),
            // we need to peek ahead one byte.
            if (r > 0) {
                ((PushbackInputStream) this.in).unread(this.buf, this.len - r, r);
            } else {
                // The buffer was fully used, so peek one byte to tell the real end of data from
                // another member, then push it back for the next header.
                byte[] bb = new byte[1];
                if (this.in.read(bb, 0, 1) == -1) {
                    eof = true;
                    return -1;
                }
                ((PushbackInputStream) this.in).unread(bb, 0, 1);
            }

            // construct a new stream where the inputstream refers to the same
            // "this.in" which delegates to the current pushback input stream.
            // The new stream registers itself as the root's next member.
            return (bufferSize == -1 ?
                    new MultiMemberGzipInputStream(this) :
                    new MultiMemberGzipInputStream(this, bufferSize)).read(b, off, len);
        } else {
            return n;
        }
    }
}
