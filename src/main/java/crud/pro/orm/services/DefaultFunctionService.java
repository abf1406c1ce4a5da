/*
 * Supplies the built-in functions that configuration can call by the name in each CrudProFunction
 * annotation: comparisons, hashing, string joining and the current time.
 */
package crud.pro.orm.services;

import crud.pro.orm.exceptions.CommonException;
import crud.pro.orm.models.CrudProFunction;
import crud.pro.orm.utls.CollectionUtils;
import crud.pro.orm.utls.StringUtils;
import crud.pro.orm.utls.TypeUtils;
import crud.pro.orm.utls.castutils.CastUtils;
import crud.pro.orm.utls.crypto.HashCryptoUtils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class DefaultFunctionService extends ServiceHub {

    /**
     * Compares text forms, so 1 and "1" are equal but 1 and 1.0 are not; two nulls are equal, and
     * exactly one null is not.
     */
    @CrudProFunction(value = "isEquals", desc = "")
    public boolean isEquals(Object obj1, Object obj2) {
        if (obj1 == obj2) {
            return true;
        }
        if (obj1 == null || obj2 == null) {
            return false;
        }
        return obj1.toString().equals(obj2.toString());
    }

    /**
     * The identity check runs first, so two nulls return false instead of throwing; the values are
     * compared as BigDecimal, where 2 and 2.00 count as equal.
     */
    @CrudProFunction(value = "isGreaterThan", desc = "")
    public boolean isGreaterThan(Object obj1, Object obj2) throws CommonException {
        if (obj1 == obj2) {
            return false;
        }
        if (obj1 == null || obj2 == null) {
            throw new CommonException("RUN_EMBED_FUNC_ERR", "" + obj1 + "," + obj2);
        }

        BigDecimal num1 = CastUtils.toBigDecimal(obj1);
        BigDecimal num2 = CastUtils.toBigDecimal(obj2);
        return num1.compareTo(num2) > 0;
    }

    @CrudProFunction(value = "isGreaterThanOrEquals", desc = "")
    public boolean isGreaterThanOrEquals(Object obj1, Object obj2) throws CommonException {
        // Numeric like isGreaterThan, so 1 and 1.0 count as equal. Exactly one null throws; two
        // nulls give true.
        return !isGreaterThan(obj2, obj1);
    }

    /**
     * A null input is hashed as the empty string, so null and "" give the same digest; sha256
     * below follows the same rule.
     */
    @CrudProFunction(value = "md5", desc = "")
    public String md5(Object s) {
        if (s == null) {
            return HashCryptoUtils.encrypt_md5_hex("");
        }
        return HashCryptoUtils.encrypt_md5_hex(s.toString());
    }

    @CrudProFunction(value = "sha256", desc = "")
    public String sha256(Object s) {
        if (s == null) {
            return HashCryptoUtils.encrypt_sha256_hex("");
        }
        return HashCryptoUtils.encrypt_sha256_hex(s.toString());
    }


    @CrudProFunction(value = "concat", desc = "")
    public String concat(Object... obj) {
        // obj is null only when the whole varargs array is passed as null.
        if (obj == null) {
            return "";
        }
        if (TypeUtils.isArray(obj)) {
            List argList = CollectionUtils.toListFromArray(obj);
            // Joins with no separator, e.g. the arguments a, 1 and b give a1b.
            return StringUtils.join(argList, "");
        }

        return Arrays.toString(obj);
    }

    @CrudProFunction(value = "getCurrentTime", desc = "")
    public long getCurrentTime() {
        // Milliseconds since the epoch.
        return System.currentTimeMillis();
    }

    @CrudProFunction(value = "getCurrentTimeStr", desc = "")
    public String getCurrentTimeStr() {
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe; the
        // time is formatted in the JVM default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date());
    }


}
