/*
 * At the start of the save transaction, recomputes each collection record's header summary from
 * its source rows. Rows marked closed are skipped. The e_srcoveramount values of the open rows are
 * summed into overdueamt, and their earliest and latest e_srcduedate are kept. overdueday is the
 * day count from the earliest date to now, as given by DateUtils.getDiffDays. onPreparePropertys
 * makes sure these fields are loaded.
 */
package kd.fi.dcm.opplugin;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.fi.dcm.common.util.DateUtils;

/**
 * 催收记录单保存插件
 */
public class DcmRecordSaveOp extends AbstractOperationServicePlugIn {

	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		super.onPreparePropertys(e);
		List<String> list = e.getFieldKeys();
		list.add("id");
		list.add("srcentry");
		list.add("e_isclose");
		list.add("e_srcoveramount");
		list.add("e_srcduedate");
		list.add("earlistdate");
		list.add("lastestdate");
		list.add("overdueday");
		list.add("overdueamt");
	}

	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs e) {
		DynamicObject[] entities = e.getDataEntities();
		for (DynamicObject obj : entities) {
			this.entrySummary(obj);
		}
	}

	// 分录数据统计，更新字段[最早到期日]、[最晚到期日]、[超期天数]、[超期余额]
	private void entrySummary(DynamicObject record) {
		DynamicObjectCollection srcentry = record.getDynamicObjectCollection("srcentry");
		// With no source rows the header fields are left as they were, not reset to zero.
		if (srcentry == null || srcentry.size() == 0) {
			return;
		}
		Date earlistDate = null;
		Date latestDate = null;
		int overDueDay = 0;
		BigDecimal overDueAmt = BigDecimal.ZERO;
		// Example: open rows with amounts 100 and 50 and due dates the 1st and the 10th give
		// overdueamt 150, earliest the 1st and latest the 10th.
		for (DynamicObject row : srcentry) {
			boolean isClose = row.getBoolean("e_isclose");
			if (isClose) {
				continue;
			}
			BigDecimal eSrcOverAmount = row.getBigDecimal("e_srcoveramount");
			overDueAmt = overDueAmt.add(eSrcOverAmount);
			Date e_srcduedate = row.getDate("e_srcduedate");
			if (e_srcduedate != null) {
				if (earlistDate == null) {
					earlistDate = e_srcduedate;
				} else if (e_srcduedate.before(earlistDate)) {
					earlistDate = e_srcduedate;
				}
				if (latestDate == null) {
					latestDate = e_srcduedate;
				} else if (e_srcduedate.after(latestDate)) {
					latestDate = e_srcduedate;
				}
			}
		}
		// If no open row has a due date, both dates are stored as null and overdueday stays 0.
		if (earlistDate != null) {
			overDueDay = DateUtils.getDiffDays(earlistDate, new Date());
		}
		record.set("earlistdate", earlistDate);
		record.set("lastestdate", latestDate);
		record.set("overdueday", overDueDay);
		record.set("overdueamt", overDueAmt);
	}

}
