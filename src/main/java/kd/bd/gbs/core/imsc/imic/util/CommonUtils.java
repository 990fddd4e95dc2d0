package kd.bd.gbs.core.imsc.imic.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import kd.bos.form.IFormView;

/**
 * The custom parameters of a view read as plain values, and emptiness of any value.
 */
public class CommonUtils {

    /**
     * The parameter as a string; null when absent.
     */
    public static String getStringCustomParamValue(IFormView view, String key) {
        Object value = view.getFormShowParameter().getCustomParam(key);
        return value == null ? null : value.toString();
    }

    /**
     * A Boolean or "true" parameter gives true; anything else, or none, false.
     */
    public static boolean getBooleanCustomParamValue(IFormView view, String key) {
        return Boolean.parseBoolean(getStringCustomParamValue(view, key));
    }

    /**
     * A list parameter with each element as a Long; an empty list when absent.
     */
    public static List<Long> getListCustomParamValue(IFormView view, String key) {
        Object value = view.getFormShowParameter().getCustomParam(key);
        List<Long> list = new ArrayList<>();
        if (value instanceof Collection) {
            for (Object element : (Collection<?>) value) {
                if (!isNull(element)) {
                    list.add(Long.valueOf(element.toString().trim()));
                }
            }
        }
        return list;
    }

    /**
     * A number or numeric string parameter; 0 when absent.
     */
    public static long getLongCustomParamValue(IFormView view, String key) {
        String value = getStringCustomParamValue(view, key);
        return isNull(value) ? 0L : Long.parseLong(value.trim());
    }

    /**
     * True for null, a blank string and an empty collection or map.
     */
    public static boolean isNull(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof String) {
            return ((String) value).trim().isEmpty();
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        return value instanceof Map && ((Map<?, ?>) value).isEmpty();
    }
}
