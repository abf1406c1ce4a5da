package crud.pro.orm.models;

import java.util.List;

/**
 * The result of an insert, update or delete: the affected row count and the generated keys.
 */
public class SqlResOfUpdate {
	private final int affectedRows;
	private final List<Object> generatedKeys;

	public SqlResOfUpdate(int affectedRows, List<Object> generatedKeys) {
		this.affectedRows = affectedRows;
		this.generatedKeys = generatedKeys;
	}

	public int getAffectedRows() {
		return affectedRows;
	}

	public List<Object> getGeneratedKeys() {
		return generatedKeys;
	}
}
