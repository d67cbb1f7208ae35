/*
 * Launches three web-based task screens after a buyer logs in and checks what each one loads or
 * shows. The price-compare screen is opened with a GoodEntity extra. The rating screen is opened
 * while a system property holds the bound account name. The level-update screen is opened with no
 * extras. urls walks each screen's view tree and gathers the last URL every WebView loaded, so a
 * test can compare the whole list or check that one URL is in it.
 */
package com.jaldania.buyerapp.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.jaldania.buyerapp.R;
import com.jaldania.buyerapp.activity.task.ComparePriceWebView;
import com.jaldania.buyerapp.activity.task.UpdateTbLevelActivity;
import com.jaldania.buyerapp.activity.task.WebTaoqiActivity;
import com.jaldania.buyerapp.entity.GoodEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubhost.AppHost;
import stubserver.HostRunner;

/** The web-only screens open on the extras their code reads (the shopping pages themselves are not reachable here). */
@RunWith(HostRunner.class)
public class WebScreensTest {
    @Before
    public void reset() {
        OperateHost.reset();
    }

    /**
     * Entries come in depth-first order of the view tree, one per WebView; a WebView that never
     * loaded gives the string "null" through String.valueOf.
     */
    static List<String> urls(Activity a) {
        List<String> out = new java.util.ArrayList<>();
        collect(a.getWindow().getDecorView(), out);
        return out;
    }

    static void collect(android.view.View v, List<String> out) {
        // A WebView is matched before the ViewGroup branch, so the walk does not descend into it;
        // views that are neither are skipped.
        if (v instanceof WebView) out.add(String.valueOf(shadowOf((WebView) v).getLastLoadedUrl()));
        else if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), out);
        }
    }

    @Test
    public void webScreensOpenOnTheirExtras() {
        AppHost.startAndLogin(AppHost.newBuyer("3"), "123456");
        GoodEntity good = new GoodEntity();
        good.setGoodsID("5600000010");
        good.setPrice("49.00");
        good.setQuan_price("10");
        // The screen reads the good from the "goodEntity" extra; the id 5600000010 is what the
        // asserted item URL ends with, and the price 49.00 reappears in the coupon text checked
        // below.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ComparePriceWebView.class).putExtra("goodEntity", good);
        Activity compare = AppHost.launch(ComparePriceWebView.class, i);
        AppHost.show(compare, "compare-price");
        // toString of a one-element list gives this bracketed form, so the check also requires
        // exactly one WebView on the screen.
        assertEquals("[https://detail.m.tmall.com/item.htm?id=5600000010]", urls(compare).toString());
        assertTrue(AppHost.texts(compare.getWindow().getDecorView()).contains("点击领取优惠券  到手价49.00元"));

        // the shopping rating page, signed in (the login stand-in) with the account the buyer bound
        System.setProperty("buyerapp.alibcNick", "tb_buyer_one");
        // The property is JVM-wide, so it is cleared in finally even when an assertion fails,
        // keeping it from reaching later tests.
        try {
            Activity taoqi = AppHost.launch(WebTaoqiActivity.class);
            AppHost.run(1000);
            AppHost.show(taoqi, "taoqi");
            // Membership rather than equality is checked, so other WebViews or URLs on this screen
            // do not fail it; the list is also the failure message.
            assertTrue(urls(taoqi).toString(), urls(taoqi).contains("https://market.m.taobao.com/apps/market/m-vip/raise-naughty.html"));
        } finally {
            System.clearProperty("buyerapp.alibcNick");
        }

        Activity level = AppHost.launch(UpdateTbLevelActivity.class);
        AppHost.show(level, "update-tb-level");
        // For this screen only staying open is checked; no URL is asserted.
        assertFalse(level.isFinishing());
    }
}
