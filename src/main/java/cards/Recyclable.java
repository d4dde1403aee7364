package cards;

/** A card view that shows or hides its selection marks as focus moves on and off it. */
public interface Recyclable {
    void showSelection();

    void hideSelection();
}
