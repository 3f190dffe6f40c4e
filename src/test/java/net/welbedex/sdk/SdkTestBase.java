package net.welbedex.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import net.welbedex.stub.SdkServer;
import net.welbedex.usdk.WelbeDexUSDK;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The host's part for every test: the server stand-in (one per JVM, as RetrofitProvider reads its
 * URL once), fresh SDK singletons, and a game activity handed to the framework stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    protected static SdkServer server;
    protected GameActivity activity;
    protected WelbeDexUSDK usdk;

    /** The game's activity: forwards its results to the framework, as a host does. */
    public static class GameActivity extends Activity {
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            WelbeDexUSDK.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Before
    public void startHost() throws Exception {
        // Retrofit delivers its callbacks on the main looper only on Android's VM, as on a device.
        System.setProperty("java.vm.name", "Dalvik");
        if (server == null) {
            server = new SdkServer();
            System.setProperty(SdkServer.API_PROPERTY, server.baseUrl());
        }
        server.requests.clear();
        server.reportEventLog = false;
        String[][] singletons = {{"net.welbedex.sdk.session.LoginManager", "instance"},
                {"net.welbedex.sdk.WelbeDexSDK", "instance"}, {"net.welbedex.sdk.data.local.LocalStore", "instance"},
                {"net.welbedex.sdk.data.local.CXDatabase", "instance"}, {"net.welbedex.usdk.impl.CXSDK", "instance"},
                {"net.welbedex.usdk.WelbeDexUSDK", "instance"}, {"net.welbedex.sdk.util.ChannelReader", "channel"}};
        for (String[] singleton : singletons) {
            Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        usdk = WelbeDexUSDK.getInstance();
        usdk.init(activity, "GameKey1");
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    protected static void await(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not reached");
    }
}
