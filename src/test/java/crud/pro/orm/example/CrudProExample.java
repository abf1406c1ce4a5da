package crud.pro.orm.example;

import com.alibaba.fastjson2.JSON;

import crud.pro.orm.CrudPro;
import crud.pro.orm.exceptions.CommonException;
import crud.pro.orm.models.ExecuteSqlContext;
import crud.pro.orm.models.SqlCfgModel;
import crud.pro.orm.models.Visitor;
import crud.pro.orm.services.ExecuteSqlService;
import crud.pro.orm.services.ServiceHub;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * The library's example: configs from the folder given as first argument, one request JSON a line
 * on standard input, the result model (or the error code and datas) printed for each. An optional
 * second argument is the visitor id that $visitorId reads.
 */
public class CrudProExample {

    /**
     * The caller's part: connections to MariaDB from DriverManager. URL, user and password come
     * from CRUD_DB_URL, CRUD_DB_USER and CRUD_DB_PASSWORD.
     */
    public static class JdbcExecuteSqlService extends ExecuteSqlService {
        private static String env(String name, String defaultValue) {
            String value = System.getenv(name);
            return value == null ? defaultValue : value;
        }

        private Connection connect() throws CommonException {
            try {
                return DriverManager.getConnection(env("CRUD_DB_URL", "jdbc:mysql://localhost:3306/test"),
                        env("CRUD_DB_USER", "root"), env("CRUD_DB_PASSWORD", ""));
            } catch (SQLException e) {
                throw new CommonException("CFG_GET_CONNECTION_NULL", e.toString());
            }
        }

        @Override
        protected Connection getConnection(ExecuteSqlContext exeCtx) throws CommonException {
            return connect();
        }

        @Override
        protected Connection getConnection(SqlCfgModel sqlCfgModel) throws CommonException {
            return connect();
        }
    }

    public static void main(String[] args) throws Exception {
        CrudPro crudPro = new CrudPro();
        ServiceHub.EXECUTE_SQL_SERVICE = new JdbcExecuteSqlService();
        ServiceHub.CACHED_CFG_SERVICE.fileCfgFolders.add(args[0]);
        ServiceHub.CACHED_CFG_SERVICE.loadFromDatabase();
        Visitor visitor = args.length > 1 ? () -> args[1] : null;

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (line.trim().isEmpty()) {
                continue;
            }
            try {
                ExecuteSqlContext ctx = crudPro.executeCrud(JSON.parseObject(line), visitor);
                System.out.println(JSON.toJSONString(ctx.getResModel()));
            } catch (CommonException e) {
                System.out.println(e.getCode() + " " + JSON.toJSONString(e.getDatas()));
            }
        }
    }
}
