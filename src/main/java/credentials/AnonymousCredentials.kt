package credentials

/**
 * The module of the dependency graph that the guide API and on-demand providers are built from;
 * it holds no state.
 */
class AnonymousCredentials
