/*
 * Expands "@@" tokens in a configured SQL template into SQL text plus positional arguments for one
 * request. generateSqlAndArgsByCustomSql finds each token with KEYS_CUSTOM_PATTERN and hands it to
 * generateWord, which chooses a generator for the table, columns, conditions, paging, ordering or
 * request data; condition tokens go on to GEN_SQL_CONDITION_SERVICE. Each generator returns SQL
 * with "?" marks plus the matching arguments, and these are appended as tokens are replaced so the
 * two stay aligned. Column names pass through toSqlColumnName, while request values go in only as
 * arguments.
 */
package crud.pro.orm.services;

import com.alibaba.fastjson2.JSONObject;

import crud.pro.orm.exceptions.CommonException;
import crud.pro.orm.models.RequestCfgModel;
import crud.pro.orm.models.RequestModel;
import crud.pro.orm.models.SqlCfgModel;
import crud.pro.orm.models.SqlSegArg;
import crud.pro.orm.utls.CollectionUtils;
import crud.pro.orm.utls.Pair;
import crud.pro.orm.utls.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * 1、在sql中支持生成条件sql表达式，如 @@condition 等
 * 2、在sql中支持列配置的更新，如 @@columns
 */
public class GenSqlCustomService extends ServiceHub {
    protected static final Pattern KEYS_CUSTOM_PATTERN; // 用于匹配自定义sql关键字

    static {
        // A token is "@@" followed by letters, digits, ':' and '.', so "@@condition:q1" and
        // "@@dataGetAttr:d.hobby" match whole, and a match ends at a space, comma or bracket.
        KEYS_CUSTOM_PATTERN = Pattern.compile("@@[0-9a-zA-Z:.]+");
    }

    /**
     * 提取默认的一些sql别名进行替换
     * <pre>
     *     @@table
     *     @@columns
     *     @@condition:自定义关键字
     *     @@condition
     *     @@dataGetAttr.属性名  @@dataGetAttr:自定义data名.属性名
     *     @@orderBys
     *     @@offsetLimit
     * </pre>
     *
     * @param requestCfg
     * @param sqlCfgModel
     * @param req
     * @return
     * @throws CommonException
     */
    public SqlCfgModel generateSqlAndArgsByCustomSql(RequestCfgModel requestCfg, SqlCfgModel sqlCfgModel, RequestModel req) throws CommonException {
        String originSql = sqlCfgModel.getOriginSql();
        final List<Object> argList = new ArrayList<>();

        // Each match's arguments are appended while the callback runs, so argList follows the
        // order in which replaceString visits the matches.
        String executeSql = StringUtils.replaceString(originSql, KEYS_CUSTOM_PATTERN, (word, index) -> {
            SqlSegArg sqlArgModel = generateWord(word, requestCfg, req);
            if (sqlArgModel == null) {
                // A token whose generator returns null, such as @@orderBys with no ordering, is
                // removed from the SQL.
                return "";
            } else {
                if (CollectionUtils.isNotEmpty(sqlArgModel.getArgs())) {
                    argList.addAll(sqlArgModel.getArgs());
                }
                return sqlArgModel.getSql();
            }
        });
        // The result is a new model, so the config's own model, shared by every request, is not
        // written to.
        SqlCfgModel result = new SqlCfgModel(sqlCfgModel.getResName(), originSql);
        result.setResPicker(sqlCfgModel.getResPicker());
        result.setExecuteWhen(sqlCfgModel.getExecuteWhen());
        result.setExecuteSql(executeSql);
        result.setExecuteSqlArgs(argList);
        return result;
    }

    protected SqlSegArg generateWord(String word, RequestCfgModel requestCfg, RequestModel req) throws CommonException {
        // Exact names are tested before their ":" forms; a token matching no branch is kept
        // unchanged, so "@@foo" stays in the SQL text.
        if (word.equals("@@table")) {
            return generateTable(requestCfg);
        } else if (word.equals("@@columns")) {
            return generateColumns(requestCfg, req);
        } else if (word.equals("@@condition")) {
            return generateCondition(req, null);
        } else if (word.startsWith("@@condition:")) {
            return generateCondition(req, StringUtils.removePrefix(word, "@@condition:"));
        } else if (word.equals("@@offsetLimit")) {
            // Offset and limit are bound as arguments, not written into the text: " limit ?,? "
            // with [offset, limit].
            return new SqlSegArg(" limit ?,? ", Arrays.asList(req.getOffset(), req.getLimit()));
        } else if (word.equals("@@orderBys")) {
            return generateOrderBys(req);
        } else if (word.startsWith("@@dataGetAttr")) {
            return generateDataGetAttr(req, word);
        } else if (word.equals("@@dataAsUpdate")) {
            return generateDataUpdate(req, null);
        } else if (word.startsWith("@@dataAsUpdate:")) {
            return generateDataUpdate(req, StringUtils.removePrefix(word, "@@dataAsUpdate:"));
        } else if (word.equals("@@dataAsInsertKeys")) {
            return generateDataAsInsertKeys(req, null);
        } else if (word.startsWith("@@dataAsInsertKeys:")) {
            return generateDataAsInsertKeys(req, StringUtils.removePrefix(word, "@@dataAsInsertKeys:"));
        } else if (word.equals("@@dataAsInsertValues")) {
            return generateDataAsInsertValues(req, null);
        } else if (word.startsWith("@@dataAsInsertValues:")) {
            return generateDataAsInsertValues(req, StringUtils.removePrefix(word, "@@dataAsInsertValues:"));
        } else {
            return new SqlSegArg(word);
        }
    }

    /**
     * <pre>
     * sql中替换"条件值" @@dataGetAttr.hobby   @@dataGetAttr:valueName1.hobby
     * </pre>
     * @param req
     * @param word
     * @return
     * @throws CommonException
     */
    protected SqlSegArg generateDataGetAttr(RequestModel req, String word) throws CommonException {
        JSONObject dataObject = new JSONObject();
        String dataAttr = null;
        // "@@dataGetAttr.hobby" reads the data object returned by getData(null);
        // "@@dataGetAttr:user.hobby" reads the data named "user" and needs exactly one dot, so
        // "@@dataGetAttr:a.b.c" fails.
        if (word.startsWith("@@dataGetAttr.")) {
            dataObject = req.getData(null);
            dataAttr = word.substring("@@dataGetAttr.".length());
        } else if (word.startsWith("@@dataGetAttr:")) {
            String ss = word.substring("@@dataGetAttr:".length());
            String[] ssArray = ss.split("\\.");
            if (ssArray.length != 2) {
                throw new CommonException("CFG_SQL_DATA_GET_ATTR_M_ERR", word);
            }
            String dataName = ssArray[0];
            dataAttr = ssArray[1];
            dataObject = req.getData(dataName);
        }
        // A bare "@@dataGetAttr" matches neither form and leaves the attribute null, which is
        // reported here.
        if (StringUtils.isEmpty(dataAttr)) {
            throw new CommonException("CFG_SQL_DATA_GET_ATTR_NAME_EMPTY", word);
        }
        if (dataObject == null) {
            throw new CommonException("DATA_ERR_SQL_DATA_GET_ATTR_DATA_OBJ_NULL", word);
        }
        // A key present with a null value passes and binds null; only a missing key is an error.
        if (!dataObject.containsKey(dataAttr)) {
            throw new CommonException("DATA_ERR_SQL_DATA_GET_ATTR_DATA_VALUE_EMPTY", word);
        }
        Object dataValue = dataObject.get(dataAttr);
        return new SqlSegArg(" ? ", Collections.singletonList(dataValue));
    }

    protected SqlSegArg generateTable(RequestCfgModel requestCfg) throws CommonException {
        String sqlTableName = requestCfg.getSqlTable();
        if (StringUtils.isEmpty(sqlTableName)) {
            throw new CommonException("CFG_EMPTY_TABLE_NAME");
        }
        String sqlSchema = requestCfg.getSqlSchema();
        if (StringUtils.isNotEmpty(sqlSchema)) {
            // Schema and table are each wrapped in backticks, e.g. `db`.`user`, or just `user`
            // when no schema is configured.
            return new SqlSegArg(String.format("`%s`.`%s`", sqlSchema, sqlTableName));
        } else {
            return new SqlSegArg(String.format("`%s`", sqlTableName));
        }
    }

    protected SqlSegArg generateOrderBys(RequestModel req) {
        List<Pair<String, String>> orderBys = req.getOrderBys();
        if (CollectionUtils.isEmpty(orderBys)) {
            return null;
        }
        List<String> orderByArr = new ArrayList<>();
        for (Pair<String, String> orderBy : orderBys) {
            // Example: pairs [("age","DESC")] give " order by `age` DESC ".
            orderByArr.add(toSqlColumnName(orderBy.getLeft()) + " " + toSqlOrderDirection(orderBy.getRight()));
        }
        String sql = " order by " + StringUtils.join(orderByArr, ",") + " ";
        return new SqlSegArg(sql);
    }

    private String toSqlOrderDirection(String direction) {
        if (direction == null) {
            return "";
        }
        String dir = direction.trim();
        // Only asc or desc, in any case and trimmed, is kept; anything else becomes empty so the
        // database default order applies.
        if ("asc".equalsIgnoreCase(dir) || "desc".equalsIgnoreCase(dir)) {
            return dir;
        }
        return "";
    }

    /**
     * 生成条件值，如 @@condition  @@condition:自定义键
     *
     * @param req
     * @param conditionName
     * @return
     * @throws CommonException
     */
    protected SqlSegArg generateCondition(RequestModel req, String conditionName) throws CommonException {
        // For a plain @@condition, null is passed to getCondition as the name.
        JSONObject condition = req.getCondition(conditionName);
        return GEN_SQL_CONDITION_SERVICE.generateCondition(condition);
    }

    /**
     * 生成逗号分隔的插入值占位符，如 @@dataAsInsertValues
     *
     * @param req
     * @param dataName
     * @return
     */
    protected SqlSegArg generateDataAsInsertValues(RequestModel req, String dataName) throws CommonException {
        JSONObject data = req.getData(dataName);
        if (CollectionUtils.isEmpty(data)) {
            throw new CommonException("DATA_GET_DATA_EMPTY", dataName);
        }
        // 保持顺序[否则会出现insert顺序混乱]
        List<String> keys = new ArrayList<>(data.keySet());
        // Sorting keys by name makes @@dataAsInsertKeys and @@dataAsInsertValues list the same
        // data in the same order, so column and value pair up: {"b":2,"a":1} gives `a`,`b` and ?,?
        // with [1, 2].
        keys.sort(String::compareTo);

        List<String> sqlList = new ArrayList<>();
        List<Object> argList = new ArrayList<>();
        for (String key : keys) {
            Object arg = data.get(key);
            sqlList.add("?");
            argList.add(arg);
        }
        String sql = StringUtils.join(sqlList, ",");// 返回逗号分隔的sql项
        return new SqlSegArg(sql, argList);
    }

    /**
     * 生成逗号分隔的插入key，如 @@dataAsInsertKeys
     *
     * @param req
     * @param dataName
     * @return
     */
    protected SqlSegArg generateDataAsInsertKeys(RequestModel req, String dataName) throws CommonException {
        JSONObject data = req.getData(dataName);
        if (CollectionUtils.isEmpty(data)) {
            throw new CommonException("DATA_GET_DATA_EMPTY", dataName);
        }
        // 保持顺序[否则会出现insert顺序混乱]
        List<String> keys = new ArrayList<>(data.keySet());
        // Must sort exactly as generateDataAsInsertValues does, or columns and values would no
        // longer line up.
        keys.sort(String::compareTo);

        List<String> sqlList = new ArrayList<>();
        for (String key : keys) {
            sqlList.add(toSqlColumnName(key));
        }
        String sql = StringUtils.join(sqlList, ",");// 返回逗号分隔的sql项
        return new SqlSegArg(sql);
    }

    /**
     * 生成逗号分隔的更新，如 @@dataAsUpdate
     *
     * @param req
     * @param dataName
     * @return
     */
    protected SqlSegArg generateDataUpdate(RequestModel req, String dataName) throws CommonException {
        JSONObject data = req.getData(dataName);
        if (CollectionUtils.isEmpty(data)) {
            throw new CommonException("DATA_GET_DATA_EMPTY", dataName);
        }
        // 保持顺序
        List<String> keys = new ArrayList<>(data.keySet());
        // Example: {"name":"x","age":3} gives "`age`= ?,`name`= ?" with arguments [3, "x"].
        keys.sort(String::compareTo);

        List<String> sqlList = new ArrayList<>();
        List<Object> argList = new ArrayList<>();
        for (String key : keys) {
            Object arg = data.get(key);
            sqlList.add(toSqlColumnName(key) + "= ?");
            argList.add(arg);
        }
        String sql = StringUtils.join(sqlList, ",");// 返回逗号分隔的sql项
        return new SqlSegArg(sql, argList);
    }

    /**
     * // 以请求中的参数为主，相当于对传入的参数进行交集运算
     * // 在cfg为空时则返回请求中的列
     * // 在req为空时则返回cfg中的列
     * // 在cfg、req均为空时则返回 *
     *
     * @param cfg
     * @param req
     * @return
     */
    protected SqlSegArg generateColumns(RequestCfgModel cfg, RequestModel req) {
        List<String> cfgColumns = cfg.getColumns();
        List<String> reqColumns = req.getColumns();
        // With no columns on either side every column is selected; with one side empty, the other
        // side's list is used as given.
        if (CollectionUtils.isEmpty(cfgColumns) && CollectionUtils.isEmpty(reqColumns)) {
            return new SqlSegArg("*");
        }
        if (CollectionUtils.isEmpty(cfgColumns)) {
            return new SqlSegArg(toSqlColumnNames(reqColumns));
        }
        if (CollectionUtils.isEmpty(reqColumns)) {
            return new SqlSegArg(toSqlColumnNames(cfgColumns));
        }

        List<String> result = new ArrayList<>();
        Set<String> cfgColumnSet = new HashSet<>(cfgColumns);
        // 【取交集】 cfg与req的交集
        for (String reqColumn : reqColumns) {
            // The intersection keeps the request's order: configured [a,b,c] and requested [c,a]
            // give `c`,`a`.
            if (cfgColumnSet.contains(reqColumn)) {
                result.add(reqColumn);
            }
        }

        // 【取差集】 交集为空时，cfg中的排除 req中的!key
        Set<String> reqColumnSet = new HashSet<>(reqColumns);
        // With no overlap, the request acts as an exclusion list: configured [a,b,c] with
        // requested ["!b"] give `a`,`c`, and requested names that match nothing give all
        // configured columns.
        if (result.isEmpty()) {
            for (String cfgColumn : cfgColumns) {
                if (!reqColumnSet.contains("!" + cfgColumn)) {
                    result.add(cfgColumn);
                }
            }
        }
        return new SqlSegArg(toSqlColumnNames(result));
    }

    protected String toSqlColumnName(String columnName) {
        // 转义反引号，避免列名跳出引用
        return "`" + String.valueOf(columnName).replace("`", "``") + "`";
    }

    protected String toSqlColumnNames(List<String> columns) {
        List<String> columns2 = new ArrayList<>();
        for (String col : columns) {
            columns2.add(toSqlColumnName(col));
        }
        return StringUtils.join(columns2, ",");
    }
}
