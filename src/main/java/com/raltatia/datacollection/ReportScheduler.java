package com.raltatia.datacollection;

/** Decides when the Reporter's reports are sent; created once by Util.initSingletons. */
public final class ReportScheduler {
    public static ReportScheduler instance;
    final Reporter reporter;

    public ReportScheduler(Reporter reporter) {
        this.reporter = reporter;
    }
}
