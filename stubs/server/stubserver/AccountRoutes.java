/*
 * Serves the buyer account endpoints of the test server. register binds each path to a handler
 * that reads the request's parameters, headers and cookie, checks them, changes the shared Store
 * or the request's buyer, and answers with a Reply. Some flows need calls in order: captcha stores
 * a code per client, sms spends it and stores a six-digit code per phone, and register,
 * resetPassword and modifyPhone spend that SMS code once. Login gives the buyer a new token, and
 * most other handlers refuse when req.buyer() is null. Where both locks are held, the Store is
 * locked before the buyer.
 */
package stubserver;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** The account side of the stand-in server: login, register, user info, bindings, money, notices, version, service. */
public class AccountRoutes {
    static final String B = "/v2/buyer/";
    /**
     * Seven days, 604,800,000 ms: login refuses a confirmed device change that comes sooner than
     * this after the previous change.
     */
    static final long DEVICE_LOCK_MS = 7L * 24 * 3600 * 1000;
    /**
     * Credited once as commission by moneyProcess type "9" when allBound holds.
     */
    static final double BIND_REWARD = 0.5;
    /**
     * Source for the captcha characters, its noise colours and positions, and the SMS codes.
     */
    static final SecureRandom RND = new SecureRandom();

    /**
     * Exact paths go through route; only the file download matches by prefix. The same server is
     * then passed on to QiniuRoutes and CardInfoRoutes for their own routes.
     */
    public static void register(ApiServer s) {
        Store st = s.store;
        s.route(B + "captcha", req -> captcha(st, req));
        s.route(B + "sms", req -> sms(st, req));
        s.route(B + "register", req -> register(st, req));
        s.route(B + "login", req -> login(st, req));
        s.route(B + "userinfo", req -> userInfo(st, req));
        s.route(B + "version", req -> version(st, req));
        s.routePrefix("/files/", req -> file(st, req));
        s.route(B + "password/reset", req -> resetPassword(st, req));
        s.route(B + "password/modify", req -> modifyPassword(st, req));
        s.route(B + "phone/validate", req -> validatePhone(st, req));
        s.route(B + "phone/modify", req -> modifyPhone(st, req));
        s.route(B + "binding/idcard", req -> bindIdCard(st, req));
        // Binding and modifying share one handler; the flag picks which rules apply.
        s.route(B + "binding/bank", req -> bindBank(st, req, false));
        s.route(B + "binding/bank/modify", req -> bindBank(st, req, true));
        s.route(B + "binding/wechat", req -> bindWeChat(st, req));
        s.route(B + "binding/qq", req -> bindQq(st, req, false));
        s.route(B + "binding/qq/modify", req -> bindQq(st, req, true));
        s.route(B + "binding/taobao", req -> bindTaobao(st, req));
        s.route(B + "binding/taobao/modify", req -> modifyTaobao(st, req));
        s.route(B + "rating", req -> rating(st, req));
        s.route(B + "notice/list", req -> notices(st, req));
        s.route(B + "notice/info", req -> notice(st, req));
        s.route(B + "money/list", req -> moneyList(st, req));
        s.route(B + "money/process", req -> moneyProcess(st, req));
        s.route(B + "complaint", req -> complaint(st, req));
        s.route(B + "service/wechat", req -> service(st, req));
        QiniuRoutes.register(s);
        CardInfoRoutes.register(s);
    }

    /**
     * Null, "" and whitespace-only values all count as empty.
     */
    static boolean empty(String v) {
        return v == null || v.trim().isEmpty();
    }

    /**
     * Exactly eleven digits with a leading 1, e.g. "13800000001"; null gives false.
     */
    static boolean isPhone(String v) {
        return v != null && v.matches("1\\d{10}");
    }

    /** The client a captcha belongs to: the "cid" cookie, else the device header. */
    static String client(Req req) {
        // The cookie wins, so a client holding cid keeps the same captcha key across calls.
        String cid = req.cookie("cid");
        if (cid != null) return cid;
        // Clients with neither cookie nor "time" header share the key "anonymous", so a newer
        // captcha replaces an older one for all of them.
        String dev = req.header("time");
        return empty(dev) ? "anonymous" : dev;
    }

    /** Checks and uses up the SMS code sent to phone. */
    static boolean takeSms(Store st, String phone, String code) {
        // Locking the Store makes check-and-remove atomic, so a code works only once; a wrong code
        // leaves the stored one in place for another try.
        synchronized (st) {
            String sent = st.smsCodes.get(phone);
            if (sent == null || !sent.equals(code)) return false;
            st.smsCodes.remove(phone);
            return true;
        }
    }

    // ---- captcha, SMS, register, login ----

    static Reply captcha(Store st, Req req) throws Exception {
        // The alphabet has no I, L, O, 0 or 1.
        String chars = "ABCDEFGHJKMNPQRSTUVWXYZ23456789";
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) code.append(chars.charAt(RND.nextInt(chars.length())));
        String cid = req.cookie("cid");
        Reply reply;
        // A 100×40 image: light background, six random lines with channels under 200, then the
        // four characters in darker colours under 120.
        BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(235, 240, 250));
        g.fillRect(0, 0, 100, 40);
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(RND.nextInt(200), RND.nextInt(200), RND.nextInt(200)));
            g.drawLine(RND.nextInt(100), RND.nextInt(40), RND.nextInt(100), RND.nextInt(40));
        }
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 26));
        for (int i = 0; i < 4; i++) {
            g.setColor(new Color(RND.nextInt(120), RND.nextInt(120), RND.nextInt(120)));
            // Characters sit at x 8, 30, 52 and 74, each baseline raised by 0 to 5 pixels.
            g.drawString(String.valueOf(code.charAt(i)), 8 + i * 22, 30 - RND.nextInt(6));
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        reply = Reply.raw("image/png", out.toByteArray());
        // The key is taken before any cookie is issued, so it is the existing cid or the header or
        // "anonymous" key.
        String key = client(req);
        synchronized (st) {
            st.captchas.put(key, code.toString());
            // With no cookie, the code is stored under both that key and a new cid, so the
            // following sms call finds it whether or not the client sends the cookie back.
            if (cid == null) {
                // a client that keeps cookies sends this one with its SMS request
                cid = UUID.randomUUID().toString();
                reply.header("Set-Cookie", "cid=" + cid + "; Path=/");
                st.captchas.put(cid, code.toString());
            }
        }
        // The code is printed so a test run can read it off the console.
        System.out.println("captcha for " + key + ": " + code);
        return reply;
    }

    static Reply sms(Store st, Req req) {
        String phone = req.param("phone");
        String type = req.param("type");
        String captcha = req.param("captcha");
        String key = client(req);
        synchronized (st) {
            // The stored code is removed before comparing, so any SMS attempt, right or wrong,
            // uses up the captcha and a retry needs a new image.
            String drawn = st.captchas.remove(key);
            // The answer is trimmed and compared ignoring case: "ab3k " matches "AB3K".
            if (drawn == null || captcha == null || !drawn.equalsIgnoreCase(captcha.trim())) {
                return Reply.fail("图形验证码错误");
            }
        }
        // The phone is checked only after the captcha is spent.
        if (!isPhone(phone)) return Reply.fail("请输入正确的手机号");
        boolean registered = st.byPhone(phone) != null;
        // Type "0" needs an unregistered phone, type "1" a registered one; any other type skips
        // both checks.
        if ("0".equals(type) && registered) return Reply.fail("该手机号已注册");
        if ("1".equals(type) && !registered) return Reply.fail("该手机号未注册");
        // Zero-padded to six digits: 4821 becomes "004821".
        String code = String.format("%06d", RND.nextInt(1000000));
        synchronized (st) {
            // A new code replaces any unspent earlier code for the same phone.
            st.smsCodes.put(phone, code);
        }
        System.out.println("SMS to " + phone + ": " + code);
        return Reply.ok(null, "验证码已发送");
    }

    static Reply register(Store st, Req req) {
        String phone = req.param("phone");
        String password = req.param("password");
        String inviter = req.param("inviter");
        if (!isPhone(phone)) return Reply.fail("请输入正确的手机号码");
        // Length must be 6 to 20 characters inclusive.
        if (empty(password) || password.length() < 6 || password.length() > 20) return Reply.fail("请输入6-20位密码");
        // The inviter is required and must be an existing buyer id.
        if (empty(inviter) || st.byId(inviter) == null) return Reply.fail("邀请人ID不存在");
        // Holding the Store lock keeps the duplicate check and addBuyer together; the SMS code is
        // spent only after the duplicate check passes (takeSms re-enters the same lock).
        synchronized (st) {
            if (st.byPhone(phone) != null) return Reply.fail("该手机号已注册");
            if (!takeSms(st, phone, req.param("smsCode"))) return Reply.fail("短信验证码错误");
            Buyer b = new Buyer();
            b.phone = phone;
            b.password = password;
            // The "deviceKey" parameter, else the "time" header, the same rule login uses.
            b.device = empty(req.param("deviceKey")) ? req.header("time") : req.param("deviceKey");
            b.inviter = inviter;
            st.addBuyer(b);
            return Reply.ok(null, "注册成功");
        }
    }

    static Reply login(Store st, Req req) {
        String phone = req.param("phone");
        String device = empty(req.param("deviceKey")) ? req.header("time") : req.param("deviceKey");
        Buyer b = st.byPhone(phone);
        Map<String, Object> data = new LinkedHashMap<>();
        // A wrong phone and a wrong password give the same answer, an ok reply whose data has
        // status "0".
        if (b == null || !b.password.equals(req.param("password"))) {
            data.put("status", "0");
            data.put("result", "用户名或密码错误");
            return Reply.ok(data);
        }
        synchronized (b) {
            // A buyer with no device on record takes this one without confirmation.
            if (empty(b.device)) {
                b.device = device;
            } else if (!empty(device) && !device.equals(b.device)) {
                // The first login from a new device fails with code "10110"; the client must
                // repeat it with a non-empty "confirm".
                if (empty(req.param("confirm"))) {
                    return Reply.fail("此设备不是常用设备", "10110");
                }
                // Example: a confirmed change three days after the last one gets sjsbm "fail";
                // eight days after, it succeeds and restarts the seven-day span.
                if (System.currentTimeMillis() - b.deviceChangedAt < DEVICE_LOCK_MS) {
                    data.put("status", "0");
                    data.put("sjsbm", "fail");
                    return Reply.ok(data);
                }
                b.device = device;
                b.deviceChangedAt = System.currentTimeMillis();
            }
            // Each login replaces the token with 32 hex characters, returned as "jn";
            // AppHost.stalk sends it back in the "jn" header.
            b.token = UUID.randomUUID().toString().replace("-", "");
            data.put("status", "1");
            data.put("userid", b.id);
            data.put("jn", b.token);
        }
        return Reply.ok(data, "登录成功");
    }

    // ---- user info, version ----

    static Reply userInfo(Store st, Req req) {
        Buyer b = req.buyer();
        if (b == null) return Reply.notLoggedIn();
        Map<String, Object> info = b.info();
        // Today's commission income under the two labels, summed by Store.todayIncome and
        // formatted by Store.money.
        info.put("ZHJRRW", Store.money(st.todayIncome(b, Store.COMMISSION, "任务")));
        info.put("ZHJRTG", Store.money(st.todayIncome(b, Store.COMMISSION, "推广")));
        String latest = "";
        synchronized (st) {
            Store.Notice last = null;
            // The latest notice is chosen by string comparison of publishTime, so those strings
            // must sort in time order; with no notices the title stays "".
            for (Store.Notice n : st.notices) if (last == null || n.publishTime.compareTo(last.publishTime) > 0) last = n;
            if (last != null) latest = last.title;
        }
        info.put("GGBT", latest);
        List<Object> data = new ArrayList<>();
        data.add(info);
        return Reply.ok(data);
    }

    /** Makes a data-file URL that starts with "/" absolute on this server. */
    static String absolute(Req req, Object url) {
        String u = String.valueOf(url);
        // "/files/app.apk" becomes the base URL plus that path; other values pass unchanged, and
        // null becomes the text "null".
        return u.startsWith("/") ? req.baseUrl() + u : u;
    }

    static Reply version(Store st, Req req) {
        Map<String, Object> v = new LinkedHashMap<>();
        // The single version map is wrapped in a one-element list, as userInfo does.
        v.put("bandroidVer", st.version.get("bandroidVer"));
        v.put("bandroidUrl", absolute(req, st.version.get("bandroidUrl")));
        v.put("imgVersion", st.version.get("imgVersion"));
        List<Object> data = new ArrayList<>();
        data.add(v);
        return Reply.ok(data);
    }

    /** Files of the data dir's "files" folder (the APK, the service QR image). */
    static Reply file(Store st, Req req) throws Exception {
        String name = req.path.substring("/files/".length());
        Path dir = st.dataDir.resolve("files").normalize();
        // Normalising before the startsWith check gives 404 to names that climb out of the files
        // folder, such as "../x", as well as to missing files.
        Path p = dir.resolve(name).normalize();
        if (!p.startsWith(dir) || !Files.isRegularFile(p)) {
            return Reply.raw("text/plain", "not found".getBytes()).status(404);
        }
        // The content type comes only from the extension; anything other than .apk or .png is
        // served as octet-stream.
        String type = name.endsWith(".apk") ? "application/vnd.android.package-archive"
                : name.endsWith(".png") ? "image/png" : "application/octet-stream";
        return Reply.raw(type, Files.readAllBytes(p));
    }

    // ---- password, phone ----

    static Reply resetPassword(Store st, Req req) {
        String phone = req.param("phone");
        String password = req.param("password");
        Buyer b = st.byPhone(phone);
        // Checks run phone, then password, then SMS, so a bad password does not spend the code.
        if (b == null) return Reply.fail("该手机号未注册");
        if (empty(password) || password.length() < 6 || password.length() > 20) return Reply.fail("请输入6-20位密码");
        if (!takeSms(st, phone, req.param("smsCode"))) return Reply.fail("短信验证码错误");
        synchronized (b) {
            b.password = password;
            // The stored token is cleared along with the password change.
            b.token = null;
        }
        return Reply.ok(null, "密码已重置");
    }

    static Reply modifyPassword(Store st, Req req) {
        Buyer b = req.buyer();
        if (b == null) return Reply.notLoggedIn();
        String newPassword = req.param("newPassword");
        synchronized (b) {
            // The buyer must name their own phone and the current password; both checks and the
            // change happen under the buyer's lock.
            if (!b.phone.equals(req.param("phone")) || !b.password.equals(req.param("oldPassword"))) {
                return Reply.fail("旧密码错误");
            }
            if (empty(newPassword) || newPassword.length() < 6 || newPassword.length() > 20) return Reply.fail("请输入6-20位密码");
            b.password = newPassword;
        }
        return Reply.ok(null, "密码修改成功");
    }

    static Reply validatePhone(Store st, Req req) {
        Buyer b = req.buyer();
        if (b == null) return Reply.notLoggedIn();
        // Only the buyer's own phone can be validated; success sets the flag modifyPhone requires.
        if (!b.phone.equals(req.param("phone")) || !takeSms(st, b.phone, req.param("smsCode"))) {
            return Reply.fail("短信验证码错误");
        }
        synchronized (b) {
            b.phoneValidated = true;
        }
        return Reply.ok(null);
    }

    static Reply modifyPhone(Store st, Req req) {
        Buyer b = req.buyer();
        if (b == null) return Reply.notLoggedIn();
        String phone = req.param("phone");
        // Without a prior validatePhone the change is refused; the flag is cleared after a change,
        // so each change needs a new validation.
        if (!b.phoneValidated) return Reply.fail("请先验证原手机号");
        if (!isPhone(phone)) return Reply.fail("请输入正确的手机号");
        synchronized (st) {
            // The new phone must be unregistered and must have received its own SMS code; the
            // Store lock is taken before the buyer's.
            if (st.byPhone(phone) != null) return Reply.fail("该手机号已注册");
            if (!takeSms(st, phone, req.param("smsCode"))) return Reply.fail("短信验证码错误");
            synchronized (b) {
                b.phone = phone;
                b.phoneValidated = false;
                b.token = null;
            }
        }
        return Reply.ok(null, "手机号已更换，请重新登录");
    }

    // ---- bindings ----

    static boolean idPassed(Buyer b) {
        // States 1, 3, 4 and 5 count as passed; bindIdCard only accepts buyers in -1 or 2.
        return b.ZTBJ == 1 || b.ZTBJ == 3 || b.ZTBJ == 4 || b.ZTBJ == 5;
    }

    /** 18-digit ID number with a valid check digit. */
    static boolean idNumberValid(String id) {
        // The check digit is the weighted digit sum mod 11 used as an index into "10X98765432".
        // Example: seventeen 1s weigh 100, 100 mod 11 is 1, so "111111111111111110" is valid; a
        // lowercase x is accepted.
        if (id == null || !id.matches("\\d{17}[\\dXx]")) return false;
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * w[i];
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    static Reply bindIdCard(Store st, Req req) {
        Buyer b = req.buyer();
        if (b == null) return Reply.notLoggedIn();
        String id = req.param("idNumber");
        String name = req.param("realName");
        String photo = req.param("photoKey");
        // Only a buyer in state -1 or 2 may bind.
        if (b.ZTBJ != -1 && b.ZTBJ != 2) return Reply.fail("身份证已绑定");
        if (empty(name)) return Reply.fail("请输入姓名");
        if (!idNumberValid(id)) return Reply.fail("身份证号码有误");
        synchronized (st) {
            // The photo key must already be in the Store's uploads.
            if (empty(photo) || !st.uploads.containsKey(photo)) return Reply.fail("请先上传身份证正面照");
            for (Buyer o : st.buyers) {
                // The ID on another buyer puts this buyer in state 2 with a remark, which lets
                // them bind again.
                if (o != b && id.equalsIgnoreCase(o.SFZBH)) {
                    synchronized (b) {
                        b.ZTBJ = 2;
                        b.BZ = "该身份证已被其他账号绑定";
                    }
                    return Reply.model("审核未通过：该身份证已被其他账号绑定");
                }
            }
            synchronized (b) {
                b.SFZXM = name;
                // Stored upper-case; the duplicate check ignores case, so "x" and "X" endings
                // match.
                b.SFZBH = id.toUpperCase();
                b.idPhotoKey = photo;
                // State 1 opens the bank, WeChat, QQ and Taobao bindings.
                b.ZTBJ = 1;
                b.BZ = "";
            }
        }
        return Reply.ok(null, "身份证绑定成功");
    }

    static Reply bindBank(Store st, Req req, boolean modify) {
        Buyer b = req.buyer();
        if (b == null) return Reply.notLoggedIn();
        if (!idPassed(b)) return Reply.fail("请先绑定身份证！");
        String number = req.param("bankNumber");
        // Twelve to nineteen digits.
        if (number == null || !number.matches("\\d{12,19}")) return Reply.fail("请输入正确的银行账号");
        if (empty(req.param("bankName"))) return Reply.fail("请选择银行名称");
        synchronized (b) {
            // Modifying needs an existing card; a first binding needs none and a holder name equal
            // to the ID name, and only then is YHKHXM set.
            if (modify) {
                if (empty(b.YHZH)) return Reply.fail("还未绑定银行卡");
            } else {
                if (!empty(b.YHZH)) return Reply.fail("银行卡已绑定");
                if (!b.SFZXM.equals(req.param("holderName"))) return Reply.fail("开户人姓名与身份证姓名不一致");
                b.YHKHXM = b.SFZXM;
            }
            b.YHZH = number;
            b.YHMC = req.param("bankName");
            b.YHSF = req.param("province");
            b.YHCS = req.param("city");
            b.YHZHMC = req.param("bankFullName");
        }
        return Reply.ok(null, modify ? "银行卡修改成功" : "银行卡绑定成功");
    }

    static Reply bindWeChat(Store st, Req req) {
        Buyer b = req.buyer();
        if (b == null) return Reply.notLoggedIn();
        if (!idPassed(b)) return Reply.fail("请先绑定身份证！");
        if (empty(req.param("account"))) return Reply.fail("请输入微信账号");
        synchronized (b) {
            // The payee defaults to the ID name when none is given; a second call simply
            // overwrites.
            b.ZFBXM = empty(req.param("payee")) ? b.SFZXM : req.param("payee");
            b.ZFBBH = req.param("account");
        }
        return Reply.ok(null, "微信绑定成功");
    }

    static Reply bindQq(Store st, Req req, boolean modify) {
        Buyer b = req.buyer();
        if (b == null) return Reply.notLoggedIn();
        if (!idPassed(b)) return Reply.fail("请先绑定身份证！");
        String qq = req.param("qq");
        // Five to twelve digits.
        if (qq == null || !qq.matches("\\d{5,12}")) return Reply.fail("请输入正确的QQ号码");
        synchronized (b) {
            // Binding needs no QQ on record, modifying needs one.
            if (!modify && !empty(b.QQ)) return Reply.fail("QQ已绑定");
            if (modify && empty(b.QQ)) return Reply.fail("还未绑定QQ");
            b.QQ = qq;
        }
        return Reply.ok(null, modify ? "QQ修改成功" : "QQ绑定成功");
    }

    static Reply bindTaobao(Store st, Req req) {
        Buyer b = req.buyer();
        if (b == null) return Reply.notLoggedIn();
        // Only states 1 and 5 may bind, so a buyer already in state 4 cannot bind again;
        // modifyTaobao changes only the receiver.
        if (b.ZTBJ != 1 && b.ZTBJ != 5) return Reply.fail("请在身份证审核通过后再绑定淘宝！");
        String ww = req.param("wangwangId");
        if (empty(ww)) return Reply.fail("淘宝账号不能为空");
        // Receiver name, an eleven-digit phone and an address are all required.
        if (empty(req.param("receiverName")) || !isPhone(req.param("receiverPhone")) || empty(req.param("receiverAddress"))) {
            return Reply.fail("请填写完整的收货人资料");
        }
        synchronized (st) {
            for (Buyer o : st.buyers) {
                // Unlike the ID number, the Taobao account is compared case-sensitively.
                if (o != b && ww.equals(o.WWID)) {
                    synchronized (b) {
                        b.ZTBJ = 5;
                        b.BZ = "该淘宝账号已被其他账号绑定";
                    }
                    return Reply.model("审核未通过：该淘宝账号已被其他账号绑定");
                }
            }
            synchronized (b) {
                b.WWID = ww;
                setReceiver(b, req);
                // Gender and the huabei flag keep their old values when absent; age is always
                // overwritten, even with null.
                if (!empty(req.param("gender"))) b.SJRXB = req.param("gender");
                b.SJRNL = req.param("age");
                if (!empty(req.param("huabei"))) b.SFHB = req.param("huabei");
                // State 4 is the one allBound requires for the reward.
                b.ZTBJ = 4;
                b.BZ = "";
            }
        }
        return Reply.ok(null, "淘宝账号绑定成功");
    }

    /**
     * Callers hold the buyer's lock; province, city and county are copied even when missing.
     */
    static void setReceiver(Buyer b, Req req) {
        b.SJRXM = req.param("receiverName");
        b.SJRSJH = req.param("receiverPhone");
        b.SJRDZ = req.param("receiverAddress");
        b.SJRSF = req.param("province");
        b.SJRDS = req.param("city");
        b.SJRQX = req.param("county");
    }

    static Reply modifyTaobao(Store st, Req req) {
        Buyer b = req.buyer();
        if (b == null) return Reply.notLoggedIn();
        // The bound Taobao account itself stays unchanged.
        if (empty(b.WWID)) return Reply.fail("还未绑定淘宝账号");
        if (empty(req.param("receiverName")) || !isPhone(req.param("receiverPhone")) || empty(req.param("receiverAddress"))) {
            return Reply.fail("请填写完整的收货人资料");
        }
        synchronized (b) {
            setReceiver(b, req);
        }
        return Reply.ok(null, "收货人资料修改成功");
    }

    /**
     * The shopping-account rating: no violations and a credit history give orders per day by the
     * number of ratings (under 10: 1, under 50: 2, under 200: 3, more: 5); a violation or half
     * of the ratings deleted gives 0.
     */
    static Reply rating(Store st, Req req) {
        Buyer b = req.buyer();
        if (b == null) return Reply.notLoggedIn();
        if (empty(b.WWID)) return Reply.fail("请先绑定淘宝账号");
        // A missing or bad total gives -1 and so 0 orders; negative deleted and violation counts
        // are raised to 0.
        int total = toInt(req.param("totalRatings"));
        int deleted = Math.max(0, toInt(req.param("deletedRatings")));
        int violations = Math.max(0, toInt(req.param("violationCount"))) + Math.max(0, toInt(req.param("ongoingViolationCount")));
        int allow;
        // Examples: 30 ratings with 10 deleted give 2; with 15 deleted, 30 > 30 fails and it still
        // gives 2; with 16 deleted, 32 > 30 gives 0; 200 ratings give 5.
        if (total <= 0 || violations > 0 || deleted * 2 > total) allow = 0;
        else if (total < 10) allow = 1;
        else if (total < 50) allow = 2;
        else if (total < 200) allow = 3;
        else allow = 5;
        // All request parameters are kept as the rating; the reply's data is the allowance itself.
        Map<String, String> r = new HashMap<>(req.params);
        synchronized (b) {
            b.rating = r;
            b.MTRWDS = String.valueOf(allow);
        }
        return Reply.ok(allow, "更新成功");
    }

    /**
     * Null or non-numeric input gives -1; "12 " gives 12.
     */
    static int toInt(String v) {
        try {
            return Integer.parseInt(v.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    // ---- notices, money, complaint, service ----

    static Reply notices(Store st, Req req) {
        List<Store.Notice> all;
        synchronized (st) {
            all = new ArrayList<>(st.notices);
        }
        // Newest first, by string order of publishTime.
        all.sort((x, y) -> y.publishTime.compareTo(x.publishTime));
        int page = toInt(req.param("page"));
        int size = toInt(req.param("size"));
        // Without a positive page every notice is returned; page 3 of size 10 gives items 20 to
        // 29, and a page past the end gives an empty list.
        if (page > 0) {
            if (size <= 0) size = 10;
            all = all.subList(Math.min(all.size(), (page - 1) * size), Math.min(all.size(), page * size));
        }
        List<Object> data = new ArrayList<>();
        for (Store.Notice n : all) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", n.id);
            m.put("title", n.title);
            m.put("publishTime", n.publishTime);
            data.add(m);
        }
        return Reply.ok(data);
    }

    static Reply notice(Store st, Req req) {
        int id = toInt(req.param("id"));
        synchronized (st) {
            for (Store.Notice n : st.notices) {
                if (n.id == id) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("id", n.id);
                    m.put("title", n.title);
                    m.put("content", n.content);
                    m.put("publishTime", n.publishTime);
                    return Reply.ok(m);
                }
            }
        }
        return Reply.fail("公告不存在");
    }

    static Reply moneyList(Store st, Req req) {
        Buyer b = req.buyer();
        if (b == null) return Reply.notLoggedIn();
        // Any type other than commission lists principal records.
        String kind = Store.COMMISSION.equals(req.param("type")) ? Store.COMMISSION : Store.PRINCIPAL;
        // A missing or bad page becomes 1; pages hold ten records.
        int page = Math.max(1, toInt(req.param("page")));
        List<Store.MoneyRecord> mine = new ArrayList<>();
        synchronized (st) {
            for (Store.MoneyRecord r : st.money) if (r.buyerId.equals(b.id) && r.kind.equals(kind)) mine.add(r);
        }
        // Newest time first; equal times are ordered by id, descending, which needs ids that parse
        // as long.
        mine.sort((x, y) -> y.time.compareTo(x.time) != 0 ? y.time.compareTo(x.time) : Long.compare(Long.parseLong(y.id), Long.parseLong(x.id)));
        List<Object> data = new ArrayList<>();
        for (Store.MoneyRecord r : mine.subList(Math.min(mine.size(), (page - 1) * 10), Math.min(mine.size(), page * 10))) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("LSH", r.id);
            // Amount and balance keys differ by kind.
            m.put(Store.COMMISSION.equals(kind) ? "YJJE" : "BJJE", Store.money(r.amount));
            m.put(Store.COMMISSION.equals(kind) ? "YJZHYE" : "BJZHYE", Store.money(r.balance));
            m.put("FSSJ", r.time);
            m.put("ZTBJ", r.state);
            m.put("ZJYT", r.use);
            m.put("BZ", r.remark);
            m.put("NR", r.content);
            data.add(m);
        }
        return Reply.ok(data);
    }

    static boolean allBound(Buyer b) {
        // Requires state 4 plus a bank card, a WeChat account, a QQ and a Taobao account.
        return b.ZTBJ == 4 && !empty(b.YHZH) && !empty(b.ZFBBH) && !empty(b.QQ) && !empty(b.WWID);
    }

    /** type "0" principal withdrawal, "3" commission withdrawal, "9" the binding reward. */
    static Reply moneyProcess(Store st, Req req) {
        Buyer b = req.buyer();
        if (b == null) return Reply.notLoggedIn();
        String type = req.param("type");
        if ("9".equals(type)) {
            synchronized (b) {
                // The flag is set under the buyer's lock before crediting, so of two concurrent
                // claims only one passes.
                if (b.rewardClaimed) return Reply.fail("奖励已经领取！");
                if (!allBound(b)) return Reply.fail("完成全部绑定任务后才能领取奖励！");
                b.rewardClaimed = true;
            }
            st.addMoney(b, Store.COMMISSION, BIND_REWARD, "绑定奖励", "完成全部绑定任务奖励", "已完成");
            return Reply.ok(null, "领取成功");
        }
        // "3" withdraws commission, "0" principal; any other type is refused.
        String kind = "3".equals(type) ? Store.COMMISSION : "0".equals(type) ? Store.PRINCIPAL : null;
        if (kind == null) return Reply.fail("未知的操作类型");
        double amount;
        try {
            // Truncated to two decimals: "12.349" becomes 12.34; a missing or non-numeric amount
            // throws and is refused.
            amount = new java.math.BigDecimal(req.param("amount")).setScale(2, java.math.RoundingMode.DOWN).doubleValue();
        } catch (Exception e) {
            return Reply.fail("您输入的金额格式有误");
        }
        // "0.004" truncates to 0 and is refused.
        if (amount <= 0) return Reply.fail("提现金额必须大于0元");
        if (empty(b.YHZH)) return Reply.fail("请先绑定银行卡");
        synchronized (st) {
            double balance = Store.PRINCIPAL.equals(kind) ? b.ZHBJYE : b.ZHYJYE;
            // The 1e-9 margin lets an amount equal to the balance pass despite double rounding.
            if (amount > balance + 1e-9) return Reply.fail("余额不足");
            // The last four characters of the card number, or all of it when shorter.
            String tail = b.YHZH.substring(Math.max(0, b.YHZH.length() - 4));
            // The withdrawal is recorded as a negative amount with status "处理中".
            st.addMoney(b, kind, -amount, Store.PRINCIPAL.equals(kind) ? "本金提现" : "佣金提现",
                    "提现到" + b.YHMC + "(尾号" + tail + ")", "处理中");
        }
        return Reply.ok(null, "提现申请已提交");
    }

    static Reply complaint(Store st, Req req) {
        Buyer b = req.buyer();
        if (b == null) return Reply.notLoggedIn();
        if (empty(req.param("content"))) return Reply.fail("内容不能为空");
        Map<String, String> c = new LinkedHashMap<>();
        c.put("buyerId", b.id);
        c.put("content", req.param("content"));
        // Images are optional and stored as "" when missing.
        c.put("images", req.param("images") == null ? "" : req.param("images"));
        c.put("time", Store.now());
        synchronized (st) {
            st.complaints.add(c);
        }
        return Reply.ok(null, "提交成功，感谢您的反馈");
    }

    static Reply service(Store st, Req req) {
        // Fails until the Store has a service entry.
        if (st.service == null) return Reply.fail("暂无客服");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", st.service.id);
        // The QR image URL is made absolute the same way as the version's download URL.
        m.put("imgUrl", absolute(req, st.service.imgUrl));
        m.put("name", st.service.name);
        m.put("version", st.service.version);
        return Reply.ok(m);
    }
}
