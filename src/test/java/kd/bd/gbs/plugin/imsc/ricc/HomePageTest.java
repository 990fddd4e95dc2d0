/*
 * Tests for the config centre home page: each opens the page, clicks its controls, and checks
 * visibility, model values, child forms, messages and stored records. The helper finished reads
 * two groups of controls and asserts that exactly one group is visible, so every call also checks
 * that the page never shows both groups or neither. Records put into the store before home() is
 * called decide how the page opens. For that reason rc17 puts the check record first and then
 * opens a new view.
 */
package kd.bd.gbs.plugin.imsc.ricc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.list.ListShowParameter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.standin.Grants;
import kd.bos.standin.Host;
import kd.bos.standin.Store;
import kd.bos.standin.View;

/** RC17-RC20: the config centre's home page with its initialisation steps. */
class HomePageTest extends RiccFixture {

    private static View home() {
        return Host.open("gbs_ricchomepage");
    }

    /** The finished view: the step panel and the start button give way to the after-tips. */
    private static boolean finished(View v) {
        // The unfinished state needs all four controls visible. The finished state needs both of
        // its two controls visible.
        boolean start = v.isVisible("hidevectorap") && v.isVisible("initsteppanelap") && v.isVisible("beforeoperatetips") && v.isVisible("startinit");
        boolean done = v.isVisible("showvectorap") && v.isVisible("afteroperatetips");
        // Exclusive-or check: a view that shows both groups, or neither, fails here before any
        // caller sees the result.
        assertTrue(start != done);
        return done;
    }

    @Test
    void rc17_opensInTheRightState() {
        View v = home();
        assertFalse(finished(v));
        // These three description fields are filled when the page opens, so a freshly opened view
        // already holds them in its model.
        assertEquals("\n★必须设置", v.getModel().getValue("paramssettingdec1"));
        assertEquals("在线传输需在目标数据中心环境（非当前环境）启用。\r在线传输需要在目标数据中心（非当前环境）完成初始化。",
                v.getModel().getValue("thirdapplydec2"));
        assertEquals("\n☆按需设置，集成同步需设置。", v.getModel().getValue("syncschemesettingdec1"));

        // Storing a ricc_initcheck record with a creator makes a newly opened page start in the
        // finished state. The earlier view v is not refreshed, which is why home() is called
        // again.
        put("ricc_initcheck", "creator", USER);
        assertTrue(finished(home()));
    }

    @Test
    void rc18_collapsesAndExpandsTheSteps() {
        View v = home();
        // Collapsing hides both the hide control and the step panel and shows the show control.
        // Expanding reverses all three.
        v.click("hidevectorap");
        assertTrue(v.isVisible("showvectorap"));
        assertFalse(v.isVisible("hidevectorap") || v.isVisible("initsteppanelap"));
        v.click("showvectorap");
        assertFalse(v.isVisible("showvectorap"));
        assertTrue(v.isVisible("hidevectorap") && v.isVisible("initsteppanelap"));
    }

    @Test
    void rc19_opensAStepPage() {
        View v = home();
        v.click("paramssetting");
        // lastChild is the form opened most recently, so each check must follow its own click
        // directly.
        FormShowParameter p = v.lastChild().getFormShowParameter();
        assertTrue(p instanceof BillShowParameter);
        assertEquals("ricc_initconfig", p.getFormId());
        assertEquals("ricc_m01root", p.getPageId());
        // The step page is opened as a child of the home page, so its parent page id is the home
        // page's id.
        assertEquals(v.getPageId(), p.getParentPageId());

        v.click("thirdapply");
        ListShowParameter list = (ListShowParameter) v.lastChild().getFormShowParameter();
        assertEquals("bos_list", list.getFormId());
        assertEquals("third_app", list.getBillFormId());
        assertEquals("third_approot", list.getPageId());

        v.click("conndatacenter");
        assertEquals("ricc_m02root", v.lastChild().getPageId());
        v.click("sysnschemesetting");
        assertEquals("ricc_schemeconfigroot", v.lastChild().getPageId());
        // Four step clicks give four children, so each click opens a new child form and never
        // reuses an earlier one.
        assertEquals(4, v.children().size());
    }

    @Test
    void rc20_finishesTheInitialisation() {
        View v = home();
        // Without an admin grant, the start item only reports the error and does nothing more.
        v.itemClick("toolbar", "startinit");
        assertEquals(Collections.singletonList("您不是管理员，没有操作权限。"), v.errors());

        Grants.admin(USER);
        DeleteServiceHelper.delete("ricc_initconfig", null);
        v.itemClick("toolbar", "startinit");
        assertEquals(Collections.singletonList("请先在“基础设置-参数设置”中完成系统初始化设置。"), v.tips());
        // When the parameter records are missing, the start check stops at the tip and writes no
        // check record.
        assertTrue(Store.all("ricc_initcheck").isEmpty());

        // A parameter record that has a batch pack count but no data centre connection leads to
        // the confirmation. Answering Yes stores the check record with the current user as creator
        // and switches this same view to the finished state.
        put("ricc_initconfig", "batchpackcount", 500);
        v.itemClick("toolbar", "startinit");
        assertEquals("未设置连接数据中心，仅能通过离线下载上传补丁包方式进行传输，请确认是否完成初始化？", v.lastConfirm());
        v.answer(MessageBoxResult.Yes);
        DynamicObject check = Store.all("ricc_initcheck").get(0);
        assertEquals(USER, check.getDynamicObject("creator").getPkValue());
        assertEquals(Collections.singletonList("初始化成功。"), v.successes());
        assertTrue(finished(v));
    }
}
