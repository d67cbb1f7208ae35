package stubserver;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * The host stand-in's runner: Robolectric (the Android host here) with the stand-in API server started once
 * on this machine before any app class loads, and the app's settings (system properties) pointed at it.
 * The server's classes stay outside Robolectric's sandbox so that every test sees the one server and its state.
 */
public class HostRunner extends RobolectricTestRunner {
    public static final ApiServer SERVER = startServer();

    public HostRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    private static ApiServer startServer() {
        try {
            ApiServer s = ApiServer.start(0);
            System.setProperty("buyerapp.baseUrl", s.baseUrl());
            System.setProperty("buyerapp.qiniuUpHost", "127.0.0.1:" + s.port());
            System.setProperty("buyerapp.cardInfoHost", s.baseUrl());
            System.setProperty("buyerapp.taokoulingApi", s.baseUrl()); // no route: the lookups answer nothing
            System.setProperty("buyerapp.taokoulingSite", s.baseUrl());
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("stubserver").build();
    }
}
