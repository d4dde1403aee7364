/*
 * Immutable pairing of a library name with a version string. Its equality accepts any
 * LibraryVersionBase, so instances can be compared and stored in sets alongside other
 * implementations.
 */
package app.libversion;

public final class LibraryVersion extends LibraryVersionBase {

  public final String libraryName;
  public final String version;

  public LibraryVersion(String libraryName, String version) {

    this.libraryName = libraryName;
    this.version = version;
  }

  @Override
  public String getLibraryName() {

    return libraryName;
  }

  @Override
  public String getVersion() {

    return version;
  }

  @Override
  public boolean equals(Object o) {

    if (o == this) {
      return true;
    }
    // The other object is compared through its getters, not its fields. A null name or version on
    // this instance throws NullPointerException here.
    if (o instanceof LibraryVersionBase) {
      LibraryVersionBase that = (LibraryVersionBase) o;
      return this.libraryName.equals(that.getLibraryName())
          && this.version.equals(that.getVersion());
    }
    return false;
  }

  @Override
  public int hashCode() {

    // Combines both field hashes, name first, so two instances of this class that are equal hash
    // alike.
    int h = 1;
    h *= 1000003;
    h ^= libraryName.hashCode();
    h *= 1000003;
    h ^= version.hashCode();
    return h;
  }

  @Override
  public String toString() {

    return "LibraryVersion{" +
        "libraryName=" + libraryName +
        ", version=" + version +
        "}";
  }

}
