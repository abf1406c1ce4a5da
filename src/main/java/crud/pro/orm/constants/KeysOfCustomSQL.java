/*
 * Placeholder tokens that may appear inside custom SQL text, each starting with a double at sign.
 */
package crud.pro.orm.constants;

/**
 * 自定义SQL中使用的占位符
 */

public interface KeysOfCustomSQL {
    String SQL_COLUMNS = "@@columns";
    String SQL_TABLE = "@@table";

    String SQL_CONDITION = "@@condition";
    /**
     * Each _M constant is its bare token followed by a colon, and SQL_DATA_GET_ATTR_S is the same
     * token followed by a dot.
     */
    String SQL_CONDITION_M = "@@condition:";

    String SQL_OFFSET_LIMIT = "@@offsetLimit";

    String SQL_ORDER_BYS = "@@orderBys";

    String SQL_DATA_AS_UPDATE = "@@dataAsUpdate";
    String SQL_DATA_AS_UPDATE_M = "@@dataAsUpdate:";

    String SQL_DATA_AS_INSERT_KEYS = "@@dataAsInsertKeys";
    String SQL_DATA_AS_INSERT_KEYS_M = "@@dataAsInsertKeys:";

    String SQL_DATA_AS_INSERT_VALUES = "@@dataAsInsertValues";
    String SQL_DATA_AS_INSERT_VALUES_M = "@@dataAsInsertValues:";

    String SQL_DATA_GET_ATTR = "@@dataGetAttr";
    String SQL_DATA_GET_ATTR_S = "@@dataGetAttr.";
    String SQL_DATA_GET_ATTR_M = "@@dataGetAttr:";
}
