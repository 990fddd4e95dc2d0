package kd.bd.gbs.core.imsc.imic.util;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Null-safe reads of a DynamicObject's properties.
 */
public class DynamicObjectUtils {

    /**
     * The property as a string; null for a null object or a property it does not have.
     */
    public static String getString(DynamicObject obj, String prop) {
        return obj == null || !obj.containsProperty(prop) ? null : obj.getString(prop);
    }

    /**
     * The property as a boolean; false for a null object or a property it does not have.
     */
    public static boolean getBoolean(DynamicObject obj, String prop) {
        return obj != null && obj.containsProperty(prop) && obj.getBoolean(prop);
    }
}
