package kd.bd.gbs.plugin.backgroundtask;

import java.util.Date;
import java.util.List;

import kd.bd.gbs.plugin.HostFixture;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.standin.Store;
import kd.bos.standin.View;

/** Stored data shared by the background task tests: the test bill type, its tasks, bills and task runs. */
abstract class BgTaskFixture extends HostFixture {
    static final String BILL = "demo_salesorder";
    static final String KDTX = "kdtx_taskrun";
    static final String EVT = "evt_eventrun";

    /** The bill type's async services S1, S2 and business event E1. */
    static void tasks() {
        tasks(BILL);
    }

    static void tasks(String billType) {
        task("kdtx_service", "S1", "Sync voucher", billType);
        task("kdtx_service", "S2", "Push stock", billType);
        task("evt_event", "E1", "Notify CRM", billType);
    }

    static void task(String entity, String number, String name, String billType) {
        put(entity, "number", number, "name", name, "description", name + " of " + billType, "entitynumber", billType);
    }

    static String bill(String billType, String billno) {
        return String.valueOf(put(billType, "billno", billno).getPkValue());
    }

    /** A run of a task for a bill, started minutes ago; finished runs end a minute later. */
    static Date run(String runEntity, String task, String billType, String billId, String status, long minutesAgo, String log) {
        Date start = new Date((System.currentTimeMillis() / 1000 - minutesAgo * 60) * 1000);
        put(runEntity, "tasknumber", task, "billtype", billType, "billid", billId, "status", status, "starttime", start,
                "endtime", "RUNNING".equals(status) ? null : new Date(start.getTime() + 60000), "log", log);
        return start;
    }

    /** A stored config of the bill type: task rows {servicetype, number, name, displayname}. */
    static DynamicObject config(String billType, String billField, String[]... rows) {
        DynamicObject c = record("gbs_bgtaskconfig", "billtype", billType, "number", billType, "name", billType, "billfield", billField);
        DynamicObjectCollection entry = c.getDynamicObjectCollection("tasktypeentity");
        for (String[] row : rows) {
            DynamicObject r = entry.addNew();
            r.set("servicetype", row[0]);
            r.set("servicenumber", row[1]);
            r.set("servicename", row[2]);
            r.set("displayname", row.length > 3 ? row[3] : "");
        }
        return c;
    }

    static String[] kdtx(String number, String name, String... display) {
        return display.length > 0 ? new String[]{"1", number, name, display[0]} : new String[]{"1", number, name};
    }

    static String[] evt(String number, String name) {
        return new String[]{"2", number, name};
    }

    static List<DynamicObject> stored(String entity) {
        return Store.all(entity);
    }

    static int rows(View v, String entry) {
        return v.getModel().getEntryEntity(entry).size();
    }

    /** A card property of a card entry row, e.g. card(v, 0, "taskname.text"). */
    static Object card(View v, int row, String prop) {
        return v.controlState("entryentity", row + ":" + prop);
    }

    /**
     * Bills B-001..B-004 of the test bill type and their runs: B-001 S1 failed 2h ago, S2 done, E1 running;
     * B-002 S1 failed then succeeded; B-003 S1 and E1 failed (newest); B-004 S2 failed 40 days ago.
     * Stores the bill type's config (billfield billno); returns the bill ids.
     */
    static String[] scenario() {
        tasks();
        String[] ids = {bill(BILL, "B-001"), bill(BILL, "B-002"), bill(BILL, "B-003"), bill(BILL, "B-004")};
        run(KDTX, "S1", BILL, ids[0], "FAILED", 120, "java.lang.IllegalStateException:\n  voucher period closed");
        run(KDTX, "S2", BILL, ids[0], "SUCCESS", 180, "stock pushed");
        run(EVT, "E1", BILL, ids[0], "RUNNING", 60, "");
        run(KDTX, "S1", BILL, ids[1], "FAILED", 300, "timeout");
        run(KDTX, "S1", BILL, ids[1], "SUCCESS", 240, "voucher made");
        run(KDTX, "S1", BILL, ids[2], "FAILED", 60, "timeout");
        run(EVT, "E1", BILL, ids[2], "FAILED", 30, "CRM down");
        run(KDTX, "S2", BILL, ids[3], "FAILED", 40 * 24 * 60, "old failure");
        put(config(BILL, "billno", kdtx("S1", "Sync voucher", "Voucher push"), kdtx("S2", "Push stock"), evt("E1", "Notify CRM")));
        return ids;
    }
}
