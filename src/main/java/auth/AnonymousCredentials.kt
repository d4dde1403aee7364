package auth

/** The Base64 codec instance a media URL builder holds; its callers use no member of it. */
class AnonymousCredentials
