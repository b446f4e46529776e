/*
 * Base of the collection tasks: a subclass implements execute by loading bills of the context's
 * orgs through load, changing collection records in memory, and passing the changed ones to
 * saveRecords, which saves them all in a single save operation call.
 */
package kd.fi.dcm.business.task;

import java.util.Collection;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.fi.dcm.common.task.TaskContext;

/**
 * @description 催收任务，处理任务组织内的单据
 */
public abstract class AbstractDcmTask {

    protected static final String RECORD = "dcm_collrecord";

    protected final TaskContext taskContext;

    protected AbstractDcmTask(TaskContext taskContext) {
        this.taskContext = taskContext;
    }

    public abstract void execute();

    /** 加载任务组织内的单据 */
    protected DynamicObject[] load(String entity) {
        // Only bills whose org id is among the context's org ids are returned.
        return BusinessDataServiceHelper.load(entity, "*",
                new QFilter[] {new QFilter("org.id", "in", taskContext.getOrgIds())});
    }

    /** 通过催收记录单的保存操作保存，由其保存插件重算表头 */
    protected void saveRecords(Collection<DynamicObject> records) {
        OperationServiceHelper.executeOperate("save", RECORD, records.toArray(new DynamicObject[0]),
                OperateOption.create());
    }
}
