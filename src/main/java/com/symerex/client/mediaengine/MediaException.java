/*
 * An exception that carries a numeric error code and a coarse category for media playback
 * failures. The throwable constructors start from the undefined code, then classifyThrowable maps
 * the cause's class to a fixed code and category. The first matching branch wins. The
 * code-and-message constructor keeps whatever code it is given and leaves the category undefined.
 * Two branches build the code from the failure itself: they read an HTTP response code or an
 * IOException message as hex digits and add it to a base.
 */
package com.symerex.client.mediaengine;

import android.media.MediaCodec;
import android.media.MediaCryptoException;
import android.media.NotProvisionedException;

import androidx.media3.common.IllegalSeekPositionException;
import androidx.media3.common.ParserException;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.decoder.DecoderException;
import androidx.media3.exoplayer.audio.AudioSink;
import androidx.media3.exoplayer.audio.DefaultAudioSink;
import androidx.media3.exoplayer.drm.KeysExpiredException;
import androidx.media3.exoplayer.drm.UnsupportedDrmException;
import androidx.media3.exoplayer.mediacodec.MediaCodecRenderer;
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;
import androidx.media3.exoplayer.source.BehindLiveWindowException;
import androidx.media3.extractor.text.SubtitleDecoderException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class MediaException extends Exception {

  public enum MEDIA_ERROR_TYPE {
    MEDIAENGINE_ERROR,
    CODEC_ERROR,
    CRYPTO_ERROR,
    DRM_ERROR,
    STREAM_ERROR,
    NETWORK_ERROR,
    UNDEFINED_ERROR,
  }

  private static final long serialVersionUID = -2779852911687826248L;
  /**
   * Starts as UNDEFINED_ERROR and changes only through classifyThrowable.
   */
  private MEDIA_ERROR_TYPE type = MEDIA_ERROR_TYPE.UNDEFINED_ERROR;
  private long m_errno;

  public final long getErrno() {
    return m_errno;
  }

  public MediaException(long code, String error) {
    super(error);
    m_errno = code;
  }

  /**
   * A null throwable leaves the current code and category as they are. Several later types, such
   * as HttpDataSourceException and ParserException, are IOException subclasses in media3. The
   * branch order therefore decides which code they get, and moving the IOException branch higher
   * would absorb them.
   */
  public final void classifyThrowable(Throwable tr) {
    if (null == tr) {
      return;
    }

    if (tr instanceof MediaCodecRenderer.DecoderInitializationException) {
      m_errno = 0x80020001L;
      type = MEDIA_ERROR_TYPE.CODEC_ERROR;
    } else if (tr instanceof MediaCodecUtil.DecoderQueryException) {
      m_errno = 0x80020002L;
      type = MEDIA_ERROR_TYPE.CODEC_ERROR;
    } else if (android.os.Build.VERSION.SDK_INT >= 21
        && tr instanceof MediaCodec.CodecException) {
      m_errno = 0x80020003L;
      type = MEDIA_ERROR_TYPE.CODEC_ERROR;
    } else if (tr instanceof DecoderException) {
      m_errno = 0x80020005L;
      type = MEDIA_ERROR_TYPE.CODEC_ERROR;
    } else if (tr instanceof AudioSink.InitializationException) {
      m_errno = 0x80020007L;
      type = MEDIA_ERROR_TYPE.CODEC_ERROR;
    } else if (tr instanceof SubtitleDecoderException) {
      m_errno = 0x80020006L;
      type = MEDIA_ERROR_TYPE.CODEC_ERROR;
    } else if (tr instanceof MediaCryptoException) {
      m_errno = 0x80030008L;
      type = MEDIA_ERROR_TYPE.CRYPTO_ERROR;
    } else if (tr instanceof UnsupportedEncodingException) {
      m_errno = 0x80030009L;
      type = MEDIA_ERROR_TYPE.CRYPTO_ERROR;
    } else if (tr instanceof UnsupportedDrmException) {
      m_errno = 0x80040001L;
      type = MEDIA_ERROR_TYPE.DRM_ERROR;
    } else if (tr instanceof KeysExpiredException) {
      m_errno = 0x80040002L;
      type = MEDIA_ERROR_TYPE.DRM_ERROR;
    } else if (tr instanceof NotProvisionedException) {
      m_errno = 0x80040003L;
      type = MEDIA_ERROR_TYPE.DRM_ERROR;
    } else if (tr instanceof BehindLiveWindowException) {
      m_errno = 0x80050001L;
      type = MEDIA_ERROR_TYPE.STREAM_ERROR;
    } else if (tr instanceof IllegalSeekPositionException) {
      m_errno = 0x80050002L;
      type = MEDIA_ERROR_TYPE.STREAM_ERROR;
    } else if (tr instanceof AudioSink.WriteException) {
      m_errno = 0x80050005L;
      type = MEDIA_ERROR_TYPE.STREAM_ERROR;
    } else if (tr instanceof HttpDataSource.InvalidResponseCodeException) {
      // This is tested before the general HttpDataSourceException and IOException branches, which
      // would also match it.
      HttpDataSource.InvalidResponseCodeException exception =
          (HttpDataSource.InvalidResponseCodeException) tr;
      int code = 0;
      try {
        // The decimal status is re-read as hex, so each digit shows in the code: a 404 response
        // parses as 0x404 and gives 0x80060404. If parsing fails, code stays 0 and the result is
        // the base 0x80060000.
        code = Integer.parseInt(Integer.toString(exception.responseCode), 16);
      } catch (Exception ex) {
      }

      m_errno = 0x80060000L + code;
      type = MEDIA_ERROR_TYPE.NETWORK_ERROR;
    } else if (tr instanceof DefaultAudioSink.InvalidAudioTrackTimestampException) {
      m_errno = 0x80050003L;
      type = MEDIA_ERROR_TYPE.STREAM_ERROR;
    } else if (tr instanceof ParserException) {
      m_errno = 0x80050004L;
      type = MEDIA_ERROR_TYPE.STREAM_ERROR;
    } else if (tr instanceof HttpDataSource.HttpDataSourceException) {
      m_errno = 0x80060042L;
      type = MEDIA_ERROR_TYPE.NETWORK_ERROR;
    } else if (tr instanceof IOException) {
      int code = 0;
      try {
        // The message must be hex digits. A null or non-hex message throws, the exception is
        // swallowed, and code stays 0. That gives 0x80040000, and such errors are filed as DRM
        // errors.
        code = Integer.parseInt(tr.getMessage(), 16);
      } catch (Exception ex) {
      }

      m_errno = 0x80040000L + code;
      type = MEDIA_ERROR_TYPE.DRM_ERROR;
    } else if (tr instanceof IllegalStateException) {
      m_errno = 0x80010002L;
      type = MEDIA_ERROR_TYPE.MEDIAENGINE_ERROR;
    } else {
      m_errno = 0x80010000L;
      type = MEDIA_ERROR_TYPE.UNDEFINED_ERROR;
    }
  }

  /**
   * The defaults are set before classifying so that a null throwable still leaves a defined code.
   */
  public MediaException(Throwable throwable) {
    super(throwable);
    m_errno = 0x80010000L;
    type = MEDIA_ERROR_TYPE.UNDEFINED_ERROR;
    classifyThrowable(throwable);
  }

  /**
   * An IOException gets a fixed message, and classifyThrowable then picks its code through the
   * IOException-family branches.
   */
  public MediaException(IOException e) {
    super("Get license failed.", e);
    m_errno = 0x80010000L;
    type = MEDIA_ERROR_TYPE.UNDEFINED_ERROR;
    classifyThrowable(e);
  }
}
