/*
 * Checks the portal's page-help menu as extended through the registered help-menu service. In
 * Chinese the first menu is the update-centre entry with its key and icon, and clicking it queues
 * one openUrl client action on the page; a click with a null key adds nothing. The entry stays for
 * Traditional Chinese and is absent for English. Host and Ctx are reset first and Ctx again at the
 * end, since the request context is shared by the whole JVM.
 */
package kd.bd.gbs.plugin.xhportal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import kd.bos.lang.Lang;
import kd.bos.portal.service.bo.PageHelpCustomMenu;
import kd.bos.standin.Ctx;
import kd.bos.standin.Host;
import kd.bos.standin.View;

/** PH1: the page-help menu of the portal, extended through the registered help-menu service. */
class PageHelpMenuTest {

    @Test
    void ph1_updateCentreEntryForChineseUsers() {
        Host.reset();
        Ctx.reset();
        PageHelpCustomMenu menu = Host.helpMenus().get(0);
        assertEquals(Arrays.asList("更新中心", "upgradeCenter", "kdfont kdfont-gengxin5"), Arrays.asList(menu.getName(), menu.getKey(), menu.getIcon()));
        View page = Host.open("bos_portal");
        Host.clickHelpMenu("upgradeCenter", page);
        assertEquals(Arrays.asList("openUrl", "https://community.example/knowledge/specialDetail/174932024967338752?lang=zh-CN"),
                Arrays.asList(page.clientActions().get(0)));
        // The action count stays at one, so a null key queues nothing.
        Host.clickHelpMenu(null, page);
        assertEquals(1, page.clientActions().size());
        Ctx.lang(Lang.zh_TW);
        assertEquals(1, Host.helpMenus().size());
        Ctx.lang(Lang.en_US);
        assertTrue(Host.helpMenus().isEmpty());
        // Puts the default language back so later tests don't run in English.
        Ctx.reset();
    }
}
