// Stands in for the host platform's class of this name: runs an operation on bills as the host
// does, through the plug-ins that the metadata binds to it.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;

public class OperationServiceHelper {

    /** Save and submit store the bills, delete removes them, any other key changes no data. */
    public static void executeOperate(String operationKey, String entityNumber, DynamicObject[] bills,
            OperateOption option) {
        List<AbstractOperationServicePlugIn> plugIns = new ArrayList<>();
        for (String className : EntityMetadataCache.getPlugIns(entityNumber, operationKey)) {
            try {
                plugIns.add((AbstractOperationServicePlugIn) Class.forName(className).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        PreparePropertysEventArgs prepare = new PreparePropertysEventArgs();
        plugIns.forEach(plugIn -> plugIn.onPreparePropertys(prepare));
        plugIns.forEach(plugIn -> plugIn.beforeExecuteOperationTransaction(new BeforeOperationArgs(bills)));
        plugIns.forEach(plugIn -> plugIn.beginOperationTransaction(new BeginOperationTransactionArgs(bills)));
        if ("save".equals(operationKey) || "submit".equals(operationKey)) {
            SaveServiceHelper.save(bills);
        } else if ("delete".equals(operationKey)) {
            for (DynamicObject bill : bills) {
                SaveServiceHelper.STORE.remove(bill.getPkValue());
            }
        }
        plugIns.forEach(plugIn -> plugIn.endOperationTransaction(new EndOperationTransactionArgs(operationKey, bills)));
    }
}
