package app.permission;

/** Handling of the permission overlay. */
public final class PermissionHandler {
    /** Told when the overlay's button is pressed, with the overlay's mode. */
    public interface Callback {
        void onButtonClick(int mode);
    }
}
