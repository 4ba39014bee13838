package com.sydalix.qoocam.model.api.resp;

/**
 * The QooCam API client will return this type of result
 * if request the QooCam API to get result which is simply a String.
 */
public class StringResp extends DefaultResp<String> {

	/**
	 * Each override only delegates to DefaultResp; they exist to expose the String-typed accessors
	 * on this concrete class.
	 */
	@Override
	public int getCode() {
		return super.getCode();
	}

	@Override
	public String getMsg() {
		return super.getMsg();
	}

	@Override
	public String getResult() {
		return super.getResult();
	}

	@Override
	public boolean isSuccessful() {
		return super.isSuccessful();
	}

}
