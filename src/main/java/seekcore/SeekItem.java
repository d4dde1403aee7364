package seekcore;

/**
 * One seek thumbnail: its time in seconds on the seek timeline and the image file name.
 */
public final class SeekItem {
    public final int time;
    public final String file;

    public SeekItem(int time, String file) {
        this.time = time;
        this.file = file;
    }
}
