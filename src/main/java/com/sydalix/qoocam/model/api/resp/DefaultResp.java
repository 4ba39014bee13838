/*
 * Holds one decoded API reply: the status code, the server's message and a payload whose type is
 * fixed by T.
 */
package com.sydalix.qoocam.model.api.resp;

/**
 * The reply of the account and cloud API: {"code":200,"msg":"...","result":...}. Code 200 means
 * success; other codes are the server's error codes (see AccountErrorCodeManager).
 */
public class DefaultResp<T> {

	/**
	 * No setter exists, and an absent code stays at 0, which isSuccessful treats as a failure.
	 */
	private int code;
	private String msg;
	private T result;

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public T getResult() {
		return result;
	}

	public boolean isSuccessful() {
		return code == 200;
	}

	@Override
	public String toString() {
		return "DefaultResp{code=" + code + ", msg='" + msg + "', result=" + result + '}';
	}
}
