// Stand-in for androidx.media3 (not served): lists the platform decoders (android.media.MediaCodecList) for a MIME type,
// keeping those that meet the secure and tunneling needs.
package androidx.media3.exoplayer.mediacodec;

import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaCodecList;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public final class MediaCodecUtil {
    public static class DecoderQueryException extends Exception {
        private DecoderQueryException(Throwable cause) {
            super("Failed to query underlying media codecs", cause);
        }
    }

    private MediaCodecUtil() {
    }

    /**
     * Queries MediaCodecList afresh on every call and keeps alias entries; media3 caches the list
     * per MIME type and flag pair, skips aliases and applies device-specific workarounds.
     */
    public static synchronized List<MediaCodecInfo> getDecoderInfos(String mimeType, boolean secure, boolean tunneling)
            throws DecoderQueryException {
        List<MediaCodecInfo> decoders = new ArrayList<>();
        try {
            for (android.media.MediaCodecInfo info : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
                if (info.isEncoder() || !supportsType(info, mimeType)) {
                    continue;
                }
                CodecCapabilities capabilities = info.getCapabilitiesForType(mimeType);
                boolean secureSupported = capabilities.isFeatureSupported(CodecCapabilities.FEATURE_SecurePlayback)
                        || info.getName().endsWith(".secure");
                boolean secureRequired = capabilities.isFeatureRequired(CodecCapabilities.FEATURE_SecurePlayback);
                boolean tunnelingSupported = capabilities.isFeatureSupported(CodecCapabilities.FEATURE_TunneledPlayback);
                if ((secure && !secureSupported) || (!secure && secureRequired) || (tunneling && !tunnelingSupported)) {
                    continue;
                }
                boolean softwareOnly = isSoftwareOnly(info);
                boolean hardwareAccelerated = Build.VERSION.SDK_INT >= 29 ? info.isHardwareAccelerated() : !softwareOnly;
                boolean vendor = Build.VERSION.SDK_INT >= 29 ? info.isVendor()
                        : !info.getName().startsWith("OMX.google.") && !info.getName().startsWith("c2.android.");
                decoders.add(MediaCodecInfo.newInstance(info.getName(), mimeType, hardwareAccelerated, softwareOnly,
                        vendor, tunnelingSupported, secureSupported));
            }
        } catch (RuntimeException e) {
            throw new DecoderQueryException(e);
        }
        return decoders;
    }

    private static boolean supportsType(android.media.MediaCodecInfo info, String mimeType) {
        for (String type : info.getSupportedTypes()) {
            if (type.equalsIgnoreCase(mimeType)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isSoftwareOnly(android.media.MediaCodecInfo info) {
        if (Build.VERSION.SDK_INT >= 29) {
            return info.isSoftwareOnly();
        }
        String name = info.getName().toLowerCase();
        return name.startsWith("omx.google.") || name.startsWith("c2.android.") || name.startsWith("c2.google.")
                || (!name.startsWith("omx.") && !name.startsWith("c2."));
    }
}
