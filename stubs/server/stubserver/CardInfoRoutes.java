package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for the bank-card lookup the bank-card form asks (GET /validateAndCacheCardInfo.json?cardNo=..,
 * host from the setting buyerapp.cardInfoHost): the card number's first six digits name the bank;
 * a number of no known bank is not validated. Only a few banks are known here.
 */
public class CardInfoRoutes {
    static final String[][] BINS = {
            {"622202", "ICBC"}, {"621700", "CCB"}, {"622848", "ABC"}, {"622588", "CMB"}, {"621799", "PSBC"}};

    public static void register(ApiServer s) {
        s.route("/validateAndCacheCardInfo.json", CardInfoRoutes::cardInfo);
    }

    static Reply cardInfo(Req req) {
        String no = req.param("cardNo");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("validated", false);
        m.put("cardNo", no);
        for (String[] bin : BINS) {
            if (no != null && no.matches("\\d{12,19}") && no.startsWith(bin[0])) {
                m.put("validated", true);
                m.put("bank", bin[1]);
                m.put("cardType", "DC");
            }
        }
        m.put("stat", "ok");
        return Reply.json(m);
    }
}
