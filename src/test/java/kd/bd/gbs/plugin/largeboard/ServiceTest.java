/*
 * Exercises the board's data-service queries and public helper classes the way their callers
 * invoke them, and checks the JSON, stored records or values that come back. Each test builds
 * records through the fixture's put, dataService, board and diagram helpers, then calls one
 * helper. source seeds a three-row data-source record that several service types read back. query
 * and rows wrap CustomControlUtil so that tests compare only the rows array as JSON text. ld15
 * switches users with Ctx.login, and the order of those calls is exactly what it checks.
 */
package kd.bd.gbs.plugin.largeboard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bd.gbs.plugin.largeboard.designer.CustomControlUtil;
import kd.bd.gbs.plugin.largeboard.helper.DateUtils;
import kd.bd.gbs.plugin.largeboard.helper.EmptyUtil;
import kd.bd.gbs.plugin.largeboard.helper.InvokeCommonHelper;
import kd.bd.gbs.plugin.largeboard.helper.MutexServiceHelper;
import kd.bd.gbs.plugin.largeboard.helper.ParameterHelper;
import kd.bd.gbs.plugin.largeboard.helper.ReportDesignControlHelper;
import kd.bd.gbs.plugin.largeboard.helper.SysParamHelper;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.bos.standin.Ctx;
import kd.bos.standin.Store;
import kd.bos.standin.apps.TdaDiagramDataPlugin;

/** LD4, LD10, LD12-LD17: data services of each type and the public helpers, called as their callers call them. */
class ServiceTest extends BoardFixture {

    /** A stored record of another app's data source with rows 现金 10, 现金 5, 票据 3. */
    static long source(String entity, String number) {
        // number and name both get the given number; rows are added to this record before it is
        // stored again below.
        DynamicObject o = put(entity, "number", number, "name", number);
        DynamicObjectCollection rows = o.getDynamicObjectCollection("rows");
        // Each row is dimension, amount and date text. Two rows share the first dimension, so a
        // summing service gives 10 + 5 = 15 for it and 3 for the other.
        Object[][] values = {{"现金", 10, "2024-03-05"}, {"现金", 5, "2024-03-06"}, {"票据", 3, "2024-04-01"}};
        for (Object[] v : values) {
            DynamicObject r = rows.addNew();
            r.set("dim", v[0]);
            r.set("amount", v[1]);
            r.set("bizdate", v[2]);
        }
        // The record goes through put a second time, now with its rows. Its id is what the EPM and
        // FAF services take as bizdataserviceid.
        return id(put(o));
    }

    /**
     * The primary key is cast to Long, so a data service with a key of another type throws
     * ClassCastException. params goes to the service as is, and the service may write into it, as
     * ld4 checks with dataServiceId.
     */
    static String query(DynamicObject dataService, Map<String, Object> params) {
        return CustomControlUtil.customControlDataForDataService((Long) dataService.getPkValue(), params);
    }

    /**
     * Only the rows array is re-serialized, so the comparisons ignore dataindex and any other keys
     * in the result.
     */
    static String rows(String result) {
        return JSON.parseObject(result).getJSONArray("rows").toJSONString();
    }

    @Test
    void ld4_eachServiceTypeAnswersFromItsSource() {
        // Expected rows for the EPM and FAF types: a header row of labels, then every stored row
        // unsummed and in insert order, with dates kept as text.
        String converted = "[[\"类别\",\"金额\",\"日期\"],[\"现金\",10,\"2024-03-05\"],[\"现金\",5,\"2024-03-06\"],[\"票据\",3,\"2024-04-01\"]]";
        // micro service of the named app
        put("tda_diagramdata", "dim", "现金", "amount", 10);
        put("tda_diagramdata", "dim", "票据", "amount", 3);
        put("tda_diagramdata", "dim", "现金", "amount", 5);
        Map<String, Object> params = new HashMap<>();
        DynamicObject ms = dataService("MS", "mservice", "bizapp", "tda", "service", "TdaDiagramDataService", "method", "sumByDim");
        assertEquals("[[\"类别\",\"金额\"],[\"现金\",15],[\"票据\",3]]", rows(query(ms, params)));
        // The query writes the service's own id into the caller's params map.
        assertEquals(ms.getPkValue(), params.get("dataServiceId"));
        // The same service and method without a bizapp yields an empty string rather than rows.
        assertEquals("", query(dataService("MS2", "mservice", "service", "TdaDiagramDataService", "method", "sumByDim"), params));

        // Qing model: metrics summed per category; the model's table as stored
        source("qing_model", "M1");
        // The Qing model sums per category and gives the same rows as the micro service over the
        // same data.
        assertEquals("[[\"类别\",\"金额\"],[\"现金\",15],[\"票据\",3]]", rows(query(dataService("QM", "qingmodel", "qingmodel", "M1"), params)));
        JSONObject table = JSON.parseObject(query(dataService("QT", "qingtable", "qingmodel", "M1"), params));
        // The table type lists each column as field key, label, a type code and false.
        assertEquals("[[\"dim\",\"类别\",1,false],[\"amount\",\"金额\",2,false],[\"bizdate\",\"日期\",5,false]]", table.getJSONArray("dataindex").toJSONString());
        // Four rows: the header plus the three stored rows, unsummed.
        assertEquals(4, table.getJSONArray("rows").size());

        // EPM query scheme and FAF data service: typed cells, dates as days
        long scheme = source("epdm_analysis", "S1");
        String epm = query(dataService("EPM", "epmdatamodel", "bizdataserviceid", scheme, "bizdataservicename", "S1"), params);
        assertEquals(converted, rows(epm));
        // The EPM dataindex carries three entries per column, without the trailing flag, and its
        // diagramParamMap is an empty object.
        assertEquals("[[\"dim\",\"类别\",1],[\"amount\",\"金额\",2],[\"bizdate\",\"日期\",5]]", JSON.parseObject(epm).getJSONArray("dataindex").toJSONString());
        assertEquals("{}", JSON.parseObject(epm).getJSONObject("diagramParamMap").toJSONString());
        long fafId = source("faf_dataservice", "F1");
        assertEquals(converted, rows(query(dataService("IBA", "ibadataservice", "bizdataserviceid", fafId), params)));

        // a service with no scheme, an unknown FAF service or an unknown type gives nothing
        assertEquals("", query(dataService("EPM2", "epmdatamodel"), params));
        // 42L matches no stored faf_dataservice record.
        assertEquals("", query(dataService("IBA2", "ibadataservice", "bizdataserviceid", 42L), params));
        // model is not a type the query dispatches on.
        assertEquals("", query(dataService("X", "model"), params));
    }

    @Test
    void ld10_buildDesignOptionDataMakesUnsavedComponents() {
        DynamicObject board = board("B1", "资金看板");
        // Saved diagram c1 with diagramnumber 3; the items below edit it and add two unsaved
        // components.
        DynamicObject c1 = diagram("B1", "c1", "bar", 0, "diagramnumber", 3);
        JSONArray items = JSON.parseArray("[{\"pkid\":\"" + c1.getPkValue() + "\",\"id\":\"c1\",\"type\":\"bar\",\"name\":\"改\",\"content\":{\"a\":1}},"
            + "{\"id\":\"n1\",\"type\":\"text\",\"diagramnumber\":9,\"content\":{\"data\":\"字\"}},{\"id\":\"n2\",\"type\":\"tips\",\"content\":\"提示\"}]");
        DynamicObjectCollection built = ReportDesignControlHelper.buildDesignOptionData(items, board);
        // The edited item keeps c1's key and takes the new name, and its diagramnumber comes back
        // as 4, not the stored 3. billno and largeboardname are copied from the board.
        assertEquals(Arrays.asList(c1.getPkValue().toString(), "改", 4, "B1", "资金看板"), Arrays.asList(built.get(0).getPkValue().toString(),
            built.get(0).getString("name"), built.get(0).get("diagramnumber"), built.get(0).get("billno"), built.get(0).get("largeboardname")));
        // n1 keeps its own diagramnumber 9 and takes titletag from content.data. n2 gets 5 and
        // takes tips from its plain-text content.
        assertEquals(Arrays.asList(9, "字", 5, "提示"), Arrays.asList(built.get(1).get("diagramnumber"), built.get(1).get("titletag"),
            built.get(2).get("diagramnumber"), built.get(2).get("tips")));
        // Building saves nothing: c1 keeps its stored name and no new diagram is stored.
        assertEquals("c1", Store.get("gbs_diagram", c1.getPkValue()).getString("name"));
        assertEquals(1, Store.all("gbs_diagram").size());
    }

    @Test
    void ld12_systemParametersStartWithTheirDefaults() {
        // The first read creates the single tda_sysparam record, filled with defaults such as
        // maxthreadcount 8.
        assertEquals(Integer.valueOf(8), SysParamHelper.getSysParamValue("maxthreadcount", Integer.class));
        assertEquals(1, Store.all("tda_sysparam").size());
        assertTrue(SysParamHelper.getQueryCacheFlag());
        // Editing the stored record changes what getThresholdFlag returns, and no second record is
        // created.
        put(Store.all("tda_sysparam").get(0), "transdetailthreshold", 50);
        assertEquals(Integer.valueOf(50), SysParamHelper.getThresholdFlag());
        assertEquals(1, Store.all("tda_sysparam").size());
    }

    @Test
    void ld13_appParametersAreSavedPerAppAndOrg() {
        // The two save overloads take app and org in opposite orders; the second one saves a map
        // of keys.
        ParameterHelper.saveAppParameter("tda", 100L, "autorefresh", true);
        ParameterHelper.saveAppParameter(100L, "tda", Collections.singletonMap("title", "看板"));
        assertTrue(ParameterHelper.getAppBoolParameter("tda", 100L, "autorefresh"));
        assertEquals("看板", ParameterHelper.getAppStringParameter("tda", 100L, "title"));
        // Values are kept per app and org: another org reads false, and another app reads null.
        assertFalse(ParameterHelper.getAppBoolParameter("tda", 200L, "autorefresh"));
        assertNull(ParameterHelper.getAppStringParameter("gbs", 100L, "title"));
    }

    @Test
    void ld14_comboTextAndValueTranslateBothWays() {
        assertEquals("银行", ReportDesignControlHelper.getComboItemText("gbs_largeboard", "biztheme", "tda_bank"));
        assertEquals("tda_bank", ReportDesignControlHelper.getComboItemValue("gbs_largeboard", "biztheme", "银行"));
        assertEquals("蓝色", ReportDesignControlHelper.getComboItemText("gbs_largeboard", "themecode", "blue"));
        // Unknown text, an empty value and an unknown entity with a null key each give an empty
        // string.
        assertEquals(Arrays.asList("", "", ""), Arrays.asList(ReportDesignControlHelper.getComboItemValue("gbs_largeboard", "biztheme", "无"),
            ReportDesignControlHelper.getComboItemText("gbs_largeboard", "biztheme", ""), ReportDesignControlHelper.getComboItemValue("nothing", "x", null)));
    }

    @Test
    void ld15_aDataLockHoldsUntilItsUserReleasesIt() {
        // The current user takes lock k1. User 10 can then neither take it nor release it.
        assertTrue(MutexServiceHelper.request("k1", "gbs_diagram", "selectoption"));
        Ctx.login(10L);
        assertFalse(MutexServiceHelper.request("k1", "gbs_diagram", "selectoption"));
        assertFalse(MutexServiceHelper.release("k1", "gbs_diagram", "selectoption"));
        Ctx.login(USER);
        // Only the holder's release succeeds.
        assertTrue(MutexServiceHelper.release("k1", "gbs_diagram", "selectoption"));
        Ctx.login(10L);
        // After the release, the four-argument overload lets user 10 take the same key.
        assertTrue(MutexServiceHelper.request("k1", "op_selectoption", "gbs_diagram", "selectoption"));
    }

    @Test
    void ld16_invokeMethodCallsAPluginMethodByName() {
        TdaDiagramDataPlugin plugin = new TdaDiagramDataPlugin() { };
        // invokeMethod calls the method with the given name and arguments and returns its result
        // typed as the caller expects.
        List<Object[]> columns = InvokeCommonHelper.invokeMethod(plugin, "getColumnItems");
        assertEquals("qingsort", columns.get(0)[0]);
        assertEquals(Boolean.FALSE, InvokeCommonHelper.invokeMethod(plugin, "refreshFromHome"));
        assertEquals("2024-03-05", InvokeCommonHelper.invokeMethod(plugin, "translateCellDisplay", "bizdate", java.sql.Date.valueOf("2024-03-05"), null));
        // An unknown method name gives null, while a known name called with too few arguments
        // throws KDException.
        assertNull(InvokeCommonHelper.invokeMethod(plugin, "nothing"));
        assertThrows(KDException.class, () -> InvokeCommonHelper.invokeMethod(plugin, "translateCellDisplay", "x"));
    }

    @Test
    void ld17_dateAndEmptinessUtilities() {
        Date jan31 = DateUtils.stringToDate("2024-01-31", DateUtils.FORMAT_YMD);
        // The last day one month after 2024-01-31 is 2024-02-29, because 2024 is a leap year.
        assertEquals("2024-02-29", DateUtils.formatString(DateUtils.getLastDateOfAnyMonth(jan31, 1), DateUtils.FORMAT_YMD));
        // getMonth is 1-based: January gives 1.
        assertEquals(Arrays.asList(1, 2024), Arrays.asList(DateUtils.getMonth(jan31), DateUtils.getYear(jan31)));
        assertEquals(jan31, DateUtils.truncateDate(DateUtils.stringToDate("2024-01-31 17:45:00", DateUtils.FORMAT_YMDHMS)));
        // Text that does not match the pattern gives null instead of throwing.
        assertNull(DateUtils.stringToDate("31.01.2024", DateUtils.FORMAT_YMD));
        assertNull(DateUtils.truncateDate(null));
        assertEquals(DateUtils.truncateDate(new Date()), DateUtils.getCurrentDate());

        // Blank strings and numeric zero, including BigDecimal 0.00, count as empty.
        assertTrue(EmptyUtil.isEmpty((Object) " ") && EmptyUtil.isEmpty((Object) 0L) && EmptyUtil.isEmpty((Object) new BigDecimal("0.00")));
        // An array is judged by its first element: {null, "x"} is empty and {"x", null} is not. A
        // Date is never empty.
        assertTrue(EmptyUtil.isEmpty(new Object[]{null, "x"}) && EmptyUtil.isEmpty((Object) new HashMap<>()));
        assertFalse(EmptyUtil.isEmpty(new Object[]{"x", null}) || EmptyUtil.isEmpty((Object) new Date()));
        // isAnyoneEmpty is true when any argument is empty (0 counts as empty) and false when
        // there are no arguments.
        assertTrue(EmptyUtil.isAnyoneEmpty("a", 0) && !EmptyUtil.isAnyoneEmpty("a", 1) && !EmptyUtil.isAnyoneEmpty());
    }
}
