package com.velnorex.makershelper.entity;

/**
 * Same envelope as BaseResult, used by the older HttpRequest calls.
 */
public class ResponseJson extends BaseResult {
}
