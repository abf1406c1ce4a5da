/*
 * An empty type with no fields or methods.
 */
package crud.pro.orm.models;

public class SqlResOfQuery {
}
