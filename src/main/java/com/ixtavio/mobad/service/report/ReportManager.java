package com.ixtavio.mobad.service.report;

import com.ixtavio.cmn.an.logan.LoganLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Collects the ad events of every network adapter as comma-separated report lines, in order.
 * Sending them is the job of the SDK core, which is not part of this library.
 */
public final class ReportManager {
    /**
     * Created eagerly when the class loads, so every adapter shares one list.
     */
    private static final ReportManager INSTANCE = new ReportManager();
    /**
     * Copy-on-write lets adapters add from any thread while another reads, but each add copies the
     * whole list.
     */
    private final List<String> reports = new CopyOnWriteArrayList<>();

    public static ReportManager getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the live list, not a copy: callers see later lines and can clear it.
     */
    public List<String> getReports() {
        return reports;
    }

    private void add(String... fields) {
        // Fields are joined as given. A field holding a comma shifts every later column, and a
        // null field becomes "null".
        String line = String.join(",", fields);
        LoganLog.debug("ReportManager", line);
        reports.add(line);
    }

    /**
     * firstClick is true only for the first click since the ad loaded.
     */
    public void reportClick(String adId, String channel, String extra1, String extra2, boolean firstClick) {
        add("click", adId, channel, extra1, extra2, String.valueOf(firstClick));
    }

    public void reportClose(String adId, String channel) {
        add("close", adId, channel);
    }

    public void reportExposure(String adId, String channel, boolean firstExposure) {
        add("exposure", adId, channel, String.valueOf(firstExposure));
    }

    public void reportLoadSuccess(String adId, String channel, String requestParam, long costMillis) {
        add("load", adId, channel, requestParam, String.valueOf(costMillis));
    }

    public void reportLoadFailure(String adId, String channel, String requestParam, int sdkCode, long costMillis) {
        add("fail", adId, channel, requestParam, String.valueOf(sdkCode), String.valueOf(costMillis));
    }
}
