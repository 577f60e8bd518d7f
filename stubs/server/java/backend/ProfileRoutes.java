// Part of the stand-in for the app's backend (see StubServer): a user's own data, per user:
// delivery addresses, daily sign-ins, profile, mobile and password changes, avatar uploads and
// feedback (the "me" screens: MyAddressActivity, MyCheckInActivity, MyEditUserInfoActivity,
// MyEditUserDataActivity, MyBindPhoneActivity, SettingAskActivity). /validateMobileCode is in
// AccountRoutes, /getUserInfo in MeRoutes.
package backend;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class ProfileRoutes {

    /** Head code of a second sign-in on the same day. */
    public static final int ALREADY_SIGNED = 11;
    /** Head code of a current password that does not match. */
    public static final int WRONG_PASSWORD = 12;
    /** Points one sign-in gives. */
    public static final int SIGN_SCORE = 10;

    private static final String[] WEEKDAYS = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};

    static void register(StubServer s) {
        s.route("/editUserInfo", ProfileRoutes::editUserInfo);
        s.route("/fileUpload", req -> fileUpload(s.url(), req));
        s.route("/modifyMobile", ProfileRoutes::modifyMobile);
        s.route("/modifyPwd", ProfileRoutes::modifyPwd);
        s.route("/perfectPwd", ProfileRoutes::perfectPwd);
        s.route("/userAddrList", ProfileRoutes::userAddrList);
        s.route("/addUserAddr", ProfileRoutes::addUserAddr);
        s.route("/delAddr", ProfileRoutes::delAddr);
        s.route("/userSignList", ProfileRoutes::userSignList);
        s.route("/userSign", ProfileRoutes::userSign);
        s.route("/feedBack", ProfileRoutes::feedBack);
    }

    /** Changes the fields the request carries (the app leaves out the ones not edited). */
    static Object editUserInfo(Req req) throws Fail {
        State.User u = req.user();
        if (req.str("mobile") != null) {
            State.User other = AccountRoutes.byMobile(req.state, req.str("mobile"));
            if (other != null && other != u) {
                throw new Fail(AccountRoutes.MOBILE_REFUSED, "该手机号已被使用");
            }
            u.mobile = req.str("mobile");
        }
        if (req.str("email") != null) {
            u.email = req.str("email");
        }
        if (req.str("username") != null) {
            u.username = req.str("username");
        }
        if (req.str("sex") != null) {
            u.sex = req.num("sex", u.sex);
        }
        if (req.str("address") != null) {
            u.address = req.str("address");
        }
        if (req.str("realName") != null) {
            u.realName = req.str("realName");
        }
        if (req.str("identityCard") != null) {
            u.identityCard = req.str("identityCard");
        }
        if (req.str("userLogo") != null) {
            u.userLogo = req.str("userLogo");
        }
        return new Msg("修改成功", null);
    }

    /**
     * Model.my.fileUpload: context is the file, Base64 then URL-encoded (gzipped first when isGzip
     * is 1). It is kept and served (GET) at dbUrl; httpUrl is the full address.
     */
    static Object fileUpload(String url, Req req) throws Fail {
        State.User u = req.user();
        String name = req.str("fileName");
        String context = req.str("context");
        if (name == null || name.isEmpty() || context == null) {
            throw new Fail(StubServer.BAD_REQUEST, "缺少文件");
        }
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(URLDecoder.decode(context, "UTF-8"));
            if (req.num("isGzip", 0) == 1) {
                bytes = new GZIPInputStream(new ByteArrayInputStream(bytes)).readAllBytes();
            }
        } catch (IllegalArgumentException | IOException e) {
            throw new Fail(StubServer.BAD_REQUEST, "文件无法读取");
        }
        String path = "/files/" + u.userId + "/" + (req.state.files.size() + 1) + "_" + name.replaceAll("[^\\w.]", "_");
        req.state.files.put(path, bytes);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("dbUrl", path);
        data.put("httpUrl", url + path);
        return data;
    }

    static void checkPassword(State.User u, String password) throws Fail {
        if (u.password == null || !u.password.equals(password)) {
            throw new Fail(WRONG_PASSWORD, "密码错误");
        }
    }

    /** A new mobile for the user, with the code sent to it and the current password. */
    static Object modifyMobile(Req req) throws Fail {
        State.User u = req.user();
        String mobile = req.str("mobile");
        checkPassword(u, req.str("oldPwd"));
        if (AccountRoutes.byMobile(req.state, mobile) != null) {
            throw new Fail(AccountRoutes.MOBILE_REFUSED, "该手机号已注册");
        }
        AccountRoutes.useCode(req, mobile, req.str("verCode"));
        u.mobile = mobile;
        return new Msg("手机号码修改成功", null);
    }

    static Object modifyPwd(Req req) throws Fail {
        State.User u = req.user();
        checkPassword(u, req.str("oldPwd"));
        String password = req.str("newPwd");
        if (password == null || password.isEmpty()) {
            throw new Fail(StubServer.BAD_REQUEST, "请输入新密码");
        }
        u.password = password;
        return new Msg("密码修改成功", null);
    }

    /** A user without a password (signed in through QQ, Wechat, Weibo) binds a mobile and sets one. */
    static Object perfectPwd(Req req) throws Fail {
        State.User u = req.user();
        String mobile = req.str("mobile");
        String password = req.str("pwd");
        if (password == null || password.isEmpty()) {
            throw new Fail(StubServer.BAD_REQUEST, "请输入密码");
        }
        State.User other = AccountRoutes.byMobile(req.state, mobile);
        if (other != null && other != u) {
            throw new Fail(AccountRoutes.MOBILE_REFUSED, "该手机号已注册");
        }
        AccountRoutes.useCode(req, mobile, req.str("verCode"));
        u.mobile = mobile;
        u.password = password;
        return new Msg("绑定成功", null);
    }

    /** Model.my.userAddrList: the user's addresses, oldest first. */
    static Object userAddrList(Req req) throws Fail {
        State.User u = req.user();
        List<State.Address> list = new ArrayList<>();
        for (State.Address a : req.state.addresses) {
            if (a.userId.equals(u.userId)) {
                list.add(a);
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("addrList", list);
        return data;
    }

    static State.Address address(Req req, State.User u) throws Fail {
        int addrId = req.num("addrId", -1);
        for (State.Address a : req.state.addresses) {
            if (a.addrId == addrId && a.userId.equals(u.userId)) {
                return a;
            }
        }
        throw new Fail(GoodsRoutes.NOT_FOUND, "地址不存在");
    }

    /** Adds an address, or changes the user's address addrId when the request names one. */
    static Object addUserAddr(Req req) throws Fail {
        State.User u = req.user();
        String userName = req.str("userName");
        String mobile = req.str("mobile");
        String addr = req.str("addr");
        if (userName == null || userName.isEmpty() || mobile == null || mobile.isEmpty() || addr == null || addr.isEmpty()) {
            throw new Fail(StubServer.BAD_REQUEST, "请填写收货人、手机号码和详细地址");
        }
        long now = System.currentTimeMillis();
        State.Address a;
        if (req.json.has("addrId")) {
            a = address(req, u);
        } else {
            a = new State.Address();
            for (State.Address o : req.state.addresses) {
                a.addrId = Math.max(a.addrId, o.addrId);
            }
            a.addrId++;
            a.userId = u.userId;
            a.createTime = now;
            req.state.addresses.add(a);
        }
        a.userName = userName;
        a.mobile = mobile;
        a.proviceName = req.str("proviceName");
        a.cityName = req.str("cityName");
        a.addr = addr;
        a.updateTime = now;
        return new Msg(a.createTime == now ? "添加成功" : "修改成功", null);
    }

    static Object delAddr(Req req) throws Fail {
        req.state.addresses.remove(address(req, req.user()));
        return new Msg("删除成功", null);
    }

    static LocalDate day(long time) {
        return Instant.ofEpochMilli(time).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /** The user's sign-ins, newest first. */
    static List<State.Sign> signs(State state, State.User u) {
        List<State.Sign> list = new ArrayList<>();
        for (State.Sign s : state.signs) {
            if (s.userId.equals(u.userId)) {
                list.add(s);
            }
        }
        list.sort(Comparator.comparingLong((State.Sign s) -> s.time).reversed());
        return list;
    }

    /** Model.my.userSignList: one page of sign-ins, the days signed in a row and this week's points. */
    static Object userSignList(Req req) throws Fail {
        State.User u = req.user();
        int pageNum = Math.max(1, req.num("pageNum", 1));
        int pageSize = Math.max(1, req.num("pageSize", 10));
        List<State.Sign> all = signs(req.state, u);
        LocalDate today = LocalDate.now();
        LocalDate monday = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        int scoreSum = 0;
        for (State.Sign s : all) {
            if (!day(s.time).isBefore(monday)) {
                scoreSum += s.score;
            }
        }
        // days in a row, ending today or (not signed yet today) yesterday
        LocalDate expect = !all.isEmpty() && day(all.get(0).time).equals(today) ? today : today.minusDays(1);
        int signCount = 0;
        for (State.Sign s : all) {
            if (!day(s.time).equals(expect)) {
                break;
            }
            signCount++;
            expect = expect.minusDays(1);
        }
        List<Map<String, Object>> page = new ArrayList<>();
        for (int i = (pageNum - 1) * pageSize; i < Math.min(all.size(), pageNum * pageSize); i++) {
            LocalDate d = day(all.get(i).time);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("week", WEEKDAYS[d.getDayOfWeek().getValue() - 1]);
            m.put("score", String.valueOf(all.get(i).score));
            m.put("createTime", d.toString());
            page.add(m);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("curWeek", String.valueOf(today.getDayOfWeek().getValue()));
        data.put("signList", page);
        data.put("signCount", signCount);
        data.put("isSign", !all.isEmpty() && day(all.get(0).time).equals(today) ? 1 : 0);
        data.put("pageCount", (all.size() + pageSize - 1) / pageSize);
        data.put("recordCount", all.size());
        data.put("scoreSum", scoreSum);
        return data;
    }

    /** One sign-in a day; it adds SIGN_SCORE to the user's points. */
    static Object userSign(Req req) throws Fail {
        State.User u = req.user();
        List<State.Sign> all = signs(req.state, u);
        long now = System.currentTimeMillis();
        if (!all.isEmpty() && day(all.get(0).time).equals(day(now))) {
            throw new Fail(ALREADY_SIGNED, "今天已签到");
        }
        State.Sign s = new State.Sign();
        s.userId = u.userId;
        s.time = now;
        s.score = SIGN_SCORE;
        req.state.signs.add(s);
        u.totalScore += SIGN_SCORE;
        u.lastSignTime = day(now).format(DateTimeFormatter.BASIC_ISO_DATE);
        return new Msg("签到成功，获得" + SIGN_SCORE + "积分", null);
    }

    static Object feedBack(Req req) throws Fail {
        State.User u = req.user();
        String context = req.str("context");
        if (context == null || context.trim().isEmpty()) {
            throw new Fail(StubServer.BAD_REQUEST, "请输入反馈内容");
        }
        State.Feedback f = new State.Feedback();
        f.userId = u.userId;
        f.version = req.str("version");
        f.type = req.str("type");
        f.context = context;
        f.time = System.currentTimeMillis();
        req.state.feedbacks.add(f);
        return new Msg("感谢您的反馈", null);
    }

}
