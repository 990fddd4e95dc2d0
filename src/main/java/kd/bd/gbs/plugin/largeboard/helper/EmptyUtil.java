/*
 * Decides whether a value counts as empty, with the meaning chosen per type: blank strings, zero
 * numbers, null or empty collections and maps, null dynamic objects, and arrays whose first
 * element is empty. The Object overload looks at the runtime type and hands the value to the
 * matching typed overload, and isAnyoneEmpty applies it to each argument. Which overload a direct
 * call reaches depends on the argument's declared type, while the Object overload inspects the
 * actual value.
 */
package kd.bd.gbs.plugin.largeboard.helper;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.sdk.annotation.SdkDeprecated;

public class EmptyUtil extends StringUtils{
    @SdkDeprecated
    public static boolean isEmpty(String s) {
        // Because of trim, whitespace-only text counts as empty, so "  " is empty.
        return s == null || s.trim().length() == 0;
    }
    
    @SdkDeprecated
    public static boolean isNoEmpty(String string) {
        return !isEmpty(string);
    }
    
    @SdkDeprecated
    public static boolean isEmpty(Long l) {
        // Zero is treated as empty, so both null and 0L are empty; the Integer overload follows
        // the same rule.
        return l == null || l == 0;
    }
    
    @SdkDeprecated
    public static boolean isNoEmpty(Long l) {
        return !isEmpty(l);
    }
    
    @SdkDeprecated
    public static boolean isEmpty(BigDecimal l) {
        // compareTo ignores scale, so 0.00 and 0 are both empty, which equals would not give.
        return l == null || l.compareTo( new BigDecimal("0")) == 0;
    }
    
    @SdkDeprecated
    public static boolean isNoEmpty(BigDecimal o) {
        return !isEmpty(o);
    }
    
    @SdkDeprecated
    public static boolean isEmpty(Integer l) {
        return l == null || l == 0;
    }
    
    @SdkDeprecated
    public static boolean isNoEmpty(Integer l) {
        return !isEmpty(l);
    }
    
    /** 数组为空或首个元素为空时视为空 */
    @SdkDeprecated
    public static boolean isEmpty(Object[] param) {
        // Only the first element is inspected, through the Object overload. For example, {null,
        // "a"} is empty while {"a", null} is not.
        return param == null || param.length == 0 || isEmpty(param[0]);
    }
    
    @SdkDeprecated
    public static boolean isNoEmpty(Object[] param) {
        return !isEmpty(param);
    }

    @SdkDeprecated
    public static boolean isEmpty(Collection coll) {
        return coll == null || coll.isEmpty();
    }
    
    @SdkDeprecated
    public static boolean isEmpty(DynamicObjectCollection coll) {
        return coll == null || coll.isEmpty();
    }
    
    @SdkDeprecated
    public static boolean isNoEmpty(DynamicObjectCollection coll) {
        return !isEmpty(coll);
    }
    
    @SdkDeprecated
    public static boolean isEmpty(DynamicObject info) {
        return info == null;
    }
    
    @SdkDeprecated
    public static boolean isNoEmpty(DynamicObject info) {
        return !isEmpty(info);
    }
    
    @SdkDeprecated
    public static boolean isEmpty(Object obj) {
 
        // Types not listed here, such as DynamicObject or Double, fall to the last branch and are
        // empty only when null, so a Double zero is not empty.
        if (obj instanceof String){
            return isEmpty((String) obj);
        } else if (obj instanceof Long) {
            return isEmpty((Long) obj);
        } else if (obj instanceof Integer) {
            return isEmpty((Integer) obj);
        } else if (obj instanceof BigDecimal) {
            return isEmpty((BigDecimal) obj);
        } else if (obj instanceof DynamicObjectCollection){
            return isEmpty((DynamicObjectCollection) obj);
        } else if (obj instanceof Collection) {
            return isEmpty((Collection) obj);
        } else if (obj instanceof Object[]) {
            return isEmpty((Object[]) obj);
        } else if (obj instanceof Map) {
        	return ((Map) obj).isEmpty();
        } else {
            return obj == null;
        }
    }
 
    @SdkDeprecated
    public static boolean isNoEmpty(Object o) {
        return !isEmpty(o);
    }
    
    public static boolean isAnyoneEmpty(Object... objects) {
        // Stops at the first empty argument; with no arguments the loop does nothing and the
        // result is false.
        for (Object object : objects) {
            if(isEmpty(object)){
                return true;
            }
        }
        return false;
    }
}
