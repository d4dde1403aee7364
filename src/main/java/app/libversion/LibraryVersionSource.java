/*
 * Contract for any object that can report a single version string.
 */
package app.libversion;

public interface LibraryVersionSource {

  public String getVersionString();

}
