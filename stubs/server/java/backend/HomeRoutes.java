// Part of the stand-in for the app's backend (see StubServer): the routes of the home tab
// (ValsaFenFragment's pages: index, classes, latest reveals, records, rules, adverts and notices)
// and the ones MainActivity calls at start (/advertProp, /appLoadInfo; /getUserInfo is MeRoutes').
package backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HomeRoutes {

    /** The first lucky code of every issue; an issue of n shares has the codes FIRST_CODE .. FIRST_CODE + n - 1. */
    public static final int FIRST_CODE = 10000001;
    static final String TIME = "yyyy-MM-dd HH:mm:ss";

    static void register(StubServer s) {
        s.route("/index", HomeRoutes::index);
        s.route("/getClassification", HomeRoutes::getClassification);
        s.route("/findGoods", HomeRoutes::findGoods);
        s.route("/goodsRecords", HomeRoutes::goodsRecords);
        s.route("/goodsOpen", HomeRoutes::goodsOpen);
        s.route("/getDetails", HomeRoutes::getDetails);
        s.route("/getOrderDetail", HomeRoutes::getOrderDetail);
        s.route("/howToPlay", HomeRoutes::howToPlay);
        s.route("/advertList", HomeRoutes::advertList);
        s.route("/advertProp", HomeRoutes::advertProp);
        s.route("/appLoadInfo", HomeRoutes::appLoadInfo);
    }

    /** Model.duobao.goodsList: the current issue of g. */
    static Map<String, Object> goods(State.Good g) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("goodsId", g.goodsId);
        m.put("title", g.title);
        m.put("content", g.content);
        m.put("pic", g.pic);
        m.put("issue", g.issue);
        m.put("price", g.price);
        m.put("schemeSumNum", g.buySum);
        m.put("buyedSum", g.buySum - g.leftCount);
        m.put("buySum", g.buySum - g.leftCount);
        m.put("leftCount", g.leftCount);
        m.put("status", 1);
        return m;
    }

    /** Model.duobao.advertList. */
    static Map<String, Object> advert(State.Advert a) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("advertId", a.advertId);
        m.put("advertPic", a.advertPic);
        m.put("title", a.title);
        m.put("url", a.url);
        m.put("type", a.type);
        m.put("content", a.content);
        m.put("popup", a.popup);
        m.put("startTime", a.startTime);
        m.put("endTime", a.endTime);
        m.put("createTime", a.startTime);
        return m;
    }

    /**
     * Model.duobao.mainModel: the banner adverts (site 2) and each class with its goods; the request's
     * text is how many goods a class shows at most.
     */
    static Object index(Req req) {
        int max;
        try {
            max = Integer.parseInt(req.text.trim());
        } catch (NumberFormatException e) {
            max = Integer.MAX_VALUE;
        }
        List<Map<String, Object>> adverts = new ArrayList<>();
        for (State.Advert a : req.state.adverts) {
            if (a.siteId == 2) {
                adverts.add(advert(a));
            }
        }
        List<Map<String, Object>> classes = new ArrayList<>();
        for (State.Classify c : req.state.classes) {
            List<Map<String, Object>> goods = new ArrayList<>();
            for (State.Good g : req.state.goods) {
                if (g.classifyId == c.classifyId && goods.size() < max) {
                    goods.add(goods(g));
                }
            }
            if (!goods.isEmpty()) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("classifyId", c.classifyId);
                m.put("classifyName", c.classifyName);
                m.put("goodsList", goods);
                classes.add(m);
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("advertList", adverts);
        data.put("classifyList", classes);
        return data;
    }

    /** Model.duobao.typeList of every class (the app reads the whole reply as getClassification). */
    static Object getClassification(Req req) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (State.Classify c : req.state.classes) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("classifyId", c.classifyId);
            m.put("classifyName", c.classifyName);
            m.put("classifyBigPic", c.pic);
            m.put("classifySmallPic", c.pic);
            m.put("flag", c.flag);
            list.add(m);
        }
        return list;
    }

    /** Model.duobao.findGoods: the goods of "classifyId" (when given) whose title holds "keyWord" (when given). */
    static Object findGoods(Req req) {
        int classifyId = req.num("classifyId", 0);
        String keyWord = req.str("keyWord");
        List<Map<String, Object>> found = new ArrayList<>();
        for (State.Good g : req.state.goods) {
            if ((classifyId <= 0 || g.classifyId == classifyId)
                    && (keyWord == null || keyWord.isEmpty() || g.title.toLowerCase().contains(keyWord.toLowerCase()))) {
                found.add(goods(g));
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("goodsList", GoodsRoutes.page(found, req, data));
        return data;
    }

    /**
     * Draws every opening whose time has come: value A sums the times (HHmmssSSS) of the last
     * GoodsRoutes.WIN_VALUE_BUYS purchases on the site up to the draw, value B is a lottery number
     * taken from the draw time; the code (A + B) mod shares + FIRST_CODE wins, and its holder is the
     * winner (none when no recorded purchase holds it).
     */
    static void drawDue(State state) {
        long now = System.currentTimeMillis();
        for (State.Opening o : new ArrayList<>(state.openings)) {
            if (o.openTime > now) {
                continue;
            }
            List<State.Buy> before = new ArrayList<>();
            for (State.Buy b : state.buys) {
                if (b.time <= o.openTime) {
                    before.add(b);
                }
            }
            before.sort(Comparator.comparingLong((State.Buy b) -> b.time).reversed());
            long valueA = 0;
            for (State.Buy b : before.subList(0, Math.min(GoodsRoutes.WIN_VALUE_BUYS, before.size()))) {
                valueA += Long.parseLong(GoodsRoutes.format("HHmmssSSS", b.time));
            }
            long valueB = o.openTime / 1000 % 100000;
            State.Good g = state.good(o.goodsId);
            State.Win w = new State.Win();
            w.goodsId = o.goodsId;
            w.issue = o.issue;
            w.openTime = o.openTime;
            w.winUserCode = (int) ((valueA + valueB) % g.buySum) + FIRST_CODE;
            w.lotteryIssue = GoodsRoutes.format("yyyyMMddHHmm", o.openTime);
            w.lotteryCode = String.format("%05d", valueB);
            for (State.Buy b : state.buys) {
                if (b.goodsId == o.goodsId && b.issue == o.issue && b.codes.contains(w.winUserCode)) {
                    w.userId = b.userId;
                }
            }
            state.wins.add(w);
            state.openings.remove(o);
        }
    }

    /** Model.duobao.goodsRecordList / schemaList fields of a drawn issue (status 4) or one counting down (status 2). */
    static Map<String, Object> record(State state, int goodsId, int issue, State.Win w, long openTime) {
        State.Good g = state.good(goodsId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("goodsId", goodsId);
        m.put("issue", issue);
        m.put("title", g.title);
        m.put("pic", g.pic);
        m.put("schemeSumNum", g.buySum);
        m.put("buySum", g.buySum);
        m.put("openTime", GoodsRoutes.format(TIME, openTime));
        m.put("systemTime", GoodsRoutes.format(TIME, System.currentTimeMillis()));
        if (w == null) {
            m.put("status", 2);
            m.put("statusDesc", "正在揭晓");
        } else {
            State.User winner = w.userId == null ? null : state.user(w.userId);
            m.put("status", 4);
            m.put("statusDesc", "已揭晓");
            m.put("winUserId", w.userId);
            m.put("winUserCode", w.winUserCode);
            m.put("winUserJoins", w.userId == null ? 0 : GoodsRoutes.joins(state, goodsId, issue, w.userId));
            if (winner != null) {
                m.put("winUserName", winner.username);
                m.put("winUserPic", winner.userLogo);
                m.put("winUserAddr", winner.address);
            }
        }
        return m;
    }

    /**
     * Model.duobao.goodsRecords: the latest reveals, of the goods of "classifyId" when given: the
     * issues counting down (soonest first), then the drawn ones (newest first).
     */
    static Object goodsRecords(Req req) {
        drawDue(req.state);
        int classifyId = req.num("classifyId", 0);
        List<Map<String, Object>> list = new ArrayList<>();
        List<State.Opening> openings = new ArrayList<>(req.state.openings);
        openings.sort(Comparator.comparingLong((State.Opening o) -> o.openTime));
        for (State.Opening o : openings) {
            if (classifyId <= 0 || req.state.good(o.goodsId).classifyId == classifyId) {
                list.add(record(req.state, o.goodsId, o.issue, null, o.openTime));
            }
        }
        List<State.Win> wins = new ArrayList<>(req.state.wins);
        wins.sort(Comparator.comparingLong((State.Win w) -> w.openTime).reversed());
        for (State.Win w : wins) {
            if (classifyId <= 0 || req.state.good(w.goodsId).classifyId == classifyId) {
                list.add(record(req.state, w.goodsId, w.issue, w, w.openTime));
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("goodsRecordList", GoodsRoutes.page(list, req, data));
        return data;
    }

    /** Model.duobao.goodsOpen: where an issue stands now, drawing it when its time has come. */
    static Object goodsOpen(Req req) throws Fail {
        drawDue(req.state);
        int goodsId = req.num("goodsId", 0);
        int issue = req.num("issue", 0);
        State.Good g = GoodsRoutes.good(req.state, goodsId);
        State.User user = req.str("token") == null ? null : req.user();
        Map<String, Object> schema = null;
        State.Win w = GoodsRoutes.win(req.state, goodsId, issue);
        if (w != null) {
            schema = record(req.state, goodsId, issue, w, w.openTime);
        }
        State.Opening o = GoodsRoutes.opening(req.state, goodsId, issue);
        if (o != null) {
            schema = record(req.state, goodsId, issue, null, o.openTime);
        }
        if (schema == null) {
            if (issue != g.issue) {
                throw new Fail(GoodsRoutes.NOT_FOUND, "该期不存在");
            }
            schema = goods(g);
            schema.put("statusDesc", "进行中");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        if (user != null) {
            schema.put("isWin", w != null && user.userId.equals(w.userId) ? 1 : 0);
            data.put("joinCount", GoodsRoutes.joins(req.state, goodsId, issue, user.userId));
            data.put("username", user.username);
        }
        if (w != null) {
            data.put("userWinCode", w.winUserCode);
            data.put("winTime", GoodsRoutes.format(TIME, w.openTime));
        }
        data.put("schema", schema);
        return data;
    }

    /** The lucky codes "userId" holds in an issue, as a bare array. */
    static Object getDetails(Req req) {
        int goodsId = req.num("goodsId", 0);
        int issue = req.num("issue", 0);
        String userId = req.str("userId");
        List<Integer> codes = new ArrayList<>();
        for (State.Buy b : req.state.buys) {
            if (b.goodsId == goodsId && b.issue == issue && b.userId.equals(userId)) {
                codes.addAll(b.codes);
            }
        }
        return codes;
    }

    /** The lucky codes of one order, as a bare array. */
    static Object getOrderDetail(Req req) throws Fail {
        String orderId = req.str("orderId");
        List<Integer> codes = new ArrayList<>();
        boolean found = false;
        for (State.Buy b : req.state.buys) {
            if (orderId != null && orderId.equals(b.orderId)) {
                codes.addAll(b.codes);
                found = true;
            }
        }
        if (!found) {
            throw new Fail(GoodsRoutes.NOT_FOUND, "订单不存在");
        }
        return codes;
    }

    /** The rules image's URL, as a bare string. */
    static Object howToPlay(Req req) {
        return req.state.howToPlay;
    }

    /** Model.duobao.advertSiteList: the adverts of "advertSite", a page of them. */
    static Object advertList(Req req) {
        int site = req.num("advertSite", 0);
        List<Map<String, Object>> list = new ArrayList<>();
        for (State.Advert a : req.state.adverts) {
            if (a.siteId == site) {
                list.add(advert(a));
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("siteId", site);
        data.put("advertList", GoodsRoutes.page(list, req, data));
        return data;
    }

    /** Model.duobao.advertProp: one of the pop-up adverts, picked at random; none when there is none. */
    static Object advertProp(Req req) {
        List<State.Advert> popups = new ArrayList<>();
        for (State.Advert a : req.state.adverts) {
            if (a.popup == 1) {
                popups.add(a);
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        if (!popups.isEmpty()) {
            data.put("advert", advert(popups.get((int) (Math.random() * popups.size()))));
        }
        return data;
    }

    /** Keeps the start report. */
    static Object appLoadInfo(Req req) {
        req.state.launches.add(req.text);
        return new LinkedHashMap<String, Object>();
    }
}
