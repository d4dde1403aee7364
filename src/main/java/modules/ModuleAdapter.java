/*
 * PresenterAdapter over module items that uses a PresenterItemSelector. The superclass gets a null
 * selector so the set-once check in setPresenterSelector passes.
 */
package modules;

import android.app.Activity;

import platform.AppConfig;

import java.util.List;

public final class ModuleAdapter<MODULE extends PresenterItem> extends PresenterAdapter {

    public ModuleAdapter(List<MODULE> modules, Activity activity) {
        super(modules, activity, null);

        PresenterItemSelector appConfig = new PresenterItemSelector();

        setPresenterSelector(appConfig);
    }

}
