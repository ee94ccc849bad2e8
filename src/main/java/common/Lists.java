package common;

import java.util.Collections;
import java.util.List;

public final class Lists {
    private Lists() {}

    public static <T> List<T> emptyList() {
        return Collections.emptyList();
    }
}
