// Stand-in: the holder of hidden data that CoreFactory provides (index 2); nothing decodes it in this build.
package app.connect.component

/** Built by [CoreFactory]; it has no decoding member, as none is called. */
class EncodedMessage
