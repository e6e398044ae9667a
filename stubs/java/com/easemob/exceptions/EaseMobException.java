// Stand-in for the easemob chat SDK's EaseMobException (no registry serves it): a failed chat call and its code.
package com.easemob.exceptions;

public class EaseMobException extends Exception {
	public static final int USER_NOT_LOGIN = 201;
	public static final int USER_AUTHENTICATION_FAILED = 202;
	public static final int USER_ALREADY_EXIST = 203;
	public static final int INVALID_USER_NAME = 101;
	public static final int INVALID_PASSWORD = 102;

	private final int errorCode;

	public EaseMobException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
