package com.velnorex.makershelper.http;

/**
 * The same manager as BaseHttpManager (its doRequest posts, parses and handles 991); only its
 * listener differs: it also receives the 912 (already registered) and 995 (not registered)
 * answers with their parsed data through onRequestOtherDo.
 */
public class MTBaseHttpManager extends BaseHttpManager {

    public interface OnRequestLinstener<T> extends BaseHttpManager.OnRequestLinstener<T> {
        void onRequestFail(String info);

        void onRequestSuccess(T data);

        void onRequestOtherDo(String status, T result);
    }

}
