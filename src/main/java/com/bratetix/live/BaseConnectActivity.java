/*
 * Connects an activity to a live room over an UltraNetConnection, turns the delimited strings its
 * handler methods receive into entity objects, and sends room actions back. connectToService hands
 * the activity itself to the connection through client() and then connects on a worker thread,
 * using the address stored earlier by setRoomAddress. Handlers such as userInfoUpdate,
 * sendGiftResult, announce and getMessage split their payloads on ",|" or "-", fill entity objects
 * and pass them to empty protected hooks that subclasses override. Every outgoing method wraps
 * mUltraNetConnection.call and does nothing until a connection has been created. User text goes
 * through escape before sending and through decode on arrival, so code points in the ranges of
 * isEmojiCharacter travel as "<{u hex}>" tokens.
 */
package com.bratetix.live;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetix.Ultranet.UltraNetConnection;
import com.bratetix.live.entity.AddAdmin;
import com.bratetix.live.entity.ByeInfo;
import com.bratetix.live.entity.DelAdmin;
import com.bratetix.live.entity.HBFInfo;
import com.bratetix.live.entity.HBQInfo;
import com.bratetix.live.entity.LianMaiRequestInfo;
import com.bratetix.live.entity.PrivateMsg;
import com.bratetix.live.entity.PublicMsg;
import com.bratetix.live.entity.SANInfo;
import com.bratetix.live.entity.SFMInfo;
import com.bratetix.live.entity.SGGInfo;
import com.bratetix.live.entity.SKKInfo;
import com.bratetix.live.entity.SYSInfo;
import com.bratetix.live.entity.ShangMaiInfo;
import com.bratetix.live.entity.UAAInfo;
import com.bratetix.live.entity.WelcomInfo;
import com.bratetix.live.entity.XiaMaiInfo;
import com.smaxe.uv.client.INetConnection;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import library.mlibrary.base.AbsBaseActivity;
import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.log.LogDebug;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract base for room screens: subclasses override the protected on... hooks to react to room
 * events and call the protected send methods to act on the room.
 */
public abstract class BaseConnectActivity extends AbsBaseActivity {

    private static final String TAG = "BaseConnectActivity";

    /**
     * Null until connectToService runs; every send method checks for null and silently drops the
     * call before that point.
     */
    private UltraNetConnection mUltraNetConnection;
    private String mRoomAddress;//由服务返回

    /**
     * Command names compared against cmd in userInfoUpdate; the prefixes declared below are
     * instead matched at the start of the whole message in sendGiftResult, announce and
     * kickbackResult.
     */
    private static final String gettoptoday = "gettoptoday";
    private static final String UAA = "UAA";
    private static final String VIDEO_START = "video_start";
    private static final String VIDEO_STOP = "video_stop";
    private static final String HBF = "HBF";
    private static final String HBQ = "HBQ";
    private static final String lianmai_message = "lianmai_message";
    private static final String lianmai_success = "lianmai_success";
    private static final String lianmai_user = "lianmai_user";
    private static final String setadminadd = "setadminadd";
    private static final String setadmindel = "setadmindel";
    private static final String SGG="SGG";//送礼物返回
    private static final String SFM="SFM";//飞屏信息返回
    private static final String END="END";//强制退出
    private static final String SYS="SYS";//系统消息
    private static final String SAN="SAN";//平台公告
    private static final String SKK="SKK";//点赞信息
    private static final String UPU="UPU";//其他用户信息更新


    /**
     * 判断码点是否需要转义（emoji及特殊符号区间） <br/>
     *
     * @param codePoint
     * @return
     */
    private boolean isEmojiCharacter(int codePoint) {
        // A code point that returns true here is written out as a hex token by escape. Every code
        // point at or above 65536 is outside the Basic Multilingual Plane and always returns true,
        // along with the listed ranges below it.
        return codePoint >= 9728 && codePoint <= 10175 || codePoint == 12349 || codePoint == 8265 || codePoint == 8252
                || codePoint >= 8192 && codePoint <= 8207 || codePoint >= 8232 && codePoint <= 8239 || codePoint == 8287
                || codePoint >= 8293 && codePoint <= 8303 || codePoint >= 8448 && codePoint <= 8527
                || codePoint >= 8960 && codePoint <= 9215 || codePoint >= 11008 && codePoint <= 11263
                || codePoint >= 10496 && codePoint <= 10623 || codePoint >= 12800 && codePoint <= 13055
                || codePoint >= 55296 && codePoint <= 57343 || codePoint >= 57344 && codePoint <= 63743
                || codePoint >= 65024 && codePoint <= 65039 || codePoint >= 65536;
    }

    /**
     * 将emoji转义为 &lt;{u十六进制}&gt; 形式<br/>
     *
     * @param src
     * @return
     */
    public String escape(String src) {
        if (src == null) {
            return null;
        }
        // Iterating by code point rather than by char means a surrogate pair is read as one value
        // and tested once.
        int cpCount = src.codePointCount(0, src.length());
        StringBuilder sb = new StringBuilder(src.length());
        for (int i = 0; i < cpCount; i++) {
            int index = src.offsetByCodePoints(0, i);
            int codepoint = src.codePointAt(index);
            if (isEmojiCharacter(codepoint)) {
                // Example: code point 128512 gives toHexString "1f600", so the output gets
                // "<{u1f600}>"; the hex is lower case and has no leading zeros.
                sb.append("<{u").append(Integer.toHexString(codepoint)).append("}>");
            } else {
                // The cast to char loses nothing, because any code point of 65536 or more returned
                // true above, so only values below 65536 reach this branch.
                sb.append((char) codepoint);
            }
        }

        return sb.toString();

    }

    /**
     * 正则表达式获取所有含有指定格式的字符串
     *
     * @param content ：被解析的字符串
     * @param formate ：需要包含的字符串格式
     * @return
     */
    public List<String> matchString(String content, String formate) {
        List<String> ls = new ArrayList<>();
        // The pattern must contain at least one capturing group, because group(1) is read for each
        // match; a null content throws NullPointerException from matcher.
        Pattern pattern = Pattern.compile(formate);
        Matcher matcher = pattern.matcher(content);
        while (matcher.find()) {
            // Only the first group of each match is kept, in the order found, and repeated matches
            // are kept as repeated entries.
            ls.add(matcher.group(1));
        }
        return ls;
    }

    /**
     * Reverses escape: each hex payload found by matchString is parsed in base 16, turned into its
     * UTF-16 chars and put in place of the token. Example: "hi<{u1f600}>" yields the list
     * ["1f600"], and the token becomes one surrogate pair after "hi".
     */
    public String decode(String src) {

        // The match is non-greedy so each escape stops at its own "}>". A payload that is not the
        // hex of a valid code point is left as typed. Text a user typed literally as "<{u41}>"
        // cannot be told apart from an escape and becomes "A".
        List<String> array = matchString(src, "\\<\\{u(.+?)\\}\\>");
        for (String str : array) {

            String findStr = "<{u" + str + "}>";
            String replaceStr;
            try {
                replaceStr = new StringBuilder()
                        .append(Character.toChars(Integer.parseInt(str,
                                16))).toString();
            } catch (IllegalArgumentException e) {
                continue;
            }

            // String.replace swaps every copy of the token, so a token that appears twice is
            // handled on its first visit and the later list entry finds nothing to replace.
            src = src.replace(findStr, replaceStr);
        }

        return src;

    }

    /**
     * 设置从服务器获取的直播服务器地址
     *
     * @param address
     */
    public void setRoomAddress(String address) {
        // Must be called before connectToService, because the connect thread reads this field when
        // it runs.
        this.mRoomAddress = address;
    }

    /**
     * 连接到服务器
     *
     * @param nick
     * @param token
     * @param usernumber
     * @param userid
     */
    public void connectToService(final String nick, final String token, final String usernumber, final String userid) {
        // Each call builds a fresh connection and overwrites the field; all later sends and
        // isConnectedToRoom use the newest one.
        mUltraNetConnection = new UltraNetConnection();
        // The listener is attached before connect starts, so early status and error events are
        // logged too. A closed connection is passed on to onRoomConnectClosed; the rest are only
        // logged here.
        mUltraNetConnection.addEventListener(new INetConnection.ListenerAdapter() {
            @Override
            public void onNetStatus(INetConnection sender, Map<String, Object> info) {
                super.onNetStatus(sender, info);
                LogDebug.d(TAG, "onNetStatus->" + CommonUtil.Map2Json(info));
                // Calling equals on the literal means a missing "code" entry compares as false and
                // does not throw.
                if ("NetConnection.Connect.Closed".equals(info.get("code"))) {
                    onRoomConnectClosed();
                }
            }


            @Override
            public void onAsyncError(INetConnection sender, String action, Exception exception) {
                super.onAsyncError(sender, action, exception);
                LogDebug.d(TAG, "onAsyncError");

            }

            @Override
            public void onIOError(INetConnection sender, String action) {
                super.onIOError(sender, action);
                LogDebug.d(TAG, "onIOError");

            }

            @Override
            public void onSecurityError(INetConnection sender, String action) {
                super.onSecurityError(sender, action);
                LogDebug.d(TAG, "onSecurityError");

            }
        });

        // Connecting runs off the calling thread, and mRoomAddress and the arguments are read when
        // the thread runs, not when this method returns.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The activity is handed to the connection before connect is called.
                mUltraNetConnection.client(BaseConnectActivity.this);
                mUltraNetConnection.connect(mRoomAddress, nick, token, usernumber, userid);
            }
        }).start();

    }

    /**
     * 退出房间
     */
    public void disconnectFromService() {
        if (mUltraNetConnection != null) {
            try {
                // The field is not cleared after close, so isConnectedToRoom keeps asking the
                // closed connection and the send methods still pass their calls to it.
                mUltraNetConnection.close();
            } catch (Exception e) {
                // A failure in close is logged and swallowed, so onDestroy still reaches
                // super.onDestroy.
                LogDebug.e(e);
            }
        }
    }

    @Override
    public void onDestroy() {
        // The connection is closed before the activity's own teardown runs.
        disconnectFromService();
        super.onDestroy();
    }

    /**
     * 判断是否连到房间
     *
     * @return
     */
    protected boolean isConnectedToRoom() {
        // Returns false when no connection has been created yet; otherwise the connection's own
        // connected() decides.
        return mUltraNetConnection != null ? mUltraNetConnection.connected() : false;
    }

    /**
     * 欢迎某人进房间
     *
     * @param name
     * @param result
     * @param online
     */
    public void welcome(String name, String result, String online) {
        LogDebug.d(TAG, "welcome:3-->name-->" + name);
        LogDebug.d(TAG, "welcome:3-->result-->" + result);
        LogDebug.d(TAG, "welcome:3-->online-->" + online);
        // The entry is passed on before the viewer count, and the online value reaches
        // onViewerCountChanged as the raw string, unparsed.
        welcome(name, result);
        onViewerCountChanged(online);
    }

    /**
     * @param name
     * @param result
     */
    @Deprecated
    public void welcome(String name, String result) {//把所有JOI的进入房间信息都加入到自已的onSomeOneConnected中去
        LogDebug.d(TAG, "welcome:2-->name-->" + name);
        LogDebug.d(TAG, "welcome:2-->result-->" + result);
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<WelcomInfo>() {
            }.getType();
            // The result string is parsed as JSON into WelcomInfo. Any exception, including
            // malformed JSON, is logged and onSomeOneConnected is then not called.
            WelcomInfo welcomeInfo = gson.fromJson(result, type);
            onSomeOneConnected(welcomeInfo);

        } catch (Exception e) {
            LogDebug.e(e);
        }
    }

    /**
     * 某人离开房间
     *
     * @param userid
     * @param usernumber
     * @param online
     */
    public void bye(String userid, String usernumber, String online) {
        LogDebug.d(TAG, "bye:3-->userid-->" + userid);
        LogDebug.d(TAG, "bye:3-->usernumber-->" + usernumber);
        LogDebug.d(TAG, "bye:3-->online-->" + online);
        bye(userid, usernumber);
        onViewerCountChanged(online);
    }

    /**
     * @param userid
     * @param usernumber
     */
    @Deprecated
    public void bye(String userid, String usernumber) {//把所有BYE消息都加入到自已onSomeOneDisConnected中来
        LogDebug.d(TAG, "bye:2-->userid-->" + userid);
        LogDebug.d(TAG, "bye:2-->usernumber-->" + usernumber);

        // ByeInfo is built straight from the two arguments; nothing is parsed.
        ByeInfo byeInfo = new ByeInfo();
        byeInfo.setUserid(userid);
        byeInfo.setUsernumber(usernumber);
        onSomeOneDisConnected(byeInfo);
    }

    /**
     * 送礼物失败的返回信息
     *
     * @param message
     */
    //1余额不足
    public void sendGiftFail(String message) {
        LogDebug.d(TAG, "sendGiftFail:1-->r-->" + message);
        // Only the code "1" produces a toast; every other code is just logged, and a null message
        // throws NullPointerException.
        if (message.equals("1")) {
            showToastShort("余额不足");
        }
    }

    /**
     * 用户信息更新
     *
     * @param cmd
     * @param info
     */
    public void userInfoUpdate(String cmd, String info) {
        LogDebug.d(TAG, "userInfoUpdate:2-->cmd-->" + cmd);
        LogDebug.d(TAG, "userInfoUpdate:2-->info-->" + info);
        // A switch on a String throws NullPointerException for a null cmd; a command with no
        // matching case is only logged.
        switch (cmd) {
            case UAA://用户禁言(cmd)-被禁言用户id-被禁言用户nickname
                // Example: "123-Tom" splits into ["123","Tom"] and fires onCutOff. A nickname that
                // itself contains "-" gives more than two parts, and the event is dropped.
                String[] uaas = info.split("-");
                if (!CommonUtil.isEmpty(uaas) && uaas.length == 2) {
                    UAAInfo cutoff = new UAAInfo();
                    cutoff.setUserid(uaas[0]);
                    cutoff.setNickname(uaas[1]);
                    onCutOff(cutoff);
                }
                break;
            case VIDEO_START:
                onVideoRestart();
                break;
            case VIDEO_STOP:
                onVideoPause();
                break;
            case HBF://发红包返回 ---形如(红包时间戳,|json)
                try {
                    // Example: "12345,|{...}" gives index 5, time "12345", and JSON taken from
                    // index 7 on. The payload must contain ",|", or substring gets a negative end
                    // index.
                    int index = info.indexOf(",|");
                    String time = info.substring(0, index);
                    String jsoninfo = info.substring(index + 2, info.length());
                    JSONObject hbfs = new JSONObject(jsoninfo);
                    // optInt returns 0 when "code" is absent, so a missing or non-200 code drops
                    // the message without any hook being called.
                    int code = hbfs.optInt("code");
                    if (code == 200) {
                        String ann = hbfs.optString("ann");
                        String fromyue=hbfs.optString("balance");
                        String uuid = hbfs.optString("uuid");
                        String isbroadcast = hbfs.optString("isbroadcast");
                        String roomnumber = hbfs.optString("roomnumber");
                        // The split pattern escapes the pipe, so ann is cut on the literal ",|".
                        // Field 1 is skipped and at least four parts are needed for index 3.
                        String[] anns = ann.split(",\\|");
                        HBFInfo hbfInfo = new HBFInfo();
                        hbfInfo.setTime(time);
                        hbfInfo.setFromname(anns[0]);
                        hbfInfo.setFromid(anns[2]);
                        hbfInfo.setWord(anns[3]);
                        hbfInfo.setUuid(uuid);
                        hbfInfo.setFromyue(fromyue);
                        hbfInfo.setRoomnumber(roomnumber);
                        // optString returns "" when "isbroadcast" is absent, so anything other
                        // than exactly "0", including a missing flag, goes to onGetServiceRedPack.
                        if (isbroadcast.equals("0")) {
                            onGetRedPack(hbfInfo);//公聊
                        } else {
                            onGetServiceRedPack(hbfInfo);//平台公告
                        }
                    }
                } catch (JSONException e) {
                    LogDebug.e(e);
                }
                break;
            case HBQ://抢红包结果
                // The parts are ordered name, amount, user id, which is why index 2 sets the user
                // id and index 1 sets the amount.
                String[] hbqs = info.split(",\\|");
                HBQInfo hbqInfo = new HBQInfo();
                hbqInfo.setUsername(hbqs[0]);
                hbqInfo.setUserid(hbqs[2]);
                hbqInfo.setGet(hbqs[1]);
                onTakeRedPackResult(hbqInfo);
                break;
            case lianmai_message://连麦请求
                // The parts are ordered user id, user number, nickname, and all three must be
                // present.
                String[] lianmai = info.split(",\\|");
                LianMaiRequestInfo lianmairequest  = new LianMaiRequestInfo();
                lianmairequest.setUserid(lianmai[0]);
                lianmairequest.setUsernumber(lianmai[1]);
                lianmairequest.setNickname(lianmai[2]);
                onLianMaiRequest(lianmairequest);
                break;
            case lianmai_success:
                onAgreeLianMaiSuccess();
                break;
            case lianmai_user://连麦状态：(上麦人号码,|上麦人视频地址,|序号)
                // Three cases: an empty payload means someone left with no index known; an empty
                // first field means a seat at the given index was freed; otherwise someone took a
                // seat.
                if (CommonUtil.isEmpty(info)) {
                    XiaMaiInfo xiaMaiInfo = new XiaMaiInfo();
                    onSomeOneXiaMai(xiaMaiInfo);
                } else {
                    String[] lianmaiuser = info.split(",\\|");
                    // Example: ",|,|2" splits into ["", "", "2"], so a XiaMaiInfo with index 2 is
                    // sent. The index here is not guarded and must be numeric.
                    if (CommonUtil.isEmpty(lianmaiuser[0])) {
                        XiaMaiInfo xiaMaiInfo = new XiaMaiInfo();
                        xiaMaiInfo.setIndex(Integer.valueOf(lianmaiuser[2]));
                        onSomeOneXiaMai(xiaMaiInfo);
                    } else {
                        ShangMaiInfo shangMaiInfo = new ShangMaiInfo();
                        shangMaiInfo.setUsernumber(lianmaiuser[0]);
                        shangMaiInfo.setVideourl(lianmaiuser[1]);
                        try {
                            // Example: "1001,|<video url>,|1" sets number 1001 and index 1. If the
                            // index is missing or not numeric, the ShangMaiInfo is still sent with
                            // no index set.
                            shangMaiInfo.setIndex(Integer.valueOf(lianmaiuser[2]));
                        } catch (Exception e) {
                            //序号缺失或不是数字时忽略
                        }
                        onSomeOneShangMai(shangMaiInfo);
                    }
                }
                break;
            case setadminadd:
                AddAdmin addAdmin = new AddAdmin();
                // For both admin commands the whole info string is the user id; no splitting
                // happens.
                addAdmin.setUserid(info);
                onAddAdmin(addAdmin);
                break;
            case setadmindel:
                DelAdmin delAdmin = new DelAdmin();
                delAdmin.setUserid(info);
                onDelAdmin(delAdmin);
                break;
            case gettoptoday:
                onGetTopAllDay();
                break;
        }
    }

    /**
     * 发送广播消息----暂无用
     */
    public void sendAnn() {
        LogDebug.d(TAG, "sendAnn:0-->");
    }

    /**
     * 公告广播
     *
     * @param message
     */
    public void giftAnnounce(String message) {
        LogDebug.d(TAG, "giftAnnounce:1-->r-->" + message);
    }

    /**
     * 送礼物返回结果
     *
     * @param message
     */
    public void sendGiftResult(String message) {
        LogDebug.d(TAG, "sendGiftResult:1-->r-->" + message);
        // indexOf(...) == 0 is a prefix test. The prefixes are checked in this order, the first
        // match wins, and a message matching none is only logged.
        if (message.indexOf(SGG) == 0) {
            // The gift layout has image at 1, count at 2, "id-…" of the receiver at 3, receiver
            // name at 4, "id-level" of the sender at 5, sender name at 6, reward at 7, gift id at
            // 8, flash at 9, and balances at 13 and 14.
            String[] s = message.split(",\\|");
            SGGInfo sggInfo = new SGGInfo();
            sggInfo.setGiftimg(s[1]);
            sggInfo.setGiftcount(s[2]);
            sggInfo.setToid(s[3].split("-")[0]);
            sggInfo.setToname(s[4]);
            String[] fromida=s[5].split("-");
            sggInfo.setFromid(fromida[0]);
            sggInfo.setFromlevel(fromida[1]);
            sggInfo.setFromname(s[6]);
            try {
                // The reward is split on a single pipe. Example: "3|500" gives multiple "3" and
                // money "500". If the second part is missing, the multiple is already set when the
                // exception is swallowed, and the money stays unset.
                String[] rewards = s[7].split("\\|");
                sggInfo.setReward_multiple(rewards[0]);
                sggInfo.setReward_money(rewards[1]);
            } catch (Exception e) {
                //没有中奖信息时忽略
            }
            sggInfo.setGiftid(s[8]);
            sggInfo.setGiftflash(s[9]);
            // Indexes 10 to 12 are never read, but the message must still have at least 15 parts
            // for indexes 13 and 14.
            sggInfo.setFromyue(s[13]);
            sggInfo.setToyue(s[14]);
            onGetGift(sggInfo);
        } else if (message.indexOf(SFM) == 0) {
            String[] s=message.split(",\\|");
            SFMInfo sfmInfo=new SFMInfo();
            // replace drops every "SFM" in the first field, not only the prefix, and what is left
            // is taken as the room number.
            sfmInfo.setRoomnumber(s[0].replace(SFM,""));
            // The message text is decoded because senders escape it; part 2 is not read.
            sfmInfo.setMsg(decode(s[1]));
            sfmInfo.setFromid(s[3]);
            sfmInfo.setFromname(s[4]);
            sfmInfo.setFromyue(s[5]);
            sfmInfo.setToyue(s[6]);
            onGetFlyMsg(sfmInfo);
        } else if (message.indexOf(END) == 0) {
            // END carries no fields that are read; only the prefix matters.
            onForceClose();
        } else if (message.indexOf(SYS) == 0) {
            String[] s=message.split(",\\|");
            SYSInfo sysInfo =new SYSInfo();
            // Unlike the SFM and SAN texts, the system message is passed on without decode.
            sysInfo.setMsg(s[1]);
            onGetSysMsg(sysInfo);
        }

    }

    /**
     * 平台公告消息
     *
     * @param message
     */
    public void announce(String message) {
        LogDebug.d(TAG, "announce:1-->r-->" + message);
        // SAN is the only prefix handled here; other announcements are only logged.
        if (message.indexOf(SAN) == 0) {
            String[] s=message.split(",\\|");
            SANInfo sanInfo=new SANInfo();
            // As with SFM, every "SAN" in the first field is removed to leave the room number.
            sanInfo.setRoomnumber(s[0].replace(SAN,""));
            sanInfo.setMsg(decode(s[1]));
            sanInfo.setFromname(s[2]);
            sanInfo.setFromid(s[3]);
            // Part 4 is skipped, so sender balance and receiver balance come from parts 5 and 6,
            // the same positions as in the SFM layout.
            sanInfo.setFromyue(s[5]);
            sanInfo.setToyue(s[6]);
            onGetServiceMsg(sanInfo);
        }
    }

    /**
     * 弹出服务器发来的提示
     *
     * @param alertContent
     */
    public void infoAlert(String alertContent) {
        LogDebug.d(TAG, "infoAlert:1-->alertContent-->" + alertContent);
        showToastShort(alertContent);
    }

    /**
     * 点赞结果
     *
     * @param cmd
     */
    public void kickbackResult(String cmd) {
        LogDebug.d(TAG, "kickbackResult:1-->cmd-->" + cmd);
//        cmd：SKKroomnumber,|用户id,|用户nick,|userlevel
        if(cmd.indexOf(SKK)==0){
            String[] arr=cmd.split(",\\|");
            SKKInfo skkInfo=new SKKInfo();
            // Example: "SKK888,|12,|Tom,|5" gives room "888", user id "12", name "Tom", level "5".
            skkInfo.setRoomnumber(arr[0].substring(3));//3=SKK的长度
            skkInfo.setUserid(arr[1]);
            skkInfo.setName(arr[2]);
            skkInfo.setLevel(arr[3]);
            onSomeOneDianZan(skkInfo);
        }
    }

    /**
     * 点赞失败提示
     *
     * @param cmd
     */
    public void sendKickbackFail(String cmd) {
        LogDebug.d(TAG, "sendKickbackFail:1-->cmd-->" + cmd);
        // The failure text is only logged; the hook receives no details.
        onDianZanFailure();
    }

    /**
     * 接收消息
     *
     * @param from
     * @param to
     * @param content
     * @param fontObj
     */
    public void getMessage(String from, String to, String content, Object fontObj) {
        LogDebug.d(TAG, "getMessage:4-->from-->" + from);
        LogDebug.d(TAG, "getMessage:4-->to-->" + to);
        LogDebug.d(TAG, "getMessage:4-->content-->" + content);
        LogDebug.d(TAG, "getMessage:4-->fontObj-->" + fontObj);
        // from is read as "id-name-level". A name containing "-" moves its tail into the level and
        // drops the real level.
        String[] fromArr = from.split("-");
        to.split("-");
        PublicMsg publicMsg = new PublicMsg();
        publicMsg.setContent(decode(content));
        publicMsg.setFromid(fromArr[0]);
        publicMsg.setFromname(fromArr[1]);
        publicMsg.setFromlevel(fromArr[2]);
        onGetPublicMessage(publicMsg);
    }

    /**
     * 接收别人私信
     *
     * @param from
     * @param content
     * @param fontObj
     */
    public void getPrivateMessage(String from, String content, Object fontObj) {
        LogDebug.d(TAG, "getPrivateMessage:3->from-->" + from);
        LogDebug.d(TAG, "getPrivateMessage:3->content-->" + content);
        LogDebug.d(TAG, "getPrivateMessage:3->fontObj-->" + fontObj);
        PrivateMsg privateMsg = new PrivateMsg();
        // Unlike getMessage, the whole from string is used as the sender id without splitting.
        privateMsg.setFromid(from);
        privateMsg.setContent(decode(content));
        onGetPrivateMessage(privateMsg);
    }

    /**
     * 踢出房间
     */
    public void kickOut() {
        // Incoming kick notice is only logged; the overload taking a room number and user id is
        // the one that sends a kick request.
        LogDebug.d(TAG, "kickOut:0->");
    }

    /**
     * 锁定IP
     */
    public void blockIP() {
        // Only logged; no hook is called.
        LogDebug.d(TAG, "blockIP:0->");
    }

    /**
     * 路由到其他直播间
     */
    public void switchChat() {
        // Incoming notice is only logged; the overload with arguments sends the switch request.
        LogDebug.d(TAG, "switchChat:0->");
    }


    ////////////////////////////////////////////////////
    ////////////////////////////////////////////////////

    /**
     * 和房间的连接断开连接
     */
    protected void onRoomConnectClosed() {
    }

    /**
     * 某人点赞了
     *
     * @param sxInfo
     */
    protected void onSomeOneDianZan(SKKInfo sxInfo) {
    }

    /**
     * 点赞失败
     */
    protected void onDianZanFailure() {
    }

    /**
     * 某人进入了房间
     *
     * @param welcomInfo
     */
    protected void onSomeOneConnected(WelcomInfo welcomInfo) {

    }

    /**
     * 某人离开了房间
     *
     * @param byeInfo 因为这条信息有可能是用户自己的退出房间，所以，实际的退出房间事件，需要等后面关闭连接时才收到
     */
    protected void onSomeOneDisConnected(ByeInfo byeInfo) {
    }

    /**
     * 房间观看人数变化
     *
     * @param count
     */
    protected void onViewerCountChanged(String count) {
    }

    /**
     * 禁言某人
     *
     * @param s
     */
    protected void onCutOff(UAAInfo s) {
    }

    /**
     * 视频重新开始
     */
    protected void onVideoRestart() {
    }

    /**
     * 视频暂停
     */
    protected void onVideoPause() {
    }

    /**
     * 收到公聊红包消息
     *
     * @param info
     */
    protected void onGetRedPack(HBFInfo info) {
    }

    /**
     * 收到平台红包消息
     *
     * @param info
     */
    protected void onGetServiceRedPack(HBFInfo info) {

    }

    /**
     * 收到抢红包的结果
     *
     * @param info
     */
    protected void onTakeRedPackResult(HBQInfo info) {

    }

    /**
     * 收到送礼的结果
     *
     * @param giftinfo
     */
    protected void onGetGift(SGGInfo giftinfo) {

    }

    /**
     * 收到系统消息
     * @param sysInfo
     */
    protected void onGetSysMsg(SYSInfo sysInfo){}

    /**
     * 强制退出登入
     */
    protected void onForceClose(){

    }

    /**
     * 收到其它房间发来的飞屏消息
     * @param info
     */
    protected void onGetFlyMsg(SFMInfo info){

    }

    /**
     * 收到平台发来的公告信息
     * @param info
     */
    protected void onGetServiceMsg(SANInfo info){

    }

    /**
     * 收到公聊信息
     *
     * @param msg
     */
    protected void onGetPublicMessage(PublicMsg msg) {
    }

    /**
     * 收到私聊信息
     *
     * @param msg
     */
    protected void onGetPrivateMessage(PrivateMsg msg) {

    }

    /**
     * 收到 连麦请求消息
     */
    protected void onLianMaiRequest(LianMaiRequestInfo info) {
    }

    /**
     * 某人上麦
     *
     * @param info
     */
    protected void onSomeOneShangMai(ShangMaiInfo info) {

    }

    /**
     * 某人下麦
     *
     * @param info
     */
    protected void onSomeOneXiaMai(XiaMaiInfo info) {

    }

    /**
     * 同意连麦后上麦成功
     */
    protected void onAgreeLianMaiSuccess() {

    }

    /**
     * 添加了管理员
     *
     * @param info
     */
    protected void onAddAdmin(AddAdmin info) {

    }

    /**
     * 删除了管理员
     *
     * @param info
     */
    protected void onDelAdmin(DelAdmin info) {

    }

    /**
     * 今日守护排行榜列表
     */
    protected void onGetTopAllDay() {

    }


    ///////////////////////////////////////////////////
    ///////////////以下是对服务器发送相关的消息///////////////
    ///////////////////////////////////////////////////

    /**
     * 发送公聊信息
     *
     * @param content
     */
    protected void sendMessage(String content) {
        if (mUltraNetConnection != null) {
            // "ALL" addresses the public chat; the text is escaped so the receiving side's decode
            // restores emoji.
            mUltraNetConnection.call("sendMessage", null, "ALL", escape(content));
        }
    }

    /**
     * 发送私聊消息
     *
     * @param userid
     * @param content
     */
    protected void sendPrivateMessage(String userid, String content) {

        if (mUltraNetConnection != null) {

            // The user id takes the place of "ALL" as the target, and the content is escaped the
            // same way as public chat.
            mUltraNetConnection.call("sendPrivateMessage", null, userid, escape(content));
        }
    }

    /**
     * 路由到别的房间
     *
     * @param roomnumber
     * @param userid
     */
    protected void switchChat(String roomnumber, String userid) {
        if (mUltraNetConnection != null) {
            // Passes the room number and user id through unchanged, with no escaping.
            mUltraNetConnection.call("switchChat", null, roomnumber, userid);
        }
    }

    /**
     * 踢出房间
     *
     * @param roomnumber
     * @param userid
     */
    protected void kickOut(String roomnumber, String userid) {
        if (mUltraNetConnection != null) {
            // Same argument shape as switchChat; nothing is escaped.
            mUltraNetConnection.call("kickOut", null, roomnumber, userid);
        }
    }

    /**
     * 暂停播放
     */
    protected void pausePlay() {
        if (mUltraNetConnection != null) {
            // "video_stop" is the same string userInfoUpdate matches as VIDEO_STOP; the three
            // empty strings fill the remaining argument slots.
            mUltraNetConnection.call("clientAction", null, "video_stop", "", "", "");
        }
    }

    /**
     * 恢复播放
     */
    protected void restartPlay() {
        if (mUltraNetConnection != null) {
            // Sends the same string userInfoUpdate matches as VIDEO_START, padded to the same
            // argument count as pausePlay.
            mUltraNetConnection.call("clientAction", null, "video_start", "", "", "");
        }
    }

    /**
     * 发红包
     *
     * @param roomnumber
     * @param total
     * @param num
     * @param type
     * @param word
     */
    protected void sendPacket(String roomnumber, String total, String num, String type, String word) {
        if (mUltraNetConnection != null) {
            // Only the greeting word is escaped; total, num and type are sent as the caller's
            // strings.
            mUltraNetConnection.call("hongbao", null, "fa", roomnumber, total, num, type, escape(word));
        }
    }

    /**
     * 抢红包
     *
     * @param roomnumber
     * @param id
     */
    protected void takePacket(String roomnumber, String id) {
        if (mUltraNetConnection != null) {
            // Uses the same "hongbao" method as sendPacket, with the three unused slots filled by
            // empty strings.
            mUltraNetConnection.call("hongbao", null, "qiang", roomnumber, id, "", "", "");
        }
    }

    /**
     * 送礼物
     *
     * @param giftId
     * @param count
     * @param toId
     * @param toName
     * @param fromId
     * @param fromname
     * @param giftWord
     * @param showid
     * @param roomnumber
     */
    protected void sendGift(String giftId, int count, String toId, String toName, String fromId, String fromname, String giftWord, String showid, String roomnumber) {
        if (mUltraNetConnection != null) {
            // The call order differs from the parameter order: word, receiver id, room and show id
            // come before receiver name and sender. The count is sent as an int and ends with a
            // fixed 0, so reordering the parameters must keep this sequence.
            mUltraNetConnection.call("sendGift", null, giftId, count, escape(giftWord), toId, roomnumber, showid, toName, fromId, fromname, 0);
        }
    }

    /**
     * 发送飞屏消息
     */
    protected void sendFlyMsg(String toId, String toName, String fromId, String fromname, String giftWord, String showid, String roomnumber){
        // Reuses sendGift with the fixed gift id "3" and a count of 1, so the word is escaped the
        // same way.
        sendGift("3", 1,toId, toName, fromId,  fromname, giftWord, showid, roomnumber);
    }

    /**
     * 发送平台消息
     */
    protected void sendServiceMsg(String toId, String toName, String fromId, String fromname, String giftWord, String showid, String roomnumber){
        // Also reuses sendGift, with the fixed gift id "65" and a count of 1.
        sendGift("65", 1,toId, toName, fromId,  fromname, giftWord, showid, roomnumber);
    }

    /**
     * 发起连麦请求
     *
     * @param roomnumber
     * @param usernumber
     * @param userid
     */
    protected void applyLianMai(String roomnumber, String usernumber, String userid) {
        if (mUltraNetConnection != null) {
            // All connecting requests go through "micOpt", with the sub-action as the first
            // argument.
            mUltraNetConnection.call("micOpt", null, "lianmai_apply", roomnumber, usernumber, userid);
        }
    }

    /**
     * 同意连麦申请
     */
    protected void agreeLianMai(String roomnumber, String usernumber) {
        if (mUltraNetConnection != null) {
            // agreeLianMai and dissentLianMai differ only in the last argument, "agree" or
            // "dissent".
            mUltraNetConnection.call("micOpt", null, "lianmai_info", roomnumber, usernumber, "agree");
        }
    }

    /**
     * 不同意连麦
     *
     * @param roomnumber
     * @param usernumber
     */
    protected void dissentLianMai(String roomnumber, String usernumber) {
        if (mUltraNetConnection != null) {
            // Same call as agreeLianMai, with "dissent" as the final argument.
            mUltraNetConnection.call("micOpt", null, "lianmai_info", roomnumber, usernumber, "dissent");
        }
    }

    /**
     * 开始连麦----发广播
     *
     * @param roomnumber
     */
    protected void startLianMai(String roomnumber) {
        if (mUltraNetConnection != null) {
            // Without a user number, that slot is sent as an empty string.
            mUltraNetConnection.call("micOpt", null, "lianmai_ann", roomnumber, "", "");
        }
    }

    /**
     * 开始连麦
     *
     * @param roomnumber
     * @param usernumber
     */
    protected void startLianMai(String roomnumber, String usernumber) {
        if (mUltraNetConnection != null) {
            // Same sub-action as the one-argument version, with the user number filled in.
            mUltraNetConnection.call("micOpt", null, "lianmai_ann", roomnumber, usernumber, "");
        }
    }

    /**
     * 结束连麦----全部结束
     */
    protected void finishLianMai() {
        if (mUltraNetConnection != null) {
            // Every slot is empty, unlike the two-argument overload that names a room and user.
            mUltraNetConnection.call("micOpt", null, "lianmai_end", "", "", "");
        }
    }

    /**
     * 结束连麦
     *
     * @param roomnumber
     * @param usernumber
     */
    protected void finishLianMai(String roomnumber, String usernumber) {
        if (mUltraNetConnection != null) {
            mUltraNetConnection.call("micOpt", null, "lianmai_end", roomnumber, usernumber, "");
        }
    }

    /**
     * 关注主播
     */
    protected void focusRoomer() {
        if (mUltraNetConnection != null) {
            // Pads with four empty strings, while pausePlay and restartPlay pass three.
            mUltraNetConnection.call("clientAction", null, "add_fav", "", "", "", "");
        }
    }


    /**
     * 点赞
     *
     * @param userid
     * @param roomnumber
     */
    protected void dianZan(String userid, String roomnumber) {
        if (mUltraNetConnection != null) {
            // Sends the user id before the room number. An incoming result is handled by
            // kickbackResult and a failure by sendKickbackFail.
            mUltraNetConnection.call("sendKickback", null, userid, roomnumber);
        }
    }

    /**
     * 设置管理员
     *
     * @param roomnumber
     * @param userid
     */
    protected void toggleAdmin(String roomnumber, String userid) {
        if (mUltraNetConnection != null) {
            // "setadmin" is both the method name and the first argument; incoming setadminadd and
            // setadmindel commands are handled in userInfoUpdate.
            mUltraNetConnection.call("setadmin", null, "setadmin", roomnumber, userid);
        }
    }
}
