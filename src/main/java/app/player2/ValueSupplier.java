/*
 * Function0 whose result depends on the type code. Type 0 builds the player's playback state, type
 * 1 returns the localized string for the app_name key, and any other type runs the profile
 * selection step and returns null.
 */
package app.player2;

import com.symerex.client.connect.tv.LoginStatusChangeController;

import app.localization.LocalizedStrings;

public final class ValueSupplier implements kotlin.jvm.functions.Function0 {
    public final int type;
    public final Object value;

    public ValueSupplier(Object value, int type) {
        this.type = type;
        this.value = value;
    }

    @Override
    public final Object invoke() {
        switch (type) {
            case 0:
                return ((BasePlayer) value).buildPlaybackState();
            case 1:
                return ((LocalizedStrings) value).getStringByKey("app_name");
            default:
                ((LoginStatusChangeController.ProfileSelectStep) value).run();
                return null;
        }
    }
}
