package crud.pro.orm.constants;

/**
 * 函数配置中可使用的参数
 */

public interface KeysOfFunCfg {
    // 当前值
    String CURRENT_VALUE = "$current";
    // 当前访客id
    String VISITOR_ID = "$visitorId";

    // 取请求中的值
    String REQUEST = "req.";
    // 取结果中的值
    String RESULT =  "res.";
}
