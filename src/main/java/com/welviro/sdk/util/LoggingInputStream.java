/*
 * Wraps an InputStream and echoes each byte actually read to standard output while passing the
 * data through unchanged. Mark, reset, skip and available are only delegated, so skipped bytes are
 * never echoed.
 */
package com.welviro.sdk.util;

import android.support.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;

public class LoggingInputStream extends InputStream
{
    private final InputStream wrapped;

    public LoggingInputStream(InputStream wrapped)
    {
        this.wrapped = wrapped;
    }

    @Override
    public void close() throws IOException
    {
        wrapped.close();
        // Ends the echoed output with a line break once the wrapped stream has closed.
        System.out.println();
    }

    @Override
    public int read() throws IOException
    {
        final int b = wrapped.read();
        // A negative value means end of stream, so nothing is echoed then.
        if(b >= 0)
        {
            System.out.write(b);
        }
        return b;
    }

    @Override
    public synchronized void reset() throws IOException
    {
        wrapped.reset();
    }

    @Override
    public int read(@NonNull byte[] b) throws IOException
    {
        final int count = wrapped.read(b);
        // Only the bytes actually read are echoed; a count of -1 at end of stream or 0 writes
        // nothing.
        if(count > 0)
        {
            System.out.write(b, 0, count);
        }
        return count;
    }

    @Override
    public int read(@NonNull byte[] b, int off, int len) throws IOException
    {
        final int count = wrapped.read(b, off, len);
        if(count > 0)
        {
            // Echoes from off, where the wrapped stream filled the buffer, not from the start of
            // b.
            System.out.write(b, off, count);
        }
        return count;
    }

    @Override
    public int available() throws IOException
    {
        return wrapped.available();
    }

    @Override
    public void mark(int readlimit)
    {
        wrapped.mark(readlimit);
    }

    @Override
    public boolean markSupported()
    {
        return wrapped.markSupported();
    }

    @Override
    public long skip(long byteCount) throws IOException
    {
        return wrapped.skip(byteCount);
    }
}
