/*
 * Plain mutable holder for one item's size, image URL, link and two texts.
 */
package app.layout;

public final class LayoutItem {
    public int height;
    public String imageUrl;
    public String link;
    public String subtitle;
    public String title;
    public int width;
}
