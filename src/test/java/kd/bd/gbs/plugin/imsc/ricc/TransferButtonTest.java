/*
 * Tests for the transfer buttons that the config centre adds to platform forms. The helper
 * transfers opens a form three times with different canAddPacket and supportAddToPacket params. It
 * checks that the button is enabled only when both params are true, and that clicking it opens the
 * named transfer page. rc8 and rc9 cover a tab switch that hides a split panel and the run-time
 * toolbar of the bill parameter form.
 */
package kd.bd.gbs.plugin.imsc.ricc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.entity.Tips;
import kd.bos.form.FormShowParameter;
import kd.bos.metadata.form.Style;
import kd.bos.standin.Host;
import kd.bos.standin.View;

/** RC5-RC9: the transfer buttons that the config centre adds to the platform's forms. */
class TransferButtonTest extends RiccFixture {

    /**
     * Both flags are passed as custom params. The third case in transfers passes null for both.
     */
    private static View open(String formId, Boolean canAddPacket, Boolean supportAddToPacket) {
        FormShowParameter p = new FormShowParameter();
        p.setFormId(formId);
        return open(p, "canAddPacket", canAddPacket, "supportAddToPacket", supportAddToPacket);
    }

    /** The button is added with its caption and enabled; its click opens the transfer page with this form's params. */
    private static void transfers(String formId, String item, String caption, String target) {
        // With both flags true, the item has its caption, is enabled, and has no tips.
        View v = open(formId, true, true);
        assertEquals(caption, item(v, "toolbarap", item, "name"));
        assertTrue(v.isEnabled(item));
        assertNull(item(v, "toolbarap", item, "tips"));
        v.itemClick("toolbarap", item);
        FormShowParameter shown = v.lastChild().getFormShowParameter();
        assertEquals(target, shown.getFormId());
        // The child's page id is the target form id joined to the opener's page id, so each opener
        // gets its own transfer page.
        assertEquals(target + v.getPageId(), shown.getPageId());
        assertEquals("ricc", shown.getCustomParam("ServiceAppId"));
        // The opener's supportAddToPacket value is passed on to the transfer page.
        assertEquals(true, shown.getCustomParam("supportAddToPacket"));

        // canAddPacket true with supportAddToPacket false locks the button and sets a lock tip.
        View locked = open(formId, true, false);
        assertFalse(locked.isEnabled(item));
        assertEquals("当前对象不支持添加到传输包，按钮被锁定。", ((Tips) item(locked, "toolbarap", item, "tips")).getContent().toString());
        // With both params null the button is also locked, with a different tip. Only its prefix
        // is checked.
        locked = open(formId, null, null);
        assertFalse(locked.isEnabled(item));
        assertTrue(((Tips) item(locked, "toolbarap", item, "tips")).getContent().toString().startsWith("当前环境不支持添加到传输包"));
    }

    @Test
    void rc5_configTransferButton() {
        transfers("gbs_riccctrlstrategy", "config_transfer", "配置传输", "ricc_bdctrlsty_transfer");
    }

    @Test
    void rc6_lightExtensionTransferButton() {
        transfers("gbs_ricclightext", "transfer_lightext", "轻扩展传输", "ricc_bizobj_export");
    }

    @Test
    void rc7_parameterTransferButton() {
        transfers("gbs_riccsysparam", "transfer_parameter", "参数传输", "ricc_sysparam_transfer");
    }

    @Test
    void rc8_appTabHidesTheSplitPanel() {
        View v = open("gbs_riccsysparam", true, true);
        v.selectTab("tabgroupap", "tabpagesys");
        // The system tab leaves the hidden:left state unset, and the app tab sets it to true.
        assertNull(v.controlState("splitcontainerap", "hidden:left"));
        v.selectTab("tabgroupap", "tabpageapp");
        assertEquals(true, v.controlState("splitcontainerap", "hidden:left"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void rc9_billParameterToolbar() {
        View v = Host.open("gbs_riccbillparam");
        // The run-time toolbar is the first item in the form's container. It has a white back
        // colour, 25px left padding, and the transfer button as its first entry.
        Map<String, Object> toolbar = items(v, "gbs_riccbillparam").get(0);
        assertEquals("ricc_toolbarap", toolbar.get("key"));
        assertEquals("#fff", toolbar.get("backColor"));
        assertEquals("25px", ((Style) toolbar.get("style")).getPadding().getLeft());
        List<Map<String, Object>> buttons = (List<Map<String, Object>>) toolbar.get("items");
        assertEquals("config_transfer", buttons.get(0).get("key"));
        assertEquals("参数传输", buttons.get(0).get("name"));

        // A click on any other item opens nothing.
        v.itemClick("ricc_toolbarap", "other");
        assertTrue(v.children().isEmpty());
        v.itemClick("ricc_toolbarap", "config_transfer");
        FormShowParameter shown = v.lastChild().getFormShowParameter();
        assertEquals("ricc_billparam_transfer", shown.getFormId());
        assertEquals("ricc_billparam_transfer" + v.getPageId(), shown.getPageId());
        assertEquals("ricc", shown.getAppId());
        // Unlike the buttons in transfers, this one passes only ServiceAppId as a custom param.
        assertEquals(Collections.singletonMap("ServiceAppId", "ricc"), shown.getCustomParams());
    }
}
