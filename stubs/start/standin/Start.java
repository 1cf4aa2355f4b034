// The app's start, in place of the host (Android through Robolectric, and the Flutter screen's
// Dart side). It starts the stand-in servers on loopback, boots CloudMobileApplication and
// CloudMainActivity as a launcher would, then plays the Dart side's actions from a file, one a
// line:
//   home|upload <method> <JSON arguments>   call a method channel and print the reply; ${bos}
//                                           stands for the BOS stand-in's host:port
//   click <view id name | shown text>       click a view of the top popup, dialog or activity,
//                                           or the clickable row that holds the text
//   show                                    print the texts that the top popup, dialog or
//                                           activity shows, with their view id names
//   tap ball                                tap the floating ball (a touch down and up)
//   allow | deny                            answer the open permission request, as its dialog
//   grant <permission>                      grant a permission on the device
//   phone disconnect <code>                 the cloud phone ends the connection with this code
//   phone permission <permission>           the cloud phone asks for a permission
//   back                                    press back on the top activity
//   wait <ms>                               let time pass
// It prints each reply, every call the app makes towards Dart, what the cloud phone receives,
// every toast, permission request and shortcut pinned, and every activity started or finished.
// Options before the file: --shortcut-url URL, --data URI (an external link).
// Run: mvn -q test-compile exec:java -Dexec.args="[options] FILE"
package standin;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.mci.commonplaysdk.BgsSdk;
import com.mellatra.cloud.CloudMainActivity;
import com.mellatra.cloud.R;

import io.flutter.embedding.engine.dart.DartExecutor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public final class Start {
    public static void main(String[] args) {
        int i = 0;
        while (i < args.length - 1 && args[i].startsWith("--")) {
            System.setProperty("start." + args[i].substring(2), args[i + 1]);
            i += 2;
        }
        if (i >= args.length) {
            throw new IllegalArgumentException("usage: [--shortcut-url URL] [--data URI] FILE");
        }
        System.setProperty("start.file", new File(args[i]).getAbsolutePath());
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.setProperty("robolectric.createActivityContexts", "true");
        Result result = new JUnitCore().run(Script.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static final class Script {
        private final Application app = RuntimeEnvironment.getApplication();
        private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
        private final Map<DartExecutor.Reply, String> pending = new HashMap<>();
        private final Set<ShadowActivity.PermissionsRequest> requestsShown = new HashSet<>();
        private final Set<String> shortcutsShown = new HashSet<>();
        private DartExecutor dart;
        private BosServer bos;
        private Activity asker;
        private ShadowActivity.PermissionsRequest request;
        private BgsSdk phone;
        private int toastsShown;
        private int callsShown;
        private int keysShown;
        private int micShown;
        private int cameraShown;

        @Test
        public void run() throws Exception {
            CloudApiServer cloudApi = CloudApiServer.start(0);
            System.setProperty("cloud.backend.url", cloudApi.url());
            System.setProperty("booster.backend.url", cloudApi.url());
            bos = BosServer.start();
            System.out.println("cloud API stand-in: " + cloudApi.url());
            System.out.println("BOS stand-in endpoint: " + bos.endpoint());
            try {
                Intent launch = new Intent(app, CloudMainActivity.class);
                String data = System.getProperty("start.data");
                if (data != null) {
                    launch.setAction(Intent.ACTION_VIEW).setData(Uri.parse(data));
                } else {
                    launch.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
                }
                String shortcutUrl = System.getProperty("start.shortcut-url");
                if (shortcutUrl != null) {
                    launch.putExtra("shortcut_url", shortcutUrl);
                }
                ActivityController<CloudMainActivity> main = Robolectric.buildActivity(CloudMainActivity.class, launch).setup();
                activities.add(main);
                dart = main.get().getFlutterEngine().getDartExecutor();
                System.out.println("started " + CloudMainActivity.class.getName());
                settle(500, () -> false);
                for (String line : Files.readAllLines(new File(System.getProperty("start.file")).toPath())) {
                    line = line.trim();
                    if (line.isEmpty() || line.startsWith("#")) {
                        continue;
                    }
                    System.out.println("> " + line);
                    act(line.replace("${bos}", bos.endpoint()));
                }
                for (String method : pending.values()) {
                    System.out.println(method + ": no reply");
                }
            } finally {
                cloudApi.stop();
                bos.stop();
            }
        }

        private void act(String line) throws Exception {
            String[] words = line.split("\\s+", 3);
            switch (words[0]) {
                case "home":
                case "upload":
                    Object arguments = words.length > 2 ? toJava(new JSONObject(words[2])) : Collections.emptyMap();
                    pending.put(dart.call("com.mellatra.cloud/" + words[0], words[1], arguments), words[1]);
                    settle(3000, () -> pending.isEmpty() || request != null);
                    break;
                case "click":
                    String target = line.substring(words[0].length()).trim();
                    View view = find(app.getResources().getIdentifier(target, "id", app.getPackageName()));
                    if (view == null) {
                        view = findText(target);
                    }
                    if (view == null) {
                        System.out.println("no view " + target);
                    } else {
                        view.performClick();
                    }
                    settle(500, () -> false);
                    break;
                case "show":
                    show(roots().get(0));
                    break;
                case "tap":
                    View ball = floatingBall();
                    if (!"tap ball".equals(line) || ball == null) {
                        System.out.println("no floating ball");
                        break;
                    }
                    ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
                    ball.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
                    settle(500, () -> false);
                    break;
                case "allow":
                case "deny":
                    if (request == null) {
                        System.out.println("no permission request");
                        break;
                    }
                    // Both answers cover every requested permission at once. Allow grants them all
                    // and leaves each result at 0, which is PackageManager.PERMISSION_GRANTED.
                    // Deny marks them all denied. Android's own dialog instead asks the user about
                    // each permission group in turn, so one request can end with a mix of results.
                    int[] results = new int[request.requestedPermissions.length];
                    if ("allow".equals(words[0])) {
                        shadowOf(app).grantPermissions(request.requestedPermissions);
                    } else {
                        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
                    }
                    // Delivered as the dialog's answer is, which also ends the activity's open request.
                    Intent answer = new Intent()
                            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
                    shadowOf(asker).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, answer);
                    request = null;
                    settle(3000, pending::isEmpty);
                    break;
                case "grant":
                    shadowOf(app).grantPermissions(words[1]);
                    break;
                case "phone":
                    BgsSdk sdk = BgsSdk.getLatest();
                    if (sdk == null) {
                        System.out.println("no cloud phone");
                    } else if ("disconnect".equals(words[1])) {
                        sdk.disconnect(Integer.parseInt(words[2]));
                    } else {
                        sdk.requestPermission(words[2]);
                    }
                    settle(500, () -> false);
                    break;
                case "back":
                    // Back always goes to the top activity's onBackPressed, even while a popup or
                    // dialog is showing. Android hands the back key to the focused window first,
                    // so there a showing dialog would take it.
                    top().onBackPressed();
                    settle(500, () -> false);
                    break;
                case "wait":
                    settle(Long.parseLong(words[1]), () -> false);
                    break;
                default:
                    System.out.println("unknown action: " + line);
            }
        }

        private Activity top() {
            return activities.get(activities.size() - 1).get();
        }

        /** The showing popup, the showing dialog and the top activity, the topmost first. */
        private List<View> roots() {
            List<View> roots = new ArrayList<>();
            PopupWindow popup = shadowOf(app).getLatestPopupWindow();
            if (popup != null && popup.isShowing()) {
                roots.add(popup.getContentView());
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                roots.add(dialog.getWindow().getDecorView());
            }
            roots.add(top().getWindow().getDecorView());
            return roots;
        }

        /** The view with this id in the topmost root that has one. */
        private View find(int id) {
            for (View root : roots()) {
                View view = root.findViewById(id);
                if (view != null) {
                    return view;
                }
            }
            return null;
        }

        /** The clickable view that shows this text or holds the text, in the topmost root. */
        private View findText(String text) {
            for (View root : roots()) {
                for (View view : shown(root)) {
                    if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
                        while (!view.isClickable() && view.getParent() instanceof View) {
                            view = (View) view.getParent();
                        }
                        return view;
                    }
                }
            }
            return null;
        }

        /** The shown views under root, in the order a reader meets them. */
        private static List<View> shown(View root) {
            List<View> views = new ArrayList<>();
            if (root.isShown()) {
                views.add(root);
                if (root instanceof ViewGroup) {
                    for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                        views.addAll(shown(((ViewGroup) root).getChildAt(i)));
                    }
                }
            }
            return views;
        }

        private void show(View root) {
            for (View view : shown(root)) {
                if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                    String name = view.getId() > 0 ? app.getResources().getResourceEntryName(view.getId()) + ": " : "";
                    System.out.println("  " + name + ((TextView) view).getText());
                }
            }
        }

        /** The floating ball: an image in a window of its own, which answers touches. */
        private View floatingBall() {
            ShadowWindowManagerImpl windows = Shadow.extract(top().getWindowManager());
            for (View view : windows.getViews()) {
                if (view instanceof ImageView && view.isShown()) {
                    return view;
                }
            }
            return null;
        }

        /** Lets ms pass on the main looper and in real time, printing what happens meanwhile. */
        private void settle(long ms, BooleanSupplier done) throws Exception {
            for (long left = ms; ; left -= 20) {
                // The main looper only moves forward in these 20 ms steps, so work posted to it
                // runs only while settle is running. On a device, the main looper runs on its own.
                // Other threads still run in real time during the sleep below.
                shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
                report();
                if (left <= 0 || done.getAsBoolean()) {
                    return;
                }
                Thread.sleep(20);
            }
        }

        private void report() throws Exception {
            for (Iterator<Map.Entry<DartExecutor.Reply, String>> it = pending.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<DartExecutor.Reply, String> entry = it.next();
                DartExecutor.Reply reply = entry.getKey();
                if (!reply.isAnswered()) {
                    continue;
                }
                if ("success".equals(reply.kind)) {
                    System.out.println(entry.getValue() + ": success " + json(reply.value));
                } else if ("error".equals(reply.kind)) {
                    System.out.println(entry.getValue() + ": error " + reply.errorCode + " " + reply.errorMessage);
                } else {
                    System.out.println(entry.getValue() + ": notImplemented");
                }
                it.remove();
            }
            List<DartExecutor.Invocation> calls = dart.invocations();
            for (DartExecutor.Invocation call : calls.subList(callsShown, calls.size())) {
                System.out.println("to Dart: " + call.channel + " " + call.method + " " + json(call.arguments));
            }
            callsShown = calls.size();
            List<Toast> toasts = shadowOf(app).getShownToasts();
            for (Toast toast : toasts.subList(toastsShown, toasts.size())) {
                // A toast shown with a text has no view; it is the latest, as this runs every 20 ms.
                TextView text = toast.getView() == null ? null : toast.getView().findViewById(R.id.tv_toast);
                System.out.println("toast: " + (text != null ? text.getText() : ShadowToast.getTextOfLatestToast()));
            }
            toastsShown = toasts.size();
            BgsSdk sdk = BgsSdk.getLatest();
            if (sdk != phone) {
                phone = sdk;
                keysShown = micShown = cameraShown = 0;
            }
            if (phone != null) {
                List<Integer> keys = new ArrayList<>(phone.keyEvents);
                for (int key : keys.subList(keysShown, keys.size())) {
                    System.out.println("to phone: key " + key);
                }
                keysShown = keys.size();
                for (; micShown < phone.micOpened; micShown++) {
                    System.out.println("to phone: openMic");
                }
                for (; cameraShown < phone.cameraOpened; cameraShown++) {
                    System.out.println("to phone: openCamera");
                }
            }
            for (ShortcutInfo shortcut : app.getSystemService(ShortcutManager.class).getPinnedShortcuts()) {
                if (shortcutsShown.add(shortcut.getId())) {
                    System.out.println("shortcut pinned: " + shortcut.getShortLabel() + " " + shortcut.getIntent().getStringExtra("shortcut_url"));
                }
            }
            for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (intent.getComponent() == null) {
                    // The system's permission dialog: the request waits for an allow or deny line.
                    for (int i = activities.size() - 1; i >= 0 && request == null; i--) {
                        ShadowActivity.PermissionsRequest last = shadowOf(activities.get(i).get()).getLastRequestedPermission();
                        if (last != null && requestsShown.add(last)) {
                            asker = activities.get(i).get();
                            request = last;
                            System.out.println("permission request: " + String.join(" ", last.requestedPermissions));
                        }
                    }
                    continue;
                }
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                // Each newly started activity is built and brought up to resumed, but the activity
                // beneath it is never paused or stopped. Android pauses the current activity
                // before resuming the next one. Likewise, when this one finishes, the activity
                // below it is not resumed again.
                activities.add(Robolectric.buildActivity(type, intent).setup());
                System.out.println("started " + type.getName());
            }
            for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
                if (controller.get().isFinishing()) {
                    controller.pause().stop().destroy();
                    activities.remove(controller);
                    System.out.println("finished " + controller.get().getClass().getName());
                }
            }
        }

        private static Object toJava(Object value) throws Exception {
            if (value instanceof JSONObject) {
                JSONObject object = (JSONObject) value;
                Map<String, Object> map = new HashMap<>();
                for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    map.put(key, toJava(object.get(key)));
                }
                return map;
            }
            if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    list.add(toJava(array.get(i)));
                }
                return list;
            }
            return value == JSONObject.NULL ? null : value;
        }

        private static String json(Object value) {
            if (value == null) {
                return "null";
            }
            if (value instanceof byte[]) {
                return JSONObject.quote(Base64.encodeToString((byte[]) value, Base64.NO_WRAP));
            }
            if (value instanceof String) {
                return JSONObject.quote((String) value);
            }
            return String.valueOf(JSONObject.wrap(value));
        }
    }
}
