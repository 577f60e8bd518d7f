// Part of the stand-in for the app's backend (see StubServer): registration, verification codes,
// password reset and logout (regAct, findPasswordAct, SettingActivity). /userLogin and /openLogin
// are in AppRoutes.
package backend;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.UUID;

public class AccountRoutes {

    /** Head code of a mobile already registered (register, bind) or not registered (reset). */
    public static final int MOBILE_REFUSED = 7;
    /** Head code of a verification code or reset key that is not the one issued. */
    public static final int WRONG_CODE = 8;

    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(StubServer s) {
        s.route("/validateMobileCode", AccountRoutes::validateMobileCode);
        s.route("/userRegister", AccountRoutes::userRegister);
        s.route("/checkVerCode", AccountRoutes::checkVerCode);
        s.route("/resetPwd", AccountRoutes::resetPwd);
        s.route("/userLogout", AccountRoutes::userLogout);
    }

    static State.User byMobile(State state, String mobile) {
        for (State.User u : state.users) {
            if (mobile != null && mobile.equals(u.mobile)) {
                return u;
            }
        }
        return null;
    }

    /** The code sent (here: kept) for mobile must match, and is used up. */
    static void useCode(Req req, String mobile, String code) throws Fail {
        String issued = mobile == null ? null : req.state.verCodes.get(mobile);
        if (issued == null || !issued.equals(code)) {
            throw new Fail(WRONG_CODE, "验证码错误");
        }
        req.state.verCodes.remove(mobile);
    }

    /**
     * Sends a 6-digit code to mobile; the stand-in keeps it in State.verCodes. type 2 (find password)
     * needs a registered mobile, 1 (register) and 3 (bind a mobile) one not registered yet.
     */
    static Object validateMobileCode(Req req) throws Fail {
        String mobile = req.str("mobile");
        if (mobile == null || mobile.isEmpty()) {
            throw new Fail(MOBILE_REFUSED, "请输入手机号码");
        }
        boolean registered = byMobile(req.state, mobile) != null;
        if (req.num("type", 1) == 2 && !registered) {
            throw new Fail(MOBILE_REFUSED, "该手机号未注册");
        }
        if (req.num("type", 1) != 2 && registered) {
            throw new Fail(MOBILE_REFUSED, "该手机号已注册");
        }
        req.state.verCodes.put(mobile, String.format("%06d", RANDOM.nextInt(1_000_000)));
        return new Msg("验证码已发送", null);
    }

    /** username is the mobile the code was sent to. */
    static Object userRegister(Req req) throws Fail {
        String mobile = req.str("username");
        String password = req.str("password");
        if (password == null || password.isEmpty()) {
            throw new Fail(StubServer.BAD_REQUEST, "请输入密码");
        }
        if (byMobile(req.state, mobile) != null) {
            throw new Fail(MOBILE_REFUSED, "该手机号已注册");
        }
        useCode(req, mobile, req.str("verCode"));
        State.User u = new State.User();
        u.username = mobile;
        u.mobile = mobile;
        u.password = password;
        req.state.addUser(u);
        return new Msg("注册成功", null);
    }

    /** A right code gives a key ("data") that /resetPwd takes for that mobile. */
    static Object checkVerCode(Req req) throws Fail {
        String mobile = req.str("mobile");
        useCode(req, mobile, req.str("verCode"));
        String key = UUID.randomUUID().toString().replace("-", "");
        req.state.authKeys.put(key, mobile);
        return key;
    }

    static Object resetPwd(Req req) throws Fail {
        String mobile = req.str("mobile");
        String key = req.str("authKey");
        String password = req.str("newPwd");
        if (key == null || mobile == null || !mobile.equals(req.state.authKeys.get(key))) {
            throw new Fail(WRONG_CODE, "验证已失效，请重新获取验证码");
        }
        if (password == null || password.isEmpty()) {
            throw new Fail(StubServer.BAD_REQUEST, "请输入密码");
        }
        State.User u = byMobile(req.state, mobile);
        if (u == null) {
            throw new Fail(MOBILE_REFUSED, "该手机号未注册");
        }
        u.password = password;
        req.state.authKeys.remove(key);
        return new Msg("密码重置成功", null);
    }

    /** The token stops working (a later request with it gets 21). */
    static Object userLogout(Req req) throws Fail {
        req.user();
        req.state.tokens.remove(req.str("token"));
        return new Msg("已退出登录", new LinkedHashMap<String, Object>());
    }
}
