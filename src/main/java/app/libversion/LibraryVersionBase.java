package app.libversion;

/**
 * A library name with its version, as listed in the library version text.
 */
public abstract class LibraryVersionBase {

  public abstract String getLibraryName();

  public abstract String getVersion();

}
