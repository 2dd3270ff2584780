/*
 * Common outcome of a service call: an error flag with its message, or an untyped payload. It is
 * Serializable so a runnable can hand it to a handler in a Bundle.
 */
package com.elmerio.jiaoyou.service;

import java.io.Serializable;

/** 接口统一返回 **/
public class AusResultDo implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean error;
	private String errorMessage;
	private Object resut;

	public boolean isError() {
		return error;
	}

	public void setError(boolean error) {
		this.error = error;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public Object getResut() {
		return resut;
	}

	public void setResut(Object resut) {
		this.resut = resut;
	}
}
