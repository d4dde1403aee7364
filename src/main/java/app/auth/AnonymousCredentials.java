package app.auth;

/**
 * The credentials a custom request is sent with; its callers use no member of it.
 */
public final class AnonymousCredentials {
}
