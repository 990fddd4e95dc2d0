/*
 * Opens the config centre's dynamic list over exchange-rate records and its flow-log list, then
 * checks export, the add-to-package and fast-transfer buttons, the withdrawn sync button and the
 * execution-log drill-down. Tests store records through the inherited fixture, open a list with
 * custom params, select rows by id and read back tips, errors, successes, child forms and exported
 * files. Several tests set the per-batch limit parameter to 1, so any action on two rows hits the
 * limit message.
 */
package kd.bd.gbs.plugin.imsc.ricc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.Tips;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.View;

/** RC4, RC21-RC26: the config centre's dynamic list of exchange rates and the flow-instance list. */
class DynamicListTest extends RiccFixture {
    private static final String RATES = "bd_exrate_tree";
    /**
     * Message expected when a selection exceeds the per-batch limit, worded for a limit of 1, the
     * value the tests set through batchpackcount.
     */
    private static final String LIMIT_TIP = "添加到传输包失败，为保障系统稳定性，单次添加传输数据数量不得超过1条，请分批添加或联系管理员在（参数设置）中调整限制。";

    /**
     * Three rates with distinct excval, so a filter above 1 keeps USD (7.1) and EUR (7.8) and
     * drops JPY (0.05); ids come back in insertion order.
     */
    private Object[] rates() {
        return new Object[]{id(put(RATES, "number", "USD", "excval", 7.1, "indirectexrate", 0.14)),
            id(put(RATES, "number", "EUR", "excval", 7.8, "indirectexrate", 0.13)),
            id(put(RATES, "number", "JPY", "excval", 0.05, "indirectexrate", 20))};
    }

    /**
     * Opens the dynamic list for the rate entity; canAddPacket decides whether the transfer
     * buttons are enabled.
     */
    private static ListView rateList(Object canAddPacket) {
        return (ListView) list("gbs_riccdynamiclist", RATES, "riccFormId", RATES, "canAddPacket", canAddPacket);
    }

    /**
     * Reads the file that an export returns as a file URI, parsing each line as one JSON row.
     */
    private static List<JSONObject> exported(String url) throws IOException {
        List<JSONObject> rows = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(URI.create(url)), StandardCharsets.UTF_8)) {
            rows.add(JSON.parseObject(line));
        }
        return rows;
    }

    private static List<Object> numbers(List<JSONObject> rows) {
        List<Object> l = new ArrayList<>();
        for (JSONObject r : rows) {
            l.add(r.get("number"));
        }
        return l;
    }

    @Test
    void rc4_exportCollectsTheIds() throws IOException {
        Object[] ids = rates();
        ListView v = rateList(true);
        Map<String, Object> all = new HashMap<>();
        all.put("isExportAll", true);
        // Export-all applies the serialized filter and the sort: excval > 1, sorted by number
        // descending, gives USD before EUR.
        all.put("filters", new QFilter("excval", ">", 1).toSerializedString());
        all.put("sortfield", "number");
        all.put("sortway", "desc");
        all.put("entitynumber", RATES);
        assertEquals(Arrays.asList("USD", "EUR"), numbers(exported(v.export(all))));

        // A selected export keeps the order in which the ids were selected, JPY then USD.
        v.selectIds(ids[2], ids[0]);
        Map<String, Object> selected = new HashMap<>();
        selected.put("isExportAll", false);
        assertEquals(Arrays.asList("JPY", "USD"), numbers(exported(v.export(selected))));

        // With the limit at 1, a two-row export returns null and reports the limit as an error.
        param("batchpackcount", 1);
        assertNull(v.export(selected));
        assertEquals(Collections.singletonList(LIMIT_TIP), v.errors());
    }

    @Test
    void rc21_addsTheTransferButtons() {
        // With canAddPacket set, both buttons are enabled and have no tips; without the param,
        // both are disabled and the add button's tip says it is locked here.
        View v = rateList(true);
        assertEquals("添加到传输包", item(v, "toolbarap", "addpacket", "name"));
        assertEquals("快速传输", item(v, "toolbarap", "fasttransfer", "name"));
        assertTrue(v.isEnabled("addpacket") && v.isEnabled("fasttransfer"));
        assertNull(item(v, "toolbarap", "addpacket", "tips"));

        v = list("gbs_riccdynamiclist", RATES, "riccFormId", RATES);
        assertFalse(v.isEnabled("addpacket") || v.isEnabled("fasttransfer"));
        assertTrue(((Tips) item(v, "toolbarap", "addpacket", "tips")).getContent().toString().startsWith("当前环境不支持添加到传输包，按钮被锁定"));
    }

    @Test
    void rc22_addsTheSelectedRowsToAPackage() {
        Object[] ids = rates();
        ListView v = rateList(true);
        // With nothing selected there is a tip and no dialog; two rows open the add-to-package
        // dialog with both rows as a JSON array, and closing it with success shows the success
        // message.
        v.itemClick("toolbarap", "addpacket");
        assertEquals(Collections.singletonList("请先选择需要处理的数据。"), v.tips());
        assertTrue(v.children().isEmpty());

        v.selectIds(ids[0], ids[1]);
        v.itemClick("toolbarap", "addpacket");
        View packet = v.lastChild();
        assertEquals("ricc_addpacket", packet.getFormShowParameter().getFormId());
        assertEquals(2, JSON.parseArray((String) packet.getFormShowParameter().getCustomParam("selectedRows")).size());
        packet.closeWith("success");
        assertEquals(Collections.singletonList("添加到传输包成功。"), v.successes());

        // With the import template turned off, the action stops with an error and opens no further
        // dialog.
        param("openimporttemplate", false);
        v.itemClick("toolbarap", "addpacket");
        assertEquals(Collections.singletonList("未开启引入模板，无法添加到传输包，请联系管理员在（参数设置）中开启引入模板。"), v.errors());
        assertEquals(1, v.children().size());
    }

    @Test
    void rc23_fastTransfersTheSelectedRows() {
        Object[] ids = rates();
        ListView v = rateList(true);
        // One selected row is passed to the fast-transfer dialog as JSON; with the limit at 1, two
        // rows give the limit message as a tip rather than an error and open nothing.
        v.selectIds(ids[1]);
        v.itemClick("toolbarap", "fasttransfer");
        View transfer = v.lastChild();
        assertEquals("ricc_fasttransfer", transfer.getFormShowParameter().getFormId());
        assertEquals("EUR", JSON.parseArray((String) transfer.getFormShowParameter().getCustomParam("selectedRows")).getJSONObject(0).get("number"));

        param("batchpackcount", 1);
        v.selectIds(ids[0], ids[1]);
        v.itemClick("toolbarap", "fasttransfer");
        assertEquals(Collections.singletonList(LIMIT_TIP), v.tips());
        assertEquals(1, v.children().size());
    }

    @Test
    void rc24_syncTellsItWasWithdrawn() {
        View v = rateList(true);
        // The sync button only reports, through the success channel, that the feature was
        // withdrawn.
        v.itemClick("toolbarap", "ricc_sync");
        assertEquals(Collections.singletonList("该功能已下架，请使用基础配置中心进行数据的打包传输。"), v.successes());
    }

    @Test
    void rc25_rateExportDropsTheIndirectRate() throws IOException {
        Object[] ids = rates();
        ListView v = rateList(true);
        v.selectIds(ids[0]);
        Map<String, Object> p = new HashMap<>();
        p.put("isExportAll", false);
        // The exported row keeps the indirectexrate key with a null value, and excval is compared
        // with compareTo, so a different scale still matches 7.1.
        JSONObject row = exported(v.export(p)).get(0);
        assertEquals("USD", row.get("number"));
        assertTrue(row.containsKey("indirectexrate"));
        assertNull(row.get("indirectexrate"));
        assertEquals(0, row.getBigDecimal("excval").compareTo(new java.math.BigDecimal("7.1")));
    }

    @Test
    void rc26_showsTheExecutionLogOfOneFlow() {
        // The flow's output names E-01 by number and E-02 by id, and E-03 is not listed, so the
        // log should hold exactly E-01 and E-02.
        Object e1 = id(put("isc_data_copy_execution", "number", "E-01"));
        Object e2 = id(put("isc_data_copy_execution", "number", "E-02"));
        put("isc_data_copy_execution", "number", "E-03");
        Object flow = id(put("isc_flow_instance", "number", "F-01", "state", "done",
                "output", "{\"ricc_number_list\": [\"E-01\"], \"ricc_id_list\": [\"" + e2 + "\"]}"));
        Object other = id(put("isc_flow_instance", "number", "F-02"));
        ListView v = (ListView) list("gbs_riccflowlog", "isc_flow_instance", "riccFormId", "isc_flow_instance");
        assertEquals("查看执行数据日志", item(v, "toolbarap", "check_log", "name"));

        // No selection, and then two selected flows, each give a tip and open nothing.
        v.itemClick("toolbarap", "check_log");
        v.selectIds(flow, other);
        v.itemClick("toolbarap", "check_log");
        assertEquals(Arrays.asList("请先选择要查看的行。", "请勿选择多行。"), v.tips());
        assertTrue(v.children().isEmpty());

        v.selectIds(flow);
        v.itemClick("toolbarap", "check_log");
        // One selected flow opens a list of execution records limited to the ids and numbers in
        // its output.
        ListView log = (ListView) v.lastChild();
        assertEquals("isc_data_copy_execution", log.getBillFormId());
        assertEquals(Arrays.asList(e1, e2), Arrays.asList(log.rows().get(0).getPkValue(), log.rows().get(1).getPkValue()));
        assertEquals(2, log.rows().size());
    }
}
