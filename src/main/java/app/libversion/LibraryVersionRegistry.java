package app.libversion;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class LibraryVersionRegistry {

  public final HashSet<LibraryVersionBase> libraries = new HashSet<>();

  public static volatile LibraryVersionRegistry instance;

  /**
   * Returns a read-only view, not a copy; later additions to the backing set show through it.
   */
  public final Set<LibraryVersionBase> getLibraries() {

    synchronized (libraries) {
      return Collections.unmodifiableSet(libraries);
    }
  }

}
