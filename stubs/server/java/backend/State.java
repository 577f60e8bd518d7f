// Part of the stand-in for the app's backend (see StubServer): everything it knows, in memory,
// seeded from seed.json and grown by the requests it answers.
package backend;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Plain public data. Field names follow the app's Model classes where they match. Routes run one at
 * a time (the server has one dispatcher thread), so plain collections are enough.
 */
public class State {

    public static class Classify {
        public int classifyId;
        public String classifyName;
        public String pic;
        /** 1: shown small in the class grid (/getClassification); 0: a big row of its own. */
        public int flag;
    }

    public static class Good {
        public int goodsId;
        public String title;
        public String content;
        /** Price of one share. */
        public float price;
        /** Total shares of the current issue. */
        public int buySum;
        /** Shares left in the current issue. */
        public int leftCount;
        /** The current issue. */
        public int issue;
        public int classifyId;
        public String pic;
    }

    public static class Advert {
        public int advertId;
        /** Where it shows: 1 is the splash screen (logoAct asks initAdvInfo with type 1). */
        public int siteId;
        public String title;
        public String advertPic;
        /** Page opened on a tap; null (left out of replies) for none. */
        public String url;
        /** 1: a web page (url); otherwise text (content), as /advertList's lists open them. */
        public int type;
        public String content;
        /** 1: the pop-up MainActivity shows at start (/advertProp). */
        public int popup;
        public String startTime;
        public String endTime;
    }

    public static class User {
        public String userId;
        public String userNo;
        public String username;
        public String password;
        public String mobile;
        public String userLogo;
        public String realName;
        public String email;
        public String address;
        public String identityCard;
        /** 0 unset, 1 male, 2 female. */
        public int sex;
        /** Third-party login (1, 2, 3 as the app sends them) and its id; 0 and null otherwise. */
        public int openType;
        public String openId;
        public int totalScore;
        public int scoring;
        public int buyRecord;
        public float freeze;
        public float drawMoney;
        public String lastConsumeTime;
        public String lastSignTime;
        /** When the app last kept its login alive (/keepToken), 0 before. */
        public long keptAt;
    }

    /** A past issue of a good and who won it. */
    public static class Win {
        public int goodsId;
        public int issue;
        public String userId;
        public int winUserCode;
        /** When it was drawn, epoch ms. */
        public long openTime;
        /** The lottery draw (issue and number) whose number is value B of the win code; null: none. */
        public String lotteryIssue;
        public String lotteryCode;
    }

    public List<Classify> classes = new ArrayList<>();
    public List<Good> goods = new ArrayList<>();
    public List<Advert> adverts = new ArrayList<>();
    public List<User> users = new ArrayList<>();
    public List<Win> wins = new ArrayList<>();
    /** Logged-in tokens. */
    public Map<String, User> tokens = new HashMap<>();
    /** Multipart uploads received at /upload, each as its parts. */
    public List<List<Multipart.Part>> uploads = new ArrayList<>();

    /** One purchase of shares in an issue of a good, with the lucky codes it got. */
    public static class Buy {
        /** The order it was part of (/getOrderDetail); null: none. */
        public String orderId;
        public int goodsId;
        public int issue;
        public String userId;
        /** Shares bought. */
        public int count;
        /** When, epoch ms. */
        public long time;
        /** Seed only: time is set to this many minutes before the server started. */
        public int minutesAgo;
        public String ip;
        public List<Integer> codes = new ArrayList<>();
    }

    /** A good a user collected (/storeGoods). */
    public static class Store {
        public int collectionId;
        public String userId;
        public int goodsId;
        public int issue;
        /** When, epoch ms. */
        public long time;
    }

    public List<Buy> buys = new ArrayList<>();

    /** An issue sold out and counting down to its draw at openTime (epoch ms); /goodsOpen then draws it into a Win. */
    public static class Opening {
        public int goodsId;
        public int issue;
        public long openTime;
        /** Seed only: openTime is set to this many minutes before the server started. */
        public int minutesAgo;
    }

    public List<Opening> openings = new ArrayList<>();
    /** The image URL of the rules (/howToPlay). */
    public String howToPlay;
    /** The text of each start report received (/appLoadInfo). */
    public List<String> launches = new ArrayList<>();
    public List<Store> stores = new ArrayList<>();
    /** A top-up ordered at /dopay or /h5pay, paid when the payment platform's notice comes (ListsRoutes.payNotice); /payInfo reports it. */
    public static class Pay {
        public String payId;
        public String userId;
        /** In 夺呗币. */
        public float price;
        /** 0 ordered, 1 paid, 2 failed (Model.my.payInfo). */
        public int status;
        public int payType;
        public int clientType;
        public int type;
        /** Epoch ms. */
        public long createTime;
        public long updateTime;
    }

    public List<Pay> pays = new ArrayList<>();
    /** Credits the site gave users (/payList type 1), in a top-up's form; none unless seeded. */
    public List<Pay> gifts = new ArrayList<>();
    /** The image URL at the foot of the me tab (/baseInfo). */
    public String footImg;
    /** The last verification code sent to each mobile (/validateMobileCode). */
    public Map<String, String> verCodes = new HashMap<>();
    /** Reset keys handed out by /checkVerCode, each for its mobile. */
    public Map<String, String> authKeys = new HashMap<>();

    /** A delivery address of a user (/addUserAddr). */
    public static class Address {
        public int addrId;
        public String userId;
        public String userName;
        public String mobile;
        public String proviceName;
        public String cityName;
        public String addr;
        /** Epoch ms. */
        public long createTime;
        public long updateTime;
    }

    /** A daily sign-in (/userSign) and the points it gave. */
    public static class Sign {
        public String userId;
        /** When, epoch ms. */
        public long time;
        public int score;
    }

    /** A feedback message (/feedBack). */
    public static class Feedback {
        public String userId;
        public String version;
        public String type;
        public String context;
        /** When, epoch ms. */
        public long time;
    }

    public List<Address> addresses = new ArrayList<>();
    public List<Sign> signs = new ArrayList<>();
    public List<Feedback> feedbacks = new ArrayList<>();
    /** Files uploaded through /fileUpload, by the path they are served under (GET). */
    public Map<String, byte[]> files = new HashMap<>();

    /**
     * Reads seed.json from the classpath; "{url}" in it becomes the server's own url. The seed's
     * purchases, in the order made, get the next lucky codes of their issue, and its openings whose
     * time has passed are drawn.
     */
    static State load(String url) {
        try (InputStream in = State.class.getResourceAsStream("/seed.json")) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{url}", url);
            State s = new Gson().fromJson(text, State.class);
            long now = System.currentTimeMillis();
            Map<String, Integer> sold = new HashMap<>();
            for (Buy b : s.buys) {
                b.time = now - b.minutesAgo * 60_000L;
                b.orderId = String.valueOf(b.time) + s.buys.indexOf(b);
                int from = sold.merge(b.goodsId + "/" + b.issue, b.count, Integer::sum) - b.count;
                for (int i = 0; i < b.count; i++) {
                    b.codes.add(HomeRoutes.FIRST_CODE + from + i);
                }
            }
            for (Opening o : s.openings) {
                o.openTime = now - o.minutesAgo * 60_000L;
            }
            HomeRoutes.drawDue(s);
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public Good good(int goodsId) {
        for (Good g : goods) {
            if (g.goodsId == goodsId) {
                return g;
            }
        }
        return null;
    }

    public Pay pay(String payId) {
        for (Pay p : pays) {
            if (p.payId.equals(payId)) {
                return p;
            }
        }
        return null;
    }

    public User user(String userId) {
        for (User u : users) {
            if (u.userId.equals(userId)) {
                return u;
            }
        }
        return null;
    }

    /** Adds a user with the next free id and user number. */
    public User addUser(User u) {
        int max = 1000;
        for (User o : users) {
            max = Math.max(max, Integer.parseInt(o.userId));
        }
        u.userId = String.valueOf(max + 1);
        u.userNo = "NO" + u.userId;
        users.add(u);
        return u;
    }

    /** A fresh token for u. */
    public String login(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u);
        return token;
    }
}
