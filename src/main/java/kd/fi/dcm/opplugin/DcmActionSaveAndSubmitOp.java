/*
 * Keeps collection bills linked to the collection record they came from, and orders their
 * repayment rows. Before the operation transaction, changeRelationShip picks out manually
 * generated bills that name a source record but no source entry. It appends a new detail row to
 * each such record, saves the records in a separate transaction, and takes the id that the save
 * gave the row each bill added. It writes that id into the bill's sourceentryid and first link row,
 * puts the bill's billno on the row in place of the marker, and saves the records again.
 * When the transaction begins, each bill's backentry rows are sorted by e_backdate and their seq
 * renumbered; onPreparePropertys loads every field these steps read.
 */
package kd.fi.dcm.opplugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.botp.runtime.TableDefine;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.dcm.common.util.CollectionUtils;
import kd.fi.dcm.common.util.EmptyUtils;

/**
 * @description 催收单保存插件，维护关联关系
 */
public class DcmActionSaveAndSubmitOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        List<String> list = e.getFieldKeys();
        list.add("strategyid");
        list.add("sourcebillid");
        list.add("sourceentryid");
        list.add("isautopush");
        list.add("billstatus");
        list.add("billno");
        list.add("billhead_lk_sid");
        list.add("billhead_lk_stableid");
        list.add("billhead_lk_sbillid");
        // 回款信息
        list.add("e_backdate");
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {

        // Runs before the transaction, so the sourceentryid and link values set here are already
        // on the bills when the operation's own transaction saves them.
        DynamicObject[] dataEntities = e.getDataEntities();
        // 需要更新关联表中的源单分录ID
        this.changeRelationShip(dataEntities);
    }

    /** 保存时根据回款日期排序 **/
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        for (DynamicObject action : dataEntities){
            DynamicObjectCollection actionEntry = action.getDynamicObjectCollection("backentry");
            // 判断回款状况，非空回款多条时进行排序
            if (CollectionUtils.isNotEmpty(actionEntry)){
                // Rows sort by ascending date, rows without a date last and equal dates in their
                // order; for example, dates 5th, 2nd, 9th become 2nd, 5th, 9th.
                Collections.sort(actionEntry,new Comparator<DynamicObject>() {
                    @Override
                    public int compare(DynamicObject o1, DynamicObject o2) {
                        return Comparator.nullsLast(Comparator.<Date>naturalOrder())
                                .compare(o1.getDate("e_backdate"), o2.getDate("e_backdate"));
                    }
                });

                // After sorting, seq is rewritten as 1..n to match the new order, e.g. the rows
                // above get seq 1, 2, 3.
                for (int i = 0; i < actionEntry.size(); i++) {
                    actionEntry.get(i).set("seq", i + 1);
                }
            }
            action.set("backentry",actionEntry);
        }
    }

    /**
     * 更新关联表中的源单分录ID
     */
    private void changeRelationShip(DynamicObject[] dataEntities){
        List<DynamicObject> handPushActions = new ArrayList<>(dataEntities.length);
        // 需挑选出手工生单的催收单
        for (DynamicObject action : dataEntities) {
            // 催收单根据源单ID反写到催收分录中
            // 启用催收策略催收单保存时不推催收分录
            if (EmptyUtils.isEmpty(action.get("sourcebillid")) || EmptyUtils.isNotEmpty(action.get("sourceentryid"))
                    || action.getBoolean("isautopush")) {
                // 排除掉非手工推生单
                continue;
            }
            handPushActions.add(action);
        }
        if (EmptyUtils.isNotEmpty(handPushActions)) {
            List<Long> srcIds = handPushActions.stream().map(bill -> bill.getLong("sourcebillid"))
                    .collect(Collectors.toList());
            // Only the detail-entry fields listed by getRecordSelector are loaded, so the save
            // below writes back those fields.
            DynamicObject[] records =
                    BusinessDataServiceHelper.load("dcm_collrecord", String.join(",", getRecordSelector()), new QFilter[] {
                            new QFilter("id", "in", srcIds) });
            // Records are indexed by primary key so each bill can find its own source record in
            // the loops below.
            Map<Object, DynamicObject> recordMap =
                    Arrays.stream(records).collect(Collectors.toMap(DataEntityBase::getPkValue, bill -> bill));
            DynamicObjectType recordType = records[0].getDataEntityType();
            // The new detail row needs the row type of the actiondetailentry collection, which is
            // read from the entry property of the record's type.
            DynamicObjectType entryType =
                    ((EntryProp)recordType.getProperty("actiondetailentry")).getDynamicCollectionItemPropertyType();
            List<DynamicObject> toSaveRecord = new ArrayList<>(records.length);
            // 各手工催收单新增的分录行
            Map<DynamicObject, DynamicObject> newRows = new IdentityHashMap<>(handPushActions.size());
            for (DynamicObject handPushAction : handPushActions) {
                Long sourceBillId = handPushAction.getLong("sourcebillid");
                DynamicObject record = recordMap.get(sourceBillId);
                int seq = this.getLargeSeq(record);
                DynamicObject row = new DynamicObject(entryType);
                // The new row gets one more than the highest existing seq, e.g. existing seq 1, 2,
                // 4 gives 5.
                row.set("seq", ++seq);
                // 临时标记新增行，关联后替换为催收单号
                row.set("ac_actionbillno", "2481043411950800");
                DynamicObjectCollection actionDetailEntry = record.getDynamicObjectCollection("actiondetailentry");
                actionDetailEntry.add(row);
                newRows.put(handPushAction, row);
                toSaveRecord.add(record);
            }
            // 保存
            if (EmptyUtils.isNotEmpty(toSaveRecord)) {
                // requiresNew runs the record save in its own transaction, separate from the
                // operation's, so it is committed or rolled back on its own when closed.
                TXHandle txHandle = TX.requiresNew();
                try {
                    SaveServiceHelper.save(toSaveRecord.toArray(new DynamicObject[0]));

                    // The table id of the record's actiondetailentry table is stored on the bill's
                    // link row as the source table.
                    TableDefine tableDefine = EntityMetadataCache.loadTableDefine("dcm_collrecord","actiondetailentry");
                    Long srcTableId = tableDefine.getTableId();

                    for (DynamicObject handPushAction : handPushActions) {
                        Long sourceBillId = handPushAction.getLong("sourcebillid");
                        DynamicObject record = recordMap.get(sourceBillId);
                        DynamicObjectCollection actionDetailEntry = record.getDynamicObjectCollection("actiondetailentry");
                        // The loop reads the new rows' primary keys from the same in-memory record
                        // objects that were just saved, finding the row this bill added.
                        List<DynamicObject> newRow =
                                actionDetailEntry.stream()
                                        .filter(ac -> ac == newRows.get(handPushAction))
                                        .collect(Collectors.toList());
                        // A bill is linked only when its new row is found; without it, its link
                        // fields and sourceentryid stay unchanged.
                        if (newRow != null && newRow.size() == 1) {
                            // Only the first row of billhead_lk is written, so the bill must
                            // already have at least one link row.
                            DynamicObjectCollection billHeadLk = handPushAction.getDynamicObjectCollection("billhead_lk");
                            billHeadLk.get(0).set("billhead_lk_stableid", srcTableId);
                            billHeadLk.get(0).set("billhead_lk_sid", newRow.get(0).getPkValue());
                            billHeadLk.get(0).set("billhead_lk_sbillid", handPushAction.get("sourcebillid"));
                            handPushAction.set("sourceentryid", newRow.get(0).getPkValue());
                            // 已关联，催收单号替换临时标记
                            newRow.get(0).set("ac_actionbillno", handPushAction.getString("billno"));
                        }
                    }
                    SaveServiceHelper.save(toSaveRecord.toArray(new DynamicObject[0]));
                } catch (Exception exception) {
                    // Any failure rolls back the record save and is rethrown, so the operation
                    // fails rather than leaving unlinked rows saved.
                    txHandle.markRollback();
                    throw exception;
                } finally {
                    // Closing the handle ends the separate transaction, committing it unless
                    // markRollback was called.
                    txHandle.close();
                }

            }

        }
    }

    /**
     * 获取催收明细分录最大序号
     * @param bill dcm_collrecord DynamicObject
     */
    private int getLargeSeq(DynamicObject bill) {
        // Starts at 0, so a record with no detail rows gives the new row seq 1.
        int seq = 0;
        DynamicObjectCollection actionDetailEntry = bill.getDynamicObjectCollection("actiondetailentry");
        for (DynamicObject row : actionDetailEntry) {
            int acSeq = row.getInt("seq");
            seq = Math.max(seq, acSeq);
        }
        return seq;
    }

    /**
     * The list is joined with commas by the caller to form the field selector for loading
     * dcm_collrecord.
     */
    private List<String> getRecordSelector(){
        List<String> selector = new ArrayList<>(128);
        selector.add("actiondetailentry");
        selector.add("actiondetailentry.seq");
        selector.add("actiondetailentry.ac_actionbillno");
        selector.add("actiondetailentry.ac_collectiondate");
        selector.add("actiondetailentry.ac_collectionmethod");
        selector.add("actiondetailentry.ac_collectionbackamt");
        selector.add("actiondetailentry.ac_overdueamt");
        selector.add("actiondetailentry.ac_currency");
        selector.add("actiondetailentry.ac_innerposition");
        selector.add("actiondetailentry.ac_inneruser");
        selector.add("actiondetailentry.ac_guestposition");
        selector.add("actiondetailentry.ac_guestuser");
        selector.add("actiondetailentry.ac_directions");
        // 关联催收单
        selector.add("actiondetailentry.ac_actiontbillid");
        selector.add("actiondetailentry.ac_actioncreatedate");
        // 关联催收策略
        selector.add("actiondetailentry.ac_strategyid");
        selector.add("actiondetailentry.ac_strategyentryid");
        selector.add("actiondetailentry.ac_ispush");
        selector.add("actiondetailentry.ac_guestphone");
        selector.add("actiondetailentry.ac_guestemail");
        selector.add("actiondetailentry.ac_earlistdate");
        selector.add("actiondetailentry.ac_lastestdate");
        selector.add("actiondetailentry.ac_overduereason");
        selector.add("actiondetailentry.ac_overduereason");
        return selector;
    }


}
