/*
 * Sends analytics reports as JSON POSTs from one shared instance. init fixes the target URL,
 * builds the common HTTP headers from caller values with fallbacks from manifest meta-data and
 * device info, and keeps the common body map, so init must run before any report. Each report call
 * packages a command id and key/value data into a map with "c" and "d" parts and hands it to a
 * five-thread pool, and the sync variant blocks up to three seconds for it. A failed send appends
 * the package to a pending list that one background thread, started on the first failure, resends
 * in order.
 */
package com.baidu.vr.report;

import static com.baidu.vr.report.ReporterDefine.*;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 与上报服务器通信。
 * */
public class ReporterInterior {
    private static final String TAG = "ReporterInterior";

    /**
     * Eagerly created sole instance; the private constructor leaves getInstance as the only way
     * in, so all callers share the headers, common data and pending list.
     */
    private static final ReporterInterior INSTANCE = new ReporterInterior();

    /**
     * 上报地址
     */
    private static final String DEFAULT_REPORT_URL = "https://data-collect.example/report"; // 生产环境上报Url
    private static final String TEST_REPORT_URL = "http://data-collect-test.example/report"; // 测试环境上报Url

    /**
     * Set by whichever init overload runs first; both the first send and the retry thread read it
     * at send time.
     */
    private String mReportUrl;

    /**
     * Milliseconds, used as both connect and read timeout and as the retry thread's pause after a
     * failure or an empty queue.
     */
    private static final int SLEEP_TIME = 10000;

    /**
     * Makes only the first init call take effect; later calls return at once whatever their
     * arguments.
     */
    private boolean mInit = false;

    private Context mAppContext;

    private Thread mReReportThread = null;
    /**
     * Set once the retry thread has started; it is checked and set under the instance lock, so
     * concurrent failures start only one thread.
     */
    private static boolean sFirstError = false;
    /**
     * Packages awaiting resend, oldest first; every access is synchronized on this instance, and
     * the head is removed only after a 200 or a rejecting client error.
     */
    private final ArrayList<Map<String, Object>> mPendingPackList = new ArrayList<Map<String, Object>>();
    // 上报线程池
    public static final ExecutorService mReportThreadPool = Executors.newFixedThreadPool(5);

    /**
     * 包装过的httpheader
     */
    private Map<String, Object> mCommonHeader = null;

    /**
     * 包装过的上传内容common部分
     * */
    private Map<String, Object> mCommonData = null;

    public static ReporterInterior getInstance() {
        return INSTANCE;
    }

    private ReporterInterior() {
    }

    /**
     * Picks the test or production URL. header must be non-null because initCommonHeader calls get
     * on it, and commonData becomes the shared body map by reference.
     */
    public void init(Context context, boolean testMode, Map<String, Object> header, Map<String, Object> commonData) {
        if (mInit) {
            return;
        }
        mInit = true;
        mAppContext = context;
        mReportUrl = testMode ? TEST_REPORT_URL : DEFAULT_REPORT_URL;
        Log.d(TAG, "init mReportUrl: " + mReportUrl);
        initCommonHeader(header);
        initCommonData(commonData);
    }

    /**
     * Same as the boolean overload but posts to the given URL as passed.
     */
    public void init(Context context, String url, Map<String, Object> header, Map<String, Object> commonData) {
        if (mInit) {
            return;
        }
        mInit = true;
        mAppContext = context;
        mReportUrl = url;
        Log.d(TAG, "init mReportUrl: " + mReportUrl);

        initCommonHeader(header);
        initCommonData(commonData);
    }

    public boolean isInit() {
        return mInit;
    }

    /**
     * Reads dataParams as alternating key/value pairs, e.g. report(7, "a", 1, "b", "x") gives
     * {a=1, b=x}; an odd count throws at dataParams[i + 1], a non-String key throws
     * ClassCastException, and a repeated key keeps its last value.
     */
    public void report(int commandId, Object... dataParams) {
        final Map<String, Object> data = new HashMap<String, Object>();
        for (int i = 0; i < dataParams.length; i += 2) {
            final String key = (String) dataParams[i];
            final Object value = dataParams[i + 1];
            data.put(key, value);
        }
        report(commandId, data);
    }

    /**
     * Returns as soon as the upload is queued on the pool; a failed send only reaches the pending
     * list, never the caller.
     */
    public void report(final int commandId, final Map<String, Object> data) {
        final Map<String, Object> pack = packageData(commandId, data);
        reportPackage(pack, null);
    }

    /**
     * Same pairing rules as report(int, Object...), then waits through reportSync(int, Map).
     */
    public void reportSync(int commandId, Object... dataParams) {
        final Map<String, Object> data = new HashMap<String, Object>();
        for(int i = 0; i < dataParams.length; i += 2) {
            final String key = (String)dataParams[i];
            final Object value = dataParams[i + 1];
            data.put(key, value);
        }
        reportSync(commandId, data);
    }

    public void reportSync(final int commandId, final Map<String, Object> data) {
        final Map<String, Object> pack = packageData(commandId, data);
        // A fresh lock per call, so concurrent sync reports each wake only their own caller.
        final Object locker = new Object();
        // The lock is held while the task is queued, so the task's notifyAll cannot run before
        // wait releases the monitor; without this a fast upload could notify early and the caller
        // would sit the full three seconds.
        synchronized (locker) {
            reportPackage(pack, locker);
            try {
                // Returns when the upload finishes or after three seconds, whichever comes first;
                // e.g. with a five-second upload the caller leaves at three seconds and the later
                // notifyAll wakes no one.
                locker.wait(3000); // 最多等3秒
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies only the known header keys from header, so any other entries are ignored and extra
     * headers go through appendCommonHeader. Each key takes the caller's non-null value first,
     * else a fallback; where no fallback is found the key is left out and only logged.
     */
    private void initCommonHeader(final Map<String, Object> header) {

        final Bundle bd = ReportUtils.getMetaData(mAppContext);

        mCommonHeader = new HashMap<String, Object>();

        if (header.get(REPORT_HEADER_SOFT_ID) != null) {
            mCommonHeader.put(REPORT_HEADER_SOFT_ID, header.get(REPORT_HEADER_SOFT_ID));
        } else {
            // -1 marks a missing meta-data entry, e.g. a manifest without soft_id leaves that
            // header absent from every request.
            int softVal = bd.getInt(REPORT_HEADER_SOFT_ID, -1);
            if (softVal == -1) {
                Log.e(TAG, String.format("common header %s value get error:%s", REPORT_HEADER_SOFT_ID,
                        REPORT_HEADER_SOFT_ID));
            } else {
                mCommonHeader.put(REPORT_HEADER_SOFT_ID, softVal);
                Log.e(TAG, String.format("common header REPORT_HEADER_SOFT_ID value get from manifests:%s",
                        REPORT_HEADER_SOFT_ID));
            }
        }

        if (header.get(REPORT_HEADER_DEVICE_ID) != null) {
            mCommonHeader.put(REPORT_HEADER_DEVICE_ID, header.get(REPORT_HEADER_DEVICE_ID));
        } else {
            // 获取设备唯一ID
            String serialNum = ReportUtils.getSerialNum(mAppContext);
            mCommonHeader.put(REPORT_HEADER_DEVICE_ID, serialNum);
            Log.e(TAG, String.format("common header REPORT_HEADER_DEVICE_ID value:%s", REPORT_HEADER_DEVICE_ID));
        }

        if (header.get(REPORT_HEADER_CVERSION_ID) != null) {
            mCommonHeader.put(REPORT_HEADER_CVERSION_ID, header.get(REPORT_HEADER_CVERSION_ID));
        } else {
            // 获取应用的版本名
            String version = ReportUtils.getVersionName(mAppContext);
            mCommonHeader.put(REPORT_HEADER_CVERSION_ID, version);
            Log.e(TAG, String.format("common header REPORT_HEADER_CVERSION_ID value get from manifests:%s",
                    REPORT_HEADER_CVERSION_ID));
        }

        if (header.get(REPORT_HEADER_IP_ADDRESS) != null) {
            mCommonHeader.put(REPORT_HEADER_IP_ADDRESS, header.get(REPORT_HEADER_IP_ADDRESS));
        } else {
            // 延时获取IPAddress
            Timer timer = new Timer();
            // Runs on the Timer's own thread 15 seconds later, so requests sent before then carry
            // no cip header; when it runs it writes straight into mCommonHeader.
            timer.schedule(new TimerTask() {
                public void run() {
                    try {
                        String ip = getNetIp();
                        mCommonHeader.put(REPORT_HEADER_IP_ADDRESS, ip);
                    } catch (Exception e) {
                        Log.e(TAG, String.format("common header value get error:%s", REPORT_HEADER_IP_ADDRESS));
                    }
                }
            }, 15 * 1000);
        }

        if (header.get(REPORT_HEADER_OS_TYPE) != null) {
            mCommonHeader.put(REPORT_HEADER_OS_TYPE, header.get(REPORT_HEADER_OS_TYPE));
        } else {
            mCommonHeader.put(REPORT_HEADER_OS_TYPE, "android");
        }

        if (header.get(REPORT_HEADER_OS_VERSION) != null) {
            mCommonHeader.put(REPORT_HEADER_OS_VERSION, header.get(REPORT_HEADER_OS_VERSION));
        } else {
            // Falls back to the device's numeric API level.
            mCommonHeader.put(REPORT_HEADER_OS_VERSION, Build.VERSION.SDK_INT);
        }

        if (header.get(REPORT_HEADER_CUSTOM_ID) != null) {
            mCommonHeader.put(REPORT_HEADER_CUSTOM_ID, header.get(REPORT_HEADER_CUSTOM_ID));
        } else {
            final String customId = bd.getString(REPORT_HEADER_CUSTOM_ID, "");
            if (customId == "") {
                Log.e(TAG, String.format("common header REPORT_HEADER_CUSTOM_ID value get error:%s",
                        REPORT_HEADER_SOFT_ID));
            } else {
                mCommonHeader.put(REPORT_HEADER_CUSTOM_ID, customId);
                Log.e(TAG, String.format("common header %s REPORT_HEADER_CUSTOM_ID value get from manifests:%s",
                        REPORT_HEADER_SOFT_ID, REPORT_HEADER_CUSTOM_ID));
            }
        }

        if (header.get(REPORT_HEADER_SUPPLY_ID) != null) {
            mCommonHeader.put(REPORT_HEADER_SUPPLY_ID, header.get(REPORT_HEADER_SUPPLY_ID));
        } else {
            // Same -1 convention as soft_id: a missing supply_id leaves the header out.
            int supplyVal = bd.getInt(REPORT_HEADER_SUPPLY_ID, -1);
            if (supplyVal == -1) {
                Log.e(TAG, String.format("common header %s value get error:%s", REPORT_HEADER_SOFT_ID,
                        REPORT_HEADER_SOFT_ID));
            } else {
                mCommonHeader.put(REPORT_HEADER_SUPPLY_ID, supplyVal);
                Log.e(TAG, String.format("common header %s value get from manifests:%s", REPORT_HEADER_SOFT_ID,
                        REPORT_HEADER_SUPPLY_ID));
            }
        }

        // Set last and never copied from header, so each request carries level 1 unless
        // appendCommonHeader replaces it later.
        mCommonHeader.put(REPORT_HEADER_X_REPORT_LEVELE_ID, 1);
    }

    /**
     * 添加或覆盖公共header字段
     * 
     * @param key
     * @param value
     */
    public void appendCommonHeader(String key, Object value) {
        // Null or empty keys are dropped; before init mCommonHeader is null and the call does
        // nothing.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (mCommonHeader != null) {
            // Applies to every later send, including resends of packages already pending, because
            // headers are read from this map at send time.
            mCommonHeader.put(key, value);
        }
    }

    private void initCommonData(final Map<String, Object> commonData) {
        // Keeps the caller's map itself, so the caller's later changes and appendCommonData calls
        // both show up in subsequent packages.
        mCommonData = commonData;
    }

    public void appendCommonData(String key, Object value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // Writes into the map passed to init; before init nothing happens.
        if (mCommonData != null) {
            mCommonData.put(key, value);
        }
    }

    /**
     * Builds {"c": common data plus send_ts and cmd_id, "d": copy of data}; mCommonData must
     * already be set by init, since putAll on null throws NullPointerException.
     */
    private Map<String, Object> packageData(int commandId, final Map<String, Object> data) {
        Map<String, Object> ret;
        Log.d(TAG, String.format("[Report-data] cmdid=%d, data=%s", commandId, data.toString()));
        Map<String, Object> commonData = new HashMap<String, Object>();
        commonData.putAll(mCommonData);
        // Stamped at packaging time, so a package resent later still carries its first send time;
        // these two puts override any same-named common entries.
        commonData.put(ReporterDefine.REPORT_BODY_COMMONSEND_TIME_STAMP, System.currentTimeMillis());
        commonData.put(ReporterDefine.REPORT_BODY_COMMON_CMD_ID, commandId);

        Map<String, Object> realData = new HashMap<String, Object>();
        // Copied so later changes to the caller's map don't alter a package already queued or
        // pending retry.
        realData.putAll(data);

        ret = new HashMap<String, Object>();
        ret.put("c", commonData);
        ret.put("d", realData);
        Log.d(TAG, "[Report-all] data=" + ret.toString());
        return ret;
    }

    /**
     * With a locker, the upload runs without that lock, so the waiting reportSync caller can time
     * out; the task then takes the lock to wake it.
     */
    private void reportPackage(final Map<String, Object> pack, final Object locker) {
        // executeOnExecutor puts the upload on the five-thread pool, so up to five uploads run at
        // once and the rest wait in the pool's queue.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                if (null != locker) {
                    reportInternal(pack);
                    // Notified only after reportInternal returns; it catches its own exceptions,
                    // so a failed send still wakes the waiting caller.
                    synchronized (locker) {
                        locker.notifyAll();
                    }
                } else {
                    reportInternal(pack);
                }
                return null;
            }

        }.executeOnExecutor(mReportThreadPool);
    }

    /**
     * Concatenates n values of Math.round(Math.random() * 10); joined with the current
     * milliseconds it forms each request's nonce header.
     */
    private String getRandomId(int n) {
        String str = "";
        for (int i = 0; i < n; i++) {
            long tmp = Math.round(Math.random() * 10);
            str += tmp;
        }
        return str;
    }

    /**
     * Posts one package once; on any failure it appends the package to the pending list and, on
     * the first failure, starts the retry thread.
     */
    private void reportInternal(final Map<String, Object> pack) {
        boolean tryAgain = false;
        HttpURLConnection httpConnection = null;
        int responseCode = 0;
        try {
            httpConnection = (HttpURLConnection) new URL(mReportUrl).openConnection();
            httpConnection.setDoOutput(true);
            httpConnection.setRequestMethod("POST");
            httpConnection.setUseCaches(false);
            httpConnection.setConnectTimeout(SLEEP_TIME);
            httpConnection.setReadTimeout(SLEEP_TIME);
            httpConnection.setRequestProperty("Content-Type", "application/json");
            if (mCommonHeader != null) {
                for (Map.Entry<String, Object> entry : mCommonHeader.entrySet()) {
                    // Values go out as their toString, e.g. an os_version of 30 is sent as the
                    // header value "30".
                    httpConnection.addRequestProperty(entry.getKey(), entry.getValue().toString());
                }
                // 额外添加请求唯一标识header
                httpConnection.addRequestProperty(ReporterDefine.REPORT_HEADER_X_REPORT_NOUCE_ID, System.currentTimeMillis() + "." + getRandomId(8));
            }

            // Headers must be set before connect and before the body is written; URLConnection
            // throws IllegalStateException for properties set after connecting.
            httpConnection.connect();

            JSONObject jsonData = new JSONObject(pack);
            OutputStreamWriter outString = new OutputStreamWriter(httpConnection.getOutputStream());
            outString.write(jsonData.toString());
            outString.flush();
            outString.close();

            // Reading the response code completes the exchange; e.g. a 204 still goes to the
            // pending list, since only 200 counts as success.
            responseCode = httpConnection.getResponseCode();
        } catch (IOException ex) {
            tryAgain = true;
            ex.printStackTrace();
        } catch (SecurityException e) {
            // Any non-IO exception leaves responseCode at 0, so the package is still queued below.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "responseCode = " + responseCode);
        // Reached on an IOException, on any other exception (responseCode stays 0) and on any
        // status other than 200.
        if (tryAgain || responseCode != HttpURLConnection.HTTP_OK) {
            // The lock makes adding the package and checking sFirstError one step, so two failures
            // at once start only one retry thread.
            synchronized (this) {
                mPendingPackList.add(pack);
                if (!sFirstError) {
                    // The retry thread never exits. It resends the oldest pending payload until it
                    // gets 200 or a client error, sleeping 10 seconds after each failure and
                    // whenever the queue is empty.
                    mReReportThread = new Thread(new Runnable() {
                        void sleepForReport() {
                            try {
                                Thread.sleep(SLEEP_TIME);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void run() {
                            while (true) {
                                Map<String, Object> firstPack = null;
                                // Peeks without removing, under the same lock as the adders; the
                                // send then runs outside the lock so report calls are not blocked
                                // during network I/O.
                                synchronized (ReporterInterior.this) {
                                    if (!mPendingPackList.isEmpty()) {
                                        firstPack = mPendingPackList.get(0);
                                    }
                                }

                                if (null != firstPack) {
                                    boolean loopTryAgain = false;
                                    HttpURLConnection conn = null;
                                    int loopResponseCode = 0;
                                    try {
                                        conn = (HttpURLConnection) new URL(mReportUrl).openConnection();
                                        conn.setDoOutput(true);
                                        conn.setRequestMethod("POST");
                                        conn.setUseCaches(false);
                                        conn.setConnectTimeout(SLEEP_TIME);
                                        conn.setReadTimeout(SLEEP_TIME);
                                        conn.setRequestProperty("Content-Type", "application/json");
                                        if (mCommonHeader != null) {
                                            for (Map.Entry<String, Object> entry : mCommonHeader.entrySet()) {
                                                conn.addRequestProperty(entry.getKey(), entry.getValue().toString());
                                            }
                                            // 额外添加请求唯一标识header
                                            conn.addRequestProperty(ReporterDefine.REPORT_HEADER_X_REPORT_NOUCE_ID, System.currentTimeMillis() + "." + getRandomId(8));
                                        }

                                        conn.connect();

                                        final JSONObject data = new JSONObject(firstPack);
                                        OutputStreamWriter outString = new OutputStreamWriter(conn.getOutputStream());
                                        outString.write(data.toString());
                                        outString.flush();
                                        outString.close();

                                        loopResponseCode = conn.getResponseCode();
                                    } catch (IOException ex) {
                                        loopTryAgain = true;
                                        ex.printStackTrace();
                                    } catch (SecurityException e) {
                                        e.printStackTrace();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }

                                    // An IOException leaves loopResponseCode at 0, outside the
                                    // client-error range, so the package is kept and resent after
                                    // the pause; 5xx, 408 and 429 are kept the same way.
                                    if (loopTryAgain || loopResponseCode != HttpURLConnection.HTTP_OK) {
                                        // A client error, other than a timeout or too many
                                        // requests, rejects the payload for good, so it is dropped
                                        // and the ones behind it are resent.
                                        if (loopResponseCode >= 400 && loopResponseCode < 500
                                                && loopResponseCode != 408 && loopResponseCode != 429) {
                                            synchronized (ReporterInterior.this) {
                                                mPendingPackList.remove(firstPack);
                                            }
                                        }
                                        // Pauses after every failure, whether the package was
                                        // dropped or kept, so a failing server gets at most one
                                        // resend every 10 seconds from this loop.
                                        sleepForReport();
                                    } else {
                                        if (conn != null) {
                                            try {
                                                // A success does not pause, so the next pending
                                                // package is sent at once; e.g. three queued
                                                // packages that all get 200 go out back to back.
                                                conn.getInputStream().close();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                            conn.disconnect();
                                            synchronized (ReporterInterior.this) {
                                                // Kept until a 200 or a client error, so a payload
                                                // that fails for a while is resent in order.
                                                mPendingPackList.remove(firstPack);
                                            }
                                        }
                                    }
                                } else {
                                    // An empty queue is polled every 10 seconds, so a package
                                    // added just after a poll waits up to that long before its
                                    // first resend.
                                    sleepForReport();
                                }
                            }
                        }
                    });
                    // Started once per process and loops for its lifetime; later failures only add
                    // to mPendingPackList.
                    mReReportThread.start();
                    sFirstError = true;
                }
            }
        } else if (httpConnection != null) {
            try {
                // On a 200 the response stream is closed before disconnect to release the
                // connection.
                httpConnection.getInputStream().close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            httpConnection.disconnect();
        }

    }

    /**
     * Issues a GET to an IP lookup service without timeouts set here, reading a 200 body line by
     * line as gb2312; IOExceptions are printed and not thrown, so the timer task's catch sees only
     * other exceptions.
     */
    static private String getNetIp() {
        final String ipService = "http://pv.sohu.com/cityjson";
        final String charsetName = "gb2312";

        HttpURLConnection httpConnection = null;
        try {
            final URL url = new URL(ipService);
            httpConnection = (HttpURLConnection) url.openConnection();
            httpConnection.setRequestMethod("GET");
            httpConnection.setDoInput(true);
            httpConnection.setUseCaches(false);

            final int responseCode = httpConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                final InputStream inputStream = httpConnection.getInputStream();
                final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream,
                        charsetName));
                final StringBuilder resultBuffer = new StringBuilder();
                String tempLine;

                while ((tempLine = bufferedReader.readLine()) != null) {
                    resultBuffer.append(tempLine);
                    resultBuffer.append(tempLine).append("\n");
                }
                inputStream.close();

                return "";
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }
}
