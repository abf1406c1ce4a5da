/*
 * Error code strings used as CommonException codes; CrudPro throws CFG_NOT_FOUND when no config
 * matches the request method. Codes are grouped by prefix: CFG_ for configuration problems, DATA_
 * and REQUEST_ for request contents, RUN_ for execution, VALIDATE_ and UPDATE_ for the validation
 * and update steps, and CAST_ for type conversion. Every value equals its constant name except
 * REQUEST_OR_PARAM_MUST_ARRAY.
 */
package crud.pro.orm.exceptions;

/**
 * 服务端抛出的异常代码
 */
public interface Exceptions {

    // 不是对象
    String MUST_OBJECT = "MUST_OBJECT";

    // 以下都是配置项相关
    String CFG_NOT_FOUND = "CFG_NOT_FOUND";
    String CFG_NOT_FOUND_FILE = "CFG_NOT_FOUND_FILE";
    String CFG_NOT_FOUND_FUNCTION = "CFG_NOT_FOUND_FUNCTION";
    // table没值
    String CFG_EMPTY_TABLE_NAME = "CFG_EMPTY_TABLE_NAME";
    // sql没值
    String CFG_EMPTY_SQL = "CFG_EMPTY_SQL";
    // 不支持OGNL
    String CFG_NOT_SUPPORT_OGNL = "CFG_NOT_SUPPORT_OGNL";
    // 不支持simple类型的SQL
    String CFG_NOT_SUPPORT_THE_SIMPLE_SQL = "CFG_NOT_SUPPORT_THE_SIMPLE_SQL";
    // 不支持的sql
    String CFG_NOT_SUPPORT_THE_SQL = "CFG_NOT_SUPPORT_THE_SQL";
    // @@dataGetAttr: 格式不正确
    String CFG_SQL_DATA_GET_ATTR_M_ERR = "CFG_SQL_DATA_GET_ATTR_M_ERR";
    // @@dataGetAttr 名称不能为空
    String CFG_SQL_DATA_GET_ATTR_NAME_EMPTY = "CFG_SQL_DATA_GET_ATTR_NAME_EMPTY";
    String CFG_IO_EXCEPTION_GET_CONFIG_BY_METHOD = "CFG_IO_EXCEPTION_GET_CONFIG_BY_METHOD";
    // SimpleSQL与SqlCustomList至少设置一个
    String CFG_SQLSIMPLENAME_AND_SQLCUSTOMLIST_EMPTY = "CFG_SQLSIMPLENAME_AND_SQLCUSTOMLIST_EMPTY";
    String CFG_VALIDATE_NOT_JSON_ARRAY = "CFG_VALIDATE_NOT_JSON_ARRAY";
    String CFG_VALIDATE_LENGTH_ERROR = "CFG_VALIDATE_LENGTH_ERROR";
    String CFG_VALIDATE_NOT_SUPPORT = "CFG_VALIDATE_NOT_SUPPORT";

    String CFG_VALIDATE_CUSTOM_FUNCTION_EMPTY = "CFG_VALIDATE_CUSTOM_FUNCTION_EMPTY";
    String CFG_VALIDATE_CUSTOM_FUNCTION_MUST_RETURN_BOOL = "CFG_VALIDATE_CUSTOM_FUNCTION_MUST_RETURN_BOOL";

    String CFG_UPDATE_MUST_JSON_OBJECT = "CFG_UPDATE_MUST_JSON_OBJECT";

    String CFG_CHECK_EXECUTE_WHEN_EMPTY = "CFG_CHECK_EXECUTE_WHEN_EMPTY";
    String CFG_IS_NEED_EXECUTE_FUNC_MUST_RETURN_BOOL = "CFG_IS_NEED_EXECUTE_FUNC_MUST_RETURN_BOOL";

    String CFG_GET_CONNECTION_NULL = "CFG_GET_CONNECTION_NULL";

    // 以下是数据请求相关
    String DATA_ERR_SQL_DATA_GET_ATTR_DATA_OBJ_NULL = "DATA_ERR_SQL_DATA_GET_ATTR_DATA_OBJ_NULL";
    String DATA_ERR_SQL_DATA_GET_ATTR_DATA_VALUE_EMPTY = "DATA_ERR_SQL_DATA_GET_ATTR_DATA_VALUE_EMPTY";

    String DATA_GET_DATA_EMPTY = "DATA_GET_DATA_EMPTY";
    String REQUEST_METHOD_EMPTY = "REQUEST_METHOD_EMPTY";
    /**
     * The constant name and its string value differ, so this code reaches callers and logs as
     * REQUEST_PARAM_MUST_ARRAY.
     */
    String REQUEST_OR_PARAM_MUST_ARRAY = "REQUEST_PARAM_MUST_ARRAY";
    String REQUEST_MODEL_PARSE_ORDER_BY_FAILED = "REQUEST_MODEL_PARSE_ORDER_BY_FAILED";

    // 执行注册函数（自定义函数）错误
    String RUN_EMBED_FUNC_ERR = "RUN_EMBED_FUNC_ERR";
    // 执行CRUD操作遇见SQL错误
    String RUN_SQL_EXCEPTION = "RUN_SQL_EXCEPTION";
    String RUN_IS_NEED_EXECUTE_ERR = "RUN_IS_NEED_EXECUTE_ERR";

    // 以下是验证相关
    String VALIDATE_ERR = "VALIDATE_ERR";
    /**
     * VALIDATE_ERR and VALIDATE_EXCEPTION are distinct strings, so code that compares against one
     * will not match the other.
     */
    String VALIDATE_EXCEPTION = "VALIDATE_EXCEPTION";
    String UPDATE_EXCEPTION = "UPDATE_EXCEPTION";

    String CAST_JSON_ARRAY_ERROR = "CAST_JSON_ARRAY_ERROR";
    String CAST_JSON_OBJECT_ERROR = "CAST_JSON_OBJECT_ERROR";

    String CAST_TYPE_NOT_SUPPORT = "CAST_TYPE_NOT_SUPPORT";
}
