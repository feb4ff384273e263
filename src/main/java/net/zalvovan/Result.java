package net.zalvovan;

/**
 * The result handed to the game's listeners: a copy of com.zalvovan.Result.
 */
public class Result extends com.zalvovan.Result {

	public Result(int code, String message) {
		super(code, message);
	}

	public Result(com.zalvovan.Result result) {
		super(result.getDomain(), result.getCode(), result.getDetailCode(), result.getMessage());
	}
}
