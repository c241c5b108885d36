/*
 * String key names for stored values: the gift list, horse list, user info, version and login
 * type.
 */
package tv.veltenix.androidapp.config;

/**
 * 存储配置
 */
public class Preferences {
    public static final String GIFTLIST = "giftlist";
    public static final String HORSELIST = "horselist";
    public static final String USERINFO = "userinfo";//用户信息
    public static final String VERSION = "version";//版本
    public static final String LOGINTYPE = "logintype";//登录方式
}
