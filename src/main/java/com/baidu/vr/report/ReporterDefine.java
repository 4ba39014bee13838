/*
 * Names the keys the reporter uses: the header constants become HTTP request properties that
 * ReporterInterior.initCommonHeader fills in, and the two package-private body constants are
 * written into the common part of every payload.
 */
package com.baidu.vr.report;

public interface ReporterDefine {

    // 产品特定的ID。
    public static final String REPORT_HEADER_SOFT_ID = "soft_id";
    // 设备的ID
    public static final String REPORT_HEADER_DEVICE_ID = "cid";
    // 产品的版本，如果不传会取AndroidManifest中设置的版本名: versionName
    public static final String REPORT_HEADER_CVERSION_ID = "cversion";
    // 体验用户使用的地址
    public static final String REPORT_HEADER_IP_ADDRESS = "cip";
    // 目标的类型，android，iOS，desktop等等。
    public static final String REPORT_HEADER_OS_TYPE = "os_type";
    // OS系统的版本号，整形，自定义。
    public static final String REPORT_HEADER_OS_VERSION = "os_version";
    // 供应商id。
    public static final String REPORT_HEADER_SUPPLY_ID = "supply_id";
    // 自定义id。
    public static final String REPORT_HEADER_CUSTOM_ID = "custom_id";
    // 该参数是作为服务端处理上报数据的等级
    public static final String REPORT_HEADER_X_REPORT_LEVELE_ID = "X-report-level";
    // 每次请求的唯一标识，注意是X-report-nouce。
    public static final String REPORT_HEADER_X_REPORT_NOUCE_ID = "X-report-nouce";

    /**
     * Added by packageData to the common "c" part of each package: the packaging time in epoch
     * milliseconds and the command id passed to report or reportSync.
     */
    static final String REPORT_BODY_COMMONSEND_TIME_STAMP = "send_ts";
    static final String REPORT_BODY_COMMON_CMD_ID = "cmd_id";
}
