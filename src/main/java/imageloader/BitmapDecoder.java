/*
 * Decodes Android bitmaps from a file path, a content URI, a byte array or a disk-cache entry,
 * scaling them down to fit a DisplayRequest. Static factories pick a private nested loader, and
 * each loader supplies only decodeBitmap. The shared code normally calls decodeBitmap twice
 * through one Options object: first with inJustDecodeBounds set to read the size and MIME type,
 * then for the real decode with a sample size derived from that size. The bounds pass runs once
 * per instance and feeds both isValid and decode.
 */
package imageloader;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.jakewharton.disklrucache.DiskLruCache;
import com.welviro.sdk.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Implementations are not thread-safe.
 */
public abstract class BitmapDecoder {

    /**
     * This object is shared by the bounds pass and the full decode, so the size read in readBounds
     * is what calculateSampleSize uses later.
     */
    private final BitmapFactory.Options options = new BitmapFactory.Options();

    /**
     * Set as soon as the bounds pass is attempted, whether it succeeds or not. reset clears the
     * options but leaves this flag set, so the bounds are not read again afterwards.
     */
    private boolean loaded = false;

    /**
     * The constructor is private, so only the nested loaders can extend this class, and instances
     * come from the static factories.
     */
    private BitmapDecoder() {
        resetOptions();
    }

    /**
     * When both limits are positive and the image is larger in either dimension, this divides the
     * shorter side by its matching limit and rounds the result; otherwise it returns 1. For
     * example, 4000x3000 into 1000x1000 takes the landscape branch: round(3000/1000) = 3. A
     * 1000x2000 image into 500x500 gives round(1000/500) = 2. Unknown bounds of -1 fail the size
     * test and give 1.
     */
    private int calculateSampleSize(final DisplayRequest request) {
        final int realHeight = options.outHeight;
        final int realWidth = options.outWidth;
        final int maxWidth = request.width;
        final int maxHeight = request.height;

        int inSampleSize = 1;
        if (maxWidth > 0 && maxHeight > 0 && (realHeight > maxHeight || realWidth > maxWidth)) {
            if (realWidth > realHeight) {
                inSampleSize = Math.round((float) realHeight / (float) maxHeight);
            } else {
                inSampleSize = Math.round((float) realWidth / (float) maxWidth);
            }
        }
        return inSampleSize;
    }

    private void resetOptions() {
        // -1 and a null MIME type mark the bounds as unknown, so isValid returns false.
        options.outWidth = -1;
        options.outHeight = -1;
        options.outMimeType = null;
        // The zero here is replaced by calculateSampleSize before every full decode.
        options.inSampleSize = 0;
    }

    public static boolean isLocal(final String uri) {
        return (null != uri && uri.startsWith("file:")) || (null != uri && uri.startsWith("content:"));
    }

    /**
     * Only the content: prefix selects the resolver-backed loader. Every other string goes to
     * FileLoader, including null, file: URIs and plain paths; FileLoader treats a null or empty
     * string as having no file.
     */
    public static BitmapDecoder fromUri(String uri, ContentResolver resolver) {
        if (null != uri && uri.startsWith("content:")) {
            return new ContentUriLoader(uri, resolver);
        } else {
            return new FileLoader(uri);
        }
    }

    public static BitmapDecoder fromBytes(byte[] bytes) {
        return new ByteArrayLoader(bytes);
    }

    public static BitmapDecoder fromEntry(DiskCache.CacheEntry source) {
        return new StreamLoader(source);
    }

    protected abstract Bitmap decodeBitmap(final BitmapFactory.Options options) throws IOException;

    /**
     * Runs decodeBitmap in bounds-only mode at most once per instance. The flag is set first, so a
     * source that fails is not tried again.
     */
    protected void readBounds() {
        if (!loaded) {
            loaded = true;
            try {
                options.inJustDecodeBounds = true;
                decodeBitmap(options);
                options.inJustDecodeBounds = false;
            } catch (Exception e) {
                // A failure leaves the bounds unknown, and inJustDecodeBounds stays true, which is
                // why decode sets it back to false before decoding.
                resetOptions();
            }
        }
    }

    /**
     * Returns null when the loader finds no data or when decoding throws, because exceptions are
     * swallowed here.
     */
    public Bitmap decode(final DisplayRequest request) {
        Bitmap bitmap = null;
        readBounds();
        try {
            options.inJustDecodeBounds = false;
            options.inSampleSize = calculateSampleSize(request);
            bitmap = decodeBitmap(options);
        } catch (Exception e) {

        }
        return bitmap;
    }

    /**
     * The first call triggers the bounds pass, so calling this before decode adds no extra read.
     */
    public boolean isValid() {
        readBounds();
        return (options.outWidth >= 0 && options.outHeight >= 0 && options.outMimeType != null);
    }

    public void reset() {
        resetOptions();
    }

    private static class FileLoader extends BitmapDecoder {

        private final File file;

        public FileLoader(String filePath) {
            super();
            if (StringUtils.isNullOrEmpty(filePath)) {
                file = null;
            } else {
                file = new File(Uri.parse(filePath).getPath());
            }
        }

        @Override
        protected Bitmap decodeBitmap(BitmapFactory.Options options) throws IOException {
            // A missing file gives null in both passes, which leaves the bounds unknown and makes
            // isValid false.
            if (null == file || !file.exists()) return null;
            return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        }
    }

    private static class ContentUriLoader extends BitmapDecoder {

        private Uri uri;
        private ContentResolver resolver;

        public ContentUriLoader(String contentUri, ContentResolver resolver) {
            super();
            this.resolver = resolver;
            if (StringUtils.isNullOrEmpty(contentUri)) {
                uri = null;
            } else {
                uri = Uri.parse(contentUri);
            }
        }

        @Override
        protected Bitmap decodeBitmap(BitmapFactory.Options options) throws IOException {
            if (null == uri) return null;

            InputStream stream = null;
            // A new stream is opened on every call because the bounds pass and the full decode
            // each use one up. It is closed even when decoding throws.
            try {
                stream = resolver.openInputStream(uri);
                return BitmapFactory.decodeStream(stream, null, options);
            } finally {
                if (null != stream) {
                    stream.close();
                }
            }
        }
    }

    private static class StreamLoader extends BitmapDecoder {

        private final DiskCache.CacheEntry source;

        public StreamLoader(DiskCache.CacheEntry source) {
            super();
            this.source = source;
        }

        @Override
        protected Bitmap decodeBitmap(BitmapFactory.Options options) throws IOException {
            // Reads the entry through an editor. A null editor means nothing is decoded and the
            // result is null.
            DiskLruCache.Editor editor = source.edit();
            Bitmap bitmap = null;
            if (null != editor) {
                try {
                    bitmap = BitmapFactory.decodeStream(editor.newInputStream(0), null, options);
                } catch (Exception e) {
                    // suppress
                } finally {
                    try {
                        // Aborting discards the editor, so reading never commits a change to the
                        // disk cache.
                        editor.abort();
                    } catch (IOException e) {
                        //suppress
                    }

                }
            }
            return bitmap;
        }

        @Override
        public Bitmap decode(DisplayRequest request) {
            // A bitmap that the entry already supplies for this request skips both decode passes.
            Bitmap bitmap = source.getBitmap(request);
            if (bitmap == null) {
                return super.decode(request);
            } else {
                return bitmap;
            }
        }

        @Override
        public boolean isValid() {
            // When the entry reports isCached, it counts as valid without running the bounds pass.
            if (source.isCached()) {
                return true;
            } else return super.isValid();
        }
    }

    private static class ByteArrayLoader extends BitmapDecoder {

        private final byte data[];

        public ByteArrayLoader(byte data[]) {
            super();
            this.data = data;
        }

        @Override
        public Bitmap decodeBitmap(final BitmapFactory.Options options) throws IOException {
            // Null data gives null in both passes, so the bounds stay unknown.
            if (null == data) return null;
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        }
    }
}
