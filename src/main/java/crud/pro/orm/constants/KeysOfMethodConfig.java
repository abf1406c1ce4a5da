/*
 * Keys read from a method's configuration: the method name, columns, table, schema and the choice
 * of a simple SQL name or a custom SQL list.
 */
package crud.pro.orm.constants;

/**
 * 以下常量都是MethodConfig中的Key【配置Key】
 */

public interface KeysOfMethodConfig {
    String METHOD = "method";
    String COLUMNS = "columns";

    String SQL_TABLE = "sqlTable";
    String SQL_SCHEMA = "sqlSchema";
    String SQL_SIMPLE_NAME = "sqlSimpleName";
    String SQL_CUSTOM_LIST = "sqlCustomList";

    // 白名单
    String ALLOW_CONDITION = "allow:condition";
    /**
     * The allow, reject, validate, update and remove rules each come as a pair, one keyed for
     * condition and one for data.
     */
    String ALLOW_DATA = "allow:data";

    // 黑名单
    String REJECT_CONDITION = "reject:condition";
    String REJECT_DATA = "reject:data";

    // 验证
    String VALIDATE_CONDITION = "validate:condition";
    String VALIDATE_DATA = "validate:data";

    // 更新
    String UPDATE_CONDITION = "update:condition";
    String UPDATE_DATA = "update:data";

    // 移除
    String REMOVE_CONDITION = "remove:condition";
    String REMOVE_DATA = "remove:data";

}
