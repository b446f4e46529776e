/*
 * Drives the collection plug-ins end to end. It stores an org, saves a collection record and an
 * outer contact through their save operations, and takes a hand-made action through save, submit
 * and delete. It then runs five operations on one AR bill in turn, printing stored bills after
 * each step. The helper operate sends each call through executeOperate and prints the bill
 * reloaded from the store, so the output shows what the operation left behind rather than the
 * local object.
 */
package kd.fi.dcm.example;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * The example start: does the host's part, runs each job of the plug-ins through executeOperate
 * as a user would, and prints what each left in the store.
 */
public class DcmExample {

    public static void main(String[] args) {
        DynamicObject org = BusinessDataServiceHelper.newDynamicObject("bos_org");
        SaveServiceHelper.save(new DynamicObject[] {org});
        DynamicObject record = BusinessDataServiceHelper.newDynamicObject("dcm_collrecord");
        record.set("org", org);
        // Due offsets in days; the amount is 100 minus the offset, so -10 gives 110, -3 gives 103
        // and -30 gives 130, and only the -30 row is closed.
        for (int due : new int[] {-10, -3, -30}) {
            DynamicObject row = record.getDynamicObjectCollection("srcentry").addNew();
            row.set("e_srcoveramount", new BigDecimal(100 - due));
            row.set("e_srcduedate", days(due));
            row.set("e_isclose", due == -30);
        }
        operate("save", record);
        DynamicObject contact = BusinessDataServiceHelper.newDynamicObject("dcm_outercontact");
        contact.set("enable", "0");
        operate("save", contact);

        // 由催收记录手工下推的催收单，带下推给的关联行
        DynamicObject action = BusinessDataServiceHelper.newDynamicObject("dcm_action");
        action.set("billno", "CS-0001");
        action.set("sourcebillid", record.getPkValue());
        // The link row is required: DcmOperationTest expects saving an action without one to throw
        // IndexOutOfBoundsException.
        action.getDynamicObjectCollection("billhead_lk").addNew();
        // Repayment dates are added out of order, +5 days before +2; the test expects saving to
        // put the earliest first.
        action.getDynamicObjectCollection("backentry").addNew().set("e_backdate", days(5));
        action.getDynamicObjectCollection("backentry").addNew().set("e_backdate", days(2));
        for (String operation : new String[] {"save", "submit", "delete"}) {
            operate(operation, action);
            System.out.println("  " + BusinessDataServiceHelper.loadSingle(record.getPkValue(), "dcm_collrecord"));
        }

        // 逾期的应收单，与今天的催收计划
        DynamicObject arBill = BusinessDataServiceHelper.newDynamicObject("ar_finarbill");
        arBill.set("org", org);
        arBill.set("duedate", days(-5));
        // Reloads so the detail row goes onto the record as the action operations left it in the
        // store, not onto the object built above.
        record = BusinessDataServiceHelper.loadSingle(record.getPkValue(), "dcm_collrecord");
        record.getDynamicObjectCollection("actiondetailentry").addNew().set("ac_collectiondate", new Date());
        // Stored directly, without the record's save operation; a collection date of today is due
        // for DcmActionPushTask, since a difference of 0 days is not below 0.
        SaveServiceHelper.save(new DynamicObject[] {record});
        String[] operations = {"pushrecordtest", "recordclosetest", "recordunclosetest", "recordupdatetest", "pushactiontest"};
        int[] unsettled = {300, 0, 120, 90, 90};
        for (int i = 0; i < operations.length; i++) {
            // Tasks read AR bills from the store through load, so each amount must be saved before
            // its operation runs.
            arBill.set("unsettleamount", new BigDecimal(unsettled[i]));
            SaveServiceHelper.save(new DynamicObject[] {arBill});
            operate(operations[i], arBill);
            System.out.println("  " + Arrays.toString(BusinessDataServiceHelper.load("dcm_collrecord", "*",
                    new QFilter[] {new QFilter("org.id", "=", org.getPkValue())})));
        }
        System.out.println(Arrays.toString(BusinessDataServiceHelper.load("dcm_action", "*", new QFilter[0])));
    }

    private static void operate(String operation, DynamicObject bill) {
        String entity = bill.getDataEntityType().getName();
        OperationServiceHelper.executeOperate(operation, entity, new DynamicObject[] {bill}, OperateOption.create());
        System.out.println(operation + " " + entity + ": " + BusinessDataServiceHelper.loadSingle(bill.getPkValue(), entity));
    }

    private static Date days(int days) {
        // Multiplying by a long keeps the product in long: 30 days is 2,592,000,000 ms, past
        // Integer.MAX_VALUE.
        return new Date(System.currentTimeMillis() + days * 86400000L);
    }
}
