/*
 * Declares a single getId accessor for objects exposing a string identifier.
 */
package app.identity;

import com.google.android.gms.common.annotation.KeepForSdk;

@KeepForSdk
public interface Identifiable {
    @KeepForSdk
    String getId();
}
