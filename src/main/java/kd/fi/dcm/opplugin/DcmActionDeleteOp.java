/*
 * When a collection bill is deleted, removes the matching detail row from its source collection
 * record and saves that record again. onPreparePropertys makes sure sourcebillid and sourceentryid
 * are loaded on each bill, because endOperationTransaction reads them once the delete transaction
 * has finished. For every bill with a source record, unActionClose loads the record, gets a copy
 * of its actiondetailentry rows from deleteActionEntryRow without the row whose id equals the
 * bill's sourceentryid, and runs the dcm_collrecord save operation on the result.
 */
package kd.fi.dcm.opplugin;

import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * @description 催收删除插件
 */
public class DcmActionDeleteOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        List<String> list = e.getFieldKeys();
        list.add("sourcebillid");
        list.add("sourceentryid");
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        String key = e.getOperationKey();
        DynamicObject[] objs = e.getDataEntities();
        if(objs != null && objs.length > 0){
            for(int i=0;i<objs.length;i++){
                Long sourceId = objs[i].getLong("sourcebillid");
                // A value of 0 means the bill was not generated from a collection record, so there
                // is nothing to remove.
                if(sourceId != 0){
                    // 加载源催收记录单
                    DynamicObject sourceBill = BusinessDataServiceHelper.loadSingle(sourceId, "dcm_collrecord");
                    // 反关闭
                    if ("delete".equals(key)){
                        this.unActionClose(objs[i], sourceBill);
                    }
                }
            }
        }
    }

    /**
     * 反关闭催收记录单
     * @param tarBill   要删除的催收单据
     * @param sourceBill    待更新的源单据
     */
    private void unActionClose(DynamicObject tarBill,DynamicObject sourceBill){
        DynamicObjectCollection collection = sourceBill.getDynamicObjectCollection("actiondetailentry");
        DynamicObjectCollection returnNewEntryRow = deleteActionEntryRow(collection,tarBill);
        sourceBill.set("actiondetailentry",returnNewEntryRow);
        DynamicObject[] recordBills = new DynamicObject[]{sourceBill};
        // The record goes through the full dcm_collrecord save operation, not a direct write, so
        // that entity's save plugins also run on it.
        OperationServiceHelper.executeOperate("save", "dcm_collrecord", recordBills,OperateOption.create());
    }

    /**
     * 根据源单分录ID删除催收明细分录行
     * @param collection    源单的分录行
     * @param actionBill   当前删除的催收单据
     */
    private DynamicObjectCollection deleteActionEntryRow(DynamicObjectCollection collection,DynamicObject actionBill){
        // Rows are removed from a clone so the loop below can iterate the original collection
        // without being changed under it.
        DynamicObjectCollection returnNewEntryRow = (DynamicObjectCollection)collection.clone();
        for (DynamicObject coll : collection) {
            // Every row whose id equals the bill's sourceentryid is dropped; if none matches, the
            // copy equals the original and the record is still saved unchanged.
            if (coll.getLong("id") == actionBill.getLong("sourceentryid")){
                returnNewEntryRow.remove(coll);
            }
        }
        return returnNewEntryRow;
    }

}
