// Part of the stand-in for the app's backend (see StubServer): the goods detail screen's routes
// (ProductDeitActivty) and the lists of a user that AtOtherInfoActivity's pages show.
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GoodsRoutes {

    /** Head code of a good or issue that does not exist. */
    public static final int NOT_FOUND = 4;
    /** Head code of a second collection of the same good. */
    public static final int ALREADY_STORED = 5;
    /** Head code of /winValue for an issue not drawn yet. */
    public static final int NOT_OPEN = 6;
    /** How many of the last purchases before a draw make up value A. */
    public static final int WIN_VALUE_BUYS = 50;

    static void register(StubServer s) {
        s.route("/getGoods", GoodsRoutes::getGoods);
        s.route("/joinRecords", GoodsRoutes::joinRecords);
        s.route("/storeGoods", GoodsRoutes::storeGoods);
        s.route("/userStoreList", GoodsRoutes::userStoreList);
        s.route("/winValue", GoodsRoutes::winValue);
        s.route("/userBuyRecords", GoodsRoutes::userBuyRecords);
    }

    static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

    static State.Win win(State state, int goodsId, int issue) {
        for (State.Win w : state.wins) {
            if (w.goodsId == goodsId && w.issue == issue) {
                return w;
            }
        }
        return null;
    }

    /** The sold-out issue counting down to its draw, or null. */
    static State.Opening opening(State state, int goodsId, int issue) {
        for (State.Opening o : state.openings) {
            if (o.goodsId == goodsId && o.issue == issue) {
                return o;
            }
        }
        return null;
    }

    static State.Good good(State state, int goodsId) throws Fail {
        State.Good g = state.good(goodsId);
        if (g == null) {
            throw new Fail(NOT_FOUND, "商品不存在");
        }
        return g;
    }

    /** The purchases of an issue, newest first. */
    static List<State.Buy> buys(State state, int goodsId, int issue) {
        List<State.Buy> list = new ArrayList<>();
        for (State.Buy b : state.buys) {
            if (b.goodsId == goodsId && b.issue == issue) {
                list.add(b);
            }
        }
        list.sort(Comparator.comparingLong((State.Buy b) -> b.time).reversed());
        return list;
    }

    static int joins(State state, int goodsId, int issue, String userId) {
        int n = 0;
        for (State.Buy b : buys(state, goodsId, issue)) {
            if (b.userId.equals(userId)) {
                n += b.count;
            }
        }
        return n;
    }

    /** Page pageNum (from 1) of list, and the page count in data. */
    static <T> List<T> page(List<T> list, Req req, Map<String, Object> data) {
        int pageNum = Math.max(1, req.num("pageNum", 1));
        int pageSize = Math.max(1, req.num("pageSize", 10));
        data.put("pageCount", (list.size() + pageSize - 1) / pageSize);
        data.put("recordCount", list.size());
        int from = Math.min(list.size(), (pageNum - 1) * pageSize);
        return list.subList(from, Math.min(list.size(), from + pageSize));
    }

    /** Model.duobao.getGoods: one issue of a good; the current one is on sale, a drawn one has its winner. */
    static Object getGoods(Req req) throws Fail {
        State.Good g = good(req.state, req.num("goodsId", 0));
        int issue = req.num("issue", 0);
        HomeRoutes.drawDue(req.state);
        State.Win w = win(req.state, g.goodsId, issue);
        State.Opening opening = opening(req.state, g.goodsId, issue);
        if (w == null && opening == null && issue != g.issue) {
            throw new Fail(NOT_FOUND, "该期不存在");
        }
        State.User user = req.str("token") == null ? null : req.user();
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("goodsId", g.goodsId);
        m.put("issue", issue);
        m.put("title", g.title);
        m.put("content", g.content);
        m.put("pic", g.pic);
        m.put("loadPicList", List.of(g.pic));
        m.put("price", g.price);
        m.put("schemeSumNum", g.buySum);
        m.put("systemTime", format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()));
        if (w != null) {
            State.User winner = req.state.user(w.userId);
            m.put("status", 4);
            m.put("statusDesc", "已揭晓");
            m.put("leftCount", 0);
            m.put("buyedSum", g.buySum);
            m.put("openTime", format("yyyy-MM-dd HH:mm:ss", w.openTime));
            m.put("winUserId", w.userId);
            m.put("winUserCode", w.winUserCode);
            m.put("winUserJoins", joins(req.state, g.goodsId, issue, w.userId));
            if (winner != null) {
                m.put("winUserName", winner.username);
                m.put("winUserNo", winner.userNo);
                m.put("winUserPic", winner.userLogo);
                m.put("winUserAddr", winner.address);
            }
        } else if (opening != null) {
            m.put("status", 2);
            m.put("statusDesc", "正在揭晓");
            m.put("leftCount", 0);
            m.put("buyedSum", g.buySum);
            m.put("openTime", format("yyyy-MM-dd HH:mm:ss", opening.openTime));
        } else {
            m.put("status", 1);
            m.put("statusDesc", "进行中");
            m.put("leftCount", g.leftCount);
            m.put("buyedSum", g.buySum - g.leftCount);
        }
        int isCollection = 0;
        if (user != null) {
            for (State.Store s : req.state.stores) {
                if (s.userId.equals(user.userId) && s.goodsId == g.goodsId) {
                    isCollection = 1;
                }
            }
            m.put("isJoin", joins(req.state, g.goodsId, issue, user.userId) > 0 ? 1 : 0);
            m.put("isWin", w != null && w.userId.equals(user.userId) ? 1 : 0);
        }
        m.put("isCollection", isCollection);
        return m;
    }

    /** Model.duobao.joinRecordData: who bought into the issue, newest first. */
    static Object joinRecords(Req req) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (State.Buy b : buys(req.state, req.num("goodsId", 0), req.num("issue", 0))) {
            State.User u = req.state.user(b.userId);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("joinDate", format("yyyy-MM-dd", b.time));
            m.put("joinTime", format("HH:mm:ss.SSS", b.time));
            m.put("userId", b.userId);
            m.put("userIp", b.ip);
            m.put("userJoins", b.count);
            m.put("userCode", b.codes.isEmpty() ? 0 : b.codes.get(0));
            if (u != null) {
                m.put("userName", u.username);
                m.put("userNo", u.userNo);
                m.put("userPic", u.userLogo);
                m.put("userAddr", u.address);
            }
            list.add(m);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("joinRecordList", page(list, req, data));
        return data;
    }

    /** Collects a good for the token's user, once per good. */
    static Object storeGoods(Req req) throws Fail {
        State.User user = req.user();
        State.Good g = good(req.state, req.num("goodsId", 0));
        int max = 0;
        for (State.Store s : req.state.stores) {
            if (s.userId.equals(user.userId) && s.goodsId == g.goodsId) {
                throw new Fail(ALREADY_STORED, "您已收藏过该商品");
            }
            max = Math.max(max, s.collectionId);
        }
        State.Store s = new State.Store();
        s.collectionId = max + 1;
        s.userId = user.userId;
        s.goodsId = g.goodsId;
        s.issue = req.num("issue", g.issue);
        s.time = System.currentTimeMillis();
        req.state.stores.add(s);
        return null;
    }

    /** Model.duobao.userStoreList: the collections of the token's user, or else of "userId", newest first. */
    static Object userStoreList(Req req) throws Fail {
        String userId = req.str("token") != null ? req.user().userId : req.str("userId");
        List<State.Store> stores = new ArrayList<>();
        for (State.Store s : req.state.stores) {
            if (s.userId.equals(userId)) {
                stores.add(0, s);
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        List<Map<String, Object>> list = new ArrayList<>();
        for (State.Store s : page(stores, req, data)) {
            State.Good g = req.state.good(s.goodsId);
            Map<String, Object> goodInfo = new LinkedHashMap<>();
            goodInfo.put("goodsId", g.goodsId);
            goodInfo.put("title", g.title);
            goodInfo.put("pic", g.pic);
            goodInfo.put("price", (int) g.price);
            goodInfo.put("schemeSumNum", g.buySum);
            goodInfo.put("saleCount", g.buySum - g.leftCount);
            goodInfo.put("status", 1);
            Map<String, Object> issueInfo = new LinkedHashMap<>();
            issueInfo.put("goodsId", g.goodsId);
            issueInfo.put("issue", g.issue);
            issueInfo.put("leftCount", g.leftCount);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("collectionId", s.collectionId);
            m.put("createTime", format("yyyy-MM-dd HH:mm:ss", s.time));
            m.put("goodsId", g.goodsId);
            m.put("issue", g.issue);
            m.put("title", g.title);
            m.put("pic", g.pic);
            m.put("price", g.price);
            m.put("schemeSumNum", g.buySum);
            m.put("buySum", g.buySum - g.leftCount);
            m.put("leftCount", g.leftCount);
            m.put("status", 1);
            m.put("goodInfo", goodInfo);
            m.put("issueInfo", issueInfo);
            list.add(m);
        }
        data.put("storeList", list);
        return data;
    }

    /**
     * Model.duobao.winValue: how a drawn issue's code comes out. Value A sums the times (HHmmssSSS)
     * of the last WIN_VALUE_BUYS purchases on the whole site up to the draw, value B is the lottery
     * number the draw took.
     */
    static Object winValue(Req req) throws Fail {
        State.Win w = win(req.state, req.num("goodsId", 0), req.num("issue", 0));
        if (w == null) {
            throw new Fail(NOT_OPEN, "尚未揭晓");
        }
        List<State.Buy> before = new ArrayList<>();
        for (State.Buy b : req.state.buys) {
            if (b.time <= w.openTime) {
                before.add(b);
            }
        }
        before.sort(Comparator.comparingLong((State.Buy b) -> b.time).reversed());
        long valueA = 0;
        List<Map<String, Object>> buyList = new ArrayList<>();
        for (State.Buy b : before.subList(0, Math.min(WIN_VALUE_BUYS, before.size()))) {
            State.User u = req.state.user(b.userId);
            String value = format("HHmmssSSS", b.time);
            valueA += Long.parseLong(value);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("createTime", format("yyyy-MM-dd HH:mm:ss.SSS", b.time));
            m.put("userName", u == null ? null : u.username);
            m.put("value", value);
            buyList.add(m);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("buyList", buyList);
        data.put("valueA", valueA);
        data.put("valueB", w.lotteryCode == null ? 0 : Long.parseLong(w.lotteryCode));
        data.put("lotteryIssue", w.lotteryIssue);
        data.put("lotteryOpenCode", w.lotteryCode);
        data.put("userWinCode", w.winUserCode);
        return data;
    }

    /**
     * Model.duobao.userBuyRecords: the issues the token's user, or else "userId", bought into, newest
     * first. status 1: not drawn yet, 2: drawn, 3: won by that user, anything else: all.
     */
    static Object userBuyRecords(Req req) throws Fail {
        String userId = req.str("token") != null ? req.user().userId : req.str("userId");
        int status = req.num("status", 0);
        HomeRoutes.drawDue(req.state);
        List<State.Buy> mine = new ArrayList<>();
        for (State.Buy b : req.state.buys) {
            if (b.userId.equals(userId)) {
                mine.add(b);
            }
        }
        mine.sort(Comparator.comparingLong((State.Buy b) -> b.time).reversed());
        List<Map<String, Object>> list = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        for (State.Buy b : mine) {
            if (seen.contains(b.goodsId + "/" + b.issue)) {
                continue;
            }
            seen.add(b.goodsId + "/" + b.issue);
            State.Win w = win(req.state, b.goodsId, b.issue);
            boolean won = w != null && w.userId.equals(userId);
            if (status == 1 && w != null || status == 2 && w == null || status == 3 && !won) {
                continue;
            }
            State.Good g = req.state.good(b.goodsId);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("goodsId", b.goodsId);
            m.put("issue", b.issue);
            m.put("title", g.title);
            m.put("pic", g.pic);
            m.put("schemeSumNum", g.buySum);
            m.put("buyTime", format("yyyy-MM-dd HH:mm:ss", b.time));
            m.put("orderId", b.orderId);
            m.put("userJoinSum", joins(req.state, b.goodsId, b.issue, userId));
            m.put("systemTime", format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()));
            if (w != null) {
                State.User winner = req.state.user(w.userId);
                m.put("status", 4);
                m.put("statusDesc", format("yyyy-MM-dd HH:mm:ss", w.openTime));
                m.put("buySum", g.buySum);
                m.put("leftCount", 0);
                m.put("isWin", won ? 1 : 0);
                m.put("openTime", format("yyyy-MM-dd HH:mm:ss", w.openTime));
                m.put("winUserCode", w.winUserCode);
                m.put("winUserJoins", joins(req.state, b.goodsId, b.issue, w.userId));
                m.put("winUserName", winner == null ? null : winner.username);
                m.put("winUserPic", winner == null ? null : winner.userLogo);
            } else if (b.issue != g.issue) {
                // sold out, counting down to its draw
                m.put("status", 2);
                m.put("statusDesc", "正在揭晓");
                m.put("buySum", g.buySum);
                m.put("leftCount", 0);
                State.Opening o = opening(req.state, b.goodsId, b.issue);
                if (o != null) {
                    m.put("openTime", format("yyyy-MM-dd HH:mm:ss", o.openTime));
                }
            } else {
                m.put("status", 1);
                m.put("statusDesc", "进行中");
                m.put("buySum", g.buySum - g.leftCount);
                m.put("leftCount", g.leftCount);
            }
            list.add(m);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("joinRecordList", page(list, req, data));
        return data;
    }
}
