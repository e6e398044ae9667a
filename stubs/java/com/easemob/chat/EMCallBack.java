// Stand-in for the easemob chat SDK's EMCallBack (no registry serves it): the result of a login or a send.
package com.easemob.chat;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
