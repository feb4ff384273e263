/*
 * Immutable outcome of an SDK call. The shorter constructors fill in a null domain and a zero
 * detail code, and toString prints the fields for logs.
 */
package com.zalvovan;

/**
 * Outcome of an SDK call: a status code (0 is success), an optional detail code and domain, and a
 * message.
 */
public class Result {

	private String domain;
	private int code;
	private int detailCode;
	private String message;

	public Result(int code, String message) {
		this(null, code, 0, message);
	}

	public Result(String domain, int code, String message) {
		this(domain, code, 0, message);
	}

	public Result(int code, int detailCode, String message) {
		this(null, code, detailCode, message);
	}

	public Result(String domain, int code, int detailCode, String message) {
		this.domain = domain;
		this.code = code;
		this.detailCode = detailCode;
		this.message = message;
	}

	public boolean isSuccess() {
		// Only the code decides success; the detail code and the domain play no part.
		return code == 0;
	}

	public String getDomain() {
		return domain;
	}

	public int getCode() {
		return code;
	}

	public int getDetailCode() {
		return detailCode;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("Result{");
		// The domain is left out entirely when null: new Result(3, "x") prints Result{Code=3,
		// DetailCode=0, Message=x}.
		if (domain != null) {
			buf.append("Domain=").append(domain).append(", ");
		}
		buf.append("Code=").append(code);
		buf.append(", DetailCode=").append(detailCode);
		buf.append(", Message=").append(message);
		buf.append("}");

		return buf.toString();
	}
}
