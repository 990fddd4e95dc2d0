/*
 * Contributes entries to the portal's page help menu through IPageHelpCustomMenuService.
 * getPageHelpCustomMenus builds the list of entries, and click later receives the key of the
 * chosen entry. MENU_KEY_UPGRADE_CENTER ties the two together, so the key set on the entry must
 * equal the one that click tests.
 */
package kd.bd.gbs.plugin.xhportal.ext;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.portal.service.IPageHelpCustomMenuService;
import kd.bos.portal.service.bo.PageHelpCustomMenu;

public class PageHelpCustomMenuPlugin implements IPageHelpCustomMenuService {
    private static final Log log = LogFactory.getLog(PageHelpCustomMenuPlugin.class);

    private static final String MENU_KEY_UPGRADE_CENTER = "upgradeCenter";


    @Override
    public List<PageHelpCustomMenu> getPageHelpCustomMenus() {
        // The capacity of 4 is only an initial size. The returned list can be empty when the
        // locale check in addUpgradeCenter adds nothing.
        List<PageHelpCustomMenu> menus = new ArrayList<>(4);
        addUpgradeCenter(menus);
        return menus;
    }

    @Override
    public void click(String key, IFormView view) {
        // Calling equals on the constant means a null key is handled without an exception, and any
        // key that does not match does nothing.
        if (MENU_KEY_UPGRADE_CENTER.equals(key)) {
            view.openUrl("https://community.example/knowledge/specialDetail/174932024967338752?lang=zh-CN");
        }
    }

    // The upgrade center entry is only offered for Chinese locales
    private void addUpgradeCenter(List<PageHelpCustomMenu> currentMenus) {
        RequestContext rc = RequestContext.get();
        Lang lang = rc.getLang();
        if (lang == Lang.zh_CN || lang == Lang.zh_TW) {
            PageHelpCustomMenu upgradeCenter = new PageHelpCustomMenu();
            // The display name is resolved through ResManager using the resource id and project
            // given, with the literal passed as its default text.
            upgradeCenter.setName(ResManager.loadKDString("更新中心", "PageHelpCustomMenuPlugin_2", "bd-gbs-plugin", new Object[0]));
            upgradeCenter.setKey(MENU_KEY_UPGRADE_CENTER);
            upgradeCenter.setIcon("kdfont kdfont-gengxin5");
            currentMenus.add(upgradeCenter);
        }
    }

}
