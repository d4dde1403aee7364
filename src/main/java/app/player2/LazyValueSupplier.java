/*
 * Function0 whose result depends on the type code. Type 0 returns a new mutable set holding the
 * device tag, the platform tag and the provider's extra tags, with duplicates collapsed by the
 * set. Any other type closes the given menu and returns null.
 */
package app.player2;

import com.symerex.client.connect.core.util.OperatorConfig;
import com.symerex.client.connect.mobile.menu.MenuLayout;

import java.util.Set;

import app.captions.TagProvider;

public final class LazyValueSupplier implements kotlin.jvm.functions.Function0 {
    public final int type;
    public final Object value;

    public LazyValueSupplier(Object value, int type) {
        this.type = type;
        this.value = value;
    }

    @Override
    public final Object invoke() {
        switch (type) {
            case 0: {
                TagProvider provider = (TagProvider) value;
                Set set = kotlin.collections.SetsKt.mutableSetOf(new String[]{OperatorConfig.getDeviceTag(),
                        OperatorConfig.getPlatformTag()});
                set.addAll(provider.extraTags);
                return set;
            }
            default: {
                ((MenuLayout) value).closeMenu();
                return null;
            }
        }
    }
}
