/*
 * Turns a bitmap resource into JPEG bytes held in memory. Compression always uses JPEG at quality
 * 100; the input resource is recycled after compressing, and the bytes are returned wrapped in a
 * SimpleResource.
 */
package app.transcode;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Options;

import com.bumptech.glide.load.engine.Resource;

import java.io.ByteArrayOutputStream;

import com.bumptech.glide.load.resource.SimpleResource;

public final class BitmapJpegTranscoder implements Transcoder<Bitmap, byte[]> {
    public final int quality = 100;
    public final Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;

    @Override // app.transcode.Transcoder
    public final Resource<byte[]> transcode(Resource<Bitmap> channelProgramList, Options options) {
        Resource<Bitmap> channelProgramList2 = channelProgramList;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Compression must finish before the recycle below, since recycling can release the
        // bitmap.
        channelProgramList2.get().compress(this.format, this.quality, byteArrayOutputStream);
        channelProgramList2.recycle();
        return new SimpleResource(byteArrayOutputStream.toByteArray());
    }
}
