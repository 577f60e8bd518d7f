// Part of the stand-in for the app's backend (see StubServer): the routes of the win tab (WinFragment)
// and of the me tab's own screens (MyFragment, the balance records of MyBalanceRecordFragment), and
// the user details MainActivity, MyFragment and MyMoneyActivity ask for (/getUserInfo).
package backend;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MeRoutes {

    static final String TIME = "yyyy-MM-dd HH:mm:ss";

    static void register(StubServer s) {
        s.route("/winRankList", MeRoutes::winRankList);
        s.route("/baseInfo", MeRoutes::baseInfo);
        s.route("/payList", MeRoutes::payList);
        s.route("/getUserInfo", MeRoutes::getUserInfo);
    }

    /**
     * Model.duobao.getUserInfo: the token's user. No donotDrawMoney: the stand-in keeps the whole
     * balance in drawMoney, and the app adds donotDrawMoney to it only when present.
     */
    static Object getUserInfo(Req req) throws Fail {
        return AppRoutes.userInfo(req.state, req.user(), req.str("token"));
    }

    /**
     * Model.win.winRankListData: the wins, newest first, and how many were drawn today, this week
     * (from Monday) and this month. With a token, status is 1 on the user's own wins.
     */
    static Object winRankList(Req req) throws Fail {
        State.User user = req.str("token") == null ? null : req.user();
        List<State.Win> wins = new ArrayList<>(req.state.wins);
        wins.sort(Comparator.comparingLong((State.Win w) -> w.openTime).reversed());
        LocalDate today = LocalDate.now();
        LocalDate monday = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        int todayCount = 0;
        int weekCount = 0;
        int monthCount = 0;
        for (State.Win w : wins) {
            LocalDate d = ProfileRoutes.day(w.openTime);
            todayCount += d.equals(today) ? 1 : 0;
            weekCount += d.isBefore(monday) || d.isAfter(today) ? 0 : 1;
            monthCount += d.getYear() == today.getYear() && d.getMonth() == today.getMonth() ? 1 : 0;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        List<Map<String, Object>> list = new ArrayList<>();
        for (State.Win w : GoodsRoutes.page(wins, req, data)) {
            State.Good g = req.state.good(w.goodsId);
            State.User winner = req.state.user(w.userId);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("goodsId", w.goodsId);
            m.put("issue", w.issue);
            m.put("title", g == null ? null : g.title);
            m.put("pic", g == null ? null : g.pic);
            m.put("schemeSumNum", g == null ? 0 : g.buySum);
            m.put("openTime", GoodsRoutes.format(TIME, w.openTime));
            m.put("winUserCode", w.winUserCode);
            m.put("winUserJoins", GoodsRoutes.joins(req.state, w.goodsId, w.issue, w.userId));
            if (winner != null) {
                m.put("winUserName", winner.username);
                m.put("winUserPic", winner.userLogo);
                m.put("winUserAddr", winner.address);
            }
            m.put("status", user != null && user.userId.equals(w.userId) ? 1 : 0);
            list.add(m);
        }
        data.put("winRankList", list);
        data.put("todayWinCount", todayCount);
        data.put("weekWinCount", weekCount);
        data.put("monthWinCount", monthCount);
        return data;
    }

    /**
     * Model.my.baseInfo: the me tab's footer image; with a token also the user's days signed in a
     * row, last sign-in and last purchase, and whether the user has a delivery address.
     */
    static Object baseInfo(Req req) throws Fail {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("footImg", req.state.footImg);
        if (req.str("token") == null) {
            return data;
        }
        State.User u = req.user();
        List<State.Sign> signs = ProfileRoutes.signs(req.state, u);
        LocalDate today = LocalDate.now();
        // days in a row, ending today or (not signed yet today) yesterday
        LocalDate expect = !signs.isEmpty() && ProfileRoutes.day(signs.get(0).time).equals(today) ? today : today.minusDays(1);
        int signDates = 0;
        for (State.Sign s : signs) {
            if (!ProfileRoutes.day(s.time).equals(expect)) {
                break;
            }
            signDates++;
            expect = expect.minusDays(1);
        }
        long lastBuy = 0;
        for (State.Buy b : req.state.buys) {
            if (b.userId.equals(u.userId)) {
                lastBuy = Math.max(lastBuy, b.time);
            }
        }
        int addrStatus = 0;
        for (State.Address a : req.state.addresses) {
            if (a.userId.equals(u.userId)) {
                addrStatus = 1;
            }
        }
        data.put("signDates", signDates);
        data.put("lastSignTime", u.lastSignTime);
        data.put("lastConsumeTime", lastBuy == 0 ? null : GoodsRoutes.format("yyyyMMdd HH:mm", lastBuy));
        data.put("addrStatus", addrStatus);
        return data;
    }

    /** Model.my.payList: one page of the token's user's top-ups (type 0) or gifts (type 1), newest first. */
    static Object payList(Req req) throws Fail {
        State.User u = req.user();
        boolean gifts = req.num("type", 0) == 1;
        List<State.Pay> mine = new ArrayList<>();
        for (State.Pay p : gifts ? req.state.gifts : req.state.pays) {
            if (p.userId.equals(u.userId)) {
                mine.add(p);
            }
        }
        mine.sort(Comparator.comparingLong((State.Pay p) -> p.createTime).reversed());
        Map<String, Object> data = new LinkedHashMap<>();
        List<Map<String, Object>> list = new ArrayList<>();
        for (State.Pay p : GoodsRoutes.page(mine, req, data)) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", p.payId);
            m.put("userId", p.userId);
            m.put("status", p.status);
            m.put("price", p.price);
            m.put("payType", p.payType);
            m.put("type", p.type);
            m.put("typeDesc", gifts ? "赠送" : "充值");
            m.put("clientType", p.clientType);
            m.put("createTime", GoodsRoutes.format(TIME, p.createTime));
            m.put("updateTime", GoodsRoutes.format(TIME, p.updateTime));
            list.add(m);
        }
        data.put("payRecords", list);
        return data;
    }
}
