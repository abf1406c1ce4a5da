/*
 * Names of operation types: the four CRUD kinds plus a NOT_CRUD marker.
 */
package crud.pro.orm.constants;

/**
 * 以下常量是当前crud的操作类型
 */

public interface KeyOfCrudTypes {
    String SELECT = "SELECT";
    String UPDATE = "UPDATE";
    String INSERT = "INSERT";
    String DELETE = "DELETE";

    String NOT_CRUD = "NOT_CRUD";
}
