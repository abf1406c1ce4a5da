/*
 * Top-level keys of a request JSON object.
 */
package crud.pro.orm.constants;

/**
 * 以下常量都是MethodRequest的key。【请求Key】
 */

public interface KeysOfMethodRequest {

  String METHOD = "method";

  /**
   * Paging can be given either as pageNo and pageSize or as offset and limit.
   */
  String PAGE_NO = "pageNo";

  String PAGE_SIZE = "pageSize";

  String OFFSET = "offset";
  String LIMIT = "limit";

  String ORDER_BY = "orderBy";

  String COLUMNS = "columns";

  String DATA = "data";

  String CONDITION = "condition";

}
