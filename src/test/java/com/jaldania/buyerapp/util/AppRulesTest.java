/*
 * Checks AppUtils, Validator, SafeJsonObject and the money and time rules directly, giving fixed
 * inputs and comparing exact outputs, with no screen started. order builds the OrderDetailEntity
 * that the limit and picture-name checks take, always with order id 1001.
 */
package com.jaldania.buyerapp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jaldania.buyerapp.entity.OrderDetailEntity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubserver.HostRunner;

/** The rules the order, money and binding screens rest on. */
@RunWith(HostRunner.class)
public class AppRulesTest {

    private static OrderDetailEntity order(String price, String pieces) {
        OrderDetailEntity order = new OrderDetailEntity();
        order.setOrderId("1001");
        order.setTransactionPrice(price);
        order.setProductCountsPerTask(pieces);
        return order;
    }

    @Test
    public void moneyIsShownWithTwoDecimalsAndMaskedWhileTheOrderIsOpen() {
        // Rounds to two places (59.699997 gives 59.70), and an empty amount gives 0.00.
        assertEquals("59.70", AppUtils.formatMoney("59.699997"));
        assertEquals("0.00", AppUtils.formatMoney(""));
        // With "0" first only the amount's first digit shows, every other digit and the decimals
        // are masked; with "1" the full amount shows.
        assertEquals("2*.**", AppUtils.formatAmount("0", "25"));
        assertEquals("25.00", AppUtils.formatAmount("1", "25"));
        assertTrue(AppUtils.isMoneyFormat("12.5"));
        assertFalse(AppUtils.isMoneyFormat("12.505"));
        assertFalse(AppUtils.isMoneyFormat("abc"));
    }

    @Test
    public void paidAmountMayDifferFromTheOrderTotalByHalfAtMost() {
        // The total is price times pieces: 100 with one piece allows 50 to 150, so 151 is over;
        // 200 with two pieces allows 100 to 300, so 99 is under.
        assertFalse(AppUtils.isOverLimit("150", order("100", "1")));
        assertTrue(AppUtils.isOverLimit("151", order("100", "1")));
        assertFalse(AppUtils.isOverLimit("300", order("100", "2")));
        assertTrue(AppUtils.isOverLimit("99", order("100", "2")));
    }

    @Test
    public void shareTextGivesItsLinkAndTheLinkItsProductId() {
        // The link ends at the first space after it.
        assertEquals("https://m.tb.cn/h.Vx?sm=a", AppUtils.extractUrl("【好物】https://m.tb.cn/h.Vx?sm=a 点击链接"));
        // Only the parameter named exactly id counts, not user_id, and a link without one gives
        // "".
        assertEquals("5987", AppUtils.extractId("https://item.taobao.com/item.htm?spm=a&user_id=1&id=5987&ns=1"));
        assertEquals("", AppUtils.extractId("https://item.taobao.com/item.htm?spm=a"));
    }

    @Test
    public void screenshotsMustBeOneOrThreeMinutesApart() {
        long t = AppUtils.parseTime("2026-01-01 10:00:00");
        assertTrue(t > 0);
        // A text that is not a time gives 0 rather than an exception.
        assertEquals(0, AppUtils.parseTime("soon"));
        // Both limits are inclusive: exactly 60000 ms, or 180000 ms, is enough.
        assertTrue(AppUtils.isOver1Minute(t, t + 60_000));
        assertFalse(AppUtils.isOver1Minute(t, t + 59_999));
        assertTrue(AppUtils.isOver3Minutes(t, t + 180_000));
        assertFalse(AppUtils.isOver3Minutes(t, t + 179_999));
        assertTrue(AppUtils.isOlderThan3Days("2026-01-01 10:00:00"));
        assertFalse(AppUtils.isOlderThan3Days("not a time"));
    }

    @Test
    public void orderPicturesAreNamedAndFoundUnderTheSameName() {
        // The name is the order id, then the two arguments, joined by underscores with .jpg.
        String name = AppUtils.buildOrderImageName(order("1", "1"), "2", "1");
        assertEquals("1001_2_1.jpg", name);
        assertTrue(AppUtils.getOrderImageUrl(order("1", "1"), "2", "1", true).endsWith("/img/" + name));
        assertTrue(AppUtils.getOrderImageThumbUrl(order("1", "1"), "2", "1").contains("/img/" + name));
    }

    @Test
    public void numbersAreMaskedAndPadded() {
        // Characters at odd indexes are masked; a card number keeps its first and last four
        // digits, and padding adds leading zeros to the given width.
        assertEquals("A*C*E", AppUtils.maskEveryOther("ABCDE"));
        assertEquals("6222********7890", AppUtils.maskMiddle("6222021234567890"));
        assertEquals("000123", AppUtils.formatZeroPadded("123", 6));
    }

    @Test
    public void formsAcceptOnlyWellFormedPhoneCardAndIdNumbers() {
        assertTrue(Validator.isPhoneNumber("13800000001"));
        // A ten-digit number, an eight-digit card and a sixteen-character id number are all
        // rejected.
        assertFalse(Validator.isPhoneNumber("2380000000"));
        assertTrue(Validator.isBankCardNumber("6222021234567890"));
        assertFalse(Validator.isBankCardNumber("62220212"));
        assertTrue(Validator.isIdCardNumber("11010519491231002X"));
        assertFalse(Validator.isIdCardNumber("1101051949123100"));
    }

    @Test
    public void safeJsonGivesNullForWhatIsMissing() throws Exception {
        SafeJsonObject json = new SafeJsonObject("{\"a\":\"x\",\"n\":{\"b\":2}}");
        assertEquals("x", json.getString("a"));
        // A missing key gives null instead of the exception a plain JSONObject would throw.
        assertNull(json.getString("missing"));
        assertEquals(2, json.getNestedObject("n").getInt("b"));
        JSONArray array = new JSONArray("[{\"a\":1}, 5]");
        // Index 1 holds a number, not an object, and index 7 is past the end; both give null.
        assertNull(SafeJsonObject.fromJsonArray(array, 1));
        assertNull(SafeJsonObject.fromJsonArray(array, 7));
    }
}
