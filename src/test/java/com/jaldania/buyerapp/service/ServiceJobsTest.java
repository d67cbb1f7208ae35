/*
 * Drives buyer service flows through real screens against the server whose Store records what the
 * app sends. The flows are: submitting advice with two photos taken from the media store, the
 * service page's copy and save-image actions, an order's seller contact and guide page, and the
 * chat screen. Before each test the static login state is cleared and a media provider is
 * registered. Helpers seed photos, hand an intent the app started back to an already running
 * screen through onNewIntent, and look up on-screen texts. Server-dependent results are polled
 * with waitFor and a time limit.
 */
package com.jaldania.buyerapp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubhost.AppHost.click;
import static stubhost.AppHost.follow;
import static stubhost.AppHost.texts;
import static stubhost.AppHost.waitFor;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.jaldania.buyerapp.R;
import com.jaldania.buyerapp.TApplication;
import com.jaldania.buyerapp.activity.CustomChatActivity;
import com.jaldania.buyerapp.activity.main.ContactSellerActivity;
import com.jaldania.buyerapp.activity.main.CustomServiceActivity;
import com.jaldania.buyerapp.activity.main.GuideHandleActivity;
import com.jaldania.buyerapp.activity.main.SplashActivity;
import com.jaldania.buyerapp.activity.userinfo.AdvanceActivity;
import com.jaldania.buyerapp.apppickimagev3.ui.PhotoAlbumActivity;
import com.jaldania.buyerapp.apppickimagev3.ui.PhotoWallActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import androidx.test.platform.app.InstrumentationRegistry;
import stubhost.AppHost;
import stubserver.HostRunner;
import stubserver.Store;

/** Advice/complaint with pictures, customer service: from the start against the stand-in server. */
@RunWith(HostRunner.class)
public class ServiceJobsTest {
    /**
     * The runner's shared Store; tests read uploads by key and complaints as field maps to see
     * what the app actually sent.
     */
    static final Store STORE = HostRunner.SERVER.store;

    @Before
    public void reset() {
        // Every test begins signed out with no token and no forced update, so results do not
        // depend on test order.
        TApplication.logined = false;
        TApplication.TOKEN = "";
        TApplication.mustUpdate = false;
        // Registered before each test so the media-store inserts and queries in photos() and the
        // save-image check resolve to this provider.
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
    }

    /** Small real JPEGs in the phone's DCIM/Camera, listed by the media store. */
    static void photos(int n) throws Exception {
        // For each index a media row is inserted first, then its DATA column is read back to get
        // the file path the provider assigned, and a real JPEG is written at that path so the
        // picture screens can decode it.
        for (int i = 0; i < n; i++) {
            ContentValues v = new ContentValues();
            v.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + i + ".jpg");
            v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            v.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Camera");
            Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
            BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
            // One pixel varies with the index so the files differ; for n = 2 the pixels are
            // 0x3366CC and 0x3366CD.
            img.setRGB(0, 0, 0x3366CC + i);
            try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
                c.moveToFirst();
                File f = new File(c.getString(0));
                // The DCIM/Camera folder may not exist yet on the test file system, so it is
                // created before writing.
                f.getParentFile().mkdirs();
                ImageIO.write(img, "jpg", f);
            }
        }
    }

    /** The screen the app started goes to the running one (launchMode singleTask / REORDER_TO_FRONT: onNewIntent). */
    static void toFront(Activity running) {
        // getNextStartedActivity takes the pending start intent. The assertion requires it to
        // target the running screen's class, and the intent is then delivered to that instance
        // rather than launching a new one.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(running.getClass().getName(), next.getComponent().getClassName());
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(running, next);
        // Idling lets the work that onNewIntent posted run before the test looks at the screen.
        AppHost.idle();
    }

    static boolean shows(Activity a, String text) {
        // List.contains matches whole text entries exactly, not substrings.
        return texts(a.getWindow().getDecorView()).contains(text);
    }

    /** The text check, then two pictures (one through the album's folder), their uploads and the submit. */
    @Test
    public void adviceWithPicturesIsSubmitted() throws Exception {
        // Two photos make the wall's grid hold two cells, which the count check and the picks at
        // positions 0 and 1 rely on.
        photos(2);
        Activity main = AppHost.startAndLogin(AppHost.newBuyer("3"), "123456");
        click(main, R.id.advance);
        Activity advance = follow();
        assertEquals(AdvanceActivity.class, advance.getClass());
        click(advance, R.id.btn_submit_advance);
        // An empty submit is refused with a toast before any picture is chosen.
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());

        click(advance, R.id.iv1);
        Activity wall = follow();
        assertEquals(PhotoWallActivity.class, wall.getClass());
        GridView grid = wall.findViewById(R.id.photo_wall_grid);
        assertEquals(2, grid.getAdapter().getCount());
        // The left top-bar button opens the album list. Clicking its row at position 1 sends the
        // choice back to the open wall, which then shows the Camera folder.
        click(wall, R.id.topbar_left_btn); // 相册
        Activity album = follow();
        assertEquals(PhotoAlbumActivity.class, album.getClass());
        AppHost.show(album, "photo-album");
        assertTrue(shows(album, "Camera"));
        ((ListView) album.findViewById(R.id.lv_photo_album)).performItemClick(null, 1, 1);
        toFront(wall);
        assertTrue(shows(wall, "Camera"));
        // getView builds the first grid cell and clicking it selects that photo; the right top-bar
        // button confirms, and the choice returns to the advice screen through onNewIntent.
        grid.getAdapter().getView(0, null, grid).performClick();
        click(wall, R.id.topbar_right_btn);
        toFront(advance);

        click(advance, R.id.iv2);
        Activity wall2 = follow();
        GridView grid2 = wall2.findViewById(R.id.photo_wall_grid);
        // The second slot takes the photo at position 1, so the two uploads are of different
        // files.
        grid2.getAdapter().getView(1, null, grid2).performClick();
        click(wall2, R.id.topbar_right_btn);
        toFront(advance);
        // Upload keys start with advise_, the buyer id and an underscore; counting only keys with
        // this prefix keeps uploads from other tests out of the expected two.
        String key = "advise_" + TApplication.currentUser.getUser_ID() + "_"; // the buyer's own keys, one per upload
        assertTrue(waitFor(() -> STORE.uploads.keySet().stream().filter(k -> k.startsWith(key)).count() == 2, 8000));

        ((EditText) advance.findViewById(R.id.et_content)).setText("返款太慢");
        AppHost.run(500);
        click(advance, R.id.btn_submit_advance);
        assertTrue(waitFor(advance::isFinishing, 8000));
        // The newest complaint is taken to be the one this submit sent.
        Map<String, String> sent = STORE.complaints.get(STORE.complaints.size() - 1);
        assertEquals("返款太慢", sent.get("content"));
        String url = "http://img\\.example/" + key;
        assertTrue(sent.get("images").matches(url + "1_\\d+," + url + "2_\\d+,"));
        // Removing the host prefix and splitting on commas turns the images value back into upload
        // keys; split drops the trailing empty piece, and every key must exist among the stored
        // uploads.
        assertTrue(STORE.uploads.keySet().containsAll(Arrays.asList(sent.get("images").replace("http://img.example/", "").split(","))));
    }

    /** The shopping front's 客服 opens the WeChat service page: fetched, copied, its image saved. */
    @Test
    public void weChatServicePage() {
        AppHost.phone();
        AppHost.launch(SplashActivity.class);
        // 2100 ms of app time passes before follow, by which point the splash is expected to have
        // opened the front screen without any login.
        AppHost.advance(2100);
        Activity front = follow();
        click(front, R.id.tv_main_contact_service);
        Activity service = follow();
        assertEquals(CustomServiceActivity.class, service.getClass());
        // The service account name arrives with the server reply, so the test waits until it is on
        // screen.
        assertTrue(waitFor(() -> shows(service, "buyer_service_01"), 8000));
        AppHost.show(service, "wechat-service");
        click(service, R.id.ll_copy_custom_service);
        assertEquals("已复制微信号", ShadowToast.getTextOfLatestToast());
        ClipboardManager clip = (ClipboardManager) service.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard must hold exactly the account name shown, with nothing added.
        assertEquals("buyer_service_01", clip.getPrimaryClip().getItemAt(0).getText().toString());
        click(service, R.id.tv_save_image);
        // Saving finishes later, so this polls the media store. The first row's display name must
        // start with the account name, which holds because this test inserts no photos and the
        // provider is empty at the start.
        assertTrue(waitFor(() -> {
            try (Cursor c = service.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DISPLAY_NAME}, null, null, null)) {
                return c != null && c.moveToFirst() && c.getString(0).startsWith("buyer_service_01");
            }
        }, 8000));
        // The title text confirms the page's own title bar is the one whose back button is clicked
        // next.
        assertTrue(shows(service, "平台微信客服")); // its title bar, whose back button closes the page
        click(service, R.id.btn_back);
        assertTrue(service.isFinishing());
    }

    /** An order's detail opens the seller's contact (call, QQ, copy); its operate screen opens the guide page. */
    @Test
    public void contactSellerAndGuide() {
        Activity main = AppHost.startAndLogin(AppHost.newBuyer("3"), "123456");
        ((ListView) main.findViewById(R.id.lv_homepage)).performItemClick(null, 1, 1);
        Activity types = follow();
        AppHost.run(500);
        ((ListView) types.findViewById(R.id.lv_renwuzhuanjin)).performItemClick(null, 2, 2); // 手机垫付任务
        Activity list = follow();
        ListView tasks = list.findViewById(R.id.lv_renwuliebiao);
        // The list counts as loaded only once the adapter holds more rows than its headers plus
        // footers, that is, at least one real task.
        assertTrue(waitFor(() -> tasks.getAdapter().getCount() > tasks.getHeaderViewsCount() + tasks.getFooterViewsCount(), 8000));
        tasks.performItemClick(null, 1, 1);
        Activity take = follow();
        // The take button stays disabled until the task detail has loaded, so the click waits for
        // it.
        assertTrue(waitFor(() -> take.findViewById(R.id.btn_take_order_submit).isEnabled(), 8000));
        click(take, R.id.btn_take_order_submit);
        // One-element arrays let the lambdas store the followed screen, since captured locals must
        // be effectively final; polling follow covers a screen that starts only after the server
        // replies.
        Activity[] detail = new Activity[1];
        assertTrue(waitFor(() -> (detail[0] = follow()) != null, 8000));
        assertTrue(waitFor(() -> shows(detail[0], "待操作"), 8000));

        click(detail[0], R.id.btn_order_detail_appeal_task);
        Activity[] seller = new Activity[1];
        assertTrue(waitFor(() -> (seller[0] = follow()) != null, 8000));
        assertEquals(ContactSellerActivity.class, seller[0].getClass());
        AppHost.show(seller[0], "contact-seller");
        // The seller's phone shown here is the one the next clicks pass on to the call intent and
        // the clipboard.
        assertTrue(shows(seller[0], "手机号:13700000301"));
        click(seller[0], R.id.tv_seller_phone);
        // The phone item must start an ACTION_CALL intent whose data is a tel: URI of the same
        // number.
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13700000301", call.getDataString());
        click(seller[0], R.id.tv_seller_qq);
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=20000301",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        click(seller[0], R.id.tv_seller_phone_copy);
        assertEquals("已复制商家电话", ShadowToast.getTextOfLatestToast());
        click(seller[0], R.id.tv_cancle_seller);
        assertTrue(seller[0].isFinishing());

        click(detail[0], R.id.btn_order_detail_handle_task);
        // Handling the task first shows an alert, and its positive button has to be pressed before
        // the operate screen is started.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick(); // 知道了
        AppHost.idle();
        Activity operate = follow();
        // The operate screen gets a second of app time before its step-2 video button is clicked.
        AppHost.run(1000);
        click(operate, R.id.ibt_handle_task_video_step2);
        Activity guide = follow();
        assertEquals(GuideHandleActivity.class, guide.getClass());
        assertTrue(shows(guide, "核对链接教程"));
    }

    /** The service page opens the chat, which hosts its two picture items; a sent message shows in the list. */
    @Test
    public void chatScreen() {
        // This test opens the service page directly, with no login.
        Activity service = AppHost.launch(CustomServiceActivity.class);
        click(service, R.id.tv_custom_chat);
        Activity chat = AppHost.follow();
        assertTrue(chat instanceof CustomChatActivity);
        assertTrue(chat.findViewById(R.id.chat_menu_take_pic) != null && chat.findViewById(R.id.chat_menu_pic) != null);
        List<String> before = texts(chat.getWindow().getDecorView());
        // The send button's label shows the chat's input bar is present before anything is sent.
        assertTrue(before.contains("发送"));
        click(chat, R.id.chat_menu_pic);
        // After the picture item is clicked, some on-screen text must start with "[", which marks
        // the sent item in the list.
        assertTrue(texts(chat.getWindow().getDecorView()).stream().anyMatch(t -> t.startsWith("[")));
    }
}
