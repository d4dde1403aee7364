/*
 * Finds an image's orientation or type by trying each parser in list order until one gives a
 * definite answer. Streams without mark support are wrapped in RecyclableBufferedInputStream, the
 * start is marked, and the stream is reset after every parser, even when one throws, so each
 * parser reads from the beginning. A null stream returns -1 or UNKNOWN without consulting any
 * parser.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public final class ImageHeaderParserUtils {

    public static int getOrientation(
            ArrayPool arrayPool, InputStream inputStream, List list) throws IOException {
        if (inputStream == null) {
            return -1;
        }
        if (!inputStream.markSupported()) {
            inputStream = new RecyclableBufferedInputStream(inputStream, arrayPool);
        }
        // The mark limit is 5 * 1024 * 1024 bytes. If a parser reads past it, the stream's mark
        // contract allows reset to fail.
        inputStream.mark(5242880);
        int size = list.size();
        int result = -1;
        for (int i = 0; i < size; ++i) {
            ImageHeaderParser imageHeaderParser = (ImageHeaderParser) list.get(i);
            try {
                result = imageHeaderParser.getOrientation(inputStream, arrayPool);
            } finally {
                inputStream.reset();
            }
            // -1 means this parser could not tell, so the next one is tried. An empty list returns
            // -1.
            if (result != -1) {
                return result;
            }
        }
        return result;

    }

    public static ImageHeaderParser.ImageType getType(
            ArrayPool arrayPool,
            InputStream inputStream,
            List list) throws IOException {
        if (inputStream == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        if (!inputStream.markSupported()) {
            inputStream = new RecyclableBufferedInputStream(inputStream, arrayPool);
        }
        inputStream.mark(5242880);
        int size = list.size();
        for (int i = 0; i < size; ++i) {
            ImageHeaderParser imageHeaderParser = (ImageHeaderParser) list.get(i);
            ImageHeaderParser.ImageType result = ImageHeaderParser.ImageType.UNKNOWN;
            try {
                result = imageHeaderParser.getType(inputStream);
            } finally {
                inputStream.reset();
            }
            // UNKNOWN moves on to the next parser, so earlier parsers in the list take priority.
            if (result != ImageHeaderParser.ImageType.UNKNOWN) {
                return result;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }
}
