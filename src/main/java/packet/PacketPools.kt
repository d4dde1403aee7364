/*
 * Holds one shared PacketPool instance for the whole process.
 */
package packet

object PacketPools {
    @JvmField
    val instancePool = PacketPool()
}
