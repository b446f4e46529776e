/*
 * After the operation transaction ends, starts a task for the orgs of the selected bills, choosing
 * its variant from the operation key. It collects the distinct org ids of the bills, then fills a
 * TaskContext with source entity ar_finarbill, those org ids and a one-entry map. It runs the
 * service that DcmTaskFactory returns for that context and a fresh TaskResult.
 */
package kd.fi.dcm.opplugin;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.dcm.business.task.DcmTaskFactory;
import kd.fi.dcm.common.task.TaskContext;
import kd.fi.dcm.common.task.TaskResult;

public class DcmTaskErrorTestOp extends AbstractOperationServicePlugIn {

    private static final Log logger = LogFactory.getLog(DcmTaskErrorTestOp.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        List<String> list = e.getFieldKeys();
        list.add("org");
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {

        logger.info("begin to process args.");

        // 获取组织ID
        Set<Long> orgIds = new HashSet<>(8);
        for (DynamicObject info : e.getDataEntities()) {
            // The org id is read through the org reference that onPreparePropertys adds; the set
            // keeps each org once even when many bills share it.
            Long orgId = info.getLong("org.id");
            orgIds.add(orgId);
        }

        // 获取操作类型
        String operationKey = e.getOperationKey();
        // 执行结果
        TaskResult taskResult = new TaskResult();
        // 添加任务参数
        TaskContext taskContext = new TaskContext();
        taskContext.setSrcBillEntity("ar_finarbill");
        taskContext.setOrgIds(orgIds);
        taskContext.setMap(new HashMap<>(1));

        logger.info("DcmTaskErrorTestOp : begin to add the task args.");

        // 推送催收记录异常
        if ("pushrecordtest".equalsIgnoreCase(operationKey)) {
            taskContext.getMap().put("type", 0);
        }
        // 催收记录关闭异常
        else if ("recordclosetest".equalsIgnoreCase(operationKey)) {
            taskContext.getMap().put("type", 1);
        }
        // 催收记录更新异常
        else if ("recordupdatetest".equalsIgnoreCase(operationKey)) {
            taskContext.getMap().put("type", 2);
        }
        // 推送催收单异常
        else if ("pushactiontest".equalsIgnoreCase(operationKey)) {
            taskContext.getMap().put("type", 3);
        }
        // 催收记录反关闭异常
        else if ("recordunclosetest".equalsIgnoreCase(operationKey)) {
            taskContext.getMap().put("type", 4);
        }

        logger.info("DcmTaskErrorTestOp : System.out.print the 'type' : " + taskContext.getMap().get("type"));

        // 执行
        DcmTaskFactory.getTaskService(taskContext, taskResult).execute();

        logger.info("DcmTaskErrorTestOp : task execute over !");

    }
}
