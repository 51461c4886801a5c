/*
 * The host's part for the start and the tests: the device's media (the MediaStore stand-in on a
 * folder, and Robolectric's MediaMetadataRetriever and MediaPlayer shadows fed from its media.tsv),
 * permissions, and what Robolectric only records: services the app started or stopped, and
 * activities it started. Make one Host per test.
 */
package com.ab.video.player.music.host;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;

import com.ab.video.player.music.activities.MainActivity;
import com.ab.video.player.music.background.VideoFinderService;
import com.android.providers.media.MediaProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public class Host {

    public final File folder;
    public final MediaProvider provider;
    /** Every service this host created, in order. */
    public final List<Service> services = new ArrayList<>();
    private final List<ServiceController<? extends Service>> running = new ArrayList<>();
    private int startId;

    /**
     * Feeds the shadows from folder/media.tsv (lines: relative path TAB duration ms TAB artist; '#'
     * starts a comment), registers the MediaStore stand-in for authority "media" and scans the folder.
     */
    public Host(File folder) throws IOException {
        this.folder = folder.getAbsoluteFile();
        for (String line : Files.readAllLines(new File(this.folder, "media.tsv").toPath())) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] column = line.split("\t");
            File file = new File(this.folder, column[0]);
            String path = file.getAbsolutePath();
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, column[1]);
            if (column.length > 2 && !column[2].isEmpty()) {
                ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ARTIST, column[2]);
            }
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(Integer.parseInt(column[1]), 0);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), info);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Uri.fromFile(file).toString()), info);
        }
        provider = Robolectric.setupContentProvider(MediaProvider.class, "media");
        provider.scan(this.folder);
    }

    /**
     * Writes a media folder for a test: each entry is "relative/path.ext TAB duration ms [TAB artist]";
     * the file gets a few bytes and its line goes into media.tsv. Returns a Host serving it.
     */
    public static Host media(File folder, String... entries) throws IOException {
        StringBuilder tsv = new StringBuilder();
        for (String entry : entries) {
            File file = new File(folder, entry.split("\t")[0]);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), entry.getBytes());
            tsv.append(entry).append('\n');
        }
        Files.write(new File(folder, "media.tsv").toPath(), tsv.toString().getBytes());
        return new Host(folder);
    }

    /**
     * Starts the app as the launcher does, with READ_EXTERNAL_STORAGE granted: SplashActivity, then
     * the MainActivity it starts, and waits until VideoFinderService has finished its scan.
     */
    @SuppressWarnings("unchecked")
    public MainActivity launch() throws Exception {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Robolectric.buildActivity((Class<Activity>) Class.forName(launcher.getComponent().getClassName()), launcher).setup();
        MainActivity main = (MainActivity) nextActivity().get();
        if (!waitFor(() -> service(VideoFinderService.class) != null
                && shadowOf(service(VideoFinderService.class)).isStoppedBySelf(), 60000)) {
            throw new AssertionError("VideoFinderService did not finish its scan");
        }
        idle();
        return main;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void grant(String... permissions) {
        shadowOf(app()).grantPermissions(permissions);
    }

    /** Builds and sets up the next activity the app started, or returns null if there is none. */
    @SuppressWarnings("unchecked")
    public static ActivityController<Activity> nextActivity() throws ClassNotFoundException {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        Class<Activity> cls = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /**
     * Does what Android does with the services the app started and stopped: a service that stopped
     * itself or was stopped is destroyed; a start creates the service unless it runs, then delivers
     * the intent to onStartCommand.
     */
    @SuppressWarnings("unchecked")
    public void runServices() throws ClassNotFoundException {
        ShadowApplication shadowApp = shadowOf(app());
        for (ServiceController<? extends Service> controller : new ArrayList<>(running)) {
            if (shadowOf(controller.get()).isStoppedBySelf()) {
                running.remove(controller);
                controller.destroy();
            }
        }
        for (Intent intent; (intent = shadowApp.getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> controller = running(intent);
            if (controller != null) {
                running.remove(controller);
                controller.destroy();
            }
        }
        for (Intent intent; (intent = shadowApp.getNextStartedService()) != null; ) {
            ServiceController<? extends Service> controller = running(intent);
            if (controller == null) {
                Class<Service> cls = (Class<Service>) Class.forName(intent.getComponent().getClassName());
                controller = Robolectric.buildService(cls, intent).create();
                running.add(controller);
                services.add(controller.get());
            }
            controller.get().onStartCommand(intent, 0, ++startId);
        }
    }

    private ServiceController<? extends Service> running(Intent intent) {
        for (ServiceController<? extends Service> controller : running) {
            if (controller.get().getClass().getName().equals(intent.getComponent().getClassName())) {
                return controller;
            }
        }
        return null;
    }

    /** The last service of this class that this host created, or null. */
    public <T extends Service> T service(Class<T> cls) {
        for (int i = services.size() - 1; i >= 0; i--) {
            if (cls.isInstance(services.get(i))) {
                return cls.cast(services.get(i));
            }
        }
        return null;
    }

    /** Runs the main looper's due tasks and the services the app started. */
    public void idle() throws ClassNotFoundException {
        shadowOf(Looper.getMainLooper()).idle();
        runServices();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles while background threads work, until condition holds (true) or timeoutMs passes (false). */
    public boolean waitFor(BooleanSupplier condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(10);
        }
    }
}
