package com.fenvetix.dongsheng.activity.common;

/**
 * 解析区域数据时的鉴别枚举类
 */

enum CommonCityListActivity$DataType {LOCATION, HISTORY, HOT, COMMON}
