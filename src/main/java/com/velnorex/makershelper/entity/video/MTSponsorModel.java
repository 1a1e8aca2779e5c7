package com.velnorex.makershelper.entity.video;

import com.velnorex.makershelper.entity.active.Organizers;

/**
 * 视频的发布人: 与活动的 Organizers 同形 (uid, name, photo, sex)
 */
public class MTSponsorModel extends Organizers {
}
