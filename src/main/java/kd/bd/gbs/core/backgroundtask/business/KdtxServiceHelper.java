package kd.bd.gbs.core.backgroundtask.business;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bd.gbs.core.backgroundtask.entity.BgTaskDetailInfo;
import kd.bd.gbs.core.backgroundtask.entity.BgTaskExceptionInfo;
import kd.bd.gbs.core.backgroundtask.entity.TaskDetail;
import kd.bd.gbs.core.backgroundtask.entity.TaskEntity;
import kd.bd.gbs.core.backgroundtask.enums.StatusEnum;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * The async (kdtx) services of an entity and the background task runs of its bills. Task runs come
 * from both the kdtx services and the business events; srcInfo tells which.
 */
public class KdtxServiceHelper {

    /**
     * Per source: the run records, the task records and the srcInfo the tasks carry.
     */
    private static final String[][] SOURCES = {{"kdtx_taskrun", "kdtx_service", "kdtx"}, {"evt_eventrun", "evt_event", "evt"}};

    /**
     * The async services registered for the entity.
     */
    public static List<TaskEntity> getTaskEntityList(String entityNumber) {
        return taskEntities("kdtx_service", entityNumber);
    }

    static List<TaskEntity> taskEntities(String taskEntity, String entityNumber) {
        List<TaskEntity> list = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query(taskEntity, "number,name,description",
                new QFilter[]{new QFilter("entitynumber", "=", entityNumber)})) {
            list.add(new TaskEntity(row.getString("number"), row.getString("name"), row.getString("description")));
        }
        return list;
    }

    /**
     * The bill's background tasks, each with the state of its latest run and all its runs.
     */
    public static List<BgTaskDetailInfo> getTaskInfoByBillNumber(String billType, String billId, Set<String> ignoreTaskNumbers) {
        List<BgTaskDetailInfo> infos = tasksByBill(billType, new QFilter("billid", "=", billId), ignoreTaskNumbers).get(billId);
        return infos == null ? new ArrayList<>() : infos;
    }

    /**
     * The bills of the type whose latest run of some task since the given time failed, newest failure
     * first, at most limit bills.
     */
    public static List<BgTaskExceptionInfo> getKdtxExceptionInfo(String billType, Timestamp since, int limit, Set<String> ignoreTaskNumbers) {
        List<BgTaskExceptionInfo> result = new ArrayList<>();
        for (Map.Entry<String, List<BgTaskDetailInfo>> bill : tasksByBill(billType, new QFilter("starttime", ">=", since), ignoreTaskNumbers).entrySet()) {
            String failedAt = null;
            for (BgTaskDetailInfo task : bill.getValue()) {
                if (StatusEnum.FAILED.getName().equals(task.getTaskExecuteResult())
                        && (failedAt == null || task.getTaskStartTime().compareTo(failedAt) > 0)) {
                    failedAt = task.getTaskStartTime();
                }
            }
            if (failedAt != null) {
                BgTaskExceptionInfo info = new BgTaskExceptionInfo();
                info.setBillId(bill.getKey());
                info.setBillType(billType);
                info.setExcuteTime(failedAt);
                info.setTaskDetailInfos(bill.getValue());
                result.add(info);
            }
        }
        result.sort(Comparator.comparing(BgTaskExceptionInfo::getExcuteTime).reversed());
        return result.size() > limit ? new ArrayList<>(result.subList(0, limit)) : result;
    }

    /**
     * Runs the async service's task again; businessId is the bill type and bill id joined by '#'.
     */
    public static void retry(String taskNumber, String businessId) {
        DispatchServiceHelper.invokeBizService("bos", "kdtx", "KdtxService", "retry", taskNumber, businessId);
    }

    /**
     * The tasks of each bill of the type that has runs matching the filter, the ignored ones left out.
     */
    private static Map<String, List<BgTaskDetailInfo>> tasksByBill(String billType, QFilter filter, Set<String> ignoreTaskNumbers) {
        Map<String, Map<String, BgTaskDetailInfo>> bills = new LinkedHashMap<>();
        for (String[] source : SOURCES) {
            DynamicObjectCollection runs = QueryServiceHelper.query(source[0], "tasknumber,billid,status,starttime,endtime,log",
                    new QFilter[]{new QFilter("billtype", "=", billType), filter});
            // Task names by number (a bill type may run the tasks of the entity it inherits from).
            Map<String, String> names = new HashMap<>(8);
            for (DynamicObject task : QueryServiceHelper.query(source[1], "number,name", new QFilter[]{new QFilter("number", "in",
                    runs.stream().map(run -> run.getString("tasknumber")).collect(Collectors.toSet()))})) {
                names.put(task.getString("number"), task.getString("name"));
            }
            // Oldest first, so the last run of a task gives its state.
            runs.sort(Comparator.comparing(run -> run.getDate("starttime")));
            for (DynamicObject run : runs) {
                String number = run.getString("tasknumber");
                if (ignoreTaskNumbers != null && ignoreTaskNumbers.contains(number)) {
                    continue;
                }
                BgTaskDetailInfo info = bills.computeIfAbsent(run.getString("billid"), k -> new LinkedHashMap<>())
                        .computeIfAbsent(number, k -> new BgTaskDetailInfo());
                info.setTaskNumber(number);
                info.setTaskName(names.get(number));
                info.setSrcInfo(source[2]);
                info.setBillType(billType);
                info.setBillId(run.getString("billid"));
                info.setTaskExecuteResult(run.getString("status"));
                info.setTaskStartTime(text(run.getDate("starttime")));
                info.setTaskEndTime(text(run.getDate("endtime")));
                info.setTaskExecuteResultDesc(run.getString("log"));
                info.setTaskExecuteDisplayResult(run.getString("log"));
                TaskDetail detail = new TaskDetail();
                detail.setTaskExcuteTime(info.getTaskStartTime());
                detail.setTaskStatus(info.getTaskExecuteResult());
                detail.setTaskExcuteResult(info.getTaskExecuteResultDesc());
                if (info.getTaskDetailList() == null) {
                    info.setTaskDetailList(new ArrayList<>());
                }
                info.getTaskDetailList().add(detail);
            }
        }
        Map<String, List<BgTaskDetailInfo>> result = new LinkedHashMap<>();
        bills.forEach((billId, tasks) -> result.put(billId, new ArrayList<>(tasks.values())));
        return result;
    }

    private static String text(Date time) {
        return time == null ? null : new Timestamp(time.getTime()).toString();
    }
}
