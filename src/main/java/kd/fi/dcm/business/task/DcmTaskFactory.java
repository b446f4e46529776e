/*
 * Picks the task for the Integer type in the context map: 0 pushes records and 3 pushes actions.
 * Types 1, 2 and 4 are DcmRecordRowTask instances that differ only in their row rule, which either
 * changes the row and returns true or leaves it and returns false.
 */
package kd.fi.dcm.business.task;

import kd.fi.dcm.common.task.TaskContext;
import kd.fi.dcm.common.task.TaskResult;

/**
 * @description 按任务参数的 type 取催收任务
 */
public class DcmTaskFactory {

    public static AbstractDcmTask getTaskService(TaskContext taskContext, TaskResult taskResult) {
        Object type = taskContext.getMap().get("type");
        // The cast needs an Integer: a Long or a String throws ClassCastException, and a missing
        // type throws NullPointerException, before default is reached.
        switch ((Integer) type) {
            // 推送催收记录
            case 0:
                return new DcmRecordPushTask(taskContext);
            // 关闭催收记录：应收单已无未结算金额的未关闭行
            case 1:
                return new DcmRecordRowTask(taskContext, (row, arBill) -> {
                    // Already closed rows return false, so their records are not saved again; a
                    // bill at 0 closes its row, while one at 40 does not.
                    if (row.getBoolean("e_isclose") || arBill.getBigDecimal("unsettleamount").signum() > 0) {
                        return false;
                    }
                    row.set("e_isclose", true);
                    return true;
                });
            // 更新催收记录：未关闭行取应收单当前的未结算金额、到期日
            case 2:
                return new DcmRecordRowTask(taskContext, (row, arBill) -> {
                    // Every open row reports a change, even when its amount and date are already
                    // current.
                    if (row.getBoolean("e_isclose")) {
                        return false;
                    }
                    row.set("e_srcoveramount", arBill.getBigDecimal("unsettleamount"));
                    row.set("e_srcduedate", arBill.getDate("duedate"));
                    return true;
                });
            // 推送催收单
            case 3:
                return new DcmActionPushTask(taskContext);
            // 反关闭催收记录：已关闭行的应收单又有未结算金额
            case 4:
                return new DcmRecordRowTask(taskContext, (row, arBill) -> {
                    if (!row.getBoolean("e_isclose") || arBill.getBigDecimal("unsettleamount").signum() <= 0) {
                        return false;
                    }
                    row.set("e_isclose", false);
                    // Only the amount is refreshed on reopening, not the due date.
                    row.set("e_srcoveramount", arBill.getBigDecimal("unsettleamount"));
                    return true;
                });
            default:
                throw new IllegalArgumentException("Unknown task type: " + type);
        }
    }
}
