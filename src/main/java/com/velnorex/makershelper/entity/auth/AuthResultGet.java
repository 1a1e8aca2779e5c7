package com.velnorex.makershelper.entity.auth;

import com.velnorex.makershelper.entity.UserAuthResultModel;

/**
 * auth/getAuth reply as read by AutingActivity; same fields as UserAuthResultModel.
 */
public class AuthResultGet extends UserAuthResultModel {
}
