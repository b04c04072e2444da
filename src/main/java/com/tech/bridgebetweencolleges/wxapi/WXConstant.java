package com.tech.bridgebetweencolleges.wxapi;

/**
 * WXAPIID is a compile-time constant, so recompile its users after changing it.
 */
public class WXConstant {

    // WeChat app id
    public static final String WXAPIID = "YOUR_WECHAT_APP_ID";

}
