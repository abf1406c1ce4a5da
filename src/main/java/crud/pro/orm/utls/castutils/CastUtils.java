/*
 * Converts loosely typed argument values into the exact types a method's parameters declare,
 * handing each conversion to CastJsonTypeUtils, and separately coerces arbitrary values to
 * BigDecimal.
 */
package crud.pro.orm.utls.castutils;

import crud.pro.orm.exceptions.CommonException;

import java.math.BigDecimal;
import java.util.ArrayList;

public class CastUtils {

    public static Object[] castByMethodParameterTypes(Class<?>[] types, ArrayList<Object> argValues) throws CommonException {
        int typeSize = types.length;
        int argSize = argValues.size();
        Object[] resultArray = new Object[typeSize];
        for (int i = 0; i < typeSize; i++) {
            Class<?> clazz = types[i];
            // Missing trailing arguments become null before conversion, and surplus arguments are
            // ignored; for example, 3 types with 2 values converts the third from null.
            Object argValue = i<argSize ? argValues.get(i) : null;
            resultArray[i] = castByClass(argValue, clazz);
        }
        return resultArray;
    }

    private static Object castByClass(Object argValue, Class<?> targetClass) throws CommonException {
        try {
            return CastJsonTypeUtils.jsonObjectToJavaObject(argValue, targetClass);
        } catch (Exception e) {
            // Any conversion failure is reported as CAST_TYPE_NOT_SUPPORT with the target class
            // name.
            throw new CommonException("CAST_TYPE_NOT_SUPPORT", targetClass.getName());
        }
    }

    public static BigDecimal toBigDecimal(Object obj) {
        if (obj instanceof BigDecimal) {
            return (BigDecimal) obj;

        }
        // Other values are parsed from their text form, so null throws NullPointerException and
        // non-numeric text throws NumberFormatException.
        return new BigDecimal(obj.toString());
    }

}
