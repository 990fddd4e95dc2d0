/*
 * Tests the large-board list and form: filtering by menu, the new, view, design and extend
 * buttons, the display page's permission check, and saving and deleting boards. The static helpers
 * board, chart and charts seed and read gbs_largeboard and gbs_diagram records in the Store and
 * are shared with GenSqlTest. Each test seeds records, opens the list through FormsFixture.list,
 * selects rows, clicks toolbar items and inspects the child view they open or the stored records.
 * Permission is given with Grants.grant for USER on the permission item NEW, the same id lf16
 * passes as permitemid.
 */
package kd.bd.gbs.plugin.largeboard.form;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.mvc.list.ListView;
import kd.bos.standin.Ctx;
import kd.bos.standin.Grants;
import kd.bos.standin.Host;
import kd.bos.standin.Store;
import kd.bos.standin.View;

/** LF9-LF14, LF16: the board list, the board form and its save and delete operations. */
class LargeBoardTest extends FormsFixture {
    static final String NEW = "47156aff000000ac";

    /**
     * A root-looking board with theme tda_cash/blue/Blue, version "1" and a width config; more
     * passes further field/value pairs, such as biztheme or versiondescribe.
     */
    static DynamicObject board(String billno, String name, String identifier, Object... more) {
        return put(record("gbs_largeboard", "billno", billno, "name", name, "versionidentifier", identifier, "version", "1",
            "biztheme", "tda_cash", "themecode", "blue", "themename", "Blue", "ispublish", 1, "configtext_tag", "{\"width\":\"1920\"}"), more);
    }

    /**
     * The title "Title " + chartid and the config {"title": chartid} are the texts GenSqlTest
     * looks for in the generated SQL and XML.
     */
    static DynamicObject chart(String billno, String chartid) {
        return put("gbs_diagram", "billno", billno, "chartid", chartid, "type", "bar", "version", "1", "titletag", "Title " + chartid,
            "configtext_tag", "{\"title\":\"" + chartid + "\"}");
    }

    /**
     * Scans every stored diagram and keeps those of the bill number in Store order, which lf13
     * relies on when it reads c1 then c2.
     */
    static List<DynamicObject> charts(String billno) {
        List<DynamicObject> l = new java.util.ArrayList<>();
        for (DynamicObject d : Store.all("gbs_diagram")) {
            if (billno.equals(d.getString("billno"))) {
                l.add(d);
            }
        }
        return l;
    }

    @Test
    void lf9_listShowsTheMenusBoardsOneAtATime() {
        board("tda_anls_cash", "Cash", "0");
        board("tda_anls_arap", "AR", "0", "biztheme", "tda_arap");
        board("home", "Home", "0", "biztheme", "");
        ListView l = list("gbs_largeboard", "bizmenu", "tda");
        assertFalse(l.getListShowParameter().isMultiSelect());
        assertEquals(Arrays.asList("tda_anls_cash", "tda_anls_arap"), column(l, "billno"));
        // opened without a menu: every board
        assertEquals(3, list("gbs_largeboard").rows().size());
    }

    @Test
    void lf10_newBoardNeedsThePermission() {
        // Without the grant, tblnew opens no child form.
        ListView l = list("gbs_largeboard", "bizmenu", "tda_c");
        l.itemClick("toolbarap", "tblnew");
        assertTrue(l.children().isEmpty());
        Grants.grant(USER, "gbs", "gbs_largeboard", NEW);
        l.itemClick("toolbarap", "tblnew");
        View form = l.lastChild();
        assertEquals("gbs_largeboard", form.getEntityId());
        assertEquals("大屏看板", form.getFormShowParameter().getCaption());
        assertEquals(ShowType.Modal, form.getFormShowParameter().getOpenStyle().getShowType());
        // Opened from menu "tda_c", the theme combo offers three themes.
        assertEquals(Arrays.asList("tda_cash", "tda_ccr", "tda_credit"), themes(form));
    }

    @Test
    void lf10_aNewBoardSavedOpensInTheDesigner() {
        Grants.grant(USER, "gbs", "gbs_largeboard", NEW);
        ListView l = list("gbs_largeboard");
        l.itemClick("toolbarap", "tblnew");
        View form = l.lastChild();
        form.setValue("billno", "tda_anls_new");
        form.setValue("name", "New");
        assertTrue(form.operate("save").isSuccess());
        form.close();
        l.selectRows(0);
        l.itemClick("toolbarap", "designbtn");
        View design = l.lastChild();
        // The designer loads its page data on the "init" event; the null check turns a missing
        // state into a failed assertion instead of a NullPointerException.
        design.customEvent("customcontrolap", "init", "[]");
        com.alibaba.fastjson.JSONObject data = (com.alibaba.fastjson.JSONObject) design.controlState("customcontrolap", "data");
        assertEquals("New", data == null ? null : data.getJSONObject("pageConfig").get("name"));
    }

    @Test
    void lf11_openTheSelectedBoardForDisplayOrDesign() {
        board("tda_anls_cash", "Cash", "0");
        ListView l = list("gbs_largeboard");
        // With no row selected, viewbtn opens nothing.
        l.itemClick("toolbarap", "viewbtn");
        assertTrue(l.children().isEmpty());
        l.selectRows(0);
        l.itemClick("toolbarap", "viewbtn");
        View show = l.lastChild();
        // The display page opens in a new main tab with the bill number as configtag,
        // skippermcheck "true", the board's name as caption, and stays open.
        assertEquals(Arrays.asList("gbs_rp_design_show", "tda_anls_cash", "true", "Cash", ShowType.MainNewTabPage, false),
            Arrays.asList(show.getFormShowParameter().getFormId(), param(show, "configtag"), param(show, "skippermcheck"),
                show.getFormShowParameter().getCaption(), show.getFormShowParameter().getOpenStyle().getShowType(), show.isClosed()));
        l.itemClick("toolbarap", "designbtn");
        View design = l.lastChild();
        // The designer gets the same configtag but no skippermcheck.
        assertEquals(Arrays.asList("gbs_report_design", "tda_anls_cash", null), Arrays.asList(design.getFormShowParameter().getFormId(),
            param(design, "configtag"), param(design, "skippermcheck")));
    }

    /**
     * Opens the display page directly, with custom params given as name, value pairs.
     */
    static View show(Object... params) {
        FormShowParameter p = new FormShowParameter();
        p.setFormId("gbs_rp_design_show");
        return open(p, params);
    }

    @Test
    void lf16_displayPageNeedsItsPermission() {
        // Without the permission params the page closes itself with a tip.
        View v = show("configtag", "tda_anls_cash");
        assertTrue(v.isClosed());
        assertEquals(Collections.singletonList("无法正常打开页面，该页面缺少业务权限相关参数。请参照社区文档处理：https://community.example/knowledge/735089261350863360"), v.tips());
        String[] params = {"configtag", "tda_anls_cash", "appnum", "gbs", "entityname", "gbs_largeboard", "permitemid", NEW};
        // With the params but no grant, it closes with the tip that the "new" permission is
        // missing.
        v = show(params);
        assertEquals(Arrays.asList(true, "无法打开页面，没有“新增”权限。"), Arrays.asList(v.isClosed(), v.tips().get(0)));
        Grants.grant(USER, "gbs", "gbs_largeboard", NEW);
        assertFalse(show(params).isClosed());
    }

    @Test
    void lf12_extendTheSelectedBoard() {
        board("tda_anls_cash", "Cash", "0");
        board("tda_anls_cash_m1", "Cash mine", "1");
        ListView l = list("gbs_largeboard", "bizmenu", "tda_c");
        l.selectRows(0);
        l.itemClick("toolbarap", "configbtn");
        View form = l.lastChild();
        assertEquals("大屏看板扩展", form.getFormShowParameter().getCaption());
        assertEquals(Arrays.asList("Cash", "tda_anls_cash", "Blue", "blue", "tda_cash"), Arrays.asList(form.getModel().getValue("name").toString(),
            form.getModel().getValue("parentbillno"), form.getModel().getValue("themename").toString(), form.getModel().getValue("themecode"),
            form.getModel().getValue("biztheme")));
        assertFalse(form.isEnabled("themename") || form.isEnabled("themecode"));
        assertEquals(3, themes(form).size());
        form.close();
        assertEquals("updateView", l.clientActions().get(0)[0]);
        // extending a derived board leaves its theme editable
        l.selectRows(1);
        l.itemClick("toolbarap", "configbtn");
        assertTrue(l.lastChild().isEnabled("themename"));
    }

    @Test
    void lf13_saveARootBoardWithItsDefaultText() {
        View form = Host.open("gbs_largeboard");
        form.setValue("billno", "tda_anls_cash");
        form.setValue("name", "Cash");
        form.setValue("biztheme", "tda_cash");
        assertTrue(form.operate("save").isSuccess());
        DynamicObject b = Store.all("gbs_largeboard").get(0);
        assertEquals(Arrays.asList("0", "1", USER, 0), Arrays.asList(b.get("versionidentifier"), b.get("version"),
            b.getDynamicObject("creator").getPkValue(), b.get("prefabricate")));
        assertEquals("tda_anls_cash", JSON.parseObject(b.getString("configtext_tag")).get("configtag"));
        List<DynamicObject> text = charts("tda_anls_cash");
        assertEquals(1, text.size());
        assertEquals(Arrays.asList("text", "文字提示(可删)", 1, "0"), Arrays.asList(text.get(0).get("type"), text.get(0).getString("name"),
            text.get(0).get("diagramnumber"), text.get(0).get("versionidentifier")));
        // boards saved in the development tenant are the preset ones
        Ctx.tenant("tenant_devfi_dev");
        form = Host.open("gbs_largeboard");
        form.setValue("billno", "tda_anls_bank");
        assertTrue(form.operate("save").isSuccess());
        assertEquals(1, Store.all("gbs_largeboard").get(1).get("prefabricate"));
    }

    @Test
    void lf13_aClearedParentBillNoSavesARootBoard() {
        View form = Host.open("gbs_largeboard");
        form.setValue("billno", "tda_anls_cash");
        form.setValue("parentbillno", "tda_anls_x");
        // Clearing parentbillno after setting it still saves a root board, seen by the one default
        // text chart created.
        form.setValue("parentbillno", new String(""));
        assertTrue(form.operate("save").isSuccess());
        assertEquals(1, charts("tda_anls_cash").size());
    }

    @Test
    void lf13_saveADerivedBoardCopiesTheCharts() {
        board("tda_anls_cash", "Cash", "0");
        chart("tda_anls_cash", "c1");
        chart("tda_anls_cash", "c2");
        board("tda_anls_cash_m1", "Cash mine", "1");
        ListView l = list("gbs_largeboard");
        l.selectRows(0);
        l.itemClick("toolbarap", "configbtn");
        View form = l.lastChild();
        form.setValue("billno", "tda_anls_cash_m2");
        assertTrue(form.operate("save").isSuccess());
        DynamicObject b = Store.get("gbs_largeboard", form.getModel().getDataEntity().getPkValue());
        assertEquals(Arrays.asList("1", "1.1", "1", "{\"width\":\"1920\"}"), Arrays.asList(b.get("versionidentifier"), b.get("version"),
            b.get("parentversion"), b.get("configtext_tag")));
        assertEquals(Arrays.asList("c1", "c2"), Arrays.asList(charts("tda_anls_cash_m2").get(0).get("chartid"), charts("tda_anls_cash_m2").get(1).get("chartid")));
        assertEquals(2, charts("tda_anls_cash").size());
        // a derived board as the parent: no root version found, nothing is copied
        l.selectRows(1);
        l.itemClick("toolbarap", "configbtn");
        form = l.lastChild();
        form.setValue("billno", "tda_anls_cash_m3");
        assertTrue(form.operate("save").isSuccess());
        assertTrue(charts("tda_anls_cash_m3").isEmpty());
    }

    @Test
    void lf14_deleteABoardAndItsCharts() {
        board("tda_anls_cash", "Cash", "0");
        board("tda_anls_bank", "Bank", "0");
        chart("tda_anls_cash", "c1");
        chart("tda_anls_bank", "b1");
        ListView l = list("gbs_largeboard");
        // Deleting with no row selected removes nothing.
        l.operate("delete");
        assertEquals(2, Store.all("gbs_diagram").size());
        l.selectRows(0);
        // Deleting the selected board also removes its chart c1, while the other board's chart b1
        // stays.
        assertTrue(l.operate("delete").isSuccess());
        assertEquals(Collections.singletonList("tda_anls_bank"), stored("gbs_largeboard", "billno"));
        assertEquals(Collections.singletonList("b1"), stored("gbs_diagram", "chartid"));
    }
}
