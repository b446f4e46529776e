/*
 * Adds each overdue AR bill with an unsettled amount as a source row of the collection record for
 * its org and customer, unless the bill is already on a record of the task's orgs. A record is
 * created when none exists for that pair, and all records that received rows are saved together at
 * the end.
 */
package kd.fi.dcm.business.task;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.dcm.common.task.TaskContext;
import kd.fi.dcm.common.util.DateUtils;

/**
 * @description 推送催收记录：逾期且未推送的应收单加为其组织、客户的催收记录的来源行
 */
public class DcmRecordPushTask extends AbstractDcmTask {

    public DcmRecordPushTask(TaskContext taskContext) {
        super(taskContext);
    }

    @Override
    public void execute() {
        // 按组织、客户索引催收记录，并记下来源行已有的应收单
        Map<List<Object>, DynamicObject> recordMap = new HashMap<>();
        Set<Object> pushedBillIds = new HashSet<>();
        for (DynamicObject record : load(RECORD)) {
            // Arrays.asList compares element by element and allows null, so a record with no
            // customer matches bills with no customer; of two records with the same pair, the one
            // loaded later receives the rows.
            recordMap.put(Arrays.asList(record.get("org.id"), record.get("customer.id")), record);
            // Ids from closed rows count too, so a bill once on a record here is skipped.
            record.getDynamicObjectCollection("srcentry").forEach(row -> pushedBillIds.add(row.get("e_srcbillid")));
        }
        Date now = new Date();
        Set<DynamicObject> changed = new LinkedHashSet<>();
        for (DynamicObject arBill : load(taskContext.getSrcBillEntity())) {
            // 已推送、无未结算金额或未逾期的不推送
            if (pushedBillIds.contains(arBill.getPkValue()) || arBill.getBigDecimal("unsettleamount").signum() <= 0
                    || DateUtils.getDiffDays(arBill.getDate("duedate"), now) <= 0) {
                continue;
            }
            // A record created here stays in the map, so later bills of the same org and customer
            // join it; it is first saved by saveRecords.
            DynamicObject record = recordMap.computeIfAbsent(
                    Arrays.asList(arBill.get("org.id"), arBill.get("customer.id")), key -> {
                        DynamicObject newRecord = BusinessDataServiceHelper.newDynamicObject(RECORD);
                        newRecord.set("org", arBill.get("org"));
                        newRecord.set("customer", arBill.get("customer"));
                        return newRecord;
                    });
            DynamicObject row = record.getDynamicObjectCollection("srcentry").addNew();
            row.set("e_srcbillid", arBill.getPkValue());
            row.set("e_srcoveramount", arBill.getBigDecimal("unsettleamount"));
            row.set("e_srcduedate", arBill.getDate("duedate"));
            changed.add(record);
        }
        saveRecords(changed);
    }
}
