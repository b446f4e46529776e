/*
 * Applies the row rule given at construction to each source row of the collection records in the
 * task's orgs whose AR bill is among the loaded bills of those orgs. Only records in which the
 * rule reported a change are saved.
 */
package kd.fi.dcm.business.task;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BiPredicate;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.dcm.common.task.TaskContext;

/**
 * @description 按应收单更新催收记录的来源行（关闭、更新、反关闭）
 */
public class DcmRecordRowTask extends AbstractDcmTask {

    /** Changes a srcentry row from its AR bill and tells whether it did. */
    private final BiPredicate<DynamicObject, DynamicObject> rowUpdate;

    public DcmRecordRowTask(TaskContext taskContext, BiPredicate<DynamicObject, DynamicObject> rowUpdate) {
        super(taskContext);
        this.rowUpdate = rowUpdate;
    }

    @Override
    public void execute() {
        // Collectors.toMap throws IllegalStateException on a repeated key, so each AR bill id must
        // appear once.
        Map<Object, DynamicObject> arBills = Arrays.stream(load(taskContext.getSrcBillEntity()))
                .collect(Collectors.toMap(DataEntityBase::getPkValue, bill -> bill));
        Set<DynamicObject> changed = new LinkedHashSet<>();
        for (DynamicObject record : load(RECORD)) {
            for (DynamicObject row : record.getDynamicObjectCollection("srcentry")) {
                // A row whose bill is outside the task's orgs or not found gets null here and is
                // left as it is.
                DynamicObject arBill = arBills.get(row.get("e_srcbillid"));
                if (arBill != null && rowUpdate.test(row, arBill)) {
                    changed.add(record);
                }
            }
        }
        saveRecords(changed);
    }
}
