/*
 * Checked exception that carries an error code string and optional data about where the failure
 * happened.
 */
package crud.pro.orm.exceptions;

/**
 * 用于服务端主动抛错,包括：VALIDATE_ERR，CFG_NOT_FOUND等自定义类型的错误
 */

public class CommonException extends Exception {

    // 这里是抛错的类型
    private String code;
    // 这里可以选择记录异常点的相关数据
    private Object datas;

    /**
     * With this constructor datas stays null, so toString prints datas=null.
     */
    public CommonException(String code) {
        super(code);
        this.code = code;
    }

    public CommonException(String code, Object datas) {
        super(code);
        this.code = code;
        this.datas = datas;
    }

    @Override
    public String toString() {
        return "CommonException{" +
                "code='" + code + '\'' +
                ", datas=" + datas +
                '}';
    }

    public String getCode() {
        return code;
    }

    /**
     * The code was passed to super as the message, so changing it here leaves getMessage returning
     * the original code.
     */
    public void setCode(String code) {
        this.code = code;
    }

    public Object getDatas() {
        return datas;
    }

    public void setDatas(Object datas) {
        this.datas = datas;
    }
}
