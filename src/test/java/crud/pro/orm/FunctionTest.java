/*
 * Tests validation rules, server-side fill of written values, visitor scoping of queries, built-in
 * functions and registering custom functions. A failed validation throws a CommonException whose
 * datas read as section#@#field#rule, or as the rule's own message. A visitor id passed to run
 * supplies the owner value for fills and scoping.
 */
package crud.pro.orm;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;

import crud.pro.orm.models.CrudProFunction;
import crud.pro.orm.services.ServiceHub;

import java.text.SimpleDateFormat;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class FunctionTest extends CrudProTestBase {

    /**
     * A data object that passes every rule. Each failing case appends one key after it, and the
     * later duplicate key wins when parsed, so only that field changes.
     */
    static final String VALID = "\"name\":\"bo\",\"age\":\"7\",\"vip\":true,\"mail\":\"bo@x.cn\",\"tel\":\"13800000000\",\"pwd\":4";

    static String checkError(String condition, String data) {
        // datas is compared as a string, so the reported rule must match character for character.
        return error("{\"method\":\"user/check\",\"condition\":{" + condition + "},\"data\":{" + data + "}}").getDatas().toString();
    }

    @Test
    void validationRules() throws Exception {
        assertEquals("bo", run("{\"method\":\"user/check\",\"condition\":{\"id\":1},\"data\":{" + VALID + "}}").getJSONObject("row").get("name"));
        // id given as the string "1" fails the number rule, while the number 1 passes above, so
        // the rule checks the JSON type and not the text.
        assertEquals("condition#@#id#number", checkError("\"id\":\"1\"", VALID));
        // Data missing name, age and more reports only name#required, so a single failure is
        // reported.
        assertEquals("data#@#name#required", checkError("", "\"pwd\":4"));
        assertEquals("data#@#name#string", checkError("", VALID + ",\"name\":12"));
        assertEquals("data#@#name#name", checkError("", VALID + ",\"name\":\"b-o\""));
        // length:2,5 bounds the string's length, and bobbie has 6 characters.
        assertEquals("data#@#name#length:2,5", checkError("", VALID + ",\"name\":\"bobbie\""));
        assertEquals("data#@#name#regexp:^[a-z]+$", checkError("", VALID + ",\"name\":\"Bo\""));
        // The text "7" in VALID passes numeric, but "7x" does not.
        assertEquals("data#@#age#numeric", checkError("", VALID + ",\"age\":\"7x\""));
        assertEquals("data#@#vip#boolean", checkError("", VALID + ",\"vip\":\"yes\""));
        assertEquals("data#@#mail#email", checkError("", VALID + ",\"mail\":\"bo@x\""));
        // A non-string value fails the email rule too.
        assertEquals("data#@#mail#email", checkError("", VALID + ",\"mail\":5"));
        // phone:cn rejects this number starting with 2, while VALID's number starting with 1
        // passes.
        assertEquals("data#@#tel#phone:cn", checkError("", VALID + ",\"tel\":\"23800000000\""));
        // A rule can carry its own message, reported in place of the field path: pwd 3 fails where
        // 4 passes.
        assertEquals("pwd too short", checkError("", VALID + ",\"pwd\":3"));
        // An unknown rule name is a config error, not a validation failure.
        assertEquals("CFG_VALIDATE_NOT_SUPPORT", error("{\"method\":\"user/badrule\",\"data\":{\"name\":\"bo\"}}").getCode());
    }

    @Test
    void serverSideFill() throws Exception {
        // Taken before the request, so create_time can be checked as not earlier than this.
        long before = System.currentTimeMillis();
        run("{\"method\":\"user/register\",\"data\":{\"name\":\"dan\",\"pwd\":\"secret\"}}", "u3");
        // Runs with no data at all, yet the check below finds a row for u4 with pwd and
        // create_time filled.
        run("{\"method\":\"user/register\"}", "u4");
        JSONObject dan = ServiceHub.EXECUTE_SQL_SERVICE.executeQuery("select * from crud_user where name = 'dan'", null, null).get(0);
        // pwd is stored as a 32-character hex digest, not as the plain text that was sent.
        assertEquals("5ebe2294ecd0e0f08eab7690d2a6ee69", dan.get("pwd"));
        assertEquals("u3", dan.get("owner_id"));
        assertTrue(dan.getLongValue("create_time") >= before);
        // The row made without data still gets a fixed hex pwd, so the fill runs on an absent
        // value too.
        assertEquals("[{\"pwd\":\"d41d8cd98f00b204e9800998ecf8427e\"}]", JSON.toJSONString(ServiceHub.EXECUTE_SQL_SERVICE.executeQuery(
                "select pwd from crud_user where owner_id = 'u4' and create_time >= ?", Arrays.asList(before), null)));
        // An update fill that is not a JSON object is rejected at request time.
        assertEquals("CFG_UPDATE_MUST_JSON_OBJECT", error("{\"method\":\"user/badupdate\",\"data\":{\"pwd\":\"x\"}}").getCode());
    }

    @Test
    void queryIsScopedToTheVisitorWithOrWithoutACondition() throws Exception {
        // With no condition, u1 sees only ann and cat, the rows whose owner_id is u1.
        assertEquals("[{\"name\":\"ann\"},{\"name\":\"cat\"}]", JSON.toJSONString(run("{\"method\":\"user/mine\",\"orderBy\":\"id\"}", "u1").get("rows")));
        // A request condition still works on the scoped method: age 40 gives cat.
        assertEquals("[{\"name\":\"cat\"}]", JSON.toJSONString(run("{\"method\":\"user/mine\",\"condition\":{\"age\":40}}", "u1").get("rows")));
    }

    @Test
    void builtInFunctions() throws Exception {
        JSONObject row = run("{\"method\":\"user/functions\",\"data\":{\"parts\":[\"x\",\"y\"]}}").getJSONObject("row");
        long now = System.currentTimeMillis();
        // Time values are checked to within a minute of now, not exactly.
        assertTrue(Math.abs(now - row.getLongValue("now")) < 60000);
        assertTrue(Math.abs(now - new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(row.getString("nowStr")).getTime()) < 60000);
        // The time fields are removed so that the remaining values are fixed. eq, gt and ge give
        // 1, md5 and sha give hex digests, ab and xy are joined strings (xy from the parts array),
        // and none is empty.
        row.remove("now");
        row.remove("nowStr");
        assertEquals("{\"eq\":1,\"gt\":1,\"ge\":1,\"md5\":\"900150983cd24fb0d6963f7d28e17f72\","
                + "\"sha\":\"ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad\",\"ab\":\"ab\",\"xy\":\"xy\",\"none\":\"\"}",
                row.toJSONString());
        // An unknown function name appears inside datas and not as the error code.
        assertTrue(error("{\"method\":\"user/nofn\"}").getDatas().toString().contains("CFG_NOT_FOUND_FUNCTION"));
    }

    /**
     * The function is private and takes an int; the request below shows it is found anyway and
     * that 7 becomes 14.
     */
    static class MyFunctions {
        @CrudProFunction(value = "twice", desc = "")
        private int twice(int n) {
            return n * 2;
        }
    }

    @Test
    void customFunctions() throws Exception {
        // Registration has to happen before the request that names twice.
        ServiceHub.saveFunctions(new MyFunctions());
        assertEquals(14, run("{\"method\":\"user/twice\",\"data\":{\"n\":7}}").getJSONObject("row").getIntValue("n"));
    }
}
