/*
 * Shows the background tasks of one bill as cards in a side panel, with tabs that filter them by
 * status, a reload button, a detail popup and a retry action. A custom event supplies the bill
 * type, number and id, which go into the page cache before displayData runs. displayData loads the
 * task config and task infos, renames the tasks, maps their logs to display texts and sorts them
 * by end time, newest first. It then caches a summary list as JSON under "taskSummaries" and
 * builds the cards from it. Tab switches, the detail link and the retry confirmation all read that
 * cached list again, not the services. Each card's hidden "textfield" holds the task name, which
 * is how those actions find the task behind the current row.
 */
package kd.bd.gbs.plugin.backgroundtask.form;

import com.alibaba.fastjson.JSONObject;

import java.sql.Timestamp;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bd.gbs.core.backgroundtask.business.BackgroundTaskServiceHelper;
import kd.bd.gbs.core.backgroundtask.business.BizEventCenterHelper;
import kd.bd.gbs.core.backgroundtask.business.KdtxServiceHelper;
import kd.bd.gbs.core.backgroundtask.entity.BgTaskDetailInfo;
import kd.bd.gbs.core.backgroundtask.entity.TaskDetail;
import kd.bd.gbs.core.backgroundtask.enums.StatusEnum;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.Vector;
import kd.bos.form.control.events.ClickEvent;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.inte.api.IInteService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.portal.util.SerializationUtils;
import kd.bos.service.InteTimeZone;
import kd.bos.service.ServiceFactory;

/**
 * Form plugin that listens for clicks and tab changes on the sidebar and keeps its working state
 * only in the page cache ("billType", "billNo", "billId", "taskSummaries").
 */
public class DetailSidebarPlugin extends AbstractFormPlugin implements TabSelectListener {

    /**
     * Key of the custom event that opens the sidebar for a bill; customEvent ignores any other
     * key.
     */
    private static final String CLICK_SLIDE = "afterShowSlideBill";

    private static final Log log = LogFactory.getLog(DetailSidebarPlugin.class);

    /**
     * Wires the four interactive controls to this plugin: the reload icon "vectorap1", the
     * per-card "detail" and "retry" labels, and the status tabs. Without these registrations,
     * click and tabSelected would never be called for them.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Label detail = this.getControl("detail");
        Label retry = this.getControl("retry");
        Vector vectorap1 = this.getControl("vectorap1");
        Tab tab = getView().getControl("tabap");
        tab.addTabSelectListener(this);
        vectorap1.addClickListener(this);
        detail.addClickListener(this);
        retry.addClickListener(this);
    }

    @Override
    public void customEvent(final CustomEventArgs e) {
        super.customEvent(e);
        if (CLICK_SLIDE.equals(e.getKey())) {
            // The event arguments are JSON with a "params" object carrying billType, billNo and
            // id. When the arguments are blank, nothing is cached and no data is loaded.
            String args = e.getEventArgs();
            JSONObject argsJson = new JSONObject();
            if (StringUtils.isNotBlank(args)) {
                argsJson = SerializationUtils.fromJsonString(args, JSONObject.class);
                //入参
                HashMap<String, String> params = (HashMap<String, String>) argsJson.get("params");
                // 单据类型、编号及id
                String billtype = params.get("billType");
                String billno = params.get("billNo");
                String billId = params.get("id");
                // These values must be cached before displayData runs, because displayData and
                // tabSelected read the bill id and type back from the page cache.
                getPageCache().put("billType", billtype);
                getPageCache().put("billNo", billno);
                getPageCache().put("billId", billId);
                //初始化数据
                displayData();

            }
        }
    }

    @Override
    public void click(EventObject evt) {
        if (evt instanceof ClickEvent) {
            //控件唯一key
            Control c = (Control) evt.getSource();
            String clickKey = c.getKey();
            //重试任务
            if ("retry".equals(clickKey)) {
                ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("retry", this);
                String message = String.format(ResManager.loadKDString("是否确认重试该任务？", "ListSidebarPlugin_6", "bd-gbs-plugin"));
                this.getView().showConfirm(message, MessageBoxOptions.YesNo, confirmCallBackListener);

            } else if ("vectorap1".equals(clickKey)) {
                //重新加载数据
                displayData();
            } else if ("detail".equals(clickKey)) {
                //打开任务详情弹窗
                //获取选中的数据行
                int index = this.getModel().getEntryCurrentRowIndex("entryentity");
                //通过数据行信息获取详情数据
                String name = (String) this.getModel().getValue("textfield", index);
                BgTaskDetailInfo summary = getTaskSummaryByName(name);
                // A null result means the name is missing or the cached summaries are absent or
                // unreadable, so no popup opens.
                if (summary != null) {
                    displayDetail(summary);
                }


            }
        }
        super.click(evt);
    }


    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        if ("retry".equals(messageBoxClosedEvent.getCallBackId())) {
            // Only a Yes answer triggers the retry; closing the box or answering No does nothing.
            if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
                try {
                    int index = this.getModel().getEntryCurrentRowIndex("entryentity");
                    String name = (String) this.getModel().getValue("textfield", index);
                    BgTaskDetailInfo summary = getTaskSummaryByName(name);
                    if (summary != null) {
                        // Tasks whose source is "kdtx" are retried through the transaction helper.
                        // It receives the task number and a key joining bill type and id, e.g.
                        // billType "bd_demo" and billId "1001" give "bd_demo#1001". Every other
                        // source goes to the business event center with the bare bill id.
                        if ("kdtx".equals(summary.getSrcInfo())) {
                            KdtxServiceHelper.retry(summary.getTaskNumber(),
                                    summary.getBillType() + "#" + summary.getBillId());
                        } else {
                            BizEventCenterHelper.retry(summary.getTaskNumber(), summary.getBillId());
                        }
                        // Reloads everything after a retry so the card shows the new status and
                        // run count; this also rebuilds the cached summaries.
                        displayData();
                    }
                } catch (Exception e) {
                    // A failed retry is logged and shown to the user, with the list sidebar's
                    // text.
                    log.error("重试后台任务失败", e);
                    this.getView().showErrorNotification(ResManager.loadKDString("重试失败。", "ListSidebarPlugin_8", "bd-gbs-plugin"));
                }
            }

        }
    }

    /**
     * Finds the cached summary whose taskName equals the given name. The JSON is parsed again on
     * every call, and the first match wins when names repeat. It returns null for a null name, a
     * missing cache, a parse error or no match.
     */
    private BgTaskDetailInfo getTaskSummaryByName(String name) {
        if (name == null) {
            return null;
        }
        String summaryJson = getPageCache().get("taskSummaries");
        if (summaryJson == null) {
            return null;
        }
        try {
            List<BgTaskDetailInfo> summaries = SerializationUtils.fromJsonStringToList(summaryJson, BgTaskDetailInfo.class);
            for (BgTaskDetailInfo info : summaries) {
                if (name.equals(info.getTaskName())) {
                    return info;
                }
            }
        } catch (Exception e) {
            log.error("解析 taskSummaries 缓存失败", e);
        }
        return null;
    }

    /**
     * Opens the detail form as a modal dialog. It passes only identifiers (bill type, bill id,
     * task number, source), so the dialog has to load the full execution details itself; the
     * cached summaries do not hold them.
     */
    private void displayDetail(BgTaskDetailInfo bgTaskDetailInfo) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("gbs_bgtaskdetailentry");
        formShowParameter.setCustomParam("billType", bgTaskDetailInfo.getBillType());
        formShowParameter.setCustomParam("billId", bgTaskDetailInfo.getBillId());
        formShowParameter.setCustomParam("taskNumber", bgTaskDetailInfo.getTaskNumber());
        formShowParameter.setCustomParam("srcInfo", bgTaskDetailInfo.getSrcInfo());
        StyleCss style = new StyleCss();
        formShowParameter.getOpenStyle().setInlineStyleCss(style);
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(formShowParameter);
    }

    /**
     * Keeps only tasks whose execute result equals the RUNNING status name. A null or empty input
     * still calls createCardByDetailInfo with an empty list, which just clears the cards.
     */
    private void displayDoing(List<BgTaskDetailInfo> taskDetailInfos) {
        List<BgTaskDetailInfo> displayInfos = new ArrayList<>();
        if (taskDetailInfos != null && !taskDetailInfos.isEmpty()) {
            for (BgTaskDetailInfo taskDetailInfo : taskDetailInfos) {
                if (StatusEnum.RUNNING.getName().equals(taskDetailInfo.getTaskExecuteResult())) {
                    displayInfos.add(taskDetailInfo);
                }
            }
        }
        this.createCardByDetailInfo(displayInfos);
    }

    /**
     * Removes every row of the card entry by passing all indexes from 0 to size-1 in one call,
     * then clears the rows that have no data. With an empty entry it deletes nothing.
     */
    private void deleteAllCard() {
        IDataModel dataModel = this.getModel();
        DynamicObjectCollection entryentity = dataModel.getEntryEntity("entryentity");
        List<Integer> deleteLists = new ArrayList<>(8);
        for (int i = 0; i < entryentity.size(); i++) {
            deleteLists.add(i);
        }
        int[] deletes = new int[deleteLists.size()];
        for (int i = 0; i < deleteLists.size(); i++) {
            deletes[i] = deleteLists.get(i);
        }
        this.getModel().deleteEntryRows("entryentity", deletes);
        dataModel.clearNoDataRow();
    }

    /**
     * Rebuilds the cards from scratch: it clears the old rows, creates one new row per info, and
     * fills each card's child controls through custom properties keyed by child control key. The
     * row index i links card i to displayInfos.get(i).
     */
    private void createCardByDetailInfo(List<BgTaskDetailInfo> displayInfos) {
        this.deleteAllCard();
        //获取人员id
        long currUserId = RequestContext.get().getCurrUserId();
        //获取时区id
        InteTimeZone userTimeZone = InteTimeZone.getUserTimeZone(RequestContext.get().getCurrUserId());
        ZoneId zoneId = userTimeZone.getTimeZone().toZoneId();
        IInteService service = ServiceFactory.getService(IInteService.class);
        IDataModel dataModel = this.getModel();
        if (displayInfos != null && !displayInfos.isEmpty()) {
            dataModel.batchCreateNewEntryRow("entryentity", displayInfos.size());
            CardEntry cardEntry = this.getControl("entryentity");
            for (int i = 0; i < displayInfos.size(); i++) {
                Map<String, Object> nameMap = new HashMap<>(2);
                BgTaskDetailInfo bgTaskDetailInfo = displayInfos.get(i);
                String name = bgTaskDetailInfo.getTaskDisplayName();
                nameMap.put("text", name);
                Map<String, Object> statusMap = new HashMap<>(2);
                String status = bgTaskDetailInfo.getTaskExecuteResult();
                String executeTime = bgTaskDetailInfo.getTaskStartTime();
                // Timestamp.valueOf needs the form yyyy-[m]m-[d]d hh:mm:ss[.f...] and reads it in
                // the JVM default zone; a null or other format throws. The instant is then moved
                // to the user's zone.
                Timestamp timestamp = Timestamp.valueOf(executeTime);
                Instant instant = timestamp.toInstant();
                String dateFormat = service.getDateFormat(currUserId);
                ZonedDateTime zonedDateTime = instant.atZone(zoneId);
                //获取日期格式
                DateTimeFormatter formatter = DateTimeFormatter.ofPattern(dateFormat);
                // The date part uses the user's pattern and the time part uses LocalTime.toString,
                // which drops zero seconds, e.g. 09:30:00 prints as "09:30" and 09:30:15 as
                // "09:30:15".
                String format = zonedDateTime.format(formatter) + " " + zonedDateTime.toLocalTime().toString();
                // The count is the string stored by buildSummaries, i.e. the number of detail
                // records; a null count shows as 0.
                int count = bgTaskDetailInfo.getTaskExecuteCount() != null ? Integer.parseInt(bgTaskDetailInfo.getTaskExecuteCount()) : 0;
                String statusDesc = "";
                // The localized template takes the formatted time as %1$s and the run count as
                // %2$s. Any status other than success or failure is described as still running.
                if (StatusEnum.SUCCESS.getName().equals(status)) {
                    statusDesc = String.format(ResManager.loadKDString("%1$s 执行第 %2$s 次，执行成功。", "DetailSidebarPlugin_1",
                            "bd-gbs-plugin", format, count));
                } else if (StatusEnum.FAILED.getName().equals(status)) {
                    statusDesc = String.format(ResManager.loadKDString("%1$s 执行第 %2$s 次，执行失败。", "DetailSidebarPlugin_3",
                            "bd-gbs-plugin", format, count));
                } else {
                    statusDesc = String.format(ResManager.loadKDString("%1$s 执行第 %2$s 次，执行中。", "DetailSidebarPlugin_2",
                            "bd-gbs-plugin", format, count));
                }
                statusMap.put("text", statusDesc);
                Map<String, Object> logMap = new HashMap<>(2);
                String detailLog = bgTaskDetailInfo.getTaskExecuteDisplayResult();
                logMap.put("text", detailLog);
                Map<String, Object> vectorapMap = new HashMap<>(4);
                // Only failed tasks keep the retry label visible. Successful and running or
                // unknown tasks hide it, and each gets its own icon class and colour.
                if (StatusEnum.SUCCESS.getName().equals(bgTaskDetailInfo.getTaskExecuteResult())) {
                    //成功
                    vectorapMap.put("fontClass", "kdfont kdfont-zhuangtai_wancheng");
                    vectorapMap.put("fc", "#1ba854");
                    //隐藏重试按钮
                    cardEntry.setChildVisible(false, i, "retry");
                } else if (StatusEnum.FAILED.getName().equals(bgTaskDetailInfo.getTaskExecuteResult())) {
                    //失败
                    vectorapMap.put("fontClass", "kdfont kdfont-zhuangtai_cuowu");
                    vectorapMap.put("fc", "#fb2323");
                } else {
                    vectorapMap.put("fontClass", "kdfont kdfont-zhuangtai_jinxingzhong");
                    vectorapMap.put("fc", "#ffd52e");
                    cardEntry.setChildVisible(false, i, "retry");
                }

                Map<String, Object> map = new HashMap<>(8);
                map.put("taskname", nameMap);
                map.put("excutestatus", statusMap);
                map.put("detaillog", logMap);
                map.put("vectorap", vectorapMap);
                cardEntry.setCustomProperties(cardEntry.getKey(), i, map);
                // Stores the raw task name, not the display name, in the hidden field, because
                // getTaskSummaryByName matches on taskName.
                this.getModel().setValue("textfield", bgTaskDetailInfo.getTaskName(), i);
            }
        }

    }

    /**
     * Keeps only tasks whose execute result equals the SUCCESS status name, then rebuilds the
     * cards from them.
     */
    private void displaySuccess(List<BgTaskDetailInfo> taskDetailInfos) {
        List<BgTaskDetailInfo> displayInfos = new ArrayList<>();
        if (taskDetailInfos != null && !taskDetailInfos.isEmpty()) {
            for (BgTaskDetailInfo taskDetailInfo : taskDetailInfos) {
                if (StatusEnum.SUCCESS.getName().equals(taskDetailInfo.getTaskExecuteResult())) {
                    displayInfos.add(taskDetailInfo);
                }
            }
        }
        this.createCardByDetailInfo(displayInfos);
    }

    /**
     * Keeps only tasks whose execute result equals the FAILED status name, then rebuilds the cards
     * from them.
     */
    private void displayFail(List<BgTaskDetailInfo> taskDetailInfos) {
        List<BgTaskDetailInfo> displayInfos = new ArrayList<>();
        if (taskDetailInfos != null && !taskDetailInfos.isEmpty()) {
            for (BgTaskDetailInfo taskDetailInfo : taskDetailInfos) {
                if (StatusEnum.FAILED.getName().equals(taskDetailInfo.getTaskExecuteResult())) {
                    displayInfos.add(taskDetailInfo);
                }
            }
        }
        this.createCardByDetailInfo(displayInfos);
    }

    /**
     * Filters the cached summaries by tab: "tabpageap" shows all, "tabpageap1" failed,
     * "tabpageap2" running, "tabpageap3" successful. Without a bill id, with id "0", or with no
     * cached summaries, the current cards are left unchanged. Errors are only logged.
     */
    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {
        try {
            String subTabKey = tabSelectEvent.getTabKey();
            String billId = getPageCache().get("billId");
            if (billId == null || "0".equals(billId)) {
                return;
            }
            String summaryJson = getPageCache().get("taskSummaries");
            if (summaryJson == null) {
                return;
            }
            List<BgTaskDetailInfo> taskDetailInfos = SerializationUtils.fromJsonStringToList(summaryJson, BgTaskDetailInfo.class);
            if ("tabpageap".equals(subTabKey)) {
                //加载所有后台任务详情信息
                createCardByDetailInfo(taskDetailInfos);
            } else if ("tabpageap1".equals(subTabKey)) {
                //加载执行失败的后台任务详情信息
                displayFail(taskDetailInfos);
            } else if ("tabpageap2".equals(subTabKey)) {
                //加载执行中的后台任务详情信息
                displayDoing(taskDetailInfos);
            } else if ("tabpageap3".equals(subTabKey)) {
                //加载执行成功的后台任务详情信息
                displaySuccess(taskDetailInfos);
            }
        } catch (Exception e) {
            log.error("切换页签加载任务摘要失败", e);
        }
    }

    /**
     * Full reload for the cached bill: it clears the cards, shows a loading mask, and hides the
     * mask on every exit path, including errors. A missing or "0" bill id, or a bill type with no
     * task config, stops early with the cards cleared.
     */
    public void displayData() {
        try {
            this.deleteAllCard();
            this.getView().showLoading(new LocaleString(
                    String.format(ResManager.loadKDString("正在加载数据...", "ListSidebarPlugin_7", "bd-gbs-plugin"))));
            String billId = getPageCache().get("billId");
            String billType = getPageCache().get("billType");
            if (billId == null || "0".equals(billId)) {
                this.getView().hideLoading();
                return;
            }
            DynamicObject dyn = BackgroundTaskServiceHelper.loadBgTaskConfigWithInherit(billType);
            if (dyn == null) {
                this.getView().hideLoading();
                return;
            }
            //获取需忽略的后台任务编号（包括了继承）
            Set<String> ignoreTaskNumbers = BackgroundTaskServiceHelper.getIgnoreTaskNumbers(dyn);
            //获取当前单据的后台任务信息
            List<BgTaskDetailInfo> taskDetailInfos = KdtxServiceHelper.getTaskInfoByBillNumber(billType, billId,
                    ignoreTaskNumbers);
            // Sorts by end-time string in descending string order. A null end time counts as the
            // empty string, which sorts below every non-empty string, so tasks with no end time
            // come last.
            taskDetailInfos.sort((infoA, infoB) -> {
                String timeA = infoA.getTaskEndTime() != null ? infoA.getTaskEndTime() : "";
                String timeB = infoB.getTaskEndTime() != null ? infoB.getTaskEndTime() : "";
                return timeB.compareTo(timeA);
            });
            //按任务号映射设置任务显示名称
            this.modifyTaskName(dyn, taskDetailInfos);
            //获取日志配置
            Map<String, List<Map<String, Object>>> backgroundTaskConfigLogByBillType = BackgroundTaskServiceHelper.getBackgroundTaskConfigLogByBillType(
                    dyn);
            //替换日志
            this.modifyLogResult(backgroundTaskConfigLogByBillType, taskDetailInfos);

            // 构建摘要列表存入缓存（不含详细日志）
            List<BgTaskDetailInfo> summaries = buildSummaries(taskDetailInfos);
            // The summaries are cached even when the list is empty, so later tab switches find an
            // empty list instead of stale data.
            putSummariesToCache(summaries);
            if (taskDetailInfos.isEmpty()) {
                this.getView().hideLoading();
                return;
            }
            Tab tabap = this.getView().getControl("tabap");
            // Selects the "all tasks" tab so the displayed cards match the unfiltered list built
            // next.
            tabap.activeTab("tabpageap");
            this.createCardByDetailInfo(summaries);
            this.getView().hideLoading();
        } catch (Exception e) {
            log.error("加载后台任务详情数据失败", e);
            this.getView().hideLoading();
        }
    }

    /**
     * Copies only the fields the cards and actions need, without the per-run detail list. The
     * execute count is replaced by the number of detail records, e.g. 3 records give "3" and a
     * null list gives "0".
     */
    private List<BgTaskDetailInfo> buildSummaries(List<BgTaskDetailInfo> fullInfos) {
        List<BgTaskDetailInfo> summaries = new ArrayList<>(fullInfos.size());
        for (BgTaskDetailInfo info : fullInfos) {
            BgTaskDetailInfo summary = new BgTaskDetailInfo();
            summary.setTaskNumber(info.getTaskNumber());
            summary.setTaskName(info.getTaskName());
            summary.setTaskDisplayName(info.getTaskDisplayName());
            summary.setTaskExecuteResult(info.getTaskExecuteResult());
            summary.setTaskStartTime(info.getTaskStartTime());
            summary.setTaskEndTime(info.getTaskEndTime());
            summary.setTaskExecuteDisplayResult(info.getTaskExecuteDisplayResult());
            summary.setSrcInfo(info.getSrcInfo());
            summary.setBillId(info.getBillId());
            summary.setBillType(info.getBillType());
            int count = info.getTaskDetailList() != null ? info.getTaskDetailList().size() : 0;
            summary.setTaskExecuteCount(String.valueOf(count));
            summaries.add(summary);
        }
        return summaries;
    }

    /**
     * Caches the summaries as JSON if they fit in 50 MiB (52,428,800 bytes, measured with the
     * platform default charset). Otherwise it shrinks them in two steps, checking the size after
     * the first.
     */
    private void putSummariesToCache(List<BgTaskDetailInfo> summaries) {
        int maxBytes = 50 * 1024 * 1024;
        String json = SerializationUtils.toJsonString(summaries);
        if (json.getBytes().length <= maxBytes) {
            getPageCache().put("taskSummaries", json);
            return;
        }
        // 阶梯降级截断
        log.info("taskSummaries超过缓存阈值，执行降级截断，原始大小：{}bytes", json.getBytes().length);
        // 第一步：每条 taskExecuteDisplayResult 截断至 500 字符
        for (BgTaskDetailInfo summary : summaries) {
            String displayResult = summary.getTaskExecuteDisplayResult();
            if (displayResult != null && displayResult.length() > 500) {
                summary.setTaskExecuteDisplayResult(displayResult.substring(0, 500) + "...");
            }
        }
        json = SerializationUtils.toJsonString(summaries);
        if (json.getBytes().length <= maxBytes) {
            getPageCache().put("taskSummaries", json);
            return;
        }
        // 第二步：减少摘要条数至最多200条（已按结束时间降序）
        log.info("截断后仍超过缓存阈值，减少摘要条数，当前条数：{}", summaries.size());
        // The second step keeps the first 200 summaries. Because the list is sorted by end time
        // descending, these are the most recently finished tasks. This result is cached without
        // another size check.
        if (summaries.size() > 200) {
            summaries = summaries.subList(0, 200);
        }
        json = SerializationUtils.toJsonString(summaries);
        getPageCache().put("taskSummaries", json);
    }

    /**
     * Builds two maps from the config's task-type entry, keyed by service number: display name
     * (falling back to the service name when blank) and service name. A later entry with the same
     * number overwrites an earlier one.
     */
    private void modifyTaskName(DynamicObject dyn, List<BgTaskDetailInfo> taskDetailInfos) {
        DynamicObjectCollection entryEntity = dyn.getDynamicObjectCollection("tasktypeentity");
        Map<String, String> displayNameMapping = new HashMap<>(8);
        Map<String, String> nameMapping = new HashMap<>(8);
        for (int i = 0; i < entryEntity.size(); i++) {
            DynamicObject dynamicObject = entryEntity.get(i);
            String displayname =
                    StringUtils.isNotBlank(dynamicObject.getString("displayname")) ? dynamicObject.getString("displayname") : dynamicObject.getString(
                            "servicename");
            displayNameMapping.put(dynamicObject.getString("servicenumber"), displayname);
            nameMapping.put(dynamicObject.getString("servicenumber"), dynamicObject.getString("servicename"));
        }
        for (int i = 0; i < taskDetailInfos.size(); i++) {
            BgTaskDetailInfo taskDetailInfo = taskDetailInfos.get(i);
            String name = taskDetailInfo.getTaskName();
            String number = taskDetailInfo.getTaskNumber();
            String displayName = displayNameMapping.get(number);
            String originName = nameMapping.get(number);
            // Tasks with no name are removed from the caller's list in place. Decrementing i makes
            // the loop check the element that moved into this slot.
            if (name == null) {
                taskDetailInfos.remove(taskDetailInfo);
                // 删除后下一个元素移到当前下标
                i--;
            } else {
                // With no config for the task number, the raw name is shown. Otherwise every
                // occurrence of the service name inside the task name is replaced by the display
                // name, e.g. service "Push", display "Send" and task "Push voucher" give "Send
                // voucher".
                if (displayName == null || originName == null) {
                    taskDetailInfo.setTaskDisplayName(name);
                } else {
                    displayName = name.replace(originName, displayName);
                    taskDetailInfo.setTaskDisplayName(displayName);
                }
            }
        }
    }

    /**
     * Maps raw result texts to configured display texts per task number. Each rule holds a
     * "matchrule" substring and a "diaplayrule" replacement. With no rules at all the method
     * returns before touching any task.
     */
    private void modifyLogResult(Map<String, List<Map<String, Object>>> backgroundTaskConfigLogByBillType,
                                 List<BgTaskDetailInfo> taskDetailInfos) {
        if (backgroundTaskConfigLogByBillType == null || backgroundTaskConfigLogByBillType.isEmpty()) {
            return;
        }
        for (BgTaskDetailInfo taskDetailInfo : taskDetailInfos) {
            // The display result first defaults to the raw description, so a task with no matching
            // rule still shows its original text.
            taskDetailInfo.setTaskExecuteDisplayResult(taskDetailInfo.getTaskExecuteResultDesc());
            String taskNumber = taskDetailInfo.getTaskNumber();
            if (taskDetailInfo.getTaskExecuteResultDesc() == null) {
                continue;
            }
            List<Map<String, Object>> maps = backgroundTaskConfigLogByBillType.get(taskNumber);
            if (maps == null || maps.isEmpty()) {
                continue;
            }
            for (Map<String, Object> map : maps) {
                String matchrule = (String) map.get("matchrule");
                String diaplayrule = (String) map.get("diaplayrule");
                // Line breaks and tabs become spaces and each pair of spaces becomes one before
                // matching, so a rule written on one line can match a multi-line log, e.g.
                // "Timeout\r\nwhile calling" becomes "Timeout while calling".
                String cleaned = taskDetailInfo.getTaskExecuteResultDesc()
                        .replace("\r\n", " ")
                        .replace('\r', ' ')
                        .replace('\n', ' ')
                        .replace('\t', ' ')
                        .replace("  ", " ")
                        .trim();
                // Rules are checked in list order and each match overwrites the previous one, so
                // the last matching rule decides the text shown.
                if (cleaned.contains(matchrule)) {
                    taskDetailInfo.setTaskExecuteDisplayResult(diaplayrule);
                }
                //设置每一个任务的详情结果
                for (TaskDetail taskDetail : taskDetailInfo.getTaskDetailList()) {
                    if (taskDetail.getTaskExcuteResult() == null) {
                        continue;
                    }
                    String taskDetailLog = taskDetail.getTaskExcuteResult()
                            .replace("\r\n", " ")
                            .replace('\r', ' ')
                            .replace('\n', ' ')
                            .replace('\t', ' ')
                            .replace("  ", " ")
                            .trim();
                    if (taskDetailLog.contains(matchrule)) {
                        taskDetail.setTaskDisplayReslut(diaplayrule);
                    }
                }
            }
        }
    }


}
