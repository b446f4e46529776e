/*
 * Reports whether a collection is both non-null and holds at least one element.
 */
package kd.fi.dcm.common.util;

import java.util.Collection;

/**
 * @description 集合工具类
 */
public class CollectionUtils {

    public static boolean isNotEmpty(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }
}
