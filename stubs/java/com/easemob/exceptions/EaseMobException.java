// Stand-in for the easemob chat SDK's EaseMobException (no registry serves it): a failed chat call, and the error
// codes the chat stand-in gives its callbacks.
package com.easemob.exceptions;

public class EaseMobException extends Exception {
	public static final int USER_NOT_LOGIN = 201;
	public static final int USER_AUTHENTICATION_FAILED = 202;

	public EaseMobException(String message) {
		super(message);
	}
}
