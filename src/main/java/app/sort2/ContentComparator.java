/*
 * Sorts content items in descending numeric order of their names. For example, "10" against "3"
 * gives 3 − 10 = −7, so "10" comes first.
 */
package app.sort2;

import tilelist.ContentItem;

import java.util.Comparator;

public final class ContentComparator implements Comparator {
    @Override // java.util.Comparator
    public final int compare(Object first, Object second) {
        ContentItem contentItem = (ContentItem) first;
        ContentItem contentItem2 = (ContentItem) second;
        try {
            return Integer.valueOf(contentItem2.getName()).intValue() - Integer.valueOf(contentItem.getName()).intValue();
        } catch (NumberFormatException e) {
            // If either name is not an integer, the pair compares equal.
            return 0;
        }
    }
}
