package com.brirovia.adlayout.ad.bean;

/**
 * Failure causes carried by MenueException.
 */
public enum ErrorCode {
    CONFIG_ERROR,//服务器端控制参数配置不正确
    NO_DEFAULT_ERROR,//配置了使用default，但是没有配置默认值
    SERVER_RESP_ERROR,//服务器返回结果不正确
    SERVER_NETWORK_ERROR,//网络请求出错
    SERVER_SESSION_EXPIRES,//session过期
    SERVER_CONNECT_ERROR,//服务器连接出错
    SERVER_NO_AD,
    AD_NO_FILL,//广告被成功接收，但是没有填充
    AD_NETWORK_ERROR,//广告网络请求出错
    AD_INTERNAL_ERROR,//广告处理本地逻辑出错
    AD_UNKONWN_ERROR;//广告出现未知错误
}
