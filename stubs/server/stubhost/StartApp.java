package stubhost;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.jaldania.buyerapp.R;
import com.jaldania.buyerapp.activity.main.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubserver.HostRunner;

/**
 * The start (README: mvn -B -ntp test -Pstart): the host stand-in launches the manifest's launcher,
 * SplashActivity, with TApplication, against the stand-in server on this machine; a user grants the phone
 * permission, enters at the shopping front and logs in with the seeded buyer. Each screen reached is
 * printed and saved as target/screens/N-name.png.
 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");

        Activity splash = AppHost.launch(SplashActivity.class);
        AppHost.show(splash, "1-splash");
        AppHost.advance(2100);

        Activity front = AppHost.follow();
        AppHost.run(3200);
        AppHost.finishPageLoads(front.getWindow().getDecorView());
        AppHost.show(front, "2-shopping-front");
        AppHost.click(front, R.id.tv_entrance);
        Activity login = null;
        for (int i = 0; i < 3 && login == null; i++) {
            AppHost.run(500);
            login = AppHost.follow();
            if (login == null) AppHost.click(front, R.id.tv_entrance);
        }
        AppHost.show(login, "3-login");

        ((EditText) login.findViewById(R.id.et_denglu_yonghuming)).setText(System.getProperty("start.phone", "13800000001"));
        ((EditText) login.findViewById(R.id.et_denglu_mima)).setText(System.getProperty("start.password", "123456"));
        AppHost.click(login, R.id.btn_denglu);
        final Activity[] main = new Activity[1];
        AppHost.waitFor(() -> (main[0] = AppHost.follow()) != null, 15000);
        AppHost.run(3000);
        AppHost.show(main[0], "4-main");
    }
}
