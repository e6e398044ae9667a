// Stand-in for the umeng update SDK's UmengUpdateListener (no registry serves it).
package com.umeng.update;

public interface UmengUpdateListener {
	/** updateStatus: 0 update found, 1 no update, 3 time out. */
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
