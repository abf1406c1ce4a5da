/*
 * Small type checks on parsed JSON values. Two assertions throw CommonException carrying the given
 * error code and the offending value, and the rest are predicates for common scalar kinds.
 */
package crud.pro.orm.utls;

import com.alibaba.fastjson2.JSONArray;

import crud.pro.orm.exceptions.CommonException;

import java.util.Map;

//数据类型的判断与校验
public class TypeUtils {


    //数据不是JsonArray
    public static void  assertJsonArray(Object value, String errorCode) throws CommonException {
        if(!(value instanceof JSONArray))
            throw new CommonException(errorCode,value);
    }
    //数据不是map
    public static void assertMap(Object value, String errorCode) throws CommonException {
        if(!(value instanceof Map))
            throw new CommonException(errorCode,value);
    }

    public static boolean isArray(Object obj) {
        return obj.getClass().isArray();
    }

    public static boolean isBasicType(Object value) {
        // null counts as basic, so callers treat it like a scalar.
        if(value == null) return true;
        return (value instanceof Boolean) || (value instanceof Number) || (value instanceof String);
    }
    public static boolean isNumber(Object value) {
        // Only Short, Integer and Long count; a Double or BigDecimal gives false here even though
        // isBasicType accepts any Number.
        return  (value instanceof Short) || (value instanceof Integer) || (value instanceof Long);
    }

    public static boolean isBoolean(Object value) {
        return (value instanceof Boolean);
    }

    public static boolean isString(Object value) {
        return (value instanceof String);
    }
}
