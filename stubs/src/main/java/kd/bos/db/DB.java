// Stand-in for the host platform: raw SQL, run on the stand-in's in-memory H2 database (see kd.bos.standin.Sql).
package kd.bos.db;

import kd.bos.algo.DataSet;
import kd.bos.standin.Sql;

public final class DB {
    private DB() {
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        return Sql.query(sql, new Object[0]);
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        return Sql.query(sql, params);
    }
}
