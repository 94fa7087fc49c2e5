package com.veltetor.reportwlb;

import com.veltetor.base.model.INoProGuard;

/**
 * Base of every record sent by ReportHelper.reportClick; each report module extends it with its
 * own fields.
 */
public class BaseReportDataModel implements INoProGuard {
}
