package app.transcode;

import com.bumptech.glide.load.Options;

import guide.ChannelProgramList;

/**
 * Converts a resource of type Z into one of type R. An implementation may consume its input, as
 * BitmapJpegTranscoder does.
 */
public interface Transcoder<Z, R> {
    ChannelProgramList<R> transcode(ChannelProgramList<Z> channelProgramList, Options options);
}
