/*
 * Converts a parsed JSON value to the requested Java class by delegating to fastjson2's
 * TypeUtils.cast.
 */
package crud.pro.orm.utls.castutils;

import com.alibaba.fastjson2.util.TypeUtils;

public class CastJsonTypeUtils {

    //交给fastjson2做类型转换
    public static Object jsonObjectToJavaObject(Object value, Class<?> targetClass) {
        return TypeUtils.cast(value, targetClass);
    }
}
