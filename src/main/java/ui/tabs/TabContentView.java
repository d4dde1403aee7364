package ui.tabs;

/** This interface defines the view contract for displaying data. */
public interface TabContentView<T> {

  /**
   * Tells the loader whether to hide or show the empty message.
   */
  boolean hasContent();
}
