package kd.bd.gbs.plugin.largeboard.designer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import kd.bd.gbs.plugin.largeboard.helper.SysParamHelper;
import kd.bos.context.RequestContext;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.threads.ThreadPools;
import kd.bos.util.ExceptionUtils;

/**
 * 多线程控制的方法集合
 */
public class ReportDesignScheduleService {
    /**
     * 日志
     */
    private static final Log logger = LogFactory.getLog(ReportDesignScheduleService.class);


    /**
     * 批量执行任务，等待所有任务执行完毕
     *
     * @param dataServices
     * @return
     */
    public JSONObject batchRunDesignSchedule(List<Long> dataServices, Map<String, Object> paramMap, JSONObject jsonData) {
        // jsonAll keeps the result of the last task that finished without error, with the
        // components of every such task in its itemList, or stays empty.
        // The latch count equals the list size, and an empty list makes await return at once.
        JSONObject jsonAll = new JSONObject();
        JSONArray itemList = new JSONArray();
        // 计数器数量为插件数量
        CountDownLatch latch = new CountDownLatch(dataServices.size());
        try {
            // This value is only logged. The pool size comes from the system parameters.
            int coreTreadCount = Runtime.getRuntime().availableProcessors();
            logger.info("coreTreadCount = " + coreTreadCount + "; \u672c\u6b21\u6267\u884c\u7684\u63d2\u4ef6 \uff1a"  + JSON.toJSONString(dataServices));
            ExecutorService executor =  getExecutorService();
            // 循环将需要执行的方法加入到线程池里去
            for (Long dataService : dataServices) {
                // Waiting on each future before submitting the next one runs the tasks one at a
                // time in list order. Each task gets its own deep copy of jsonData, so it sees every component
                // and writes only into its own copies of them.
                Future<JSONObject> future = submitDesignSchedule(executor, dataService, paramMap, latch, JSON.parseObject(jsonData.toJSONString()));
                try {
                    //每次循环等待当前任务执行完成
                    jsonAll = future.get();
                    itemList.addAll(jsonAll.getJSONArray("itemList"));
                    jsonAll.put("itemList", itemList);
                } catch (ExecutionException e) {
                    // A failed task is logged and the loop goes on. Its latch count was already
                    // released in its finally block.
                    logger.error(ExceptionUtils.getExceptionStackTraceMessage(e));
                }
            }
            // 等待所有任务完成
            latch.await();

            logger.info("\u5355\u6b21\u8bf7\u6c42\u7ebf\u7a0b\u6c60\u6267\u884c\u5b8c\u6210\uff0c \u672c\u6b21\u6267\u884c\u7684\u63d2\u4ef6 \uff1a"  + JSON.toJSONString(dataServices));

            return jsonAll;
        } catch (InterruptedException e) {
            logger.info("\u5355\u6b21\u8bf7\u6c42\u7ebf\u7a0b\u6c60\u6267\u884c\u5f02\u5e38\uff1a" + ExceptionUtils.getExceptionStackTraceMessage(e));
            // An interrupt during get or await is rethrown as a business exception.
            throw new KDBizException(ExceptionUtils.getExceptionStackTraceMessage(e));
        }
    }

    /**
     * 按入参插件定义任务线程
     *
     * @param executor
     * @param dataService
     * @param paramMap
     * @param latch
     * @return
     */
    private Future<JSONObject> submitDesignSchedule(ExecutorService executor, Long dataService, Map<String, Object> paramMap, CountDownLatch latch, JSONObject jsonData) {
        //创建任务并提交到线程池
        DesignScheduleTask task = new DesignScheduleTask(dataService, paramMap, latch, jsonData);
        return executor.submit(task);
    }

    /**
     * 按租户缓存的线程池
     */
    private static final Map<String, ExecutorService> EXECUTOR_MAP = new HashMap<>();

    /**
     * 根据租户获取缓存的线程池
     * @return ExecutorService
     */
    private ExecutorService getExecutorService() {
        // The lock guards a plain HashMap shared by all requests. One pool per tenant is created
        // on first use and kept for the life of the class.
        synchronized (EXECUTOR_MAP) {
            String tenantId = RequestContext.get().getTenantId();
            ExecutorService executorService = EXECUTOR_MAP.get(tenantId);
            if (executorService == null) {
                executorService = ThreadPools.newCachedExecutorService("ReportDesignScheduleService" + tenantId, getCoreThreadSize(), getMaxThreadSize());
                EXECUTOR_MAP.put(tenantId, executorService);
            }
            return executorService;
        }
    }
    /**
     * 获取设置的最大线程数
     * @return int
     */
    private int getMaxThreadSize() {
        Integer maxThreadCount = SysParamHelper.getSysParamValue("maxthreadcount",Integer.class);
        // A null parameter throws when unboxed. A value of zero or below falls back to 8.
        if (maxThreadCount    <= 0) {
            maxThreadCount  = 8;
        }
        logger.info("\u6700\u5927\u7ebf\u7a0b\u6570\uff1a" + maxThreadCount);
        return maxThreadCount;
    }
    /**
     * 获取设置的核心线程数
     * @return int
     */
    private int getCoreThreadSize() {
        Integer coreThreadSize = SysParamHelper.getSysParamValue("corethreadcount",Integer.class);
        logger.info("\u6838\u5fc3\u7ebf\u7a0b\u6570\uff1a" + coreThreadSize);
        // No default applies here, so a null parameter throws when unboxed to int.
        return coreThreadSize;
    }
}
