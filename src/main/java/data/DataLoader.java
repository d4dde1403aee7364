package data;

/**
 * A loader that fetches its data in batches.
 */
public interface DataLoader {
}
