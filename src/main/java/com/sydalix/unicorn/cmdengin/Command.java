/*
 * Pairs a request with the processor that parses its reply, and carries the optional HTTP
 * receiver, the transfer session and the caller's callback, which command managers read back
 * through the getters. The request and processor are fixed at construction; the other three stay
 * null until their setters run.
 */
package com.sydalix.unicorn.cmdengin;

import com.sydalix.camera.ICommandCallBack;

/**
 * Camera commands base class.
 */

public class Command {

    private Request mRequest;

    /**
     * Assigned after construction by setSession, so it is null until a session has been attached.
     */
    private Session mSession;
    /**
     * http 请求返回消息处理
     */
    private IHttpResponseReceiver mResponseReceiver;

    /**
     * 请求返回消息处理
     */
    private IResponseProcessor mResponseProcessor;

    private ICommandCallBack mCommandCallBack;

    public Command(Request request, IResponseProcessor responseProcessor) {
        this.mRequest = request;
        this.mResponseProcessor = responseProcessor;
    }

    public void setHttpResponseReceiver(IHttpResponseReceiver responseReceiver) {
        this.mResponseReceiver = responseReceiver;
    }

    /**
     * Callers such as EgoCamera set this before queueing a command so that its result can be
     * delivered.
     */
    public void setCommandCallBack(ICommandCallBack commandCallBack) {
        this.mCommandCallBack = commandCallBack;
    }

    public ICommandCallBack getCommandCallBack() {
        return mCommandCallBack;
    }

    public Request getRequest() {
        return this.mRequest;
    }

    public IHttpResponseReceiver getResponseReceiver() {
        return this.mResponseReceiver;
    }

    public IResponseProcessor getResponseProcessor() {
        return this.mResponseProcessor;
    }

    public Session getSession() {
        return mSession;
    }

    public void setSession(Session session) {
        this.mSession = session;
    }

    @Override
    public String toString() {
        return "Command{" +
                "mRequest=" + mRequest +
                ", mSession=" + mSession +
                ", mResponseReceiver=" + mResponseReceiver +
                ", mResponseProcessor=" + mResponseProcessor +
                ", mCommandCallBack=" + mCommandCallBack +
                '}';
    }
}
