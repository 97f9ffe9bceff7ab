/*
 * Stand-in for the phone: runs the app under Robolectric against the MusicApiServer stand-in and
 * does the part of the device that Robolectric leaves to its caller (a thread that waits on the
 * app, starting and binding MediaPlayerService, the media player's clip). Run as a test, it
 * starts MainActivity, waits until the Dashboard has loaded and prints the texts on the screen.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvavel.clubmusic.MainActivity;
import com.pelvavel.clubmusic.R;
import com.pelvavel.clubmusic.support.MediaPlayerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import musicapi.MusicApiServer;

@RunWith(RobolectricTestRunner.class)
public class ClubMusicHost {

    @Test
    public void start() throws IOException {
        print(launch().getWindow().getDecorView());
    }

    /**
     * Starts MainActivity against the API stand-in and waits until the Dashboard shows both
     * sections.
     */
    public static MainActivity launch() throws IOException {
        MainActivity activity = open(MusicApiServer.start()).get();
        waitForDashboard(activity);
        return activity;
    }

    /**
     * Runs the main thread until the Dashboard shows both sections.
     */
    public static void waitForDashboard(MainActivity activity) {
        waitFor(() -> ((RecyclerView) activity.findViewById(R.id.rcy_dash)).getChildCount() == 2);
    }

    /**
     * Starts MainActivity against the API at the given base URL, without waiting for its answers.
     */
    public static ActivityController<MainActivity> open(String api) {
        // As on a phone, where Retrofit hands its answers to the main thread.
        System.setProperty("java.vm.name", "Dalvik");
        System.setProperty("clubmusic.api", api);
        // Each stream is a one-minute clip, ready 100 ms after it is asked for.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 100));
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Runs the main thread, as the phone does, until the condition holds; fails after 10 s.
     */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.getAsBoolean())
                return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("the app did not get there in 10 s");
    }

    /**
     * Taps the view and, where the app asks for MediaPlayerService, does what the phone does:
     * creates and starts the service, lists it as running and hands its binder to the app's
     * bindService. Returns the service, or null when none was asked for.
     */
    public static MediaPlayerService tap(View view) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, MediaPlayerService.class);
        ServiceController<MediaPlayerService> controller = Robolectric.buildService(MediaPlayerService.class, intent);
        shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), controller.get().onBind(intent));
        view.performClick();
        if (shadowOf(app).getNextStartedService() == null)
            return null;
        shadowOf(app).clearStartedServices();
        controller.create().startCommand(0, 1);
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = intent.getComponent();
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(info));
        return controller.get();
    }

    private static void print(View view) {
        if (!view.isShown())
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
