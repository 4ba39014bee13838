/*
 * Runs a firmware upgrade on one background HandlerThread as a chain of messages: a device-info
 * query, a battery query, a start command carrying the file's metadata, then a chunk-by-chunk
 * transfer. Each step posts the next one from the callback of the command it sent. start points
 * the handler at the file and starts the chain; cancel clears a flag that stops the next chunk
 * step, then sends a stop command. The handler holds the command manager and the listener weakly,
 * so a step that finds either one collected does nothing. Progress, failure and completion go back
 * through IUpgradeCallBack.
 */
package com.sydalix.rhino.protocol.update;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.sydalix.camera.ICommandCallBack;
import com.sydalix.camera.IUpgradeCallBack;
import com.sydalix.common.util.LogU;
import com.sydalix.rhino.camera.CommandManager;
import com.sydalix.rhino.protocol.util.MD5Encoder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.util.Locale;

public class Update {

    HandlerThread mHandlerThread = null;
    UpdateHandler mHandler = null;
    /**
     * The battery level must be strictly above this, so 20 is rejected and 21 goes on to the start
     * command.
     */
    private final int MIN_POWER = 20;
    IUpgradeCallBack mIUpgradeCallBack = null;

    public void start(String filePath, CommandManager cmd, IUpgradeCallBack cb){
        setHandler(filePath, cmd, cb);
    }

    /**
     * Clearing the flag only stops transportFile the next time it runs, so a chunk already sent
     * still gets its reply.
     */
    public void cancel(CommandManager cmd, ICommandCallBack cb){
        if (mHandler != null) {
            mHandler.cancelTransport();
        }
        cmd.sendCmd(CommandManager.CMD_STOP_RECEIVING_UPDATE_FILE, cb);
    }

    private void setHandler(String filePath, CommandManager cmd, IUpgradeCallBack cb){
        // The thread and handler are built only on the first start or after the thread has died.
        // Later starts reuse the handler, so they keep the manager and listener it was first
        // given.
        if (mHandlerThread == null || !mHandlerThread.isAlive()) {
            mHandlerThread = new HandlerThread("rhino-update");
            mHandlerThread.start();

            mHandler = new UpdateHandler(mHandlerThread.getLooper(), cmd, cb);
            mIUpgradeCallBack = cb;
        }
        // This must come before startCheck, because startCheck does nothing while no firmware file
        // is open.
        mHandler.setFirmwarePath(filePath);
        mHandler.startCheck();
    }

    class UpdateHandler extends Handler {

        /**
         * These are weak references, so every step re-reads them and skips its work or its report
         * when they are gone.
         */
        WeakReference<IUpgradeCallBack> mUpgradeCallBack = null;
        WeakReference<CommandManager> mCommandManagerRef = null;

        RandomAccessFile mFileFirmware = null;
        private boolean mTransportFlag  = true;

        public UpdateHandler(Looper l, CommandManager cmd, IUpgradeCallBack cb) {
            super(l);
            mUpgradeCallBack = new WeakReference<>(cb);
            mCommandManagerRef = new WeakReference<>(cmd);
        }

        /**
         * These defaults go into the start command until setFirmwarePath replaces name, size and
         * md5; modify and accdess are not set anywhere in this class.
         */
        private String fileName = "Apollo-KD_V0.0.00.001.2.bin";
        private long fileSize = 16108508;
        private String modify ="2020";
        private int accdess = 5;
        private String md5 = "94c2692be7480ce7f3b82bbfb5c641a1";
        /**
         * This running byte count drives the progress percentage and is reset by startCheck.
         */
        private long mTransferedSize = 0;


        public void setFirmwarePath(String filePath) {
            File firmwareFile = new File(filePath);
            // A missing file is reported and returned on, so the fields below keep their values.
            if (!firmwareFile.exists()) {
                mFileFirmware = null;
                if (mUpgradeCallBack.get() != null) {
                    mUpgradeCallBack.get().upgradeFailed("firmware not exists");
                }
                return;
            }
            fileName = firmwareFile.getName();
            fileSize = firmwareFile.length();
            md5 = MD5Encoder.getMd5ByFile(firmwareFile);

            try {
                // The file is reopened on each call, so reading for the transfer begins at offset
                // 0.
                mFileFirmware = new RandomAccessFile(filePath, "r");

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        public void startCheck(){
            if (mFileFirmware == null) {
                return;
            }
            // Resetting the flag and the counter lets a new start run after a cancel.
            mTransportFlag = true;
            mTransferedSize = 0;
            sendEmptyMessage(CHECK_VERSION);
        }

        public void cancelTransport() {
            mTransportFlag = false;
        }

        private final int CHECK_VERSION = 10, CHECK_POWER=11, TRANSPORT_FILE = 12, UPDATE_START = 13, STOP=14;
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CHECK_VERSION:
                    checkVersion();
                    break;
                case CHECK_POWER:
                    checkPower();
                    break;
                case TRANSPORT_FILE:
                    transportFile();
                    break;
                case UPDATE_START:
                    updateStart();
                    break;
                case STOP:
                    // quitSafely ends the thread once messages already due have been handled.
                    getLooper().quitSafely();
                    break;
                default:
                    break;
            }
        }

        private void checkVersion() {
            // check version...
            if (mCommandManagerRef.get() != null) {
                mCommandManagerRef.get().sendCmd(CommandManager.CMD_GET_DEVICE_INFO, new ICommandCallBack() {
                    @Override
                    public void onResult(int code, float value, Object result) {
                        LogU.d(" result " + result);
                        // The device info is only logged, and the power check is posted whatever
                        // code came back.
                        sendEmptyMessage(CHECK_POWER);
                    }
                });
            }
        }

        private void checkPower() {
            if (mCommandManagerRef.get() != null) {
                mCommandManagerRef.get().sendCmd(CommandManager.CMD_GET_CAMERA_POWER, new ICommandCallBack() {
                    @Override
                    public void onResult(int code, float value, Object result) {
                        LogU.d(" check power " + result);
                        // A result that is not a String gives no callback, so the chain stops here
                        // without a report.
                        if (result instanceof String) {
                            try{
                                int power = Integer.parseInt((String) result);
                                if (power > MIN_POWER) {
                                    sendEmptyMessage(UPDATE_START);
                                } else {
                                    LogU.i(" low power " + power);
                                    if (mUpgradeCallBack.get() != null) {
                                        mUpgradeCallBack.get().transferFailure("low_battery");
                                    }
                                }
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                                if (mUpgradeCallBack.get() != null) {
                                    mUpgradeCallBack.get().upgradeFailed("get power failed");
                                }
                            }
                        }

                    }
                });
            }
        }

        private void updateStart () {
            // send update start command to device...

            String msg = String.format(Locale.US,"fileName=%s,fileSize=%d,modify=%s,accdess=%d,md5=%s",
                    fileName, fileSize, modify, accdess, md5);

            LogU.d("msg= [" + msg +  "] len= " + msg.length());
            // The array is one byte longer than the text, so its last byte stays zero and ends the
            // payload.
            byte[] data = new byte[msg.length()+1];

            byte[] msgBytes = msg.getBytes();
            System.arraycopy(msgBytes,0, data, 0, msg.length());
            if (mCommandManagerRef.get() != null) {
                mCommandManagerRef.get().sendCmdAndPayload(CommandManager.CMD_UPDATE_START, data, new ICommandCallBack() {
                    @Override
                    public void onResult(int code, float value, Object result) {
                        LogU.d(" code " + code + " result " + result);
                        // Any code of zero or more counts as accepted and starts the chunk
                        // transfer.
                        if (code >= 0) {
                            sendEmptyMessage(TRANSPORT_FILE);
                        } else {
                            if (mUpgradeCallBack.get() != null) {
                                mUpgradeCallBack.get().upgradeFailed("transport_error");
                            }
                        }
                    }
                });
            }
        }

        /**
         * This 16 KiB buffer is reused for every read. A full read sends it as is, while a short
         * final read is copied into an array of exactly that size so no stale bytes from the last
         * chunk go out.
         */
        int mChunkLen = 16*1024;
        byte[] mChunk = new byte[mChunkLen];
        private void transportFile() {
            if (!mTransportFlag) {
                LogU.e(" stop transport file ");
                return;
            }
            byte[] chunk = null;
            try {
                // read returns -1 at end of file, which is reported as transfer complete and sends
                // nothing.
                int count = mFileFirmware.read(mChunk);
                if (count < 0) {
                    if (mUpgradeCallBack.get() != null) {
                        mUpgradeCallBack.get().transferComplete();
                    }
                }  else {
                    if (count < mChunkLen) {
                        chunk = new byte[count];
                        System.arraycopy(mChunk, 0, chunk, 0, count);
                    } else {
                        chunk = mChunk;
                    }
                }
                mTransferedSize += count;
                // Multiplying before dividing keeps integer precision, and the long product cannot
                // overflow. For example, 8192 bytes of 16384 gives 50.
                int progress = (int) (mTransferedSize * 100 /fileSize);
                if (mUpgradeCallBack.get() != null) {
                    mUpgradeCallBack.get().upgradeProgress(progress);
                }
                LogU.d("progress = " + progress + " mTransferedSize " + mTransferedSize + " fileSize=" + fileSize
                        + " readSize " + count);
                if (count > 0 && mCommandManagerRef.get() != null) {
                    mCommandManagerRef.get().sendUpgradeData(chunk, new ICommandCallBack() {
                        @Override
                        public void onResult(int code, float value, Object result) {
                            LogU.d("transportFile code " + code  +" result=" + result);
                            // The reply code steers the loop: 16384 or more asks for the next
                            // chunk, a positive value below 16384 is taken as the last chunk and
                            // reported as success, and zero or less is a failure.
                            if (code > 0) {
                                if (code < mChunkLen) {
                                    if (mUpgradeCallBack.get() != null) {
                                        mUpgradeCallBack.get().upgradSuccessed();
                                    }
                                } else {
                                    sendEmptyMessage(TRANSPORT_FILE);
                                }
                            } else {
                                LogU.e(" transport failed");
                                if (mUpgradeCallBack.get() != null) {
                                    mUpgradeCallBack.get().transferFailure("transport_error");
                                }
                            }
                        }
                    });
                } else {
                    // When nothing was sent, because the file ended or the manager is gone, the
                    // listener is told the device is upgrading.
                    if (mUpgradeCallBack.get() != null) {
                        mUpgradeCallBack.get().upgrading();
                    }
                }

                // Once the byte count reaches the file size, upgrading is reported here as well.
                if (mTransferedSize == fileSize) {
                    if (mUpgradeCallBack.get() != null) {
                        mUpgradeCallBack.get().upgrading();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
