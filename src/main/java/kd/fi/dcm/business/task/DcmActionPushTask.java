/*
 * Creates one auto-pushed action for each due, unpushed detail row of the collection records in
 * the task's orgs. It marks each such row as pushed with the new action's id and the run time,
 * then saves every record that had a row pushed.
 */
package kd.fi.dcm.business.task;

import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.fi.dcm.common.task.TaskContext;
import kd.fi.dcm.common.util.DateUtils;

/**
 * @description 推送催收单：催收日期已到且未推送的催收明细行生成催收单
 */
public class DcmActionPushTask extends AbstractDcmTask {

    public DcmActionPushTask(TaskContext taskContext) {
        super(taskContext);
    }

    @Override
    public void execute() {
        // Taken once so every row in the run is compared against, and stamped with, the same
        // instant.
        Date now = new Date();
        Set<DynamicObject> changed = new LinkedHashSet<>();
        for (DynamicObject record : load(RECORD)) {
            for (DynamicObject row : record.getDynamicObjectCollection("actiondetailentry")) {
                Date collectionDate = row.getDate("ac_collectiondate");
                // Rows added for hand-made bills have no collection date.
                if (row.getBoolean("ac_ispush") || collectionDate == null
                        || DateUtils.getDiffDays(collectionDate, now) < 0) {
                    continue;
                }
                DynamicObject action = BusinessDataServiceHelper.newDynamicObject("dcm_action");
                action.set("org", record.get("org"));
                action.set("sourcebillid", record.getPkValue());
                action.set("sourceentryid", row.getPkValue());
                action.set("isautopush", true);
                // Saved before the row is marked so the action id read below is set.
                OperationServiceHelper.executeOperate("save", "dcm_action", new DynamicObject[] {action},
                        OperateOption.create());
                row.set("ac_ispush", true);
                row.set("ac_actiontbillid", action.getPkValue());
                row.set("ac_actioncreatedate", now);
                changed.add(record);
            }
        }
        saveRecords(changed);
    }
}
