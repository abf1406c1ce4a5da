/*
 * Names of ways to pick a value from a SQL result: update result, first row, total count or a
 * single value.
 */
package crud.pro.orm.constants;

/**
 * 以下常量都是SqlResPicker的取值类型
 */

public interface KeysOfSqlResPicker {
    String UPDATE_RESULT = "UPDATE_RESULT";
    String RESULT_FIRST_ROW = "RESULT_FIRST_ROW";
    String RESULT_TOTAL_COUNT = "RESULT_TOTAL_COUNT";
    String RESULT_ONE_VALUE = "RESULT_ONE_VALUE";
}
