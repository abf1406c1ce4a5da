/*
 * Null-tolerant emptiness checks for collections, maps and arrays, plus helpers for string arrays.
 * splitAndFilterNotEmpty chains a literal split with trimAll and then filterNotEmptyString, so
 * those two helpers accept the raw split output; trimAll also keeps null entries as null.
 */
package crud.pro.orm.utls;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    // 按分隔符拆分，去掉首尾空白，并过滤空项
    public static String[] splitAndFilterNotEmpty(String str, String separator) {
        if (StringUtils.isEmpty(str)) return new String[0];
        // Pattern.quote makes the separator literal, so "." or "|" split on that character and not
        // as a regex. String.split drops trailing empty parts, so "a, ,b," with "," gives "a", "
        // ", "b", which trimming and filtering turn into "a", "b".
        String[] parts = str.split(Pattern.quote(separator));
        return filterNotEmptyString(trimAll(parts));
    }

    // 原值、小写、大写均加入
    public static void addIgnoreCase(Set<String> set, String value) {
        // Because the target is a Set, duplicates collapse: "id" adds only "id" and "ID". The
        // value must not be null, or toLowerCase throws.
        set.add(value);
        set.add(value.toLowerCase());
        set.add(value.toUpperCase());
    }

    public static List<Object> toListFromArray(Object[] array) {
        // Copies into an ArrayList so the result can grow, because Arrays.asList alone is
        // fixed-size; a null array throws.
        return new ArrayList<>(Arrays.asList(array));
    }

    public static String[] trimAll(String[] array) {
        String[] result = new String[array.length];
        for (int i = 0; i < array.length; i++) {
            result[i] = array[i] == null ? null : array[i].trim();
        }
        return result;
    }

    public static String[] filterNotEmptyString(String[] array) {
        List<String> result = new ArrayList<>();
        for (String s : array) {
            if (StringUtils.isNotEmpty(s)) result.add(s);
        }
        return result.toArray(new String[0]);
    }
}
