// Stand-in: the decoder of the app's hidden data is not rebuilt; decoding throws.
package app.codec

/** Holds the transform that VidManager runs over hidden data before its own unmasking. */
class TransformHolder {
    val transform = Transform()

    class Transform {
        fun decode(data: ByteArray): ByteArray =
            throw UnsupportedOperationException("hidden data is not decoded in this build")
    }
}
