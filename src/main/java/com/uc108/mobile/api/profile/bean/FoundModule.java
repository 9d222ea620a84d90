package com.uc108.mobile.api.profile.bean;

/**
 * Modules of the find page that the home card can show as function items.
 */
public class FoundModule {
    // 排行榜, 任务, 商城, 活动
    public static final String[] FOUND_CODES = {"rank", "task", "mall", "activity"};
}
