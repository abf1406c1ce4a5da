/*
 * Predicate callback whose isOK returns true when an object passes the filter.
 */
package crud.pro.orm.utls.castutils;

public interface ObjectFilter<T> {

	public boolean isOK(T object);

}
