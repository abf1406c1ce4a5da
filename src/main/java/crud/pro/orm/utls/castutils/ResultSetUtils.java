/*
 * Turns every remaining row of a JDBC ResultSet into a JSONObject keyed by column label, in row
 * order. The cursor ends past the last row, and the set is not closed here.
 */
package crud.pro.orm.utls.castutils;

import com.alibaba.fastjson2.JSONObject;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;

public class ResultSetUtils {

    //每行一个JSONObject，键为列标签
    public static ArrayList<JSONObject> resultSetToMapList(ResultSet resultSet) throws SQLException {
        ArrayList<JSONObject> rows = new ArrayList<>();
        ResultSetMetaData metaData = resultSet.getMetaData();
        int columnCount = metaData.getColumnCount();
        while (resultSet.next()) {
            JSONObject row = new JSONObject();
            for (int i = 1; i <= columnCount; i++) {
                // getColumnLabel honours SQL aliases, and JDBC columns count from 1. If two
                // columns share a label, only the later value is kept.
                row.put(metaData.getColumnLabel(i), resultSet.getObject(i));
            }
            rows.add(row);
        }
        return rows;
    }
}
