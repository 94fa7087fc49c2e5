package com.veltetor.reportwlb;

import com.veltetor.base.model.INoProGuard;

import java.util.List;

/**
 * The body of a click report: the device header and the records.
 */
public class ReportModel<T extends BaseReportDataModel> implements INoProGuard {
    public ReportHeader header;
    public List<T> data;
}
