/*
 * Guards the opening of a form. Unless skippermcheck is "true", it reads the app number, entity
 * name and permission item id from the custom parameters. It cancels the open with a message if
 * any of them is empty or if the current user lacks that permission item on the entity.
 */
package kd.bd.gbs.plugin.largeboard.form;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppMetadataCache;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.util.StringUtils;

public class LargeBoardViewPermCheck extends AbstractFormPlugin {

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        Map<String, Object> paramMap = e.getFormShowParameter().getCustomParams();
        String skipPermCheck = (String)paramMap.get("skippermcheck");
        // Only the exact lowercase string "true" skips the check.
        if(skipPermCheck != null && "true".equals(skipPermCheck)){
            return;
        }
        String appnum = (String)paramMap.get("appnum");
        String entityName = (String)paramMap.get("entityname");
        String permItemId = (String)paramMap.get("permitemid");
        if(StringUtils.isEmpty(appnum) || StringUtils.isEmpty(entityName) || StringUtils.isEmpty(permItemId)){
            e.setCancelMessage(ResManager.loadKDString("无法正常打开页面，该页面缺少业务权限相关参数。请参照社区文档处理：https://community.example/knowledge/735089261350863360", "LargeBoardViewPermCheck_0", "bd-gbs-plugin", new Object[0]));
            e.setCancel(true);
            return;
        }
        // The app number is resolved to an app id through AppMetadataCache, and the user id comes
        // from the current request context.
        boolean havePermResult = PermissionServiceHelper.checkPermission(Long.valueOf(RequestContext.get().getCurrUserId()), AppMetadataCache.getAppInfo(appnum).getId(), entityName, permItemId);
        if(!havePermResult){
            // The message names the missing permission by looking up the item's display name from
            // its id.
            e.setCancelMessage(ResManager.loadKDString("无法打开页面，没有“%1$s”权限。", "LargeBoardViewPermCheck_1", "bd-gbs-plugin", PermissionServiceHelper.getPermItemNameById(permItemId)));
            e.setCancel(true);
        }
    }
}
