// Part of the stand-in for the app's backend (see StubServer): the bill list's and checkout's routes
// (ListsFragment, listSingleListAct, collectListAct, balanceAct, balanceResultAct).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ListsRoutes {

    /** Head code of a purchase the user's balance does not cover. */
    public static final int NO_MONEY = 9;
    /** Head code of a purchase of an issue that is not on sale or has fewer shares left. */
    public static final int NOT_ON_SALE = 10;
    /** How long a sold-out issue counts down before its draw. */
    static final long OPEN_DELAY = 3 * 60_000L;
    /** The payment platform's id of the app, as the app's own IppWeiXing passes it to FenteNix.init. */
    static final String APP_ID = "YOUR_APP_ID";

    static void register(StubServer s) {
        s.route("/shoppingList", ListsRoutes::shoppingList);
        s.route("/delStoreGoods", ListsRoutes::delStoreGoods);
        s.route("/dopay", ListsRoutes::dopay);
        s.route("/h5pay", req -> h5pay(s.url(), req));
        s.route("/payInfo", ListsRoutes::payInfo);
        s.route("/userBuy", ListsRoutes::userBuy);
    }

    /** Model.duobao.shoppingitem[]: the current issue of each asked goodsId the shop still has. */
    static Object shoppingList(Req req) {
        List<Map<String, Object>> list = new ArrayList<>();
        JsonArray asked = req.json == null || !req.json.has("goodsList") ? new JsonArray()
                : req.json.getAsJsonArray("goodsList");
        for (JsonElement e : asked) {
            State.Good g = req.state.good(e.getAsJsonObject().get("goodsId").getAsInt());
            if (g == null) {
                continue;
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("goodsId", g.goodsId);
            m.put("issue", g.issue);
            m.put("title", g.title);
            m.put("content", g.content);
            m.put("pic", g.pic);
            m.put("schemeSumNum", g.buySum);
            m.put("leftCount", g.leftCount);
            m.put("status", 1);
            list.add(m);
        }
        return list;
    }

    /** Drops one of the token's user's collections. */
    static Object delStoreGoods(Req req) throws Fail {
        State.User user = req.user();
        int id = req.num("collectionId", 0);
        for (State.Store s : req.state.stores) {
            if (s.collectionId == id && s.userId.equals(user.userId)) {
                req.state.stores.remove(s);
                return new Msg("删除成功", null);
            }
        }
        throw new Fail(GoodsRoutes.NOT_FOUND, "收藏不存在");
    }

    /** A top-up order of "price" for the token's user; it stays unpaid until the payment platform's notice (payNotice). */
    static State.Pay order(Req req, int clientType, int type) throws Fail {
        State.User user = req.user();
        State.Pay p = new State.Pay();
        p.payId = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
        p.userId = user.userId;
        p.price = req.json.get("price").getAsFloat();
        p.clientType = clientType;
        p.payType = req.num("payType", 0);
        p.type = type;
        p.createTime = System.currentTimeMillis();
        p.updateTime = p.createTime;
        req.state.pays.add(p);
        return p;
    }

    /** Model.my.dopay: a top-up order for the payment SDK. */
    static Object dopay(Req req) throws Fail {
        State.Pay p = order(req, req.num("clientType", 1), req.num("type", 0));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("appid", APP_ID);
        m.put("waresid", "2");
        m.put("waresname", "夺呗币");
        m.put("cporderid", p.payId);
        m.put("payId", p.payId);
        m.put("transid", p.payId);
        m.put("appuserid", p.userId);
        m.put("price", p.price);
        m.put("currency", "RMB");
        return m;
    }

    /** Model.my.payInfo: a top-up order paid on the H5 page at url (the app sends clientType as "type", type as "childType"). */
    static Object h5pay(String url, Req req) throws Fail {
        State.Pay p = order(req, req.num("type", 3), req.num("childType", 0));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("payId", p.payId);
        m.put("url", url + "/h5pay/" + p.payId);
        return m;
    }

    /** The H5 page of a top-up (GET /h5pay/payId): the order, whether it is paid, and a link back to the app. */
    static String h5page(State state, String payId) {
        State.Pay p = state.pay(payId);
        if (p == null) {
            return "<html><body>订单不存在</body></html>";
        }
        return "<html><body>订单 " + p.payId + "：" + p.price + " 夺呗币，" + (p.status == 1 ? "已支付" : "未支付")
                + " <a href=\"com.valsafen.db://pay\">返回</a></body></html>";
    }

    /**
     * The payment platform's notice to the backend that a top-up was paid: the pay turns paid and
     * its price goes to the user's balance. Only a test sends it; the app and the start never do.
     */
    public static void payNotice(State state, String payId) {
        State.Pay p = state.pay(payId);
        if (p != null && p.status == 0) {
            p.status = 1;
            p.updateTime = System.currentTimeMillis();
            state.user(p.userId).drawMoney += p.price;
        }
    }

    /** Model.my.payInfo: one of the token's user's top-ups. */
    static Object payInfo(Req req) throws Fail {
        State.User user = req.user();
        State.Pay p = req.state.pay(req.str("payId"));
        if (p == null || !p.userId.equals(user.userId)) {
            throw new Fail(GoodsRoutes.NOT_FOUND, "订单不存在");
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", p.payId);
        m.put("payId", p.payId);
        m.put("userId", p.userId);
        m.put("status", p.status);
        m.put("price", p.price);
        m.put("payType", p.payType);
        m.put("type", p.type);
        m.put("clientType", p.clientType);
        m.put("createTime", p.createTime);
        m.put("updateTime", p.updateTime);
        return m;
    }

    /**
     * Buys buySum shares of each item's issue for its priceSum, paid from the balance: all items or
     * none. Each purchase gets the next lucky codes of its issue.
     */
    static Object userBuy(Req req) throws Fail {
        State.User user = req.user();
        JsonArray items = req.json.has("buyList") && req.json.get("buyList").isJsonArray()
                ? req.json.getAsJsonArray("buyList") : new JsonArray();
        float cost = 0;
        for (JsonElement e : items) {
            JsonObject o = e.getAsJsonObject();
            State.Good g = req.state.good(o.get("goodsId").getAsInt());
            int count = g == null ? 0 : shares(g, o);
            if (g == null || g.issue != o.get("issue").getAsInt() || count <= 0 || count > g.leftCount) {
                throw new Fail(NOT_ON_SALE, "商品已售完或已下架");
            }
            cost += count * g.price;
        }
        if (items.size() == 0) {
            throw new Fail(NOT_ON_SALE, "请选择要夺宝的商品");
        }
        if (user.drawMoney < cost) {
            throw new Fail(NO_MONEY, "余额不足");
        }
        user.drawMoney -= cost;
        long now = System.currentTimeMillis();
        for (JsonElement e : items) {
            JsonObject o = e.getAsJsonObject();
            State.Good g = req.state.good(o.get("goodsId").getAsInt());
            State.Buy b = new State.Buy();
            b.goodsId = g.goodsId;
            b.issue = g.issue;
            b.userId = user.userId;
            b.count = shares(g, o);
            b.time = now;
            b.orderId = String.valueOf(now) + req.state.buys.size();
            int sold = g.buySum - g.leftCount;
            for (int i = 0; i < b.count; i++) {
                b.codes.add(HomeRoutes.FIRST_CODE + sold + i);
            }
            g.leftCount -= b.count;
            req.state.buys.add(b);
            if (g.leftCount == 0) {
                // sold out: this issue counts down to its draw, and the next issue goes on sale
                State.Opening opening = new State.Opening();
                opening.goodsId = g.goodsId;
                opening.issue = g.issue;
                opening.openTime = now + OPEN_DELAY;
                req.state.openings.add(opening);
                g.issue++;
                g.leftCount = g.buySum;
            }
        }
        return null;
    }

    /** The shares an item buys: its buySum is an amount of 夺呗币, in steps of the good's price. */
    static int shares(State.Good g, JsonObject item) {
        return item.get("buySum").getAsInt() / Math.max(1, (int) g.price);
    }
}
