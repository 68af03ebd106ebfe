// The start: does the host's part and no more. It starts the stand-in server from stubs/ on a
// loopback port, points the app at it through the musicnew.server setting, launches ActivityMain
// under Robolectric (which runs MainApplication first), lets Home load and prints what Home lists.
// A screenshot of the screen goes to target/home.png where Robolectric's native graphics works.
// Run it with: mvn -B test -Dtest=StartApp
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordatra.musicnew.ActivityMain;
import com.lordatra.musicnew.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = new StubServer().start();
        System.setProperty("musicnew.server", server.url());
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        for (int i = 0; i < 50; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        ViewGroup songs = activity.findViewById(R.id.ly_song_list);
        System.out.println("Songs:");
        for (int i = 0; i < songs.getChildCount(); i++) {
            View row = songs.getChildAt(i);
            System.out.println("  " + text(row, R.id.tv_song_title) + " - " + text(row, R.id.tv_artist_title));
        }
        print("Artists:", activity.findViewById(R.id.rv_artist_list), R.id.tv_artist_title);
        print("Genres:", activity.findViewById(R.id.rv_genre_list), R.id.tv_genre_title);

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        server.stop();
    }

    private static void print(String title, RecyclerView list, int textId) {
        System.out.println(title);
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            bindUnchecked(adapter, holder, i);
            System.out.println("  " + text(holder.itemView, textId));
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void bindUnchecked(RecyclerView.Adapter adapter, RecyclerView.ViewHolder holder, int position) {
        adapter.onBindViewHolder(holder, position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
