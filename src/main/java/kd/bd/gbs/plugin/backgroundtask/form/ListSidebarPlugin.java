/*
 * Shows a slide-out sidebar of recent failed background tasks for the bill type held in the "gbs"
 * app cache, one card per bill in the "entryentity" card entry. displayData loads the task
 * configuration and fetches exception records since a cut-off day. It sorts them newest first,
 * looks up bill numbers, flags entries hidden by permission or by the user's ignore records, then
 * clears and rebuilds the cards. The visible list is serialized into the page cache under
 * "bgTaskExceptionInfos", and each row's hidden "textfield" holds its bill id. Click and
 * confirmCallBack read both back to open, ignore or retry the selected card's bill, then refresh.
 */
package kd.bd.gbs.plugin.backgroundtask.form;

import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bd.gbs.core.backgroundtask.business.BackgroundTaskServiceHelper;
import kd.bd.gbs.core.backgroundtask.business.BizEventCenterHelper;
import kd.bd.gbs.core.backgroundtask.business.KdtxServiceHelper;
import kd.bd.gbs.core.backgroundtask.entity.BgTaskDetailInfo;
import kd.bd.gbs.core.backgroundtask.entity.BgTaskExceptionInfo;
import kd.bd.gbs.core.backgroundtask.enums.StatusEnum;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.Vector;
import kd.bos.form.control.events.ClickEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.inte.api.IInteService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.EntityNotExistsException;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.permission.util.PermFilterUtil;
import kd.bos.portal.util.SerializationUtils;
import kd.bos.service.InteTimeZone;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;

/**
 * Form plugin bound to the sidebar; it keeps no fields of its own besides the logger, so all state
 * between events lives in the model rows, the page cache and the "gbs" app cache.
 */
public class ListSidebarPlugin extends AbstractFormPlugin {
    private static final Log log = LogFactory.getLog(ListSidebarPlugin.class);

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Label businessNumber = getControl("businessnumber");
        Label ignore = getControl("ignore");
        Label retry = getControl("retry");
        Label label = getControl("labelap2");
        Vector vector = getControl("vectorap1");
        vector.addClickListener(this);
        businessNumber.addClickListener(this);
        ignore.addClickListener(this);
        retry.addClickListener(this);
        label.addClickListener(this);
    }

    @Override
    public void customEvent(CustomEventArgs e) {
        super.customEvent(e);
        // "afterShowSlideBill" rebuilds the cards through afterCreateNewData, "sideslippingFlex"
        // only empties the card entry; any other key is passed to super and otherwise ignored.
        if ("afterShowSlideBill".equals(e.getKey())) {
            afterCreateNewData(e);
        } else if ("sideslippingFlex".equals(e.getKey())) {
            deleteAllCard();
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // Data is loaded before super is called, so the cards already exist when later handlers of
        // this event run.
        displayData();
        super.afterCreateNewData(e);
    }

    @Override
    public void click(EventObject evt) {
        // The source page id is read from the shared app cache before dispatch; openBillDetail
        // uses it to find the list view in the current session.
        String pageId = AppCache.get("gbs").get("pageId", String.class);
        super.click(evt);
        if (evt instanceof ClickEvent) {
            Control control = (Control) evt.getSource();
            String clickKey = control.getKey();
            // The card entry's current row is the card whose label was clicked; its "textfield"
            // holds the bill id written by createCardInfo, so this is how a button resolves its
            // bill.
            int index = this.getModel().getEntryCurrentRowIndex("entryentity");
            String businessId = (String) this.getModel().getValue("textfield", index);
            String billType = AppCache.get("gbs").get("billType", String.class);
            if ("businessnumber".equals(clickKey)) {
                // 穿透单据详情
                openBillDetail(businessId, pageId, billType);
            } else if ("retry".equals(clickKey)) {
                // 重试后台任务
                String bgTaskExceptionInfosJson = getPageCache().get("bgTaskExceptionInfos");
                // Retry works on the list cached by the last createCardInfo, so it reflects what
                // is on screen, not freshly queried data.
                List<BgTaskExceptionInfo> bgTaskExceptionInfos = SerializationUtils.fromJsonStringToList(bgTaskExceptionInfosJson, BgTaskExceptionInfo.class);
                retryExceptionInfo(businessId, bgTaskExceptionInfos);
            } else if ("ignore".equals(clickKey)) {
                // 忽略
                ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("ignore", this);
                // Confirmation uses callback id "ignore", which confirmCallBack matches to write
                // the ignore record.
                String message = String.format(ResManager.loadKDString("忽略后不再显示，管理后台仍可查看异常信息。", "ListSidebarPlugin_1", "bd-gbs-plugin"));
                this.getView().showConfirm(message, MessageBoxOptions.YesNo, confirmCallBackListener);
            } else if ("vectorap1".equals(clickKey)) {
                // 刷新
                displayData();
            }
        }
    }

    /**
     * Counts the FAILED details of the first cached entry whose bill id matches, then either
     * refuses or asks for confirmation. Example: a bill with two FAILED details and one other gets
     * count 2 and only a tip; a bill with one FAILED detail gets the "retry" confirmation. A bill
     * with no match or a null detail list leaves count at 0 and also gets the confirmation.
     */
    private void retryExceptionInfo(String billId, List<BgTaskExceptionInfo> bgTaskExceptionInfos) {
        int count = 0;
        for (BgTaskExceptionInfo bgTaskExceptionInfo : bgTaskExceptionInfos) {
            if (!billId.equals(bgTaskExceptionInfo.getBillId())) {
                continue;
            }
            List<BgTaskDetailInfo> taskDetailInfos = bgTaskExceptionInfo.getTaskDetailInfos();
            // 失败数量
            if (taskDetailInfos != null) {
                for (BgTaskDetailInfo bgTaskDetailInfo : taskDetailInfos) {
                    if (StatusEnum.FAILED.getName().equals(bgTaskDetailInfo.getTaskExecuteResult())) {
                        count++;
                    }
                }
            }
            // Stops at the first matching entry, so later entries with the same bill id are not
            // counted.
            break;
        }
        // Only a single failure is retried from the sidebar; createCardInfo greys the retry label
        // in the same case of more than one failure.
        if (count > 1) {
            this.getView().showTipNotification(ResManager.loadKDString("该单据存在多条任务失败，请到单据详情页逐条查看并重试。", "ListSidebarPlugin_5", "bd-gbs-plugin"));
        } else {
            ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("retry", this);
            String message = String.format(ResManager.loadKDString("是否确认重试该任务？", "ListSidebarPlugin_6", "bd-gbs-plugin"));
            this.getView().showConfirm(message, MessageBoxOptions.YesNo, confirmCallBackListener);
        }
    }

    private void openBillDetail(String billId, String pageId, String billType) {
        // Opens the bill in the source page rather than in this sidebar. Two client actions are
        // queued on this view with formId "gbs_bgtasklistsidebar" and show false. The source view
        // named by pageId then runs "openSlipByBgTask" with billType and billId as option
        // variables. pageId must name a view in the current session.
        IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
        // 创建传递到js插件中的参数的hashmap,并放入要传递的参数
        Map<String, Object> proxyParams = new HashMap<>(4);
        proxyParams.put("formId", "gbs_bgtasklistsidebar");
        proxyParams.put("show", false);
        proxy.addAction("setSlideBillFormId", proxyParams);
        proxy.addAction("showSlideBill", proxyParams);
        // 在来源页面上执行打开侧滑单据的操作
        SessionManager current = SessionManager.getCurrent();
        IFormView billView = current.getView(pageId);
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("billType", billType);
        operateOption.setVariableValue("billId", billId);
        billView.invokeOperation("openSlipByBgTask", operateOption);
        // Sends the source view's pending actions through this view's response, since the request
        // came from this sidebar.
        this.getView().sendFormAction(billView);
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        if ("ignore".equals(messageBoxClosedEvent.getCallBackId())) {
            if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
                long currentUserId = UserServiceHelper.getCurrentUserId();
                String billType = AppCache.get("gbs").get("billType", String.class);
                int index = this.getModel().getEntryCurrentRowIndex("entryentity");
                String businessId = (String) this.getModel().getValue("textfield", index);
                // 写入忽略表
                DynamicObject gbsIgnoreInfo = BusinessDataServiceHelper.newDynamicObject("gbs_ignoreinfo");
                gbsIgnoreInfo.set("operator", currentUserId);
                gbsIgnoreInfo.set("ignorebilltype", billType);
                gbsIgnoreInfo.set("ignorebillid", businessId);
                gbsIgnoreInfo.set("billstatus", "A");
                try {
                    // The list is only refreshed after a successful save; on failure an error
                    // notice is shown and the cards stay as they were.
                    SaveServiceHelper.save(new DynamicObject[]{gbsIgnoreInfo});
                    displayData();
                } catch (Exception exception) {
                    this.getView().showErrorNotification(ResManager.loadKDString("忽略失败。", "ListSidebarPlugin_4", "bd-gbs-plugin"));
                }
            } else {
                this.getView().showTipNotification(ResManager.loadKDString("取消忽略。", "ListSidebarPlugin_3", "bd-gbs-plugin"));
            }
        } else if ("retry".equals(messageBoxClosedEvent.getCallBackId()) && messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            try {
                int index = this.getModel().getEntryCurrentRowIndex("entryentity");
                String billId = (String) this.getModel().getValue("textfield", index);
                String bgTaskExceptionInfosJson = getPageCache().get("bgTaskExceptionInfos");
                List<BgTaskExceptionInfo> bgTaskExceptionInfos = SerializationUtils.fromJsonStringToList(bgTaskExceptionInfosJson, BgTaskExceptionInfo.class);
                for (BgTaskExceptionInfo bgTaskExceptionInfo : bgTaskExceptionInfos) {
                    if (!bgTaskExceptionInfo.getBillId().equals(billId)) {
                        continue;
                    }
                    // 找到单据号对应的数据信息，找到失败的任务
                    List<BgTaskDetailInfo> taskDetailInfos = bgTaskExceptionInfo.getTaskDetailInfos();
                    String taskNumber = "";
                    String srcInfo = "";
                    // 找到要调用的接口
                    for (BgTaskDetailInfo taskDetailInfo : taskDetailInfos) {
                        if (taskDetailInfo.getTaskExecuteResult().equals(StatusEnum.FAILED.getName())) {
                            taskNumber = taskDetailInfo.getTaskNumber();
                            srcInfo = taskDetailInfo.getSrcInfo();
                        }
                    }
                    // Tasks whose source is "kdtx" are retried with a composite id of bill type,
                    // "#" and bill id, e.g. type "T" and id "9" give "T#9"; every other source
                    // gets the plain bill id.
                    if ("kdtx".equals(srcInfo)) {
                        String businessId = bgTaskExceptionInfo.getBillType() + "#" + bgTaskExceptionInfo.getBillId();
                        KdtxServiceHelper.retry(taskNumber, businessId);
                    } else {
                        BizEventCenterHelper.retry(taskNumber, billId);
                    }
                    break;
                }
                // Refreshes after the retry call so the card list shows the new state; any
                // exception in lookup, retry or refresh is logged and shown as a retry error
                // notice.
                displayData();
            } catch (Exception e) {
                log.error("重试后台任务失败", e);
                this.getView().showErrorNotification(ResManager.loadKDString("重试失败。", "ListSidebarPlugin_8", "bd-gbs-plugin"));
            }
        }
    }

    /**
     * 显示异常数据
     */
    public void displayData() {
        // Shows a loading mask that every exit path, including the early return and the catch,
        // hides again.
        try {
            this.getView().showLoading(new LocaleString(String.format(ResManager.loadKDString("正在加载数据...", "ListSidebarPlugin_7", "bd-gbs-plugin"))));
            // 加载全局后台任务配置
            DynamicObject globalBackgroundTaskConfig = BackgroundTaskServiceHelper.getGlobalBackgroundTaskConfig();
            // 默认30天
            int lastDay = 30;
            // lastDay is 30 unless a global configuration exists, in which case its "lastday"
            // value replaces it.
            if (globalBackgroundTaskConfig != null) {
                lastDay = globalBackgroundTaskConfig.getInt("lastday");
            }
            String billType = AppCache.get("gbs").get("billType", String.class);
            DynamicObject dyn = BackgroundTaskServiceHelper.loadBgTaskConfigWithInherit(billType);
            // Without a task configuration for this bill type nothing is queried and the existing
            // cards are left untouched.
            if (dyn == null) {
                this.getView().hideLoading();
                return;
            }
            String billField = dyn.getString("billfield");
            // 加载需忽略的方案
            Set<String> ignoreTaskNumbers = BackgroundTaskServiceHelper.getIgnoreTaskNumbers(dyn);
            // 查询指定单据类型近N天的异常任务
            Timestamp timestamp = Timestamp.valueOf(LocalDateTime.now().minusDays(lastDay));
            List<BgTaskExceptionInfo> bgTaskExceptionInfos = KdtxServiceHelper.getKdtxExceptionInfo(billType, timestamp, 200, ignoreTaskNumbers);
            // 按时间倒序排序
            bgTaskExceptionInfos.sort(Comparator.comparing(BgTaskExceptionInfo::getExcuteTime).reversed());

            // 获取所有的单据号
            DynamicObjectCollection billEntityCollection = getBillFieldCollection(billField, billType, bgTaskExceptionInfos);
            boolean isperm = dyn.getBoolean("isperm");
            // 过滤出忽略信息，并检查权限
            checkIgnoreAndPermiss(bgTaskExceptionInfos, billType, isperm);
            // 清空卡片后重新填充
            deleteAllCard();
            createCardInfo(bgTaskExceptionInfos, billField, billEntityCollection);
            this.getView().hideLoading();
        } catch (Exception e) {
            // Any failure is logged and the mask hidden; rows present at the point of failure stay
            // on screen.
            log.error("加载后台任务异常数据失败", e);
            this.getView().hideLoading();
        }
    }

    /**
     * 过滤出忽略信息，并检查权限
     */
    private void checkIgnoreAndPermiss(List<BgTaskExceptionInfo> bgTaskExceptionInfos, String billType, boolean isperm) {
        List<String> billIdLists = new ArrayList<>(8);
        for (BgTaskExceptionInfo bgTaskExceptionInfo : bgTaskExceptionInfos) {
            billIdLists.add(bgTaskExceptionInfo.getBillId());
        }

        Long currentUserId = UserServiceHelper.getCurrentUserId();
        // 查询当前用户指定单据类型的忽略信息
        DynamicObjectCollection ignoreCollection = QueryServiceHelper.query("gbs_ignoreinfo", "ignorebillid", new QFilter[]{new QFilter("ignorebilltype", "=", billType).and(new QFilter("operator", "=", currentUserId))});
        // 查询当前用户有权限的单据
        DynamicObjectCollection billIdCollection = new DynamicObjectCollection();
        boolean permFiltered = false;
        if (isperm) {
            HasPermOrgResult allPermOrgs = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(),
                    BizAppServiceHelp.getAppIdByFormNum(billType),
                    billType,
                    "47150e89000000ac");

            // 管理员或拥有全部组织权限时不需要权限过滤
            if (!PermissionServiceHelper.isAdminUser(RequestContext.get().getCurrUserId())) {
                Map<String, Object> map = new HashMap<>(4);
                if (!allPermOrgs.hasAllOrgPerm()) {
                    map.put("bdCtrl_isRemoveDup", Boolean.FALSE);
                    List<QFilter> permAndBdCtrlFilter = PermFilterUtil.getPermAndBdCtrlFilter(BizAppServiceHelp.getAppIdByFormNum(billType), billType, map);
                    if (!permAndBdCtrlFilter.isEmpty()) {
                        // Restricts the permission query to the bills in the current list, so the
                        // result is the subset this user may see.
                        billIdCollection = queryPermBillIds(billType, permAndBdCtrlFilter, billIdLists);
                        permFiltered = true;
                    }
                }
            }
        }
        List<String> hasPermissionBillId = new ArrayList<>();
        for (DynamicObject dynamicObject : billIdCollection) {
            hasPermissionBillId.add(dynamicObject.getString("id"));
        }
        for (BgTaskExceptionInfo bgTaskExceptionInfo : bgTaskExceptionInfos) {
            // 先检查权限
            String billId = bgTaskExceptionInfo.getBillId();
            // 权限不包含这个id
            if (permFiltered && !hasPermissionBillId.contains(billId)) {
                bgTaskExceptionInfo.setIgnore(true);
            } else {
                // 检查忽略
                if (ignoreCollection == null || ignoreCollection.isEmpty()) {
                    continue;
                }
                for (DynamicObject dynamicObject : ignoreCollection) {
                    String ignoreBillId = dynamicObject.getString("ignorebillid");
                    if (ignoreBillId.equals(billId)) {
                        bgTaskExceptionInfo.setIgnore(true);
                        break;
                    }
                }
            }

        }

    }

    /**
     * Runs the permission filters plus an "id in" filter over the given bills. All ids are first
     * parsed as Long; one non-numeric id such as "A7" makes parsing throw, and the query is
     * repeated with the string ids. A missing entity at either step returns an empty collection,
     * which flags every bill; any other failure on the second attempt is rethrown to displayData.
     */
    private DynamicObjectCollection queryPermBillIds(String billType, List<QFilter> baseFilters, List<String> billIdLists) {
        try {
            List<QFilter> filters = new ArrayList<>(baseFilters);
            List<Long> billIdLongs = new ArrayList<>(8);
            // 先按数值查询，失败时再按字符串查询
            for (String billId : billIdLists) {
                billIdLongs.add(Long.parseLong(billId));
            }
            filters.add(new QFilter("id", "in", billIdLongs));
            return QueryServiceHelper.query(billType, "id", filters.toArray(new QFilter[0]));
        } catch (Exception e) {
            if (isEntityNotExists(e)) {
                return new DynamicObjectCollection();
            }
            try {
                List<QFilter> filters = new ArrayList<>(baseFilters);
                filters.add(new QFilter("id", "in", billIdLists));
                return QueryServiceHelper.query(billType, "id", filters.toArray(new QFilter[0]));
            } catch (Exception retryException) {
                if (isEntityNotExists(retryException)) {
                    return new DynamicObjectCollection();
                }
                throw retryException;
            }
        }
    }

    /**
     * Looks at the exception itself and its direct cause only, not deeper causes.
     */
    private boolean isEntityNotExists(Exception e) {
        return e instanceof EntityNotExistsException
                || e.getCause() instanceof EntityNotExistsException;
    }

    /**
     * Fetches id plus the configured bill-number field for each record's bill, using the same
     * numeric-then-string attempt as queryPermBillIds. An empty record list returns at once
     * without querying. Any failure on the second attempt also yields an empty collection, so
     * cards then show blank numbers instead of the load failing.
     */
    private DynamicObjectCollection getBillFieldCollection(String billField, String billType, List<BgTaskExceptionInfo> bgTaskExceptionInfos) {
        List<String> businessIds = new ArrayList<>(8);
        for (BgTaskExceptionInfo bgTaskExceptionInfo : bgTaskExceptionInfos) {
            businessIds.add(bgTaskExceptionInfo.getBillId());
        }
        if (businessIds.isEmpty()) {
            return new DynamicObjectCollection();
        }
        // 投影字段：id+单据编号字段
        try {
            List<Long> businessLongIds = new ArrayList<>(8);
            // 先按数值查询，失败时再按字符串查询
            for (String businessId : businessIds) {
                businessLongIds.add(Long.valueOf(businessId));
            }
            return QueryServiceHelper.query(billType, "id," + billField, new QFilter[]{new QFilter("id", "in", businessLongIds)});
        } catch (Exception e) {
            if (isEntityNotExists(e)) {
                return new DynamicObjectCollection();
            }
            try {
                return QueryServiceHelper.query(billType, "id," + billField, new QFilter[]{new QFilter("id", "in", businessIds)});
            } catch (Exception e2) {
                if (isEntityNotExists(e2)) {
                    return new DynamicObjectCollection();
                }
                return new DynamicObjectCollection();
            }
        }
    }

    /**
     * 填充cardEntity
     */
    private void createCardInfo(List<BgTaskExceptionInfo> bgTaskExceptionInfos, String billField, DynamicObjectCollection billEntityCollection) {
        long currUserId = RequestContext.get().getCurrUserId();
        InteTimeZone userTimeZone = InteTimeZone.getUserTimeZone(RequestContext.get().getCurrUserId());
        ZoneId zoneId = userTimeZone.getTimeZone().toZoneId();
        IInteService service = ServiceFactory.getService(IInteService.class);
        if (!bgTaskExceptionInfos.isEmpty()) {
            // 过滤掉忽略任务
            List<BgTaskExceptionInfo> displayList = bgTaskExceptionInfos.stream().filter(bgTaskExceptionInfo -> !bgTaskExceptionInfo.getIgnore()).collect(Collectors.toList());
            // Caches exactly the visible list, in row order, which retryExceptionInfo and the
            // retry confirmation read back.
            getPageCache().put("bgTaskExceptionInfos", SerializationUtils.toJsonString(displayList));
            int size = displayList.size();
            // 没得显示
            if (size == 0) {
                return;
            }
            IDataModel dataModel = this.getModel();
            // Creates all rows at once; because deleteAllCard emptied the entry, row i corresponds
            // to displayList index i in the loop below.
            dataModel.batchCreateNewEntryRow("entryentity", displayList.size());
            CardEntry cardEntry = this.getControl("entryentity");
            for (int i = 0; i < size; i++) {
                Map<String, Object> numberMap = new HashMap<>(8);
                BgTaskExceptionInfo bgTaskExceptionInfo = displayList.get(i);
                String businessnumber = "";
                // Matches the queried bill by its id as text; with no match the number label stays
                // empty.
                for (DynamicObject dynamicObject : billEntityCollection) {
                    if (dynamicObject.getString("id").equals(bgTaskExceptionInfo.getBillId())) {
                        businessnumber = dynamicObject.getString(billField);
                        break;
                    }
                }
                numberMap.put("text", businessnumber);
                Map<String, Object> map = new HashMap<>(8);
                Map<String, Object> timeMap = new HashMap<>(8);
                String time = bgTaskExceptionInfo.getExcuteTime();
                // Timestamp.valueOf requires the JDBC "yyyy-mm-dd hh:mm:ss[.f]" text and reads it
                // in the server's default zone; the instant is then shown in the user's own time
                // zone.
                Timestamp timestamp = Timestamp.valueOf(time);
                Instant instant = timestamp.toInstant();
                String dateFormat = service.getDateFormat(currUserId);
                ZonedDateTime zonedDateTime = instant.atZone(zoneId);
                // 创建 DateTimeFormatter对象，并指定日期格式
                DateTimeFormatter formatter = DateTimeFormatter.ofPattern(dateFormat);
                // 使用格式化器格式化 ZonedDateTime 对象
                String format = zonedDateTime.format(formatter) + " " + zonedDateTime.toLocalTime().toString();
                timeMap.put("text", format);
                Map<String, Object> detailInfoMap = new HashMap<>(8);
                List<BgTaskDetailInfo> taskDetailInfos = bgTaskExceptionInfo.getTaskDetailInfos();
                // 失败数量
                int count = 0;
                StringBuilder desc = new StringBuilder();
                for (int j = 0; j < taskDetailInfos.size(); j++) {
                    BgTaskDetailInfo bgTaskDetailInfo = taskDetailInfos.get(j);
                    if (StatusEnum.FAILED.getName().equals(bgTaskDetailInfo.getTaskExecuteResult())) {
                        count++;
                        desc.append(bgTaskDetailInfo.getTaskName()).append(" ");
                    }
                }
                if (count > 0) {
                    desc.insert(0, String.format(ResManager.loadKDString("%s 个服务失败：", "ListSidebarPlugin_2", "bd-gbs-plugin", count)));
                }

                Map retryMap = new HashMap<>(4);
                // More than one failure greys the retry label with font colour "#999999", marking
                // the case retryExceptionInfo answers with a tip instead of a retry.
                if (count > 1) {
                    retryMap.put("fc", "#999999");
                }
                detailInfoMap.put("text", desc.toString());

                map.put("businessnumber", numberMap);
                map.put("excutetime", timeMap);
                map.put("detailinfo", detailInfoMap);
                map.put("retry", retryMap);
                // The property map is keyed by the card's label control keys; the hidden
                // "textfield" of row i receives the bill id that click and confirmCallBack read
                // back.
                cardEntry.setCustomProperties(cardEntry.getKey(), i, map);
                this.getModel().setValue("textfield", bgTaskExceptionInfo.getBillId(), i);
            }
        }
    }

    /**
     * Deletes every row of the card entry in one call by passing indices 0 to size - 1; a null or
     * empty entry leaves the model untouched.
     */
    private void deleteAllCard() {
        IDataModel dataModel = this.getModel();
        DynamicObjectCollection entryentity = dataModel.getEntryEntity("entryentity");
        if (entryentity != null && !entryentity.isEmpty()) {
            List<Integer> deleteLists = new ArrayList<>(8);
            for (int i = 0; i < entryentity.size(); i++) {
                deleteLists.add(i);
            }
            int[] deletes = new int[deleteLists.size()];
            for (int i = 0; i < deleteLists.size(); i++) {
                deletes[i] = deleteLists.get(i);
            }
            dataModel.deleteEntryRows("entryentity", deletes);
        }

    }
}
