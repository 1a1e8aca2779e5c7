// Stand-in for the Qupai live SDK (not served by any registry): only the members this app calls.
package com.duanqu.qupai.live;

public interface CreateLiveListener {

    void onCreateLiveError(int errorCode, String message);

    void onCreateLiveSuccess(String pushUrl, String playUrl);
}
