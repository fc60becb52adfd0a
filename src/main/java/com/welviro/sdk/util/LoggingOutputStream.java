/*
 * Wraps an OutputStream and copies each write to standard output after it reaches the wrapped
 * stream; close and flush act only on the wrapped stream.
 */
package com.welviro.sdk.util;

import android.support.annotation.NonNull;

import java.io.IOException;
import java.io.OutputStream;

public class LoggingOutputStream extends OutputStream
{
    private final OutputStream wrapped;

    public LoggingOutputStream(OutputStream wrapped)
    {
        this.wrapped = wrapped;
    }

    @Override
    public void write(@NonNull byte[] b) throws IOException
    {
        // The wrapped write runs first, so bytes are echoed only if it did not throw.
        wrapped.write(b);
        System.out.write(b);
    }

    @Override
    public void write(@NonNull byte[] b, int off, int len) throws IOException
    {
        wrapped.write(b, off, len);
        System.out.write(b, off, len);
    }

    @Override
    public void write(int byt) throws IOException
    {
        wrapped.write(byt);
        System.out.write(byt);
    }

    @Override
    public void close() throws IOException
    {
        wrapped.close();
    }

    @Override
    public void flush() throws IOException
    {
        wrapped.flush();
    }
}
