package com.priterel.nowbook.utils;

import java.util.Collection;
import java.util.Map;

public class EmptyUtils {
    /** True for null, an empty text, an empty collection or an empty map. */
    public static boolean isEmpty(Object o) {
        if (o == null) return true;
        if (o instanceof CharSequence) return ((CharSequence) o).length() == 0;
        if (o instanceof Collection) return ((Collection<?>) o).isEmpty();
        if (o instanceof Map) return ((Map<?, ?>) o).isEmpty();
        return false;
    }
}
