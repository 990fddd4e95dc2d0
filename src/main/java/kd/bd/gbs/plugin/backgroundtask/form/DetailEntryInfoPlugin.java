/*
 * Loads the run history of one background task on one bill into a card entry and shows each run's
 * result in an HTML control. beforeBindData reads the bill type, bill id, task number and source
 * info from the form's custom parameters. It fetches the matching details newest first, stores
 * them as JSON in the page cache, fills one entry row per detail and shows the first row's result.
 * entryRowClick later reads that cache by row index, so the cached list must keep the same order
 * as the rows.
 */
package kd.bd.gbs.plugin.backgroundtask.form;

import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bd.gbs.core.backgroundtask.business.BackgroundTaskServiceHelper;
import kd.bd.gbs.core.backgroundtask.business.KdtxServiceHelper;
import kd.bd.gbs.core.backgroundtask.entity.BgTaskDetailInfo;
import kd.bd.gbs.core.backgroundtask.entity.TaskDetail;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Html;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.portal.util.SerializationUtils;

public class DetailEntryInfoPlugin extends AbstractFormPlugin implements RowClickEventListener {

    private static final Log log = LogFactory.getLog(DetailEntryInfoPlugin.class);

    @Override
    public void registerListener(EventObject e) {
        // Without this listener entryRowClick is never called and the HTML control keeps showing
        // the first run's result.
        EntryGrid entryEntity = getControl("entryentity");
        entryEntity.addRowClickListener(this);
        super.registerListener(e);
    }

    @Override
    public void entryRowClick(RowClickEvent evt) {
        RowClickEventListener.super.entryRowClick(evt);
        try {
            int index = getModel().getEntryCurrentRowIndex("entryentity");
            String taskDetailsJson = this.getPageCache().get("taskDetailInfos");
            if (taskDetailsJson == null) {
                return;
            }
            List<TaskDetail> taskDetailInfosList = SerializationUtils.fromJsonStringToList(taskDetailsJson, TaskDetail.class);
            // Rows past the cached count leave the HTML unchanged. For example, if only 20 details
            // were cached, clicking row 25 does nothing.
            if (taskDetailInfosList != null && index >= 0 && index < taskDetailInfosList.size()) {
                String taskExcuteResult = taskDetailInfosList.get(index).getTaskExcuteResult();
                Html html = this.getView().getControl("htmlap");
                html.setConent(taskExcuteResult);
            }
        } catch (Exception e) {
            // Any failure is only logged, so a bad cache value does not break the form.
            log.error("切换任务详情行失败", e);
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        try {
            FormShowParameter formShowParameter = this.getView().getFormShowParameter();
            if (formShowParameter == null) {
                return;
            }
            String billType = (String) formShowParameter.getCustomParam("billType");
            String billId = (String) formShowParameter.getCustomParam("billId");
            String taskNumber = (String) formShowParameter.getCustomParam("taskNumber");
            String srcInfo = (String) formShowParameter.getCustomParam("srcInfo");
            // srcInfo may be null because it is used only in a log message.
            if(billType == null || billId == null || taskNumber == null){
                return;
            }
            List<TaskDetail> taskDetails = this.queryTaskDetails(billType, billId, taskNumber, srcInfo);
            if (taskDetails == null || taskDetails.isEmpty()) {
                return;
            }
            // The cache and the rows are both built from this one sorted list, which keeps cache
            // index i matched to row i.
            this.putTaskDetailsToCache(taskDetails);
            IDataModel dataModel = this.getModel();
            if (taskDetails.size() > 1) {
                // Adds size minus one rows on top of the row the loop treats as index 0, so three
                // details add two rows, giving rows 0 to 2.
                dataModel.batchCreateNewEntryRow("entryentity", taskDetails.size() - 1);
            }
            CardEntry cardEntry = this.getControl("entryentity");
            for (int i = 0; i < taskDetails.size(); i++) {
                Map<String, Object> map = new HashMap<>(8);
                Map<String, Object> timeMap = new HashMap<>(2);
                String executeTime = taskDetails.get(i).getTaskExcuteTime();
                timeMap.put("text", executeTime);
                Map<String, Object> statusMap = new HashMap<>(2);
                String status = taskDetails.get(i).getTaskStatus();
                statusMap.put("text", status);
                map.put("labelap", timeMap);
                map.put("labelap1", statusMap);
                // Each row gets its execution time in labelap and its status in labelap1, each
                // wrapped as a "text" property.
                cardEntry.setCustomProperties(cardEntry.getKey(), i, map);
            }
            // Index 0 is the newest run after the sort. If caching truncated the list, this result
            // is already cut to 2000 characters.
            String taskExcuteResult = taskDetails.get(0).getTaskExcuteResult();
            Html html = this.getView().getControl("htmlap");
            html.setConent(taskExcuteResult);
            EntryGrid entryGrid = this.getControl("entryentity");
            entryGrid.selectRows(0);
        } catch (Exception ex) {
            log.error("加载任务详情失败", ex);
        }
    }

    /**
     * Returns the detail list of the first info whose task number matches, sorted in place, or an
     * empty list when none match. The list can also be null, which the caller treats as empty.
     */
    private List<TaskDetail> queryTaskDetails(String billType, String billId, String taskNumber, String srcInfo) {
        Set<String> ignoreTaskNumbers = BackgroundTaskServiceHelper.getIgnoreTaskNumbers(billType);
        List<BgTaskDetailInfo> taskDetailInfos = KdtxServiceHelper.getTaskInfoByBillNumber(billType, billId, ignoreTaskNumbers);
        for (BgTaskDetailInfo info : taskDetailInfos) {
            if (taskNumber.equals(info.getTaskNumber())) {
                List<TaskDetail> details = info.getTaskDetailList();
                if( details !=null && details.size() > 1){
                    // 按执行时间倒序，最新的在前
                    details.sort((a,b)->{
                        String timeA = a.getTaskExcuteTime()!=null ? a.getTaskExcuteTime() :"";
                        String timeB = b.getTaskExcuteTime() !=null ? b.getTaskExcuteTime():"";
                        // Comparing b with a puts larger strings first. Null times become empty
                        // strings and sort last.
                        return timeB.compareTo(timeA);
                    });
                }
                return details;
            }
        }
        log.info("未找到匹配的任务详情，billType={}, billId={}, taskNumber={}, srcInfo={}", billType, billId, taskNumber, srcInfo);
        return Collections.emptyList();
    }

    /**
     * Shrinks the data in steps until the JSON fits. First it stores the JSON as is, then with
     * long texts cut, then with only the first 20 records.
     */
    private void putTaskDetailsToCache(List<TaskDetail> taskDetails) {
        // 空列表时直接存储空数组
        if (taskDetails == null || taskDetails.isEmpty()) {
            this.getPageCache().put("taskDetailInfos", "[]");
            return;
        }
        // 限制缓存大小，当前限制为50M
        final int MAX_CACHE_SIZE = 50 * 1024 * 1024;
        String json = SerializationUtils.toJsonString(taskDetails);
        // The limit is checked on the bytes of the string in the platform's default charset, not
        // on its character count.
        if(json.getBytes().length <= MAX_CACHE_SIZE){
            this.getPageCache().put("taskDetailInfos", json);
            return;
        }
        //执行降级截断（直接修改原始数据）
        log.info("taskDetailInfos超过缓存阈值，执行降级截断，原始大小：{}bytes", json.getBytes().length);
        // This changes the caller's TaskDetail objects, not copies. A 5000-character result
        // becomes its first 2000 characters plus "...".
        for (TaskDetail detail : taskDetails) {
            // 截断任务执行结果
            String result = detail.getTaskExcuteResult();
            if (result != null && result.length() > 2000) {
                detail.setTaskExcuteResult(result.substring(0, 2000) + "...");
            }
            String displayResult = detail.getTaskDisplayReslut();
            if (displayResult != null && displayResult.length() > 2000) {
                detail.setTaskDisplayReslut(displayResult.substring(0, 2000) + "...");
            }
        }
        // 截断后重新序列化
        json = SerializationUtils.toJsonString(taskDetails);
        if(json.getBytes().length <= MAX_CACHE_SIZE){
            this.getPageCache().put("taskDetailInfos",json);
            return;
        }
        // 仍然超过，进一步减少记录条数
        log.info("截断后仍超过缓存阈值，减少记录条数，当前条数：{}", taskDetails.size());
        if (taskDetails.size() > 20) {
            // 保留最新的20条（列表已按时间倒序，与分录行序号保持一致）
            taskDetails = taskDetails.subList(0, 20);
        }
        json = SerializationUtils.toJsonString(taskDetails);
        // This write happens even if the JSON is still over the limit.
        this.getPageCache().put("taskDetailInfos", json);
    }
}
