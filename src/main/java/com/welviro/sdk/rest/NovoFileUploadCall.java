/*
 * Writes a REST call's body as one multipart/form-data part streamed from a content or file URI.
 * When no file was set through setFileToUpload, the parent's body is written instead. The file
 * must be set before the call writes its body.
 */
package com.welviro.sdk.rest;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * A call whose body is one file sent as multipart/form-data, read from a content or file URI.
 */
public class NovoFileUploadCall<T> extends NovoRestCall<T> {
    private String fieldName;
    private String fileName;
    private Uri fileUri;

    public NovoFileUploadCall(ObjectRequest<T> request) {
        super(request);
    }

    public void setFileToUpload(String fieldName, String fileName, Uri fileUri) {
        this.fieldName = fieldName;
        this.fileName = fileName;
        this.fileUri = fileUri;
    }

    @Override
    protected void writeBody(Context context, HttpURLConnection connection) throws IOException {
        if (fileUri == null) {
            super.writeBody(context, connection);
            return;
        }
        // A random UUID with its dashes removed makes a boundary that the file bytes are unlikely
        // to contain.
        String boundary = "----NovoUpload" + UUID.randomUUID().toString().replace("-", "");
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        connection.setDoOutput(true);
        // Chunked mode with 0 uses the default chunk size, so the body streams without knowing the
        // file length.
        connection.setChunkedStreamingMode(0);
        // The part header names the form field and file name and marks the content as raw octets.
        String head = "--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fileName + "\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\n";
        // The closing delimiter adds a trailing "--" after the boundary.
        String tail = "\r\n--" + boundary + "--\r\n";
        InputStream in = context.getContentResolver().openInputStream(fileUri);
        // openInputStream can return null, which is reported as an IOException before the output
        // stream opens.
        if (in == null)
            throw new IOException("Cannot read " + fileUri);
        OutputStream out = connection.getOutputStream();
        try {
            out.write(head.getBytes(StandardCharsets.UTF_8));
            byte[] buffer = new byte[8192];
            int n;
            // Copies up to 8 KB at a time until read returns -1.
            while ((n = in.read(buffer)) > 0)
                out.write(buffer, 0, n);
            out.write(tail.getBytes(StandardCharsets.UTF_8));
        } finally {
            // Both streams close even when the copy fails.
            in.close();
            out.close();
        }
    }
}
