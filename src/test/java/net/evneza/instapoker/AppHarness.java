package net.evneza.instapoker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.InAppBillingStandIn;

import gameserver.GameServerStandIn;

import java.io.IOException;
import java.net.BindException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import net.evneza.instapoker.DataSources.PackListDataSource;
import net.evneza.instapoker.model.PackModel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app the way the README's start does: the game-server stand-in on the port the build
 * reserved, the billing stand-in bound, the activity built and resumed, and both clocks running
 * until the pack list has loaded.
 */
public final class AppHarness {
    static GameServerStandIn server;
    static ActivityController<InstaPokerActivity> current;
    public static InAppBillingStandIn billing;

    /** The game-server stand-in serving data (null: the shipped data) on the reserved port. */
    public static GameServerStandIn startServer(Path data) throws IOException {
        stopServer();
        Path dir = data != null ? data : Paths.get(System.getProperty("instapoker.server.data"));
        try {
            server = new GameServerStandIn(dir, Integer.parseInt(System.getProperty("instapoker.server.port")));
        } catch (BindException alreadyServed) {
            server = null;
        }
        return server;
    }

    /** A copy of the shipped server data, to be edited by a test and served with startServer. */
    public static Path serverDataCopy() throws IOException {
        Path data = Files.createTempDirectory("gameserver");
        try (Stream<Path> files = Files.list(Paths.get(System.getProperty("instapoker.server.data")))) {
            for (Path file : (Iterable<Path>) files::iterator) {
                if (Files.isRegularFile(file)) {
                    Files.copy(file, data.resolve(file.getFileName()));
                }
            }
        }
        return data;
    }

    /** Serves the shipped data with the text matching the regex taken out of one file. */
    public static void serveWithout(String file, String regex) throws IOException {
        Path data = serverDataCopy();
        Files.writeString(data.resolve(file), Files.readString(data.resolve(file)).replaceAll(regex, ""));
        startServer(data);
    }

    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Binds the billing stand-in to the store's billing intent, as the store app would be. */
    public static InAppBillingStandIn bindBilling() {
        Application app = RuntimeEnvironment.getApplication();
        billing = new InAppBillingStandIn(app, "$1.99");
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), billing);
        return billing;
    }

    /** Lets real time pass and runs the main looper until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        waitFor(what, 50, condition);
    }

    /** The same, a step of this many milliseconds at a time. */
    public static void waitFor(String what, long stepMillis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMillis));
            try {
                Thread.sleep(stepMillis / 2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the looper and real time for a while, for steps with nothing to wait on. */
    public static void runFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor("time to pass", () -> System.currentTimeMillis() > end);
    }

    /** Ends the started app as the system would, so its game clocks stop with its test. */
    public static void finish() {
        if (current != null) {
            // background work still posting to the screen finishes within its own test
            runFor(500);
            try {
                current.pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
            }
            current = null;
        }
    }

    /** The app's shared state lives in statics; each start begins from none. */
    static void resetStatics() {
        PackListDataSource.packsLoaded = PackListDataSource.loadingStatus.LOADING;
        PackListDataSource.packsLoadedCallback = null;
        PackListDataSource.setPurchasedPacks(new ArrayList<PackModel>());
        PackListDataSource.setNonPurchasedPacks(new ArrayList<PackModel>());
        PackListDataSource.setBonusPacks(new ArrayList<PackModel>());
        PackListDataSource.setCurrentPackEntry(null);
    }

    /** Starts the app with the server up and waits for the pack list. */
    public static ActivityController<InstaPokerActivity> launch() throws IOException {
        if (server == null) {
            startServer(null);
        }
        return launchWithoutWaiting(new Intent(RuntimeEnvironment.getApplication(), InstaPokerActivity.class), true);
    }

    public static ActivityController<InstaPokerActivity> launchWithoutWaiting(Intent intent, boolean waitForPacks) {
        resetStatics();
        bindBilling();
        ActivityController<InstaPokerActivity> controller = Robolectric.buildActivity(InstaPokerActivity.class, intent).setup();
        current = controller;
        if (waitForPacks) {
            waitFor("the pack list", () -> PackListDataSource.packsLoaded == PackListDataSource.loadingStatus.LOADED);
        }
        return controller;
    }
}
