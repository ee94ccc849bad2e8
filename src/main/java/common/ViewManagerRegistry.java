package common;

import java.util.Collections;
import java.util.List;

/**
 * The packages here register no view managers (and some no modules): their lists are empty.
 */
public final class ViewManagerRegistry {
    private ViewManagerRegistry() {}

    public static <T> List<T> emptyList() {
        return Collections.emptyList();
    }

    public static <T> List<T> getViewManagers() {
        return Collections.emptyList();
    }
}
