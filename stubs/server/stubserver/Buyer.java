package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

/** A buyer of the stand-in server; the upper-case fields carry the names UserInfoParser reads. */
public class Buyer {
    public String id;
    public String phone;
    public String password;
    public String token;
    /** The device key of the usual device (header "time" = TApplication.appKey). */
    public String device;
    /** When the usual device was last changed (ms); a change locks it for 7 days. */
    public long deviceChangedAt;
    /** The current phone's SMS code was checked (phone change, step 1). */
    public boolean phoneValidated;
    /** The key of the uploaded ID card photo. */
    public String idPhotoKey = "";
    /** The ID of the buyer who invited this one. */
    public String inviter = "";
    /** The binding reward was claimed. */
    public boolean rewardClaimed;
    /** The last rating sent by updateRatingInfo, by parameter name. */
    public java.util.Map<String, String> rating;

    public String YHDJ = "1";
    public String QQ = "";
    public String WWID = "";
    public double ZHBJLJ;
    public double ZHBJYE;
    public double ZHYJLJ;
    public double ZHYJYE;
    public double ZHJRTG;
    public double ZHJRRW;
    public String SFZXM = "";
    public String SFZBH = "";
    public String ZFBXM = "";
    public String ZFBBH = "";
    public String YHMC = "";
    public String YHSF = "";
    public String YHCS = "";
    public String YHZHMC = "";
    public String YHKHXM = "";
    public String YHZH = "";
    public String SJRXM = "";
    public String SJRSJH = "";
    public String SJRDZ = "";
    public String SJRSF = "";
    public String SJRDS = "";
    public String SJRQX = "";
    public String SJRXB = "";
    public String SJRNL = "";
    public String SFHB = "";
    /** Account state: -1 nothing bound, 0 ID card in review, 1 ID card passed, 2 ID card refused (BZ says why),
     * 3 Taobao in review, 4 Taobao passed, 5 Taobao refused. */
    public int ZTBJ = -1;
    public String BZ = "";
    public String MTRWDS = "";
    public String MTLLDS = "";

    /** The user-info object UserInfoParser reads (GGBT, the latest notice title, is added by the route). */
    public synchronized Map<String, Object> info() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("YHDJ", YHDJ);
        m.put("QQ", QQ);
        m.put("WWID", WWID);
        m.put("ZHBJLJ", Store.money(ZHBJLJ));
        m.put("ZHBJYE", Store.money(ZHBJYE));
        m.put("ZHYJLJ", Store.money(ZHYJLJ));
        m.put("ZHYJYE", Store.money(ZHYJYE));
        m.put("ZHJRTG", Store.money(ZHJRTG));
        m.put("ZHJRRW", Store.money(ZHJRRW));
        m.put("SFZXM", SFZXM);
        m.put("SFZBH", SFZBH);
        m.put("ZFBXM", ZFBXM);
        m.put("ZFBBH", ZFBBH);
        m.put("YHMC", YHMC);
        m.put("YHSF", YHSF);
        m.put("YHCS", YHCS);
        m.put("YHZHMC", YHZHMC);
        m.put("YHKHXM", YHKHXM);
        m.put("YHZH", YHZH);
        m.put("SJRXM", SJRXM);
        m.put("SJRSJH", SJRSJH);
        m.put("SJRDZ", SJRDZ);
        m.put("SJRSF", SJRSF);
        m.put("SJRDS", SJRDS);
        m.put("SJRQX", SJRQX);
        m.put("SJRXB", SJRXB);
        m.put("SJRNL", SJRNL);
        m.put("SFHB", SFHB);
        m.put("ZTBJ", String.valueOf(ZTBJ));
        m.put("BZ", BZ);
        m.put("MTRWDS", MTRWDS);
        m.put("MTLLDS", MTLLDS);
        return m;
    }
}
