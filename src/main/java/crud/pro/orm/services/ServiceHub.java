/*
 * Holds process-wide static references to the ORM's services, plus a registry of callable
 * functions. saveFunctions scans a service object for methods annotated with CrudProFunction. It
 * records each one under the annotation's value, together with the object to invoke it on, and
 * getFunction looks entries up by that name. Subclasses such as GenSqlService reach the other
 * services through the static fields.
 */
package crud.pro.orm.services;

import crud.pro.orm.models.CrudProFunction;
import crud.pro.orm.utls.Pair;
import crud.pro.orm.utls.StringUtils;
import crud.pro.orm.utls.reflect.ReflectUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceHub {
    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceHub.class);

    /**
     * None of these fields is assigned in this class; code that reads them sees null until they
     * are set.
     */
    public static CachedCfgService CACHED_CFG_SERVICE; // 定义缓存服务
    public static FieldUpdateService FIELD_UPDATE_SERVICE; // 定义字段更新服务
    public static FieldValidateService FIELD_VALIDATE_SERVICE; // 定义字段验证服务
    public static GenSqlService GEN_SQL_SERVICE; // 定义生成Sql服务
    public static GenSqlCustomService GEN_SQL_CUSTOM_SERVICE; // 定义生成自定义Sql服务
    public static GenSqlConditionService GEN_SQL_CONDITION_SERVICE; // 定义生成Sql条件服务
    public static ExecuteSqlService EXECUTE_SQL_SERVICE; // 定义执行Sql服务
    public static ExecuteFuncService EXECUTE_FUNC_SERVICE; // 定义执行方法服务

    /**
     * Keyed by the annotation value; each entry pairs the reflective Method with the instance it
     * must be invoked on.
     */
    private static final Map<String, Pair<Method, Object>> FUNCTION_MAP = new HashMap<>(); // 定义一个Map存储方法和对象的键值对

    /**
     * Returns null for a name that was never registered.
     */
    public static Pair<Method, Object> getFunction(String functionName) {
        return ServiceHub.FUNCTION_MAP.get(functionName);
    }

    public static void saveFunctions(Object service) {
        List<Method> methods = ReflectUtils.getAllMethods(service.getClass()); // 获取服务类中的所有方法
        for (Method method : methods) {
            // 查找带CrudProFunction注释的方法，并存储映射关系
            CrudProFunction annotation = method.getDeclaredAnnotation(CrudProFunction.class); // 获取方法上的CrudProFunction注解
            // Methods without the annotation, or whose annotation value is empty, are skipped.
            if (annotation != null && StringUtils.isNotEmpty(annotation.value())) {
                // Allows annotated methods that are not public to be invoked reflectively later.
                method.setAccessible(true); // 设置方法可访问
                String functionName = annotation.value(); // 获取注解中的函数名称
                // A duplicate name is only logged; the put below still replaces the earlier entry,
                // so the service registered last wins.
                if (ServiceHub.FUNCTION_MAP.get(functionName) != null) { // 检查函数是否已经存在
                    LOGGER.warn("function is already exist : " + functionName + "," + service.getClass().getName()); // 警告函数已存在
                }
                ServiceHub.FUNCTION_MAP.put(functionName, new Pair<>(method, service)); // 将方法和服务对象存入Map
            }
        }
    }
}
