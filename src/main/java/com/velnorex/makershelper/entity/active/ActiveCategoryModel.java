package com.velnorex.makershelper.entity.active;

/**
 * 活动列表筛选用的分类, 与 ActiveTypeModels 同形 (id, name)
 */
public class ActiveCategoryModel extends ActiveTypeModels {
}
