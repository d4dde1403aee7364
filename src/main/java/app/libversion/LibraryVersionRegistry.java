package app.libversion;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class LibraryVersionRegistry {

  public final HashSet<LibraryVersionBase> libraries = new HashSet<>();

  public static volatile LibraryVersionRegistry instance;

  /**
   * Returns a read-only snapshot copy; later additions to the backing set do not show through it.
   */
  public final Set<LibraryVersionBase> getLibraries() {

    synchronized (libraries) {
      return Collections.unmodifiableSet(new HashSet<>(libraries));
    }
  }

}
