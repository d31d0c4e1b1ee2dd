/*
 * Small working replacement of the maker's common library (com.melnelor.common), which cannot be had.
 */
package com.melnelor.common.util.data;

/**
 * 写操作的返回结果
 */
public class Result {

	private final boolean success;

	private Result(boolean success) {
		this.success = success;
	}

	public static Result success() {
		return new Result(true);
	}

	public boolean isSuccess() {
		return success;
	}
}
