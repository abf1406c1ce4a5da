/*
 * Turns a JSON condition object into a parameterized SQL WHERE fragment plus its bound arguments.
 * generateCondition prefixes "1=1", generateByLogicalKey joins each key with AND, recursing
 * through generateByLogicalOR for "$or" arrays and through generateByCompareKey for operator maps.
 * SQL text and arguments are appended together at every level, so each "?" lines up with its
 * argument. COMPARE_KEYS is the only shared state and is filled once when the class loads.
 */
package crud.pro.orm.services;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

import crud.pro.orm.exceptions.CommonException;
import crud.pro.orm.models.SqlSegArg;
import crud.pro.orm.utls.CollectionUtils;
import crud.pro.orm.utls.StringUtils;
import crud.pro.orm.utls.TypeUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 根据json对象转为{@link SqlSegArg}
 */
public class GenSqlConditionService extends ServiceHub {

    /**
     * Operator keys recognised inside a field's map; at the top level of a condition these keys
     * are skipped rather than read as columns.
     */
    private static final Set<String> COMPARE_KEYS; // 比较关键字[大小写均要返回true]

    static {
        COMPARE_KEYS = new HashSet<>();
        CollectionUtils.addIgnoreCase(COMPARE_KEYS, "$ne");
        CollectionUtils.addIgnoreCase(COMPARE_KEYS, "$lt");
        CollectionUtils.addIgnoreCase(COMPARE_KEYS, "$lte");
        CollectionUtils.addIgnoreCase(COMPARE_KEYS, "$gt");
        CollectionUtils.addIgnoreCase(COMPARE_KEYS, "$gte");
        CollectionUtils.addIgnoreCase(COMPARE_KEYS, "$in");
        CollectionUtils.addIgnoreCase(COMPARE_KEYS, "$nin");
        CollectionUtils.addIgnoreCase(COMPARE_KEYS, "$likes");
    }

    public SqlSegArg generateCondition(JSONObject condition) throws CommonException {
        if (CollectionUtils.isEmpty(condition)) {
            // A null or empty condition yields " 1=1 " with no arguments, so a template reading
            // "where @@condition" stays valid.
            return new SqlSegArg(" 1=1 ");
        }

        SqlSegArg sqlArgModel = generateByLogicalKey(condition);
        // Example: {"name":"a","age":{"$gt":1}} gives " 1=1 and (`name`= ? AND (`age`> ?))" with
        // arguments ["a", 1], in the object's key order.
        String sql = " 1=1 and " + sqlArgModel.getSql();
        return new SqlSegArg(sql, sqlArgModel.getArgs());
    }

    /**
     * 将condition中的各项以 AND 连接
     *
     * @param condition 条件
     */
    protected SqlSegArg generateByLogicalKey(JSONObject condition) throws CommonException {
        if (CollectionUtils.isEmpty(condition)) {
            return null;
        }
        List<String> tmpSqlList = new ArrayList<>();
        List<Object> tmpArgList = new ArrayList<>();

        Set<String> keys = condition.keySet();
        for (String key : keys) {
            Object value = condition.get(key);
            // 忽略["$ne", "$lt", "$lte", "$gt", "$gte", "$in", "$nin", "$likes"]
            if (COMPARE_KEYS.contains(key)) {
                continue;
            } else if ("$or".equalsIgnoreCase(key)) {
                // $or 后的value放的是数组，数组中每个元素均为json对象
                TypeUtils.assertJsonArray(value, "REQUEST_PARAM_MUST_ARRAY");
                // Each array element becomes its own AND group, and the groups are joined with OR.
                SqlSegArg segArg = generateByLogicalOR((JSONArray) value);
                if (segArg != null) {
                    tmpSqlList.add(segArg.getSql());
                    if (segArg.getArgs() != null) {
                        tmpArgList.addAll(segArg.getArgs());
                    }
                }
            } else if (TypeUtils.isBasicType(value)) {
                // A scalar value becomes an equality test; backticks in the key are doubled so the
                // name stays quoted, e.g. a`b becomes `a``b`.
                tmpSqlList.add(String.format("`%s`= ?", key.replace("`", "``")));
                tmpArgList.add(value);
            } else {
                // Any other value must be a JSONObject, read as an operator map.
                TypeUtils.assertMap(value, "MUST_OBJECT_" + key);
                // A map with no recognised operator returns null and adds nothing to the AND list.
                SqlSegArg segArg = generateByCompareKey(key, (JSONObject) value);
                if (segArg != null) {
                    tmpSqlList.add(segArg.getSql());
                    if (segArg.getArgs() != null) {
                        tmpArgList.addAll(segArg.getArgs());
                    }
                }
            }
        }
        String sql = "(" + StringUtils.join(tmpSqlList, " AND ") + ")";
        return new SqlSegArg(sql, tmpArgList);
    }

    /**
     * or的json数组处理
     *
     * @param jsonArray
     * @return
     */
    protected SqlSegArg generateByLogicalOR(JSONArray jsonArray) throws CommonException {
        if (CollectionUtils.isEmpty(jsonArray)) {
            return null;
        }
        List<String> tmpSqlList = new ArrayList<>();
        List<Object> tmpArgList = new ArrayList<>();
        for (Object obj : jsonArray) {
            // Each element is cast to JSONObject; an empty element returns null and is left out of
            // the OR list.
            JSONObject jsonObject = (JSONObject) obj;
            SqlSegArg segArg = generateByLogicalKey(jsonObject);
            if (segArg != null) {
                tmpSqlList.add(segArg.getSql());
                if (segArg.getArgs() != null) {
                    tmpArgList.addAll(segArg.getArgs());
                }
            }
        }
        // Example: [{"a":1},{"b":2}] gives "((`a`= ?) OR (`b`= ?))" with arguments [1, 2].
        String sql = "(" + StringUtils.join(tmpSqlList, " OR ") + ")";
        return new SqlSegArg(sql, tmpArgList);
    }

    /**
     * key带有比较关键字时的处理
     *
     * <pre>
     * {@code
     *      key为"age"，map为 {"$gt":1,"$lt":10}
     *      转为
     *      "(`age`> ? and `age`< ?)"
     * }
     * </pre>
     *
     * @param key
     * @param map
     * @return
     */
    protected SqlSegArg generateByCompareKey(String key, JSONObject map) {
        if (CollectionUtils.isEmpty(map)) {
            return null;
        }
        List<String> tmpSqlList = new ArrayList<>();
        List<Object> tmpArgList = new ArrayList<>();
        Set<String> compareSet = map.keySet();
        for (String compare : compareSet) {
            // Keys outside COMPARE_KEYS, such as "$eq", are ignored here.
            if (!COMPARE_KEYS.contains(compare)) {
                continue;
            }
            Object value0 = map.get(compare);
            // Most operators bind the map value as one argument; $in and $nin replace this list
            // below.
            List<Object> args = Collections.singletonList(value0);
            StringBuilder sb = new StringBuilder("`" + key.replace("`", "``") + "`");
            if ("$gt".equalsIgnoreCase(compare)) {
                sb.append("> ?");
            } else if ("$gte".equalsIgnoreCase(compare)) {
                sb.append(">= ?");
            } else if ("$lt".equalsIgnoreCase(compare)) {
                sb.append("< ?");
            } else if ("$lte".equalsIgnoreCase(compare)) {
                sb.append("<= ?");
            } else if ("$ne".equalsIgnoreCase(compare)) {
                sb.append("!= ?");
            } else if ("$in".equalsIgnoreCase(compare)) {
                args = toInArgs(value0);
                // Example: key "id" with {"$in":[1,2]} gives "`id`in (?,?)" with arguments 1 and
                // 2.
                sb.append("in (").append(toPlaceholders(args)).append(")");
            } else if ("$nin".equalsIgnoreCase(compare)) {
                args = toInArgs(value0);
                sb.append("not in (").append(toPlaceholders(args)).append(")");
            } else if ("$likes".equalsIgnoreCase(compare)) {
                // The bound value gets '%' in front, so the column must end with it: "abc" matches
                // "xabc" but not "abcx".
                sb.append("like concat('%', ?)");
            }
            // Each operator contributes one argument, but $in and $nin one per element of an array.
            tmpArgList.addAll(args);
            tmpSqlList.add(sb.toString());
        }
        // When no recognised operator was found the caller receives null and drops this field.
        if (tmpSqlList.isEmpty()) {
            return null;
        }
        String sql = "(" + StringUtils.join(tmpSqlList, " and ") + ")";
        return new SqlSegArg(sql, tmpArgList);
    }

    /**
     * An array value gives its elements, e.g. [1,2] binds 1 and 2; any other value binds itself.
     */
    private List<Object> toInArgs(Object value) {
        return value instanceof Collection ? new ArrayList<>((Collection<?>) value) : Collections.singletonList(value);
    }

    private String toPlaceholders(List<Object> args) {
        // One "?" per argument, joined by commas: three arguments give "?,?,?".
        return StringUtils.join(Collections.nCopies(args.size(), "?"), ",");
    }
}
