/*
 * Extends a dynamic list with "add to transfer packet" and "fast transfer" toolbar buttons, a
 * retired sync action and export cleanup for exchange rates. afterCreateNewData adds the two
 * buttons and enables or locks them from the canAddPacket custom parameter. beforeItemClick
 * cancels a click on either button when no row is selected, the selection exceeds the configured
 * pack limit or the import template parameter is off. itemClick then hands the selected rows to
 * FormOpenUtil, and closedCallBack reports success when the action addPacketClose returns
 * "success".
 */
package kd.bd.gbs.plugin.imsc.ricc.form.listext;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bd.gbs.core.imsc.ricc.util.FormOpenUtil;
import kd.bd.gbs.core.imsc.ricc.util.SysParamHelper;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.Tips;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.container.Container;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterQueryOfExportEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.metadata.form.control.BarItemAp;

/**
 * 动态列表插件：处理快速传输/添加到传输包/同步 等按钮的逻辑
 */
public class DynamicBdListPlugin extends DynamicListPlugin {

    public static final String RICC_ONCE_KEY = "ricconcekey";
    private static final String TOOLBAR = "toolbarap";
    private static final String SYNC_KEY = "ricc_sync";
    private static final String FASTTRANSFER_KEY = "fasttransfer";
    private static final String ADDPACKET_KEY = "addpacket";


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // All three keys must be registered for itemClick to receive their clicks, and the sync
        // key only leads to a notice.
        this.addItemClickListeners(SYNC_KEY, FASTTRANSFER_KEY, ADDPACKET_KEY);
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        // The parent's checks run first. The checks below apply only to the fast transfer and add
        // packet buttons, and each failure cancels the click so that no form is opened.
        super.beforeItemClick(evt);
        String itemKey = evt.getItemKey();
        ListSelectedRowCollection listSelectedRows = getSelectedRows();

        boolean isRiccItems = FASTTRANSFER_KEY.equals(itemKey) || ADDPACKET_KEY.equals(itemKey);
        if (isRiccItems) {
            if (listSelectedRows == null || listSelectedRows.isEmpty()) {
                getView().showTipNotification(ResManager.loadKDString("请先选择需要处理的数据。", "DynamicBdListPlugin_0", "bd-gbs-plugin", new Object[0]));
                evt.setCancel(true);
                return;
            }
            // 判断单次是否超过最大值
            int packDataLimit = SysParamHelper.getPackDataLimit();
            // The limit is inclusive: with a limit of 500, a selection of 500 rows passes, and 501
            // rows is refused with 500 put into the %d of the message.
            boolean isOverPackLimit = listSelectedRows.size() > packDataLimit;
            if (isOverPackLimit) {
                String msgTpl = ResManager.loadKDString("添加到传输包失败，为保障系统稳定性，单次添加传输数据数量不得超过%d条，请分批添加或联系管理员在（参数设置）中调整限制。", "DynamicBdListPlugin_1", "bd-gbs-plugin", new Object[0]);
                getView().showTipNotification(String.format(msgTpl, packDataLimit));
                evt.setCancel(true);
                return;
            }
            // This check runs last, so selection problems are reported before the import template
            // setting. Unlike the earlier checks, it shows an error notification rather than a
            // tip.
            if (!SysParamHelper.isOpenImportTemplateId()) {
                getView().showErrorNotification(SysParamHelper.getImportTemplateTips());
                evt.setCancel(true);
            }
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        ListSelectedRowCollection listSelectedRows = getSelectedRows();

        // Only the sync key is compared ignoring case, and the two transfer keys must match
        // exactly.
        if (SYNC_KEY.equalsIgnoreCase(itemKey)) {
            showSyncRemovedNotice();
        } else if (ADDPACKET_KEY.equals(itemKey)) {
            FormOpenUtil.openAddPacketForm(listSelectedRows, this.getView().getPageId(), null, this.getView(),this.getPluginName());
        } else if (FASTTRANSFER_KEY.equals(itemKey)) {
            FormOpenUtil.openAddTransferForm(listSelectedRows, this.getView().getPageId(), null, this.getView(),this.getPluginName());
        }
    }

    // 添加按钮
    @Override
    public void afterCreateNewData(EventObject e) {
        Container toolbar = (Container)this.getView().getControl(TOOLBAR);
        if (!Objects.isNull(toolbar)) {
            List<Map<String, Object>> items = new ArrayList<>();

            BarItemAp addDataPacket = new BarItemAp();
            addDataPacket.setId(ADDPACKET_KEY);
            addDataPacket.setKey(ADDPACKET_KEY);
            addDataPacket.setOperationStyle(1);
            addDataPacket.setName(new LocaleString(ResManager.loadKDString("添加到传输包", "DynamicBdListPlugin_2", "bd-gbs-plugin", new Object[0])));
            BarItemAp fastTransfer = new BarItemAp();
            fastTransfer.setId(FASTTRANSFER_KEY);
            fastTransfer.setKey(FASTTRANSFER_KEY);
            fastTransfer.setOperationStyle(1);
            fastTransfer.setName(new LocaleString(ResManager.loadKDString("快速传输", "DynamicBdListPlugin_3", "bd-gbs-plugin", new Object[0])));

            // Read once and used both to attach the hover tip to the add packet button and to
            // enable or disable both buttons.
            boolean canAddPacket = canAddPacket();
            if (!canAddPacket) {
                Tips tips = new Tips();
                tips.setContent(new LocaleString(ResManager.loadKDString("当前环境不支持添加到传输包，按钮被锁定，如需添加到传输包请到“实施配置中心>基础设置>参数设置”修改环境管控配置策略。", "DynamicBdListPlugin_4", "bd-gbs-plugin", new Object[0])));
                tips.setType("bd-gbs-plugin");
                tips.setShowIcon(false);
                tips.setTriggerType("hover");
                addDataPacket.setCtlTips(tips);
            }

            Map<String, Object> addPacketControl = addDataPacket.createControl();
            Map<String, Object> fastTransferControl = fastTransfer.createControl();

            items.add(addPacketControl);
            items.add(fastTransferControl);
            toolbar.addControls(items);
            // Runs after addControls so both keys refer to the items just added. When canAddPacket
            // is false, fast transfer is locked as well, though only add packet carries the tip.
            getView().setEnable(canAddPacket, ADDPACKET_KEY, FASTTRANSFER_KEY);
        }
    }

    private boolean canAddPacket() {
        // A missing parameter means false. A present value must be a Boolean, or the cast throws
        // ClassCastException.
        Object canAddPacket = this.getView().getFormShowParameter().getCustomParam("canAddPacket");
        if (canAddPacket != null) {
            return (Boolean) canAddPacket;
        }
        return false;
    }

    private void showSyncRemovedNotice() {
        getView().showSuccessNotification(ResManager.loadKDString("该功能已下架，请使用基础配置中心进行数据的打包传输。", "DynamicBdListPlugin_8", "bd-gbs-plugin", new Object[0]));

    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        String actionId = event.getActionId();

        // The action id is compared ignoring case, but the return data must equal "success"
        // exactly. Any other return, including null, shows nothing.
        if ("addPacketClose".equalsIgnoreCase(actionId)) {
            Object returnData = event.getReturnData();
            if ("success".equals(returnData)) {
                getView().showSuccessNotification(ResManager.loadKDString("添加到传输包成功。", "DynamicBdListPlugin_5", "bd-gbs-plugin", new Object[0]));
            }
        }
    }

    /**
     * 汇率类：导出的时候将间接汇率清空
     */
    public void afterQueryOfExport(AfterQueryOfExportEvent e) {
        // The riccFormId custom parameter gives the entity number, which decides whether these
        // rows are exchange rates.
        String entityNumber = (String)this.getView().getFormShowParameter().getCustomParam("riccFormId");
        DynamicObject[] queryValues = e.getQueryValues();
        // A null or empty export result is left as it is.
        if (queryValues == null || queryValues.length == 0) {
            return;
        }
        if ("bd_exrate_tree".equals(entityNumber)) {
            for (DynamicObject exrate : queryValues) {
                // Clears indirectexrate on each exported row of bd_exrate_tree and leaves rows of
                // other entities untouched.
                exrate.set("indirectexrate", null);
            }
        }
    }

}
