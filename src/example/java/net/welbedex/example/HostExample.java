package net.welbedex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.os.Looper;

import net.welbedex.stub.SdkServer;
import net.welbedex.usdk.WelbeDexUSDK;
import net.welbedex.usdk.impl.CXPay;
import net.welbedex.usdk.impl.CXUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The host's part and no more: starts the server stand-in and points the SDK at it, builds a game
 * activity under Robolectric, hands it and an app key to the framework stand-in, constructs CXUser
 * and CXPay as the framework would, calls login, and prints what the framework received and which
 * dialog shows. Run with: mvn -B -q test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() throws Exception {
        // Retrofit delivers its callbacks on the main looper only on Android's VM, as on a device.
        System.setProperty("java.vm.name", "Dalvik");
        SdkServer server = new SdkServer();
        System.setProperty(SdkServer.API_PROPERTY, server.baseUrl());

        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        WelbeDexUSDK framework = WelbeDexUSDK.getInstance();
        framework.init(game, "GameKey1");
        CXUser user = new CXUser(game);
        CXPay pay = new CXPay(game);
        System.out.println("plug-in supports login: " + user.isSupportMethod("login") + ", pay: " + pay.isSupportMethod("pay"));
        user.login();

        for (int i = 0; i < 250 && (game.getFragmentManager().getFragments().isEmpty() || server.requests.isEmpty()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        System.out.println("framework received result codes " + framework.resultCodes + ", init result " + framework.initResult);
        System.out.println("server received " + server.requests);
        for (Fragment dialog : game.getFragmentManager().getFragments()) {
            System.out.println("showing " + dialog.getClass().getSimpleName() + " (" + dialog.getTag() + ")");
        }
        server.stop();
    }
}
