/*
 * Exercises the collection plug-ins through executeOperate. Each test builds bills with the
 * fill-based helpers, stores setup data directly with save, runs one operation with run, and
 * asserts on bills reloaded through stored. Tests that query by org make fresh orgs, so those
 * queries find only bills made in the same test.
 */
package kd.fi.dcm.opplugin;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** Runs the plug-ins' jobs through executeOperate, as the host does. */
class DcmOperationTest {

    private static final String RECORD = "dcm_collrecord", ACTION = "dcm_action", SRC = "srcentry",
            DETAIL = "actiondetailentry", ORG = "bos_org", AR = "ar_finarbill";

    @Test
    void recordSaveSumsOpenRowsAndKeepsAnEmptyHeader() {
        // Ten days ago at 23:59: the elapsed time to now is under 10 full days, so expecting 10
        // overdue days checks that days are counted by calendar date.
        Date earliest = Date.from(LocalDate.now().minusDays(10).atTime(23, 59).atZone(ZoneId.systemDefault()).toInstant());
        Date latest = days(-3);
        DynamicObject record = newBill(RECORD), empty = newBill(RECORD, "overdueamt", BigDecimal.ONE);
        addRow(record, SRC, "e_srcoveramount", new BigDecimal("100"), "e_srcduedate", latest);
        addRow(record, SRC, "e_srcoveramount", new BigDecimal("50"), "e_srcduedate", earliest);
        // The closed row has the largest amount and the oldest date, and must count in neither the
        // sum nor the earliest date.
        addRow(record, SRC, "e_srcoveramount", new BigDecimal("999"), "e_srcduedate", days(-30), "e_isclose", true);
        run("save", RECORD, record, empty);
        record = stored(record);
        assertEquals(new BigDecimal("150"), record.getBigDecimal("overdueamt"));
        assertEquals(earliest, record.getDate("earlistdate"));
        assertEquals(latest, record.getDate("lastestdate"));
        assertEquals(10, record.getInt("overdueday"));
        // A record with no rows keeps the header value it was saved with.
        assertEquals(BigDecimal.ONE, stored(empty).getBigDecimal("overdueamt"));
    }

    @Test
    void outerContactIsStoredEnabled() {
        DynamicObject contact = newBill("dcm_outercontact", "enable", "0");
        run("save", "dcm_outercontact", contact);
        assertEquals("1", stored(contact).get("enable"));
    }

    @Test
    void handMadeBillsAreEachLinkedToANewRowAndTheirRepaymentsOrdered() {
        DynamicObject record = newBill(RECORD);
        // An existing row with seq 4, so new rows must be numbered after it.
        addRow(record, DETAIL, "seq", 4, "ac_actionbillno", "2481043411950800");
        save(record);
        DynamicObject first = handMade(record, "A"), second = handMade(record, "B"), third = handMade(record, "C");
        // 0 counts as no link, so A still gets a new row.
        first.set("sourceentryid", 0L);
        Date earliest = days(1);
        addRow(first, "backentry", "e_backdate", days(5));
        addRow(first, "backentry", "e_backdate", earliest);
        run("save", ACTION, first);
        // Two bills in one call, then B again: re-saving a linked bill must not add a row, which
        // leaves the old row plus one each for A, B and C.
        run("save", ACTION, second, third);
        run("save", ACTION, second);
        DynamicObjectCollection rows = stored(record).getDynamicObjectCollection(DETAIL);
        assertEquals(4, rows.size());
        assertEquals(rows.get(3).getPkValue(), third.get("sourceentryid"));
        // seq continues from the highest: the existing row has 4, A gets 5 and B gets 6.
        assertEquals(6, rows.get(2).getInt("seq"));
        assertEquals(rows.get(2).getPkValue(), second.get("sourceentryid"));
        first = stored(first);
        assertEquals(rows.get(1).getPkValue(), first.get("sourceentryid"));
        assertEquals(rows.get(1).getPkValue(), first.getDynamicObjectCollection("billhead_lk").get(0).get("billhead_lk_sid"));
        DynamicObjectCollection back = first.getDynamicObjectCollection("backentry");
        // The +1 day repayment, added second, comes first after save, and the second row carries
        // seq 2.
        assertEquals(earliest, back.get(0).getDate("e_backdate"));
        assertEquals(2, back.get(1).getInt("seq"));
    }

    @Test
    void autoPushedOrLinkedBillsAndAFailedLinkLeaveTheRecordAlone() {
        DynamicObject record = save(newBill(RECORD)), auto = handMade(record, "A"), linked = handMade(record, "B");
        // An auto-pushed bill and one already linked to row 99 add no row.
        auto.set("isautopush", true);
        linked.set("sourceentryid", 99L);
        run("save", ACTION, auto, linked);
        DynamicObject noLink = newBill(ACTION, "sourcebillid", record.getPkValue());
        // Without a billhead_lk row the save throws, and the record must still have no detail
        // rows.
        assertThrows(IndexOutOfBoundsException.class, () -> run("save", ACTION, noLink));
        assertTrue(stored(record).getDynamicObjectCollection(DETAIL).isEmpty());
    }

    @Test
    void deleteRemovesItsRowAndRecomputesTheRecord() {
        DynamicObject record = save(newBill(RECORD)), deleted = handMade(record, "A"), kept = handMade(record, "B");
        run("save", ACTION, deleted);
        run("save", ACTION, kept);
        // Reloads first because the action saves changed the stored record; the 10 row is stored
        // directly, so only the delete can recompute the header to 10.
        addRow(record = stored(record), SRC, "e_srcoveramount", BigDecimal.TEN);
        save(record);
        run("delete", ACTION, deleted);
        record = stored(record);
        assertEquals(kept.get("sourceentryid"), record.getDynamicObjectCollection(DETAIL).get(0).getPkValue());
        assertEquals(1, record.getDynamicObjectCollection(DETAIL).size());
        assertEquals(BigDecimal.TEN, record.getBigDecimal("overdueamt"));
    }

    @Test
    void pushRecordsTakesOverdueUnsettledBillsNotYetOnARecordOfTheirOrgs() {
        DynamicObject org = save(newBill(ORG)), other = save(newBill(ORG)), customer = save(newBill("bd_customer"));
        // onRecord is already on a record of this org with no customer; overdue has a customer, so
        // it must go to a new, second record.
        DynamicObject onRecord = arBill(org, 50, -9), overdue = arBill(org, 300, -1);
        overdue.set("customer", customer);
        save(overdue);
        DynamicObject record = record(org, false, onRecord);
        // These are not pushed: the first is due today and not overdue, the second is settled at
        // 0, and the last is in another org.
        arBill(org, 300, 0);
        arBill(org, 0, -5);
        arBill(other, 300, -5);
        run("pushrecordtest", AR, overdue);
        // The existing record keeps its single row, so onRecord was not added twice.
        assertEquals(1, stored(record).getDynamicObjectCollection(SRC).size());
        DynamicObject[] records = recordsOf(org);
        assertEquals(2, records.length);
        assertEquals(customer.getPkValue(), records[1].get("customer.id"));
        DynamicObject row = records[1].getDynamicObjectCollection(SRC).get(0);
        assertEquals(overdue.getPkValue(), row.get("e_srcbillid"));
        // The new record's header is computed by its save from its single 300 row.
        assertEquals(new BigDecimal("300"), records[1].getBigDecimal("overdueamt"));
        assertEquals(0, recordsOf(other).length);
    }

    @Test
    void closeRecordsClosesRowsOfSettledBillsOfTheirOrgs() {
        DynamicObject org = save(newBill(ORG)), other = save(newBill(ORG));
        // A settled bill and one still at 40 on the same record, plus a settled bill on a record
        // of another org.
        DynamicObject settled = arBill(org, 0, -5), record = record(org, false, settled, arBill(org, 40, -5));
        DynamicObject otherRecord = record(other, false, arBill(other, 0, -5));
        run("recordclosetest", AR, settled);
        record = stored(record);
        assertTrue(record.getDynamicObjectCollection(SRC).get(0).getBoolean("e_isclose"));
        assertFalse(record.getDynamicObjectCollection(SRC).get(1).getBoolean("e_isclose"));
        // The other org's row stays open: only rows of the run's orgs change.
        assertFalse(stored(otherRecord).getDynamicObjectCollection(SRC).get(0).getBoolean("e_isclose"));
    }

    @Test
    void updateRecordsRefreshesOpenRows() {
        DynamicObject org = save(newBill(ORG)), bill = arBill(org, 70, -2);
        // Both records point at the same bill with a row amount of 100; only the open one may take
        // 70.
        DynamicObject open = record(org, false, bill), closed = record(org, true, bill);
        run("recordupdatetest", AR, bill);
        DynamicObject row = stored(open).getDynamicObjectCollection(SRC).get(0);
        assertEquals(new BigDecimal("70"), row.getBigDecimal("e_srcoveramount"));
        assertEquals(bill.getDate("duedate"), row.getDate("e_srcduedate"));
        assertEquals(new BigDecimal("100"), stored(closed).getDynamicObjectCollection(SRC).get(0).getBigDecimal("e_srcoveramount"));
    }

    @Test
    void uncloseRecordsReopensRowsOfBillsUnsettledAgain() {
        DynamicObject org = save(newBill(ORG)), unsettled = arBill(org, 80, -2);
        DynamicObject record = record(org, true, unsettled, arBill(org, 0, -2));
        run("recordunclosetest", AR, unsettled);
        DynamicObjectCollection rows = stored(record).getDynamicObjectCollection(SRC);
        assertFalse(rows.get(0).getBoolean("e_isclose"));
        assertEquals(new BigDecimal("80"), rows.get(0).getBigDecimal("e_srcoveramount"));
        // A bill still at 0 leaves its closed row closed.
        assertTrue(rows.get(1).getBoolean("e_isclose"));
    }

    @Test
    void pushActionsMakesABillForEachDueUnpushedRow() {
        DynamicObject org = save(newBill(ORG)), record = newBill(RECORD, "org", org);
        // Due today and unpushed; the next row is due tomorrow, and the last was already pushed
        // yesterday.
        DynamicObject due = addRow(record, DETAIL, "ac_collectiondate", new Date(), "ac_ispush", false);
        addRow(record, DETAIL, "ac_collectiondate", days(1));
        addRow(record, DETAIL, "ac_collectiondate", days(-1), "ac_ispush", true);
        save(record);
        run("pushactiontest", AR, arBill(org, 1, 1));
        DynamicObject[] actions = BusinessDataServiceHelper.load(ACTION, "*",
                new QFilter[] {new QFilter("sourcebillid", "=", record.getPkValue())});
        // One action only: neither tomorrow's row nor the already pushed row produces one.
        assertEquals(1, actions.length);
        assertEquals(due.getPkValue(), actions[0].get("sourceentryid"));
        assertTrue(actions[0].getBoolean("isautopush"));
        DynamicObjectCollection rows = stored(record).getDynamicObjectCollection(DETAIL);
        assertTrue(rows.get(0).getBoolean("ac_ispush"));
        assertEquals(actions[0].getPkValue(), rows.get(0).get("ac_actiontbillid"));
        assertFalse(rows.get(1).getBoolean("ac_ispush"));
    }

    /**
     * values are name-value pairs; an odd count throws ArrayIndexOutOfBoundsException and a
     * non-String name throws ClassCastException.
     */
    private static DynamicObject fill(DynamicObject obj, Object... values) {
        for (int i = 0; i < values.length; i += 2) {
            obj.set((String) values[i], values[i + 1]);
        }
        return obj;
    }

    private static DynamicObject newBill(String entity, Object... values) {
        return fill(BusinessDataServiceHelper.newDynamicObject(entity), values);
    }

    private static DynamicObject addRow(DynamicObject bill, String entry, Object... values) {
        return fill(bill.getDynamicObjectCollection(entry).addNew(), values);
    }

    /**
     * Stores the bill directly, without running an operation.
     */
    private static DynamicObject save(DynamicObject bill) {
        SaveServiceHelper.save(new DynamicObject[] {bill});
        return bill;
    }

    /**
     * A fresh load by id and entity name, so assertions see what the store holds rather than the
     * local object.
     */
    private static DynamicObject stored(DynamicObject bill) {
        return BusinessDataServiceHelper.loadSingle(bill.getPkValue(), bill.getDataEntityType().getName());
    }

    private static void run(String operation, String entity, DynamicObject... bills) {
        OperationServiceHelper.executeOperate(operation, entity, bills, OperateOption.create());
    }

    /**
     * An unsaved hand-made action pointing at the record, with the one billhead_lk row its save
     * needs.
     */
    private static DynamicObject handMade(DynamicObject record, String billNo) {
        DynamicObject action = newBill(ACTION, "billno", billNo, "sourcebillid", record.getPkValue());
        addRow(action, "billhead_lk");
        return action;
    }

    private static DynamicObject arBill(DynamicObject org, int amount, int dueDays) {
        return save(newBill(AR, "org", org, "unsettleamount", new BigDecimal(amount), "duedate", days(dueDays)));
    }

    /** A saved record of the org with a row of amount 100 for each AR bill. */
    private static DynamicObject record(DynamicObject org, boolean closed, DynamicObject... arBills) {
        DynamicObject record = newBill(RECORD, "org", org);
        for (DynamicObject arBill : arBills) {
            addRow(record, SRC, "e_srcbillid", arBill.getPkValue(), "e_srcoveramount", new BigDecimal("100"), "e_isclose", closed);
        }
        return save(record);
    }

    private static DynamicObject[] recordsOf(DynamicObject org) {
        return BusinessDataServiceHelper.load(RECORD, "*", new QFilter[] {new QFilter("org.id", "=", org.getPkValue())});
    }

    /**
     * Long arithmetic: 30 days is 2,592,000,000 ms, beyond the int range.
     */
    private static Date days(int days) {
        return new Date(System.currentTimeMillis() + days * 86400000L);
    }
}
