package stubserver;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Tasks, their orders and the shopping-platform orders of the stand-in server, loaded from
 * tasks.json of the data dir ("{base}" in it becomes this server's base URL). The fields maps
 * carry the names the app's parsers read.
 */
public class TaskStore {

    /** A published task; fields holds what the task list, task info and order detail show of it. */
    public static class Task {
        public String RWBH;
        public String RWLX;
        /** Orders published in all. */
        public int total;
        /** The answer of the target-product question (types 7 and 9). */
        public String answer = "";
        /** Timed tasks: minutes from taking the order to the payment time. */
        public int timingMinutes;
        public Map<String, Object> fields = new LinkedHashMap<>();

        String field(String k) {
            Object v = fields.get(k);
            return v == null ? "" : String.valueOf(v);
        }
    }

    /** An order of a buyer. DDZT: 0 to operate, 10 timed (paying step), 1 paid, 2 refunded/shipped, 3 reviewed, 4 done, 5 cancelled. */
    public static class Order {
        public String DDBH;
        public String RWBH;
        public String B_ID;
        public String GJCFB = "1";
        public String XDSJ;
        public String DDZT = "0";
        public String MJBJJE = "";
        public String DSXDSJ = "";
        public String tbOrderNo = "";
        public String cancelReason = "";
        /** Key info by step number (RWBZXH): the values of WCNRTP1_Path..WCNRTP5_Path. */
        public Map<String, List<String>> steps = new TreeMap<>();

        boolean open() {
            return "0".equals(DDZT) || "10".equals(DDZT);
        }
    }

    /** An order of the shopping platform, as the order-detail service knows it. */
    public static class ShopOrder {
        public String orderNo;
        public String itemId;
        public String title;
        public String actualFee;
    }

    public List<Task> tasks = new ArrayList<>();
    public List<Order> orders = new ArrayList<>();
    public List<ShopOrder> shopOrders = new ArrayList<>();
    /** Sellers' contacts: S_ID, phone, qq. */
    public List<Map<String, String>> sellers = new ArrayList<>();

    static TaskStore load(Path dataDir, String baseUrl) throws IOException {
        Path p = dataDir.resolve("tasks.json");
        if (!Files.exists(p)) return new TaskStore();
        String text = new String(Files.readAllBytes(p), StandardCharsets.UTF_8).replace("{base}", baseUrl);
        return new Gson().fromJson(text, TaskStore.class);
    }

    /** The task with this id; the app sends task ids zero-padded to ten digits (NewTaskEntity, OrderDetailEntity). */
    Task task(String id) {
        id = id.replaceFirst("^0+(?=.)", "");
        for (Task t : tasks) if (t.RWBH.equals(id)) return t;
        return null;
    }

    /** The buyer's order with this id, or null. */
    Order order(Buyer b, String id) {
        id = id.replaceFirst("^0+(?=.)", ""); // the order list's ids come back zero-padded (ItemOrderEntity)
        for (Order o : orders) if (o.DDBH.equals(id) && o.B_ID.equals(b.id)) return o;
        return null;
    }

    Order openOrder(Buyer b) {
        for (Order o : orders) if (o.B_ID.equals(b.id) && o.open()) return o;
        return null;
    }

    /** Orders of a task still to be taken: the published ones less those taken and not cancelled. */
    int left(Task t) {
        int taken = 0;
        for (Order o : orders) if (o.RWBH.equals(t.RWBH) && !"5".equals(o.DDZT)) taken++;
        return Math.max(0, t.total - taken);
    }

    static boolean flowType(String type) {
        return "1".equals(type) || "6".equals(type);
    }

    /**
     * Orders the buyer may still take today: the daily allowance (MTLLDS for the browse types 1
     * and 6, MTRWDS for the others) less today's orders of that kind; "" while no allowance is set.
     */
    String todayLeft(Buyer b, boolean flow) {
        String allow = flow ? b.MTLLDS : b.MTRWDS;
        if (allow == null || allow.isEmpty()) return "";
        String day = Store.now().substring(0, 10);
        int taken = 0;
        for (Order o : orders) {
            Task t = task(o.RWBH);
            if (o.B_ID.equals(b.id) && o.XDSJ.startsWith(day) && t != null && flowType(t.RWLX) == flow) taken++;
        }
        return String.valueOf(Math.max(0, Integer.parseInt(allow.trim()) - taken));
    }

    /** The keyword slot given to the next order: the slots SS1..SS3 with a keyword, in turn. */
    String slot(Task t) {
        int slots = 0;
        for (int i = 1; i <= 3; i++) if (!t.field("SS" + i + "_GJC").isEmpty()) slots++;
        return String.valueOf(slots == 0 ? 1 : (t.total - left(t)) % slots + 1);
    }

    /** The order as OrderDetailParser reads it. */
    Map<String, Object> detail(Order o) {
        Task t = task(o.RWBH);
        Map<String, Object> m = item(o);
        m.put("RWBH", o.RWBH);
        m.put("GJCFB", o.GJCFB);
        for (String k : Arrays.asList("S_ID", "DPMC", "SP1_CJJG", "SP1_MDSL", "SP1_XSJG", "SFBY", "HDRWLX", "TKLJ",
                "BZTP1", "BZTP2", "BZTP3", "BZTP4", "BZTP5")) {
            m.put(k, t.field(k));
        }
        m.put("B_ID", o.B_ID);
        m.put("MJBJJE", o.MJBJJE);
        m.put("DSXDSJ", o.DSXDSJ);
        List<Map<String, Object>> details = new ArrayList<>();
        for (Map.Entry<String, List<String>> e : o.steps.entrySet()) {
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("RWBZXH", Integer.parseInt(e.getKey()));
            for (int i = 0; i < 5; i++) d.put("WCNRTP" + (i + 1) + "_Path", i < e.getValue().size() ? e.getValue().get(i) : "");
            details.add(d);
        }
        m.put("orderDetails", details);
        return m;
    }

    /** The order as ItemOrderParser reads it. */
    Map<String, Object> item(Order o) {
        Task t = task(o.RWBH);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("DDBH", o.DDBH);
        m.put("XDSJ", o.XDSJ);
        m.put("SJBJJE", Store.money(Double.parseDouble(t.field("SP1_CJJG")) * Integer.parseInt(t.field("SP1_MDSL"))));
        m.put("MJYJJE", Store.money(Double.parseDouble(t.field("MSYJ")) + Double.parseDouble(t.field("MDJSYJ"))));
        m.put("DDZT", o.DDZT);
        m.put("RWLX", t.RWLX);
        m.put("SP_ZPMC", t.field("SP_ZPMC"));
        return m;
    }
}
