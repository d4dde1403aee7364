/*
 * Produces a space-separated list of name/version tokens. The libraries given at construction are
 * joined once and cached, and each getVersionString call appends whatever the shared registry
 * currently holds.
 */
package app.libversion;

import java.util.Iterator;
import java.util.Set;

public final class LibraryVersionProvider implements LibraryVersionSource {

  public final String versionString;

  public final LibraryVersionRegistry registry;

  public LibraryVersionProvider(Set<LibraryVersionBase> libraries, LibraryVersionRegistry registry) {

    this.versionString = joinLibraryVersions(libraries);
    this.registry = registry;
  }

  /**
   * Joins name/version pairs with single spaces and no trailing space, in the set's iteration
   * order. For example, {a 1.0, b 2} gives "a/1.0 b/2", and an empty set gives an empty string.
   */
  public static String joinLibraryVersions(Set<LibraryVersionBase> libraries) {

    StringBuilder sb = new StringBuilder();
    Iterator<LibraryVersionBase> it = libraries.iterator();
    while (it.hasNext()) {
      LibraryVersionBase library = it.next();
      sb.append(library.getLibraryName());
      sb.append('/');
      sb.append(library.getVersion());
      if (it.hasNext()) {
        sb.append(' ');
      }
    }
    return sb.toString();
  }

  @Override
  public String getVersionString() {

    final Set<LibraryVersionBase> libraries = registry.getLibraries();
    // An empty registry returns the cached string unchanged, so no trailing space is added.
    if (libraries.isEmpty()) {
      return this.versionString;
    }
    final StringBuilder sb = new StringBuilder();
    sb.append(this.versionString);
    sb.append(' ');
    sb.append(joinLibraryVersions(registry.getLibraries()));
    return sb.toString();
  }

}
