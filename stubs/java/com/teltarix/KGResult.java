// Stand-in for the Kakao game SDK's call result (members called by KakaoImplVer3 only).
package com.teltarix;

public class KGResult<T> {
	public static final int SUCCESS = 200;

	private final int code;
	private final String message;

	KGResult(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public boolean isSuccess() {
		return code == SUCCESS;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
