package crud.pro.orm.models;

/**
 * Identifies who made a request. RequestModel holds null when no visitor is supplied.
 */
public interface Visitor {
	
	/**
	 * 得到访问者 Id
	 * 
	 * @return 返回访问者ID
	 */
	public Object getVisitorId();

}
