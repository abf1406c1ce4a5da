/*
 * Tests inserts, updates, deletes and upserts made through request methods, plus direct SQL
 * through EXECUTE_SQL_SERVICE. table reads every row by id so each test can compare the final
 * state as one JSON string. fastjson2 omits null values by default, so rows with no owner_id show
 * without that key.
 */
package crud.pro.orm;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;

import crud.pro.orm.models.SqlResOfUpdate;
import crud.pro.orm.services.ServiceHub;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class WriteTest extends CrudProTestBase {

    static String table() throws Exception {
        return JSON.toJSONString(ServiceHub.EXECUTE_SQL_SERVICE.executeQuery("select name, age, owner_id from crud_user order by id", null, null));
    }

    @Test
    void insertUpdateDelete() throws Exception {
        // The insert result under affected is a SqlResOfUpdate: one row and generated key 4, the
        // next id after the fixture's three.
        assertEquals("{\"affectedRows\":1,\"generatedKeys\":[4]}",
                JSON.toJSONString(run("{\"method\":\"user/add\",\"data\":{\"name\":\"dan\",\"age\":20}}").get("affected")));
        run("{\"method\":\"user/update\",\"data\":{\"age\":21},\"condition\":{\"name\":\"dan\"}}");
        // Runs as u2, bob's owner, and the table below shows bob removed.
        run("{\"method\":\"user/delete\",\"condition\":{\"name\":\"bob\"}}", "u2");
        assertEquals("[{\"name\":\"ann\",\"age\":30,\"owner_id\":\"u1\"},{\"name\":\"cat\",\"age\":40,\"owner_id\":\"u1\"},{\"name\":\"dan\",\"age\":21}]", table());
        // Both a missing data object and an empty one fail with DATA_GET_DATA_EMPTY.
        assertEquals("DATA_GET_DATA_EMPTY", error("{\"method\":\"user/add\"}").getCode());
        assertEquals("DATA_GET_DATA_EMPTY", error("{\"method\":\"user/update\",\"data\":{}}").getCode());
    }

    @Test
    void deleteIsScopedToTheVisitorWithoutACondition() throws Exception {
        // With no condition and visitor u1, only u1's rows, ann and cat, are removed, leaving bob.
        run("{\"method\":\"user/delete\"}", "u1");
        assertEquals("[{\"name\":\"bob\",\"age\":25,\"owner_id\":\"u2\"}]", table());
    }

    @Test
    void upserts() throws Exception {
        // ann exists, so upsert changes her age to 31; dan does not exist, so the second call
        // inserts him, as the final table shows.
        run("{\"method\":\"user/upsert\",\"data\":{\"name\":\"ann\",\"age\":31}}");
        run("{\"method\":\"user/upsert\",\"data\":{\"name\":\"dan\",\"age\":1}}");

        JSONObject inserted = run("{\"method\":\"user/save\",\"data\":{\"name\":\"eve\",\"age\":2},\"condition\":{\"name\":\"eve\"}}");
        // save counted 0 rows matching the condition, so it inserted one row and update_affected
        // is null.
        assertEquals("[0,1,null]", JSON.toJSONString(Arrays.asList(inserted.get("total_count"),
                inserted.getJSONObject("insert_affected").get("affectedRows"), inserted.get("update_affected"))));
        JSONObject updated = run("{\"method\":\"user/save\",\"data\":{\"age\":3},\"condition\":{\"name\":\"eve\"}}");
        // eve now counts 1, so save runs the update instead, and insert_affected is null.
        assertEquals("[1,null,1]", JSON.toJSONString(Arrays.asList(updated.get("total_count"),
                updated.get("insert_affected"), updated.getJSONObject("update_affected").get("affectedRows"))));

        assertEquals("[{\"name\":\"ann\",\"age\":31,\"owner_id\":\"u1\"},{\"name\":\"bob\",\"age\":25,\"owner_id\":\"u2\"},"
                + "{\"name\":\"cat\",\"age\":40,\"owner_id\":\"u1\"},{\"name\":\"dan\",\"age\":1},{\"name\":\"eve\",\"age\":3}]", table());
    }

    @Test
    void directSql() throws Exception {
        // One statement inserting two rows returns both generated keys, 4 and 5, in row order.
        SqlResOfUpdate res = ServiceHub.EXECUTE_SQL_SERVICE.executeUpdate("insert into crud_user(name, age) values (?, ?), (?, ?)",
                Arrays.asList("dan", 1, "eve", 2), null);
        assertEquals(2, res.getAffectedRows());
        assertEquals("[4,5]", JSON.toJSONString(res.getGeneratedKeys()));
        // age < 3 matches only the two rows just inserted.
        List<JSONObject> rows = ServiceHub.EXECUTE_SQL_SERVICE.executeQuery("select name from crud_user where age < ?", Arrays.asList(3), "rows");
        assertEquals("[{\"name\":\"dan\"},{\"name\":\"eve\"}]", JSON.toJSONString(rows));
    }
}
