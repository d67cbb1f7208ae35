/*
 * Serves the task endpoints from one TaskStore that register loads from the data dir and also
 * publishes in the static store field, so tests change the same state the routes read. Every route
 * goes through on, which holds the TaskStore's lock for the whole handler. Most handlers first
 * look up the buyer from the token header, and taskNum, taskList and acceptOrder refuse with code
 * 1201 while that buyer has an open order. Pictures in the data dir's img folder are copied into
 * Store.uploads, and uploadImage adds screenshots there named from the order number, group and
 * number, so QiniuRoutes' image route serves both. An order starts at state "0"; the commit
 * handlers move it to "10", "1" or "3", and cancelOrder moves it to "5". No route here sets "2",
 * the state from which a review moves an order to "3".
 */
package stubserver;

import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The task side of the stand-in server: task counts, list and info, taking orders (one open order
 * at a time, within the buyer's daily allowance), order detail and list, screenshots, the submits
 * of each task kind, the answer check, cancelling, and the shopping platform's order-detail
 * service that widget.MtopClient queries.
 */
public class TaskRoutes {
    static final String S = "/v2/stalk/";
    /** The code TaskOrderRequests turns into the "hasorder" broadcast. */
    static final String HAS_ORDER = "1201";
    static final int PAGE = 10;
    /** Count field of TaskTypeActivity by task type 0..9. */
    static final String[] COUNT_KEYS = {"TaskNum", "ViewNum", "TklNum", "DndfNum", "DsfkNum", "HdNum", "DnllNum",
            "phoneKeyWordTaskNum", "taskAfterBrowerNum", "markTaskNum"};
    /** Task info fields TaskInfoParser reads as strings; absent ones go out as "". */
    static final List<String> INFO_KEYS = Arrays.asList("SP1_CJJG", "SS1_GJC", "SS2_GJC", "SS3_GJC", "SPSZD", "SP1_MDSL",
            "DDLY", "HPLX", "RWBZ", "JG_Min", "JG_Max", "SS1_PX", "SS2_PX", "SS3_PX", "LLSFSC", "SP1_LJ", "EWM_PATH",
            "HDRWLX", "MSFKFS", "TKL", "SD_1TPGG", "SD_GJC1", "SD_GJC2", "SD_GJC3", "SD_GJC4", "SD_GJC5",
            "SD_1TP1_Path", "SD_1TP2_Path", "SD_1TP3_Path");

    /** The task side's state; the tests play the seller's part on it (e.g. the refund that lets an order be reviewed). */
    public static TaskStore store;

    public static void register(ApiServer s) throws Exception {
        TaskStore ts = TaskStore.load(s.store.dataDir, s.baseUrl());
        store = ts;
        // the pictures the tasks show are served like the uploaded ones (QiniuRoutes, /img/<name>)
        Path img = s.store.dataDir.resolve("img");
        if (Files.isDirectory(img)) {
            try (DirectoryStream<Path> dir = Files.newDirectoryStream(img)) {
                for (Path p : dir) {
                    synchronized (s.store) {
                        s.store.uploads.put(p.getFileName().toString(), Files.readAllBytes(p));
                    }
                }
            }
        }
        on(s, ts, S + "taskNum", req -> taskNum(ts, req));
        on(s, ts, S + "taskList", req -> taskList(ts, req));
        on(s, ts, S + "taskInfo", req -> taskInfo(ts, req));
        on(s, ts, S + "acceptOrder", req -> acceptOrder(ts, req));
        on(s, ts, S + "order", req -> order(ts, req));
        on(s, ts, S + "orderList", req -> orderList(ts, req));
        on(s, ts, S + "cancelOrder", req -> cancelOrder(ts, req));
        on(s, ts, S + "uploadImage", req -> uploadImage(s.store, ts, req));
        on(s, ts, S + "commitOrder", req -> commitOrder(ts, req));
        on(s, ts, S + "commitKeyWordTaskOrder", req -> commitKeyWordTaskOrder(ts, req));
        on(s, ts, S + "commitMarkTask", req -> commitMarkTask(ts, req));
        on(s, ts, S + "checkKeyWord", req -> checkKeyWord(ts, req));
        on(s, ts, "/mtop/order/detail", req -> mtopOrderDetail(ts, req));
        on(s, ts, "/v2/buyer/sellerContact", req -> sellerContact(ts, req));
    }

    /** Routes of the task side run one at a time on its state. */
    static void on(ApiServer s, TaskStore ts, String path, Route r) {
        s.route(path, req -> {
            synchronized (ts) {
                return r.handle(req);
            }
        });
    }

    static String p(Req req, String k) {
        String v = req.param(k);
        return v == null ? "" : v.trim();
    }

    static int page(Req req) {
        try {
            return Math.max(1, Integer.parseInt(p(req, "page")));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    static <T> List<T> page(List<T> all, int page) {
        int from = Math.min(all.size(), (page - 1) * PAGE);
        return all.subList(from, Math.min(all.size(), from + PAGE));
    }

    static Reply hasOrder() {
        return Reply.fail("您还有待操作的任务", HAS_ORDER);
    }

    static Reply taskNum(TaskStore ts, Req req) {
        Buyer b = req.buyer();
        if (b == null) return Reply.notLoggedIn();
        if (ts.openOrder(b) != null) return hasOrder();
        int[] counts = new int[COUNT_KEYS.length];
        for (TaskStore.Task t : ts.tasks) counts[Integer.parseInt(t.RWLX)] += ts.left(t);
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < counts.length; i++) m.put(COUNT_KEYS[i], String.valueOf(counts[i]));
        return Reply.ok(Collections.singletonList(m));
    }

    /** Tasks of a type with orders left, newest first, ten a page. */
    static Reply taskList(TaskStore ts, Req req) {
        Buyer b = req.buyer();
        if (b == null) return Reply.notLoggedIn();
        if (ts.openOrder(b) != null) return hasOrder();
        List<TaskStore.Task> found = new ArrayList<>();
        for (TaskStore.Task t : ts.tasks) if (t.RWLX.equals(p(req, "taskType")) && ts.left(t) > 0) found.add(t);
        found.sort(Comparator.comparing((TaskStore.Task t) -> t.field("FBSJ")).reversed());
        List<Map<String, Object>> items = new ArrayList<>();
        for (TaskStore.Task t : page(found, page(req))) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("RWBH", t.RWBH);
            m.put("S_ID", t.field("S_ID"));
            m.put("GJCFB", ts.slot(t));
            m.put("WFBDS", t.field("WFBDS"));
            m.put("SYDS", String.valueOf(ts.left(t)));
            m.put("XCFBSJ", t.field("XCFBSJ"));
            m.put("MSYJ", t.field("MSYJ"));
            m.put("JGQJ_L", t.field("JG_Min"));
            m.put("JGQJ_H", t.field("JG_Max"));
            m.put("FBSJ", t.field("FBSJ"));
            m.put("LAST_UPDATE", t.field("LAST_UPDATE"));
            m.put("MDJSYJ", t.field("MDJSYJ"));
            m.put("RWLX", t.RWLX);
            items.add(m);
        }
        return Reply.ok(items);
    }

    /** The answer hint: its first and last characters, the rest as "*", as long as the answer. */
    static String hint(String answer) {
        if (answer.length() < 3) return answer.isEmpty() ? "" : answer.charAt(0) + "*";
        char[] c = answer.toCharArray();
        for (int i = 1; i < c.length - 1; i++) c[i] = '*';
        return new String(c);
    }

    static Reply taskInfo(TaskStore ts, Req req) {
        Buyer b = req.buyer();
        if (b == null) return Reply.notLoggedIn();
        TaskStore.Task t = ts.task(p(req, "taskId"));
        if (t == null) return Reply.fail("任务不存在");
        Map<String, Object> m = new LinkedHashMap<>(t.fields);
        for (String k : INFO_KEYS) m.put(k, t.field(k));
        m.put("MTRWDS", ts.todayLeft(b, false));
        m.put("MTLLDS", ts.todayLeft(b, true));
        if (!t.answer.isEmpty()) m.put("keyWord", hint(t.answer));
        return Reply.ok(Collections.singletonList(m));
    }

    static Reply acceptOrder(TaskStore ts, Req req) {
        Buyer b = req.buyer();
        if (b == null) return Reply.notLoggedIn();
        if (ts.openOrder(b) != null) return hasOrder();
        TaskStore.Task t = ts.task(p(req, "taskId"));
        if (t == null) return Reply.fail("任务不存在");
        if (!t.RWLX.equals(p(req, "taskType"))) return Reply.fail("任务类型异常，请退出后重试");
        if (ts.left(t) <= 0) return Reply.fail("该任务已被抢完，请选择其他任务");
        String left = ts.todayLeft(b, TaskStore.flowType(t.RWLX));
        if (left.isEmpty()) return Reply.fail("您还未更新购物评级，不能接单");
        if (Integer.parseInt(left) <= 0) return Reply.fail("今天的任务已经做完了，明天再来吧");
        TaskStore.Order o = new TaskStore.Order();
        o.DDBH = String.valueOf(req.store.nextId());
        o.RWBH = t.RWBH;
        o.B_ID = b.id;
        o.GJCFB = p(req, "keyWordType").isEmpty() ? ts.slot(t) : p(req, "keyWordType");
        LocalDateTime now = LocalDateTime.now();
        DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        o.XDSJ = now.format(f);
        if (t.timingMinutes > 0) o.DSXDSJ = now.plusMinutes(t.timingMinutes).format(f);
        ts.orders.add(o);
        return Reply.ok(o.DDBH, "下单成功");
    }

    static Reply order(TaskStore ts, Req req) {
        Buyer b = req.buyer();
        if (b == null) return Reply.notLoggedIn();
        TaskStore.Order o = ts.order(b, p(req, "orderId"));
        if (o == null) return Reply.fail("订单不存在");
        return Reply.ok(Collections.singletonList(ts.detail(o)));
    }

    /** The buyer's orders in one state ("11" all), newest first, ten a page. */
    static Reply orderList(TaskStore ts, Req req) {
        Buyer b = req.buyer();
        if (b == null) return Reply.notLoggedIn();
        String state = p(req, "state");
        List<TaskStore.Order> found = new ArrayList<>();
        for (TaskStore.Order o : ts.orders) {
            if (o.B_ID.equals(b.id) && ("11".equals(state) || o.DDZT.equals(state))) found.add(o);
        }
        found.sort(Comparator.comparing((TaskStore.Order o) -> o.XDSJ).reversed());
        List<Map<String, Object>> items = new ArrayList<>();
        for (TaskStore.Order o : page(found, page(req))) items.add(ts.item(o));
        return Reply.ok(items);
    }

    /** Reasons 0..3 of CancleOrderActivity; only an order still to be operated can be cancelled. */
    static Reply cancelOrder(TaskStore ts, Req req) {
        Buyer b = req.buyer();
        if (b == null) return Reply.notLoggedIn();
        TaskStore.Order o = ts.order(b, p(req, "orderId"));
        if (o == null) return Reply.fail("订单不存在");
        if (!o.open()) return Reply.fail("该订单当前不能取消");
        if (!Arrays.asList("0", "1", "2", "3").contains(p(req, "reason"))) return Reply.fail("请选择取消原因");
        o.DDZT = "5";
        o.cancelReason = p(req, "reason");
        return Reply.ok(null, "订单已取消");
    }

    /**
     * A screenshot as Base64 text, stored under the name the app builds its image URLs from
     * (AppUtils.buildOrderImageName); the reply carries "result": "group-number", or "0-0".
     */
    static Reply uploadImage(Store st, TaskStore ts, Req req) {
        Buyer b = req.buyer();
        if (b == null) return Reply.notLoggedIn();
        TaskStore.Order o = ts.order(b, p(req, "orderId"));
        if (o == null) return Reply.fail("订单不存在");
        String group = p(req, "group");
        String number = p(req, "number");
        byte[] image;
        try {
            image = Base64.getMimeDecoder().decode(p(req, "image"));
        } catch (IllegalArgumentException e) {
            image = new byte[0];
        }
        boolean ok = image.length > 0 && !group.isEmpty() && !number.isEmpty();
        if (ok) {
            synchronized (st) {
                st.uploads.put(o.DDBH + "_" + group + "_" + number + ".jpg", image);
            }
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("error", !ok);
        m.put("message", ok ? "上传成功" : "图片上传失败");
        m.put("isModel", false);
        m.put("code", "0");
        m.put("data", null);
        m.put("result", ok ? group + "-" + number : "0-0");
        return Reply.json(m);
    }

    static boolean isMoney(String v) {
        return v.matches("\\d+(\\.\\d{1,2})?") && Double.parseDouble(v) > 0;
    }

    /** Records the payment of an order and moves it to "1" (paid, waiting for the refund). */
    static Reply paid(TaskStore.Order o, String money, String tbOrderNo) {
        if (!isMoney(money)) return Reply.fail("支付金额有误");
        if (tbOrderNo.isEmpty()) return Reply.fail("请输入淘宝订单号");
        o.MJBJJE = money;
        o.tbOrderNo = tbOrderNo;
        o.DDZT = "1";
        return Reply.ok(null, "提交成功，请等待商家返款");
    }

    static void step(TaskStore.Order o, String n, String... values) {
        o.steps.put(n, new ArrayList<>(Arrays.asList(values)));
    }

    /**
     * The operation of the order's current step: 0 -> 10 for timed tasks (favourites and cart
     * first), 0 -> 3 for the browse tasks, 0 or 10 -> 1 with the payment for the others, and the
     * review 2 -> 3.
     */
    static Reply commitOrder(TaskStore ts, Req req) {
        Buyer b = req.buyer();
        if (b == null) return Reply.notLoggedIn();
        TaskStore.Order o = ts.order(b, p(req, "orderId"));
        if (o == null) return Reply.fail("订单不存在");
        String type = ts.task(o.RWBH).RWLX;
        if ("0".equals(o.DDZT) && "4".equals(type)) {
            o.DDZT = "10";
            return Reply.ok(null, "收藏加购已提交，请在" + o.DSXDSJ + "后下单付款");
        }
        if ("0".equals(o.DDZT) && TaskStore.flowType(type)) {
            o.DDZT = "3";
            return Reply.ok(null, "提交成功");
        }
        if (o.open()) return paid(o, p(req, "payMoney"), p(req, "tbOrderNo"));
        if ("2".equals(o.DDZT)) {
            o.DDZT = "3";
            return Reply.ok(null, "评价已提交");
        }
        return Reply.fail("该订单当前不能提交");
    }

    /** Keyword task: taobao codes, the answer and the payment (0 -> 1), or the review text (2 -> 3). */
    static Reply commitKeyWordTaskOrder(TaskStore ts, Req req) {
        Buyer b = req.buyer();
        if (b == null) return Reply.notLoggedIn();
        TaskStore.Order o = ts.order(b, p(req, "orderId"));
        if (o == null) return Reply.fail("订单不存在");
        if (!"7".equals(ts.task(o.RWBH).RWLX)) return Reply.fail("任务类型异常");
        if ("0".equals(o.DDZT)) {
            if (!p(req, "keyWord").equalsIgnoreCase(ts.task(o.RWBH).answer)) return Reply.fail("答案不正确，请重新核对");
            Reply r = paid(o, p(req, "payMoney"), p(req, "tbOrderNo"));
            if ("1".equals(o.DDZT)) {
                step(o, "1", p(req, "tkl1"), p(req, "tkl2"));
                step(o, "2", p(req, "keyWord"), p(req, "dpTkl1"), p(req, "dpTkl2"));
                step(o, "3", p(req, "tbOrderNo"));
            }
            return r;
        }
        if ("2".equals(o.DDZT)) return review(o, req);
        return Reply.fail("该订单当前不能提交");
    }

    /** The review text of a received order, kept as step "5" (2 -> 3). */
    static Reply review(TaskStore.Order o, Req req) {
        if (p(req, "reputation").isEmpty()) return Reply.fail("请粘贴好评内容");
        step(o, "5", p(req, "reputation"));
        o.DDZT = "3";
        return Reply.ok(null, "评价已提交");
    }

    /** Mark task: step "1" (marking, the order stays to operate), step "2" (buying, 0 -> 1), or the review (2 -> 3). */
    static Reply commitMarkTask(TaskStore ts, Req req) {
        Buyer b = req.buyer();
        if (b == null) return Reply.notLoggedIn();
        TaskStore.Order o = ts.order(b, p(req, "orderId"));
        if (o == null) return Reply.fail("订单不存在");
        if (!"9".equals(ts.task(o.RWBH).RWLX)) return Reply.fail("任务类型异常");
        String mode = p(req, "taskMode");
        if ("0".equals(o.DDZT) && "1".equals(mode)) {
            step(o, "1", p(req, "hbFiles"), p(req, "hbTkl1"), p(req, "hbTkl2"), p(req, "hbTkl3"), p(req, "markPic"));
            return Reply.ok(null, "打标信息已提交");
        }
        if ("0".equals(o.DDZT) && "2".equals(mode)) {
            if (!p(req, "keyWord").equalsIgnoreCase(ts.task(o.RWBH).answer)) return Reply.fail("答案不正确，请重新核对");
            Reply r = paid(o, p(req, "payMoney"), p(req, "tbOrderNo"));
            if ("1".equals(o.DDZT)) {
                step(o, "2", p(req, "jpTkls"), p(req, "jpFiles1"), p(req, "jpFiles2"), p(req, "jpFiles3"));
                step(o, "3", p(req, "keyWord"), p(req, "commentPic"), p(req, "tbOrderNo"), p(req, "payMoney"), p(req, "payPic"));
            }
            return r;
        }
        if ("2".equals(o.DDZT)) return review(o, req);
        return Reply.fail("该订单当前不能提交");
    }

    /** The seller's phone and QQ (AppUtils.openContactSeller). */
    static Reply sellerContact(TaskStore ts, Req req) {
        if (req.buyer() == null) return Reply.notLoggedIn();
        for (Map<String, String> m : ts.sellers) if (m.get("S_ID").equals(p(req, "sellerId"))) return Reply.ok(m);
        return Reply.fail("商家不存在");
    }

    static Reply checkKeyWord(TaskStore ts, Req req) {
        TaskStore.Task t = ts.task(p(req, "taskId"));
        if (t == null) return Reply.fail("任务不存在");
        if (t.answer.isEmpty() || !t.answer.equalsIgnoreCase(p(req, "answer"))) return Reply.fail("答案不正确，请重新核对");
        return Reply.ok(null, "核对成功");
    }

    /**
     * The shopping platform's order detail (mtop): the session is the cookie's "_m_h5_tk"
     * ("token_expiry-ms"); the token sent must be its token part and the expiry still ahead.
     * A known order gives its item cell and its "pay" cell with actualFee; an unknown one an
     * empty group.
     */
    static Reply mtopOrderDetail(TaskStore ts, Req req) {
        String cookie = req.param("cookie") != null ? req.param("cookie") : req.header("Cookie");
        String tk = null;
        for (String part : (cookie == null ? "" : cookie).split(";")) {
            String[] kv = part.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals("_m_h5_tk")) tk = kv[1];
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("api", "mtop.order.querydetail");
        m.put("v", "4.0");
        String[] tkParts = tk == null ? new String[0] : tk.split("_");
        if (tkParts.length != 2) {
            m.put("ret", Collections.singletonList("FAIL_SYS_SESSION_EXPIRED::Session过期"));
            m.put("data", new LinkedHashMap<>());
            return Reply.json(m);
        }
        long expiry;
        try {
            expiry = Long.parseLong(tkParts[1]);
        } catch (NumberFormatException e) {
            expiry = 0;
        }
        if (!tkParts[0].equals(p(req, "token")) || expiry < System.currentTimeMillis()) {
            m.put("ret", Collections.singletonList("FAIL_SYS_TOKEN_EXOIRED::令牌过期"));
            m.put("data", new LinkedHashMap<>());
            return Reply.json(m);
        }
        String orderNo = p(req, "orderNo");
        List<Object> group = new ArrayList<>();
        for (TaskStore.ShopOrder so : ts.shopOrders) {
            if (!so.orderNo.equals(orderNo)) continue;
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("itemId", so.itemId);
            item.put("title", so.title);
            Map<String, Object> fee = new LinkedHashMap<>();
            fee.put("value", "￥" + so.actualFee);
            Map<String, Object> pay = new LinkedHashMap<>();
            pay.put("actualFee", fee);
            group.add(Collections.singletonMap(orderNo, Arrays.asList(cell("item", item), cell("pay", pay))));
        }
        Map<String, Object> inner = new LinkedHashMap<>();
        inner.put("group", group);
        m.put("ret", Collections.singletonList("SUCCESS::调用成功"));
        m.put("data", Collections.singletonMap("data", inner));
        return Reply.json(m);
    }

    static Map<String, Object> cell(String type, Map<String, Object> fields) {
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("cellType", type);
        c.put("cellData", Collections.singletonList(Collections.singletonMap("fields", fields)));
        return c;
    }
}
