/*
 * A no-argument Kotlin function that hands the stored list to the manager's state listener through
 * onCacheConfigLoaded and returns Unit.
 */
package cloudconfig.update;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class CheckingListSubmitter extends Lambda<Unit> implements Function0<Unit> {
    public final List list;
    public final ConfigUpdateManager manager;

    @Override
    public Unit invoke() {
        manager.stateListener.onCacheConfigLoaded(list);
        return Unit.INSTANCE;
    }

    public CheckingListSubmitter(List list, ConfigUpdateManager manager, Function2 callback) {
        // Arity 0 matches the no-argument invoke.
        super(0);
        this.list = list;
        this.manager = manager;
    }
}
