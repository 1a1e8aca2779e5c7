/*
 * Builds POST body parameters for live-video and video-detail requests and hands each one to the
 * inherited doRequest, along with an action path and the model class the answer is parsed into.
 * Callers reach it through getInstance, which keeps one shared instance.
 */
package com.velnorex.makershelper.http;

import com.lidroid.xutils.http.RequestParams;
import com.velnorex.makershelper.entity.live.MTVideoInfoModel;
import com.velnorex.makershelper.entity.video.MTVideoDetailModel;

import java.util.Map;
import java.util.Set;

public class MTLivePlayHttpManager extends BaseHttpManager {

    private static MTLivePlayHttpManager sManager;

    private MTLivePlayHttpManager() {

    }

    /**
     * Creates the instance on the first call and returns that same object on every later call; the
     * private constructor leaves this as the only way to get one.
     */
    public static MTLivePlayHttpManager getInstance() {
        if (sManager == null) {
            sManager = new MTLivePlayHttpManager();
        }
        return sManager;
    }




    /**
     * Copies every map entry into a body parameter with the same key and value, so an empty map
     * sends no parameters and a null map throws NullPointerException at keySet; the other three
     * methods build their body the same way.
     */
    public void getPlayLiveInfo(Map<String, String> maps, OnRequestLinstener<MTVideoInfoModel> listener) {
        RequestParams params = new RequestParams();
        Set<String> set = maps.keySet();
        for (String mapKey : set) {
            params.addBodyParameter(mapKey, maps.get(mapKey));
        }
        doRequest(HttpAction.VideoGetLiveVideoInfo, params, listener, MTVideoInfoModel.class, false);
    }

    public void createLiveVideo(Map<String, String> maps, OnRequestLinstener<MTVideoInfoModel> listener) {
        RequestParams params = new RequestParams();
        Set<String> set = maps.keySet();
        for (String mapKey :set) {
            params.addBodyParameter(mapKey, maps.get(mapKey));
        }
        doRequest(HttpAction.VideoCreateLiveVideo, params, listener, MTVideoInfoModel.class, false);
    }

    public void startLiveVideo(Map<String, String> maps, OnRequestLinstener<MTVideoInfoModel> listener) {
        RequestParams params = new RequestParams();
        Set<String> set = maps.keySet();
        for (String mapKey : set) {
            params.addBodyParameter(mapKey, maps.get(mapKey));
        }
        // Unlike the other three calls here, this one passes true as the last argument.
        doRequest(HttpAction.VideoStartLiveVideo, params, listener, MTVideoInfoModel.class, true);
    }

    public void videoDetail(Map<String, String> maps, OnRequestLinstener<MTVideoDetailModel> listener) {
        RequestParams params = new RequestParams();
        Set<String> set = maps.keySet();
        for (String mapKey : set) {
            params.addBodyParameter(mapKey, maps.get(mapKey));
        }
        doRequest("video/view", params, listener, MTVideoDetailModel.class, false);
    }

}
