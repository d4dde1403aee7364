package medialist

/** A list of media items as the player hands it to its listeners. */
typealias MediaList = List<*>
