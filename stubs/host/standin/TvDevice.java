// A stand-in for the TV device and its remote, run on the host (Robolectric): boots the app on a 1920x1080
// television screen, acts as the activity manager and reads remote commands from standard input:
// up, down, left, right, ok, back, "type TEXT", "wait SECONDS", "shot FILE.png", quit.
// After each command it prints the foreground activity and its visible texts in screen order.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TvDevice {
    private static final Map<String, Integer> KEYS = Map.of("up", KeyEvent.KEYCODE_DPAD_UP,
            "down", KeyEvent.KEYCODE_DPAD_DOWN, "left", KeyEvent.KEYCODE_DPAD_LEFT,
            "right", KeyEvent.KEYCODE_DPAD_RIGHT, "ok", KeyEvent.KEYCODE_DPAD_CENTER, "back", KeyEvent.KEYCODE_BACK);
    private static final Map<Integer, Integer> DIRECTIONS = Map.of(KeyEvent.KEYCODE_DPAD_UP, View.FOCUS_UP,
            KeyEvent.KEYCODE_DPAD_DOWN, View.FOCUS_DOWN, KeyEvent.KEYCODE_DPAD_LEFT, View.FOCUS_LEFT,
            KeyEvent.KEYCODE_DPAD_RIGHT, View.FOCUS_RIGHT);
    /** The activity stack, top first. */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private Application app;

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.err;
        app = RuntimeEnvironment.getApplication();
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false); // a remote, no touchscreen
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "TV4K0A1B2C3D");
        Settings.Secure.putString(app.getContentResolver(), "advertising_id", "3f0c9b1e-7a42-4d5e-9c61-2b8e5d07a9f4");
        Settings.Secure.putInt(app.getContentResolver(), "limit_ad_tracking", 0);
        Intent launcher = app.getPackageManager().getLeanbackLaunchIntentForPackage(app.getPackageName());
        if (launcher == null) throw new IllegalStateException("no LEANBACK_LAUNCHER activity in the manifest");
        launch(launcher);
        step(100);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; !stack.isEmpty() && (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            command(line.trim());
            if (!stack.isEmpty()) System.out.println(screen());
        }
    }

    private void command(String line) throws Exception {
        String[] cmd = line.split(" ", 2);
        Activity top = stack.peek().get();
        if (KEYS.containsKey(cmd[0])) {
            int code = KEYS.get(cmd[0]);
            long now = SystemClock.uptimeMillis();
            boolean handled = top.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
            if (!handled && DIRECTIONS.containsKey(code)) moveFocus(top, DIRECTIONS.get(code));
            top.dispatchKeyEvent(new KeyEvent(now, now + 50, KeyEvent.ACTION_UP, code, 0));
            step(100);
        } else if (cmd[0].equals("type") && cmd.length > 1) {
            View focus = top.getWindow().getDecorView().findFocus();
            if (focus instanceof EditText) ((EditText) focus).append(cmd[1]);
            else System.err.println("tv: no text field has focus");
            step(100);
        } else if (cmd[0].equals("wait") && cmd.length > 1) {
            for (long ms = (long) (Double.parseDouble(cmd[1]) * 1000); ms > 0 && !stack.isEmpty(); ms -= 100) {
                step(Math.min(ms, 100));
            }
        } else if (cmd[0].equals("shot") && cmd.length > 1) {
            View decor = top.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream(
                    Paths.get(System.getProperty("host.cwd", ".")).resolve(cmd[1]).toFile())) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } else {
            System.err.println("tv: commands: up down left right ok back | type TEXT | wait SECONDS | shot FILE.png | quit");
        }
    }

    /** What the platform's input pipeline does with a direction key that no view consumed. */
    private static void moveFocus(Activity activity, int direction) {
        View focus = activity.getWindow().getDecorView().findFocus();
        if (focus == null) {
            activity.getWindow().getDecorView().restoreDefaultFocus();
            return;
        }
        View next = focus.focusSearch(direction);
        if (next != null) next.requestFocus(direction);
    }

    /** Lets the main-thread clock advance and background work (HTTP, AsyncTask, images) post its results. */
    private void step(long ms) throws InterruptedException {
        // The looper clock moves by the full step while only half of it passes in real time, so
        // the app's timers and delayed posts run ahead of its background HTTP work; on a real
        // device both share one clock.
        Thread.sleep(ms / 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        manageActivities();
    }

    /** The activity manager's part: starts what the app started, and drops what finished. */
    private void manageActivities() {
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) launch(intent);
        boolean topGone = false;
        for (Iterator<ActivityController<? extends Activity>> it = stack.iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> c = it.next();
            if (!c.get().isFinishing()) continue;
            if (c == stack.peek()) {
                c.pause().stop();
                topGone = true;
            }
            // A finishing activity is destroyed without its result being handed to the activity
            // below, so onActivityResult never runs here, unlike on a device.
            c.destroy();
            it.remove();
        }
        if (topGone && !stack.isEmpty()) stack.peek().restart().resume().windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void launch(Intent intent) {
        if (intent.getComponent() == null) {
            android.content.pm.ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            // Only activities of the app itself can start here: an intent that resolves to another
            // app's activity is dropped with a message, whereas a real device would open that app.
            if (info == null || !info.activityInfo.packageName.equals(app.getPackageName())) {
                System.err.println("tv: no activity on this device for " + intent);
                return;
            }
            intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        }
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ActivityController<? extends Activity> below = stack.peek();
        if (below != null) below.pause().windowFocusChanged(false);
        // Every start pushes a new instance, because launch modes and intent flags such as
        // clear-top or single-top are not applied, unlike the real activity manager.
        stack.push(Robolectric.buildActivity(cls, intent).setup().windowFocusChanged(true));
        if (below != null) below.stop();
    }

    /** "Activity | text | text ...": the texts on screen, by their position top to bottom, left to right. */
    private String screen() {
        Activity top = stack.peek().get();
        List<Object[]> texts = new ArrayList<>();
        collect(top.getWindow().getDecorView(), texts);
        texts.sort(Comparator.<Object[]>comparingInt(t -> (int) t[0]).thenComparingInt(t -> (int) t[1]));
        StringBuilder sb = new StringBuilder(top.getClass().getSimpleName());
        for (Object[] t : texts) sb.append(" | ").append(t[2]);
        return sb.toString();
    }

    private static void collect(View view, List<Object[]> texts) {
        if (view.getVisibility() != View.VISIBLE || view.getAlpha() == 0f) return;
        Rect rect = new Rect();
        if (view instanceof TextView && view.getGlobalVisibleRect(rect)) {
            String text = ((TextView) view).getText().toString().replaceAll("\\s+", " ").trim();
            if (!text.isEmpty()) texts.add(new Object[] {rect.top, rect.left, text});
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }
}
