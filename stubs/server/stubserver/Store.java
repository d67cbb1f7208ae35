package stubserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/** In-memory state of the stand-in server, loaded at start from the JSON files of the data dir. */
public class Store {
    public final Path dataDir;
    public final List<Buyer> buyers;
    public final List<MoneyRecord> money;
    public final List<Notice> notices;
    public final Map<String, Object> version;
    /** The WeChat service entry; null if there is none. */
    public final Service service;
    /** Captcha codes by client key, SMS codes by phone. */
    public final Map<String, String> captchas = new HashMap<>();
    public final Map<String, String> smsCodes = new HashMap<>();
    /** Uploaded pictures by key (qiniu). */
    public final Map<String, byte[]> uploads = new HashMap<>();
    /** Advice/complaints sent by buyers: buyerId, content, images, time. */
    public final List<Map<String, String>> complaints = new ArrayList<>();
    /** Money kinds, as getMoneyDetail sends them. */
    public static final String COMMISSION = "0";
    public static final String PRINCIPAL = "1";
    private final AtomicLong ids = new AtomicLong(1000);

    public Store(String dir) throws IOException {
        dataDir = Paths.get(dir);
        buyers = load("buyers.json", new TypeToken<List<Buyer>>() { }.getType(), new ArrayList<Buyer>());
        money = load("money.json", new TypeToken<List<MoneyRecord>>() { }.getType(), new ArrayList<MoneyRecord>());
        notices = load("notices.json", new TypeToken<List<Notice>>() { }.getType(), new ArrayList<Notice>());
        version = load("version.json", new TypeToken<Map<String, Object>>() { }.getType(), new HashMap<String, Object>());
        service = load("service.json", Service.class, null);
        for (Buyer b : buyers) bumpIds(b.id);
        for (MoneyRecord r : money) bumpIds(r.id);
    }

    /** Keeps new ids above a loaded numeric id. */
    public void bumpIds(String id) {
        try {
            long v = Long.parseLong(id);
            ids.accumulateAndGet(v, Math::max);
        } catch (NumberFormatException e) {
            // not numeric
        }
    }

    /** Reads one data file with Gson; a missing file gives the empty value. */
    public <T> T load(String file, Type type, T empty) throws IOException {
        Path p = dataDir.resolve(file);
        if (!Files.exists(p)) return empty;
        T t = new Gson().fromJson(new String(Files.readAllBytes(p), StandardCharsets.UTF_8), type);
        return t == null ? empty : t;
    }

    public long nextId() {
        return ids.incrementAndGet();
    }

    public synchronized Buyer byToken(String token) {
        if (token == null || token.isEmpty()) return null;
        for (Buyer b : buyers) if (token.equals(b.token)) return b;
        return null;
    }

    public synchronized Buyer byPhone(String phone) {
        if (phone == null) return null;
        for (Buyer b : buyers) if (phone.equals(b.phone)) return b;
        return null;
    }

    public synchronized Buyer byId(String id) {
        for (Buyer b : buyers) if (b.id.equals(id)) return b;
        return null;
    }

    public synchronized void addBuyer(Buyer b) {
        b.id = String.valueOf(nextId());
        buyers.add(b);
    }

    /**
     * Moves a buyer's principal or commission balance by amount (negative for a withdrawal) and
     * writes the record (state e.g. "已完成", "处理中"). Positive amounts add to the running total.
     */
    public synchronized MoneyRecord addMoney(Buyer b, String kind, double amount, String use, String content, String state) {
        synchronized (b) {
            double left;
            if (PRINCIPAL.equals(kind)) {
                b.ZHBJYE += amount;
                if (amount > 0) b.ZHBJLJ += amount;
                left = b.ZHBJYE;
            } else {
                b.ZHYJYE += amount;
                if (amount > 0) b.ZHYJLJ += amount;
                left = b.ZHYJYE;
            }
            MoneyRecord r = new MoneyRecord();
            r.id = String.valueOf(nextId());
            r.buyerId = b.id;
            r.kind = kind;
            r.amount = amount;
            r.balance = left;
            r.use = use;
            r.content = content;
            r.state = state;
            r.remark = "";
            r.time = now();
            money.add(r);
            return r;
        }
    }

    /** Sum of today's positive records of a buyer whose use contains the word. */
    public synchronized double todayIncome(Buyer b, String kind, String useWord) {
        String day = now().substring(0, 10);
        double sum = 0;
        for (MoneyRecord r : money) {
            if (r.buyerId.equals(b.id) && r.kind.equals(kind) && r.amount > 0 && r.time.startsWith(day)
                    && r.use != null && r.use.contains(useWord)) sum += r.amount;
        }
        return sum;
    }

    public static String now() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
    }

    /** Two decimals, as the app shows money. */
    public static String money(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** A money record: kind COMMISSION "0" or PRINCIPAL "1"; balance is the balance after it. */
    public static class MoneyRecord {
        public String id;
        public String buyerId;
        public String kind;
        public double amount;
        public double balance;
        public String use;
        public String content;
        public String state;
        public String remark;
        public String time;
    }

    /** The WeChat service entry CustomServiceActivity shows; imgUrl may start with "/" (a file of this server). */
    public static class Service {
        public int id;
        public String name;
        public String imgUrl;
        public int version;
    }

    /** A notice. */
    public static class Notice {
        public int id;
        public String title;
        public String content;
        public String publishTime;
    }
}
