/*
 * Callback through which response handlers report success, or failure with an error message.
 */
package com.jalraro.android.freedomsecurity.network.responsehandler;

public interface IResponseListener {
	public void notifySuccess();
	public void notifyFail(String errMsg);
}
