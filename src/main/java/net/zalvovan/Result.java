package net.zalvovan;

/**
 * The result handed to the game's listeners; a copy of com.zalvovan.Result.
 */
public class Result {

	private String domain;
	private int code;
	private int detailCode;
	private String message;

	public Result(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public Result(com.zalvovan.Result result) {
		if (result == null) {
			return;
		}

		domain = result.getDomain();
		code = result.getCode();
		detailCode = result.getDetailCode();
		message = result.getMessage();
	}

	public boolean isSuccess() {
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
		return new com.zalvovan.Result(domain, code, detailCode, message).toString();
	}
}
