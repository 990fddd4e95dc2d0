// Stand-in for the host platform: opens an app's menu or an app's page in the portal.
package kd.bos.portal.util;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.standin.FormDef;
import kd.bos.standin.Meta;
import kd.bos.standin.Store;

public final class OpenPageUtils {
    private OpenPageUtils() { }

    /** Opens the form of an app's menu (bos_appmenu): the list of a bill or base-data form, else the form; an unknown menu opens nothing. */
    public static void openMenu(IFormView view, String menuId, String appId) {
        DynamicObject menu = menuId == null ? null : Store.get("bos_appmenu", menuId);
        if (menu == null || !Objects.equals(appId, menu.getString("bizapp"))) {
            return;
        }
        String formId = menu.getString("formid");
        FormDef f = Meta.form(formId);
        FormShowParameter p = new FormShowParameter();
        if (f != null && ("bill".equals(f.formType) || "base".equals(f.formType))) {
            p = new ListShowParameter();
            ((ListShowParameter) p).setBillFormId(formId);
        } else {
            p.setFormId(formId);
        }
        p.setAppId(appId);
        p.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        view.showForm(p);
    }

    /** Opens the app's page (form bos_portal_app, page id app number + main page id) under the main page, unless it is open. */
    public static void openApp(String appNumber, Object options, Object params, IFormView view) {
        IFormView main = view.getMainView();
        String pageId = appNumber + main.getPageId();
        if (view.getView(pageId) == null) {
            FormShowParameter p = new FormShowParameter();
            p.setFormId("bos_portal_app");
            p.setPageId(pageId);
            p.setAppId(appNumber);
            p.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            main.showForm(p);
        }
    }
}
