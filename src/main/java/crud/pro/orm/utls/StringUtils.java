/*
 * Static string checks and transforms: emptiness, identifier and number tests, joining, prefix
 * removal and a callback-driven regex replace. Nothing here keeps state except the compiled
 * VALID_NAME pattern.
 */
package crud.pro.orm.utls;

import crud.pro.orm.exceptions.CommonException;
import crud.pro.orm.utls.types.StringReplaceBy;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
    // 合法名称：字母或下划线开头，后接字母、数字、下划线
    private static final Pattern VALID_NAME = Pattern.compile("[a-zA-Z_][a-zA-Z0-9_]*");

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static boolean isValidName(String str) {
        // matches() requires the whole string to fit, so "b-o" and "1a" fail while "_a1" passes.
        return str != null && VALID_NAME.matcher(str).matches();
    }

    /**
     * Accepts ASCII digits only, with no sign or point: "007" is true, while "-1", "1.5" and ""
     * are false.
     */
    public static boolean isOnlyNumber(String str) {
        if (isEmpty(str)) return false;
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) < '0' || str.charAt(i) > '9') return false;
        }
        return true;
    }

    //可转换为数字
    public static boolean isNumeric(String str) {
        if (isEmpty(str)) return false;
        try {
            // BigDecimal accepts signs, decimals and exponents, so "-1.5e3" counts as numeric,
            // while "7x" and " 7" do not.
            new BigDecimal(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * items must not be null. Null elements print as "null", and an empty collection gives "".
     */
    public static String join(Collection<?> items, String separator) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (Object item : items) {
            if (!first) sb.append(separator);
            sb.append(item);
            first = false;
        }
        return sb.toString();
    }

    public static String removePrefix(String str, String prefix) {
        // Removes only one leading occurrence: "aab" with prefix "a" gives "ab".
        if (str != null && prefix != null && str.startsWith(prefix)) {
            return str.substring(prefix.length());
        }
        return str;
    }

    /**
     * Replaces each match of the pattern, left to right, by what the callback returns for it; the
     * index counts the matches from 0.
     */
    public static String replaceString(String str, Pattern pattern, StringReplaceBy replaceBy) throws CommonException {
        Matcher matcher = pattern.matcher(str);
        StringBuilder sb = new StringBuilder();
        int last = 0;
        int index = 0;
        while (matcher.find()) {
            // Copies the unmatched text between the previous match end and this match start. With
            // pattern @@\w+ on "a @@x b", this appends "a ", then the callback's value for "@@x"
            // with index 0, and " b" is added after the loop.
            sb.append(str, last, matcher.start());
            sb.append(replaceBy.replaceBy(matcher.group(), index++));
            last = matcher.end();
        }
        // Appends the tail after the last match; with no match at all, the result is the whole
        // input.
        sb.append(str.substring(last));
        return sb.toString();
    }
}
