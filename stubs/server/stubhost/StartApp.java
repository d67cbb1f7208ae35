package stubhost;

import org.junit.Test;
import org.junit.runner.RunWith;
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
        AppHost.startAndLogin(System.getProperty("start.phone", "13800000001"), System.getProperty("start.password", "123456"));
    }
}
