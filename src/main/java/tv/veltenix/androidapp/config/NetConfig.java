/*
 * Central table of server settings for the app: result codes, base addresses for the API, images,
 * live rooms and chat, photo upload storage settings, and the relative endpoint paths that
 * requests are built from. The base addresses are fixed once, when the class initialises, and
 * DEBUG picks the test or release form at that moment. The private image prefixes are built from
 * IMAGE in that same pass. The get* helpers join a picture path to one of those prefixes unless
 * the path already contains an http or https scheme.
 */
package tv.veltenix.androidapp.config;

import tv.veltenix.androidapp.entity.UserInfo;

/**
 * 网络配置
 */

public class NetConfig {


    /**
     * Codes are held as strings, so matching them takes a string comparison rather than an integer
     * one.
     */
    public static final String CODE_SUCCESS = "200";
    public static final String CODE_ERROR = "500";

    public static final String U = "10055";
    /**
     * DEBUG is not final, but only the static initialisers below read it; setting it after the
     * class has loaded leaves HOST, IMAGE and CHAT_SERVER as they were.
     */
    public static boolean DEBUG = false;

    /**
     * Each host below comes from a system property (tv.veltenix.host, .image, .room, .chat, their
     * .test forms and tv.veltenix.aliyun), with the address given here as its default.
     */
    public static final String HOST_TEST = System.getProperty("tv.veltenix.host.test", "http://203.0.113.10/");
    public static final String HOST_RELEASE = System.getProperty("tv.veltenix.host", "http://www.live-app.example/");

    public static final String IMAGE_TEST = System.getProperty("tv.veltenix.image.test", "http://203.0.113.10/");
    public static final String IMAGE_RELEASE = System.getProperty("tv.veltenix.image", "http://www.live-app.example/");

    /**
     * Static fields initialise in textual order, so DEBUG already holds false here and HOST starts
     * as HOST_RELEASE; HOST itself is not final and can be reassigned directly.
     */
    public static String HOST = DEBUG ? HOST_TEST : HOST_RELEASE;
    public static String IMAGE = DEBUG ? IMAGE_TEST : IMAGE_RELEASE;

    public static final String ROOM_TEST = System.getProperty("tv.veltenix.room.test", "rtmp://chat.rtmp-host.example/Chat_app/");
    public static final String ROOM_RELEASE = System.getProperty("tv.veltenix.room", "rtmp://chat.rtmp-host.example/Chat_app/");
    /**
     * ROOM_SERVER takes the release value without consulting DEBUG, unlike the host, image and
     * chat settings.
     */
    public static String ROOM_SERVER = ROOM_RELEASE;
    public static final String CHAT_TEST = System.getProperty("tv.veltenix.chat.test", "im.chat-host.example");
    public static final String CHAT_RELEASE = System.getProperty("tv.veltenix.chat", "im.chat-host.example");
    public static String CHAT_SERVER = DEBUG ? CHAT_TEST : CHAT_RELEASE;

    //阿里云上传图片
    public static final String ALIYUNHOST = System.getProperty("tv.veltenix.aliyun", "oss-cn-shanghai.aliyuncs.com");
    /**
     * Bucket name and folder go with ALIYUNHOST for uploaded photos; unlike the host, both are
     * fixed and not read from system properties.
     */
    public static final String ALIYUNBUCKETNAME = "lgwz";
    public static final String ALIYUNFILEDIR = "static_data/uploaddata/photo3/";

    /*图片路径*/
    private static String AVATARURL = IMAGE + "apis/avatar.php?uid="; //头像显示路径
    /**
     * These prefixes copy IMAGE once during class initialisation; reassigning IMAGE later changes
     * what getImageUrl returns but not the avatar, car, show-gift, gift or cover URLs.
     */
    private static String CARURL = IMAGE + "static_data/car/mobile_android/"; //座驾显示路径
    private static String SHOWGIFTURL = IMAGE + "static_data/showGift/mobile/"; //上麦特效显示路径
    private static String GIFTURL = IMAGE + "static_data/gift/"; //礼物显示路径
    private static String COVERURL = IMAGE + "static_data/showcover/"; //封面显示路径

    public static String getImageUrl(String path){
        if(path.contains("http://") || path.contains("https://")){
            return path;

        }else{
            return IMAGE + path;
        }
    }

    /**
     * Builds a thumbnail URL by putting "thumb{w}x{h}_" in front of the file name after the last
     * slash: pic "photo/abc.jpg" with w 100 and h 80 gives IMAGE + "photo/thumb100x80_abc.jpg". A
     * pic with no slash, such as "abc.jpg", gets no thumbnail prefix and becomes IMAGE +
     * "abc.jpg". There is no scheme check here, so IMAGE is prepended in both branches.
     */
    public static String getImageUrl(String pic, int w, int h) {
        int i = pic.lastIndexOf("/");
        if(i>=0){
            StringBuilder thumb = new StringBuilder();
            thumb.append("thumb").append(w).append("x").append(h).append("_");
            // substring(0, i + 1) keeps the slash with the folder part and substring(i + 1,
            // length) is the file name; a pic ending in "/" yields the folder plus the bare
            // prefix.
            return IMAGE + pic.substring(0, i + 1) + thumb.toString() + pic.substring(i + 1, pic.length());
        }
        else
            return IMAGE + pic;
    }


    /**
     * The tag goes after "&" as raw text with no key and no encoding: userid "42" and tag "1500"
     * give the avatar prefix followed by "42&1500".
     */
    public static String getAvatar(String userid, String tag) {
        return AVATARURL + userid + "&" + tag;
    }


    /**
     * Uses the user's avatar update time as the tag, so the URL text changes whenever that time
     * changes; info must not be null.
     */
    public static String getAvatar(UserInfo info) {
        return AVATARURL + info.getUserid() + "&" + info.getUpdate_avatar_time();
    }


    /**
     * Same rule as getImageUrl: a value containing an http or https scheme is returned as is,
     * anything else is appended to the car prefix; null throws.
     */
    public static String getCar(String pic) {
        if(pic.contains("http://") || pic.contains("https://")){
            return pic;
        }else{
            return CARURL + pic;
        }
    }


    /**
     * Relative names go under the show-gift prefix; full URLs pass through.
     */
    public static String getShowGift(String pic) {
        if(pic.contains("http://") || pic.contains("https://")){
            return pic;
        }else {
            return SHOWGIFTURL + pic;
        }
    }


    /**
     * Relative names are appended to the gift folder prefix, so "rose.png" becomes that prefix
     * plus "rose.png".
     */
    public static String getGift(String pic) {
        if(pic.contains("http://") || pic.contains("https://")){
            return pic;
        }else {
            return GIFTURL + pic;
        }
    }


    /**
     * Relative names resolve under the cover prefix; the scheme test uses contains, so a scheme
     * appearing mid-string also counts as a full URL.
     */
    public static String getCover(String pic) {
        if(pic.contains("http://") || pic.contains("https://")){
            return pic;
        }else {
            return COVERURL + pic;
        }
    }

    /**
     * The endpoint strings below are relative paths; a trailing "?" leaves room for a query string
     * and a trailing "/" for a further path segment, while a few, such as get_room_info, end in
     * neither.
     */
    public static final String version = "v2/";
    //游客获取一个短信验证码
    public static final String getcode = "users/code?";
    //手机号码登、注册
    public static final String mobilelogin = "users/login?";
    //手机号码+验证码登、注册
    public static final String bind = "users/bind?";
    //重置密码
    public static final String resetpwd = "users/reset-pwd?";


    //游客获取IOS审核开关
    public static final String iumobileapiindex = "iumobile/apis/index.php?";
    //获取启动配置
    public static final String config = "config?";
    //获取版本更新信息
    public static final String app_update = "app_update";
    //第三方平台登录
    public static final String platformlogin = "users/oauth?";
    //登录用户用地址查询获取省列表
    public static final String provincelist = "region/province?";


    //游客未登录查询地区分类（结果只包括省）
    public static final String citylist = "region/cities?";
    //查询某个省内所有地区
    public static final String cityinprovince = "region/city/";

    //补糖验证
    public static final String beibeiVerify = "beibeiVerify?";
    //补糖返回
    public static final String userVerify = "userVerify?";

    //获取道具信息
    public static final String baglist = "user/backpack/list?";
    /**
     * These names end in neither "?" nor "/", so whatever joins them to a host must add any
     * separator itself.
     */
    public static final String get_room_info = "get_room_info";
    public static final String getuserlist = "getuserlist";
    public static final String endshow = "endshow";
    public static final String startshow = "startshow";
    public static final String upload_avatar = "upload_avatar";
    public static final String exchange = "exchange?";
    public static final String exchangerecord = "exchange/list?";
    public static final String wxpay = "charge/wx/android?";
    public static final String alipay = "charge/zfb/android?";
    public static final String llpay = "charge/ll/android?";
    public static final String chargerecord = "usercharge?";
    public static final String freshavatar = "fresh_avatar?"; //更新头像封面接口
    public static final String signin = "signin?"; //签到统一接口
    public static final String giftlist = "gift/list?";  //礼物列表接口
    public static final String follow = "follow/";
    public static final String unfollow = "unfollow/";
    public static final String search = "search?";  //搜索接口
    public static final String starmatch = "auto-match?";
    public static final String totaltimetoday = "total_time_today?";
    public static final String livetimeall = "live_time_all?";
    public static final String liveanytime = "live_anytime?";
    public static final String taskling = "task/ling?";  //任务领取接口
    public static final String tasklist = "task/list?";  //任务列表接口
    public static final String filter = "filter?";  //敏感词过滤接口
    public static final String signlist = "see-signin?"; //签到列表接口
    public static final String selfdetail = "users?";
    public static final String fanlist = "fans?";
    public static final String favlist = "follows?";
    public static final String advlist = "adbanner?";
    public static final String saveinfo = "users/save?";
    public static final String userdetail = "users/detail/";
    public static final String newslist = "news/list?"; // 新闻动态列表接口
    public static final String withdrawrecord = "withdraw/list?";
    public static final String sendgiftrecord = "user/gift/send/list?";
    public static final String receivegiftrecord = "user/gift/receive/list?";
    public static final String eventlist = "rankinglist/activitygiftrank?";
    public static final String starlist = "rankinglist/giftstarrank?";
    public static final String rankeventlist = "rankinglist/activitygiftlist?";
    public static final String rankgiftlist = "rankinglist/giftstarlist?";
    public static final String ranklistsend = "rankinglist/platform?";
    public static final String ranklistreceive = "rankinglist/plateformreceive?";
    public static final String ranklistperson = "rankinglist/person?";
    public static final String blacklist = "blacklist/list?"; //获取黑名单列表接口
    public static final String addblack = "blacklist/add/"; //添加黑名单接口
    public static final String deleteblack = "blacklist/delete/"; //删除黑名单接口
    public static final String noticelist = "notice/list?"; //消息列表接口
    public static final String unreadnotice = "notice/num?"; //未读消息数接口
    public static final String searchfriend = "search-friend?"; //搜索好友接口
    public static final String gamelist = "game/list?"; //游戏列表接口
    public static final String withdraw = "withdraw?"; //提现接口
    public static final String pushswitch = "user/switch/push?"; //推送开关接口
    public static final String reportperson = "report/person/"; //举报人
    public static final String withdrawtime = "withdraw-time?"; //提现时间
    public static final String addcomment = "comment/add/post/"; //新闻评论
    public static final String zan = "post/star/"; //新闻点赞接口
    public static final String cancelzan = "post/unstar/";
    public static final String iszan = "post/isstar/";//新闻点赞判定接口
    public static final String deletecomment = "comment/delete/";
    public static final String likelist = "post/likelist/";
    public static final String deletepost = "post/delete/";
    public static final String post = "post?";//新闻发布接口
    public static final String postcate = "post/cate?";//新闻分类接口
    public static final String postlist = "post/list/"; //新闻列表接口
    public static final String postdetail = "post/detail/"; //新闻详情接口
    public static final String commentlist = "comment/list/post/"; //新闻评论列表接口

    /**
     * The post2 group repeats the post endpoints under post2 and comment2 paths, with sethot and
     * reportpost2 added.
     */
    public static final String post2list = "post2/list/";
    public static final String post2cate = "post2/cate?";
    public static final String post2 = "post2?";
    public static final String postdetail2 = "post2/detail/";
    public static final String zan2 = "post2/star/";
    public static final String cancelzan2 = "post2/unstar/";
    public static final String sethot = "post2/sethot?";
    public static final String iszan2 = "post2/isstar/";
    public static final String addcomment2 = "comment2/add/post/";
    public static final String likelist2 = "post2/likelist/";
    public static final String commentlist2 = "comment2/list/post/";
    public static final String deletecomment2 = "comment2/delete/";
    public static final String deletepost2 = "post2/delete/";
    public static final String reportpost2 = "report/post2/";

    /**
     * The post3 group follows the same layout again under post3 and comment3 paths, without a
     * sethot entry.
     */
    public static final String post3list = "post3/list/";
    public static final String post3cate = "post3/cate?"; //直播帖子分类
    public static final String post3 = "post3?";//直播帖子发布接口
    public static final String postdetail3 = "post3/detail/";
    public static final String zan3 = "post3/star/";
    public static final String cancelzan3 = "post3/unstar/";
    public static final String iszan3 = "post3/isstar/";
    public static final String addcomment3 = "comment3/add/post/";
    public static final String likelist3 = "post3/likelist/";
    public static final String commentlist3 = "comment3/list/post/";
    public static final String deletecomment3 = "comment3/delete/";
    public static final String deletepost3 = "post3/delete/";
    public static final String reportpost3 = "report/post3/";

    public static final String reportpost = "report/post/";

    //游客选择主播标签列表
    public static final String livetaglist = "live/tag/list?";
    //首页获取主播标签
    public static final String hometags = "tags/anchor?";
    /**
     * Both tag list paths end in "/", so they take a further path segment rather than a query
     * string.
     */
    public static final String tagcontents = "live/list/anchor-tag/";
    public static final String tagcontentstop = "live/list/anchor-tag-top/";

    public static final String newlist = "live/list/new?";
    public static final String hotlist = "live/list/hot?";
    /**
     * nearby ends in "/" while the other live lists end in "?", so it takes a further path segment
     * instead of a query string.
     */
    public static final String nearby = "live/list/nearby/";
    public static final String attentionlist = "live/list/follow?";
    //分享成功回调
    public static final String sharesuccess = "share/success?";
    //VIP列表
    public static final String viplist = "vip/list?";
    //座驾列表
    public static final String horselist = "horse/list?";
    //购买座驾
    public static final String buyhorse = "horse/buy/";
    //开通、续费VIP
    public static final String buyvip = "vip/buy/";
    //靓号列表
    public static final String haomalist = "haoma/list?";
    //购买靓号
    public static final String haomabuy = "haoma/buy/";
    //续费靓号
    public static final String renewhaoma = "haoma/renew/";
    //用户靓号
    public static final String userhaoma = "users/haoma?";
    //用户座驾
    public static final String userhorse = "users/horse?";
    //启用靓号
    public static final String activehaoma = "users/haoma/active/";
    //启用座驾
    public static final String activehorse = "users/horse/active/";
    //主播任务大厅
    public static final String helplist = "help/list?";
}
