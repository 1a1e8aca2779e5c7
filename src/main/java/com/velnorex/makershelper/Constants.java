/*
 * Maps each collectable object type to the objType string sent in requests; a null type throws
 * NullPointerException at the switch.
 */
package com.velnorex.makershelper;

/**
 * 收藏、评论、点赞对象类型
 */
public class Constants {

    public enum MTCollectType {
        ACTIVITY, NEWS, VIDEO, PRODUCT
    }

    /**
     * 请求里 objType 的取值: activity / news / video / product
     */
    public static String getCollectType(MTCollectType type) {
        switch (type) {
            case ACTIVITY:
                return "activity";
            case NEWS:
                return "news";
            case VIDEO:
                return "video";
            // Every constant without its own case, currently only PRODUCT, maps to "product".
            default:
                return "product";
        }
    }
}
