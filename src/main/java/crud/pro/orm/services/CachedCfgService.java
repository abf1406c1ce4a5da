/*
 * Resolves the request configuration for a method name and caches each parsed configuration in a
 * map that every instance shares. On a cache miss, getConfigByMethod searches the configured
 * folders for a file named after the method, then parses, validates and stores it.
 * loadFromDatabase fills the same map in advance from the crudpro_request table, so a method
 * loaded that way is never looked up on disk. Both paths reject configurations that have no SQL,
 * through checkRequestCfgModel.
 */
package crud.pro.orm.services;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;

import crud.pro.orm.exceptions.CommonException;
import crud.pro.orm.models.RequestCfgModel;
import crud.pro.orm.utls.CollectionUtils;
import crud.pro.orm.utls.FileUtils;
import crud.pro.orm.utls.StringUtils;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CrudPro功能配置服务
 */
public class CachedCfgService extends ServiceHub {

    private final static Logger LOGGER = LoggerFactory.getLogger(CachedCfgService.class);
    //基于文件模式的配置，文件路径
    public final LinkedHashSet<String> fileCfgFolders = new LinkedHashSet<>();
    //基于数据库模式或其他自定义模式的配置、配置缓存
    protected final static Map<String, RequestCfgModel> CFG_MODEL_MAP = new ConcurrentHashMap<>();

    /**
     * 根据REQUEST_NAME获取对应的配置对象
     * REQUEST_NAME参数获取自RequestModel对象
     * 配置对象包括 sql和crudType等等，
     * 它们是静态存在于配置文件/数据库 等等
     *
     * @param method
     * @return
     * @throws CommonException
     */
    public RequestCfgModel getConfigByMethod(String method) throws CommonException {
        if (StringUtils.isEmpty(method)) {
            throw new CommonException("REQUEST_METHOD_EMPTY");
        }

        // A miss loads from the files; a failed load throws before anything is cached, so the next
        // call tries the files again.
        if (CFG_MODEL_MAP.get(method) == null) {
            try {
                RequestCfgModel cfgModel = loadRequestCfgModel(method);
                CFG_MODEL_MAP.put(method, cfgModel);
            } catch (IOException e) {
                throw new CommonException("CFG_IO_EXCEPTION_GET_CONFIG_BY_METHOD", e.getStackTrace());
            }
        }
        return CFG_MODEL_MAP.get(method);
    }


    /**
     * 从数据库加载函数，只要不是基于配置文件模式都走这里
     */
    public void loadFromDatabase() throws SQLException, CommonException {
        String sql="select * from crudpro_request";
        List<JSONObject> objects = EXECUTE_SQL_SERVICE.executeQuery(sql, null, null);
        if(CollectionUtils.isEmpty(objects)){
            LOGGER.info("loadFromDatabase cfg is empty");
            return;
        }

        // Rows are keyed by their method column, so a later row with the same method replaces an
        // earlier one. A row that fails validation throws and ends the loop, and rows already
        // stored stay in the map.
        for(JSONObject obj: objects){
            String json = obj.getString("cfg");
            String method = obj.getString("method");
            JSONObject jsonObject = JSON.parseObject(json);
            RequestCfgModel cfgModel = new RequestCfgModel(jsonObject);
            cfgModel.setMethod(method);
            checkRequestCfgModel(cfgModel);
            CFG_MODEL_MAP.put(method, cfgModel);
        }
        LOGGER.info("loadFromDatabase cfg loaded count is "+objects.size());
    }

    /**
     * 读取配置文件
     * 基于文件的配置模式，每一个接口一个json文件
     *
     * @param method
     * @return
     * @throws IOException
     */
    protected RequestCfgModel loadRequestCfgModel(String method) throws IOException, CommonException {
        //在所有配置文件路径里，寻找指定的文件
        if (CollectionUtils.isNotEmpty(fileCfgFolders)) {
            for (String configFolder : fileCfgFolders) {
                String folderPath;
                // Adds the trailing slash so the method name can be appended, e.g. folder conf and
                // method user.list give conf/user.list.json.
                if (configFolder.endsWith("/")) {
                    folderPath = configFolder;
                } else {
                    folderPath = configFolder + "/";
                }
                String filePath = folderPath + method + ".json";

                File cfgFile = new File(filePath);
                // Skips a candidate whose resolved path leaves the folder, e.g. a method of
                // ../other resolves beside the folder rather than inside it.
                if (!isInsideFolder(new File(folderPath), cfgFile)) {
                    continue;
                }
                if (cfgFile.exists() && cfgFile.isFile()) {
                    String json = FileUtils.readTxtFile(cfgFile);
                    JSONObject jsonObject = JSON.parseObject(json);
                    RequestCfgModel cfgModel = new RequestCfgModel(jsonObject);
                    cfgModel.setMethod(method);
                    checkRequestCfgModel(cfgModel);
                    return cfgModel;
                }
            }
        }
        // Reached when no folder is configured or when none of the folders holds the file.
        throw new CommonException("CFG_NOT_FOUND_FILE", method);
    }

    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String basePath = folder.getCanonicalPath();
        // The trailing separator stops a sibling such as /cfg2 from passing as inside /cfg on a
        // plain prefix match.
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return file.getCanonicalPath().startsWith(basePath);
    }

    /**
     * 检查配置完整性，是否必填配置未填写
     *
     * @param cfgModel
     * @throws CommonException
     */
    protected void checkRequestCfgModel(RequestCfgModel cfgModel) throws CommonException {
        // A configuration is usable if either SQL field is filled; it is rejected only when both
        // are empty.
        if (StringUtils.isEmpty(cfgModel.getSqlSimpleName()) && CollectionUtils.isEmpty(cfgModel.getSqlCustomList())) {
            throw new CommonException("CFG_SQLSIMPLENAME_AND_SQLCUSTOMLIST_EMPTY");
        }
    }

}
