/*
 * The start: boots the app in Robolectric with its own manifest and App, serves the media of the
 * folder given by -Dmedia (default ../sample) through the MediaStore stand-in, grants
 * READ_EXTERNAL_STORAGE, launches SplashActivity as the launcher does, lets VideoFinderService scan,
 * then prints what the Folders, Videos and Audios pages list and saves a screenshot of the main screen.
 *   mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dmedia=$PWD/sample
 */
package com.ab.video.player.music.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ab.video.player.music.R;
import com.ab.video.player.music.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;


@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Host host = new Host(new File(System.getProperty("media", "../sample")));
        System.out.println("Media folder: " + host.folder);
        MainActivity main = host.launch();

        View screen = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target", "start-screen.png").getAbsoluteFile();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        print(main, host, 1, "Folders", R.id.foldersContainer, R.id.noFolder, R.id.name, R.id.videosCount);
        print(main, host, 2, "Videos", R.id.videos, R.id.noVideo, R.id.name, R.id.duration, R.id.size);
        print(main, host, 3, "Audios", R.id.recycler, R.id.noAudio, R.id.name);
        System.out.println("Screenshot of the main screen: " + png);
    }

    /** Opens a page and prints each row its list shows, as the page's adapter binds it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void print(MainActivity main, Host host, int page, String title, int list, int empty, int... texts)
            throws Exception {
        main.setTab(page);
        host.idle();
        View view = main.getFragments()[page].requireView();
        RecyclerView recycler = view.findViewById(list);
        RecyclerView.Adapter adapter = recycler.getAdapter();
        System.out.println(title + " (" + adapter.getItemCount() + "):");
        if (adapter.getItemCount() == 0) {
            View none = view.findViewById(empty);
            System.out.println("  " + (none instanceof TextView ? ((TextView) none).getText() : "(empty)"));
        }
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            StringBuilder row = new StringBuilder();
            for (int id : texts) {
                row.append("  ").append(((TextView) holder.itemView.findViewById(id)).getText());
            }
            System.out.println(row);
        }
    }
}
