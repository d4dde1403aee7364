package channels

/** A list of channels, each ordered by its channel number. */
class ChannelList {
    class Channel(@JvmField val data: ChannelData)

    class ChannelData(@JvmField val number: Int)
}
