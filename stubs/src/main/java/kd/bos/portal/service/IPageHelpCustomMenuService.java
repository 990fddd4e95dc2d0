// Stand-in for the host platform: an extension of the page-help menu, found through META-INF/services and called by the host.
package kd.bos.portal.service;

import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.portal.service.bo.PageHelpCustomMenu;

public interface IPageHelpCustomMenuService {
    List<PageHelpCustomMenu> getPageHelpCustomMenus();

    void click(String key, IFormView view);
}
