/*
 * Sets enable to "1" on every outer contact being saved, at the start of the save transaction, so
 * each saved contact is stored as enabled whatever value it arrived with.
 */
package kd.fi.dcm.opplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;

/**
 * @description 外部联系人保存插件，保存时设为启用
 */
public class DcmOuterContactSaveOp extends AbstractOperationServicePlugIn {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        for (DynamicObject object : dataEntities) {
            object.set("enable","1");
        }
    }
}
