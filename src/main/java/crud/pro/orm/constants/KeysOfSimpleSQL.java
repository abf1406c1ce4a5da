/*
 * Names of predefined SQL kinds: four query variants, plus update, insert, delete and two combined
 * insert-or-update forms.
 */
package crud.pro.orm.constants;

/**
 * 以下常量都是SimpleSQL的名称
 */

public interface KeysOfSimpleSQL {
    String SIMPLE_QUERY = "SIMPLE_QUERY";
    String SIMPLE_QUERY_ONE = "SIMPLE_QUERY_ONE";
    String SIMPLE_QUERY_PAGE = "SIMPLE_QUERY_PAGE";
    String SIMPLE_QUERY_COUNT = "SIMPLE_QUERY_COUNT";

    String SIMPLE_UPDATE = "SIMPLE_UPDATE";
    String SIMPLE_INSERT = "SIMPLE_INSERT";
    String SIMPLE_DELETE = "SIMPLE_DELETE";

    String SIMPLE_INSERT_ON_DUPLICATE_UPDATE = "SIMPLE_INSERT_ON_DUPLICATE_UPDATE";

    String SIMPLE_INSERT_OR_UPDATE = "SIMPLE_INSERT_OR_UPDATE";
}
