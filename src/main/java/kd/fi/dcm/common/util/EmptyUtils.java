package kd.fi.dcm.common.util;

import java.util.Collection;

/**
 * @description 判空工具类
 */
public class EmptyUtils {

    /**
     * null, a blank string, a numeric zero (an unset id), or an empty collection is empty.
     */
    public static boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        }
        if (obj instanceof CharSequence) {
            return obj.toString().trim().isEmpty();
        }
        if (obj instanceof Number) {
            return ((Number) obj).doubleValue() == 0;
        }
        return obj instanceof Collection && ((Collection<?>) obj).isEmpty();
    }

    public static boolean isNotEmpty(Object obj) {
        return !isEmpty(obj);
    }
}
