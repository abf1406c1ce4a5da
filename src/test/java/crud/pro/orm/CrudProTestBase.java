/*
 * Shared fixture for the tests: one static CrudPro, the example JDBC service plugged into the
 * static ServiceHub when the class loads, and helpers that run raw SQL, run a request given as
 * JSON and capture the CommonException a failing request throws.
 */
package crud.pro.orm;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;

import crud.pro.orm.example.CrudProExample;
import crud.pro.orm.exceptions.CommonException;
import crud.pro.orm.models.SqlResOfUpdate;
import crud.pro.orm.services.ServiceHub;

import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * Joins the library as the README's example does, and gives each test a fresh crud_user table:
 * ann 30 (u1), bob 25 (u2), cat 40 (u1), dropped after the test.
 */
abstract class CrudProTestBase {
    /**
     * A single instance serves every test class, and the ServiceHub settings it uses are static
     * too.
     */
    static final CrudPro CRUD = new CrudPro();

    static {
        // These assignments change global ServiceHub state once per JVM, before any test runs;
        // tests that add folders do it on the same list.
        ServiceHub.EXECUTE_SQL_SERVICE = new CrudProExample.JdbcExecuteSqlService();
        ServiceHub.CACHED_CFG_SERVICE.fileCfgFolders.add("src/test/resources/cfg");
    }

    @BeforeEach
    void resetTable() throws Exception {
        // Dropping and recreating the table restarts auto-increment, so the fixture rows always
        // get ids 1 to 3 and the next insert gets 4, even if an earlier run failed before
        // @AfterEach.
        sql("drop table if exists crud_user");
        sql("create table crud_user (id int auto_increment primary key, name varchar(64) unique, age int,"
                + " pwd varchar(64), owner_id varchar(32), create_time bigint)");
        // pwd and create_time start as null for all three rows.
        sql("insert into crud_user(name, age, owner_id) values ('ann', 30, 'u1'), ('bob', 25, 'u2'), ('cat', 40, 'u1')");
    }

    @AfterEach
    void dropTable() throws Exception {
        sql("drop table crud_user");
    }

    static SqlResOfUpdate sql(String sql, Object... args) throws Exception {
        return ServiceHub.EXECUTE_SQL_SERVICE.executeUpdate(sql, Arrays.asList(args), null);
    }

    static JSONObject run(String json) throws Exception {
        return run(json, null);
    }

    static JSONObject run(String json, Object visitorId) throws Exception {
        // A null visitorId gives no Visitor at all, not a Visitor that returns null.
        return CRUD.executeCrud(JSON.parseObject(json), visitorId == null ? null : () -> visitorId).getResModel();
    }

    static CommonException error(String json) {
        // assertThrows fails the test if the request succeeds, and returns the exception so
        // getCode or getDatas can be checked.
        return assertThrows(CommonException.class, () -> run(json));
    }
}
