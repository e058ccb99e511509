/*
 * Stand-in for the device: the TV box or phone the app runs on, and its remote control.
 * No such hardware is on this machine, so this console boots the app under Robolectric (the host), with the
 * middleware server stand-in (stubs/server) running in-process, and takes typed remote-control commands.
 *
 * Start it from the repo root after the build (standard input is the remote):
 *   java -cp target/test-classes:target/classes:$(cat target/cp.txt) -Ddevice=tv -Dclient=NAME \
 *        org.junit.runner.JUnitCore device.DeviceConsole
 * Options (system properties): device=tv|mobile (default mobile); client=<models.Client constant> runs that
 * client's build; qualifiers=<Robolectric qualifiers> replaces the device's screen (tv: a 1920x1080 box,
 * "+w960dp-h540dp-land-television-xhdpi"; mobile: Robolectric's default phone).
 * Commands, one per line (`help` lists them; `#` starts a comment): screen, key NAME, text ID VALUE, click ID,
 * item ID N, shot FILE.png, wait MS, push FROM key=value..., quit.
 * `push` plays the push host (Firebase Cloud Messaging, not reachable here): it creates the service that the app's
 * manifest registers for com.google.firebase.MESSAGING_EVENT and hands it a RemoteMessage from FROM (a topic such as
 * /topics/live_tv, which reaches the app only while it is subscribed, or - for a message sent to this device).
 * After each command the console runs the main looper, waits briefly for network answers, follows started and
 * finished activities (printing them) and prints a new toast.
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.*;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.*;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;
import androidx.recyclerview.widget.RecyclerView;
import java.io.*;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.TimeUnit;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import middleware.MiddlewareServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceConsole {
  static { // the pom's surefire argLine sets this for the tests; the console is started by plain java
    if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
      System.setProperty("robolectric.usePreinstrumentedJars", "false");
    }
  }

  private static final String PKG = "com.braradex.braradex.webtv";
  private static final String HELP = "commands: screen | key NAME | text ID VALUE | click ID | item ID N | shot FILE.png"
      + " | wait MS | push FROM key=value... | quit";

  /** A live activity: its controller, who opened it and, when opened for a result, the request intent. */
  private static final class Entry {
    final ActivityController<? extends Activity> controller; final Activity opener; final Intent request;
    boolean resumed, stopped;
    Entry(ActivityController<? extends Activity> controller, Activity opener, Intent request) {
      this.controller = controller; this.opener = opener; this.request = request;
    }
  }

  private final PrintStream out = System.out;
  private final List<Entry> stack = new ArrayList<>();
  private Application app;
  private Toast lastToast;

  @Test
  @SuppressWarnings("deprecation") // android.preference is what PrefsHelper reads
  public void run() throws Exception {
    MiddlewareServer srv = MiddlewareServer.start(0);
    out.println("server " + srv.url());
    try {
      boolean tv = "tv".equals(System.getProperty("device", "mobile"));
      System.setProperty("http.agent", tv ? "Dalvik/2.1.0 (Linux; U; Android 9; BOX Build/PI)"
          : "Dalvik/2.1.0 (Linux; U; Android 9; Pixel 3 Build/PQ3A)");
      String q = System.getProperty("qualifiers", tv ? "+w960dp-h540dp-land-television-xhdpi" : "");
      try { // before any activity starts
        if (!q.isEmpty()) RuntimeEnvironment.setQualifiers(q);
      } catch (IllegalArgumentException e) { out.println("error: " + e.getMessage()); }
      String client = System.getProperty("client", "");
      if (!client.isEmpty()) { // runs that client's build
        com.braradex.braradex.webtv.util.Utils.APPLICATION_ID = com.braradex.braradex.webtv.models.Client.valueOf(client).ids[0];
      }
      app = RuntimeEnvironment.getApplication();
      // a device has an ANDROID_ID (the app's box id); Robolectric starts without one
      android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID,
          tv ? "b0c5e7a1c0de0001" : "9a0e7a1c0de00002");
      android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putString("SERVER", srv.url()).commit();
      out.println("device " + (tv ? "tv" : "mobile") + (client.isEmpty() ? "" : " client " + client));
      Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(PKG, PKG + ".MainActivity");
      run(() -> launch(main, false));
      BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
      for (String line; (line = in.readLine()) != null; ) {
        String cmd = line.trim();
        if (cmd.isEmpty() || cmd.startsWith("#")) continue;
        out.println("> " + cmd);
        if (cmd.equals("quit")) break;
        run(() -> command(cmd));
      }
    } finally { srv.stop(); out.println("server stopped"); }
  }

  private interface Action { void run() throws Exception; }

  /** Runs one command; a failure prints an error line and the console goes on. */
  private void run(Action a) {
    try { a.run(); } catch (Throwable t) { error(t); }
    try { settle(); } catch (Throwable t) { error(t); }
    out.flush();
  }

  // ---------------------------------------------------------------- commands

  @SuppressWarnings("deprecation") // flushBackgroundThreadScheduler: legacy looper mode only
  private void command(String line) throws Exception {
    String[] w = line.split("\\s+", 3), p = line.split("\\s+");
    String arg = w.length > 1 ? w[1] : null;
    switch (w[0]) {
      case "help": out.println(HELP); break;
      case "screen": screen(); break;
      case "key": key(need(arg, "key NAME")); break;
      case "text": {
        View v = find(need(arg, "text ID VALUE"));
        if (!(v instanceof TextView)) throw new IllegalArgumentException(arg + " is not a text field");
        ((TextView) v).setText(w.length > 2 ? w[2] : "");
        out.println("ok");
        break;
      }
      case "click": {
        View v = find(need(arg, "click ID"));
        if (!v.isEnabled()) throw new IllegalStateException(arg + " is disabled");
        out.println(v.performClick() ? "clicked" : "clicked (no listener)");
        break;
      }
      case "item": item(need(arg, "item ID N"), Integer.parseInt(need(w.length > 2 ? w[2].trim() : null, "item ID N"))); break;
      case "shot": shot(need(arg, "shot FILE.png")); break;
      case "wait": {
        long ms = Long.parseLong(need(arg, "wait MS"));
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
        try { Robolectric.flushBackgroundThreadScheduler(); } catch (Throwable ignored) { /* paused looper: real threads */ }
        Thread.sleep(Math.min(ms, 2000)); // real network threads answer meanwhile
        ShadowLooper.idleMainLooper();
        out.println("ok");
        break;
      }
      case "push": push(need(arg, "push FROM key=value..."), p); break;
      default: out.println("error: unknown command " + w[0] + " (" + HELP + ")");
    }
  }

  private static String need(String s, String usage) {
    if (s == null || s.isEmpty()) throw new IllegalArgumentException("usage: " + usage);
    return s;
  }

  /** Delivers a push message as the push host does: to the app's messaging service, a topic's only while subscribed. */
  @SuppressWarnings("unchecked")
  private void push(String from, String[] p) throws Exception {
    Map<String, String> data = new LinkedHashMap<>();
    for (int k = 2; k < p.length; k++) {
      int eq = p[k].indexOf('=');
      if (eq <= 0) throw new IllegalArgumentException("data must be key=value: " + p[k]);
      data.put(p[k].substring(0, eq), p[k].substring(eq + 1));
    }
    if (from.startsWith("/topics/") && !FirebaseMessaging.getSubscribedTopics().contains(from.substring(8))) {
      out.println("not delivered: the app is not subscribed to " + from.substring(8));
      return;
    }
    List<ResolveInfo> found = app.getPackageManager().queryIntentServices(
        new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(PKG), 0);
    if (found.isEmpty()) throw new IllegalStateException("the app registers no messaging service");
    Class<? extends Service> cls = (Class<? extends Service>) Class.forName(found.get(0).serviceInfo.name);
    ServiceController<? extends Service> service = Robolectric.buildService(cls).create();
    ((FirebaseMessagingService) service.get()).onMessageReceived(new RemoteMessage(from.equals("-") ? null : from, data));
    service.destroy();
    out.println("delivered to " + cls.getSimpleName());
  }

  /** A key press of the remote: down and up to the focused window (a showing dialog, else the activity). */
  private void key(String name) throws Exception {
    int code;
    try { code = KeyEvent.class.getField("KEYCODE_" + name.toUpperCase()).getInt(null); }
    catch (NoSuchFieldException e) { throw new IllegalArgumentException("unknown key " + name); }
    Dialog d = topDialog();
    Activity a = current();
    if (d == null && a == null) throw new IllegalStateException("no window");
    Window.Callback target = d != null ? d : a;
    View root = (d != null ? d.getWindow() : a.getWindow()).getDecorView();
    if (root.isInTouchMode() && root.getViewRootImpl() != null) { // a key press leaves touch mode
      Method m = root.getViewRootImpl().getClass().getDeclaredMethod("ensureTouchMode", boolean.class);
      m.setAccessible(true);
      m.invoke(root.getViewRootImpl(), false);
    }
    long t = SystemClock.uptimeMillis();
    boolean handled = target.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, code, 0));
    int dir = code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
        : code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
    if (!handled && dir != 0) handled = moveFocus(root, dir);
    ShadowLooper.idleMainLooper();
    handled |= target.dispatchKeyEvent(new KeyEvent(t, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, code, 0));
    View f = root.findFocus();
    out.println((handled ? "handled" : "not handled") + (f != null ? ", focus " + describe(f) : ""));
  }

  /** Focus navigation as the window (ViewRootImpl) does it for an arrow key no view handled. */
  private static boolean moveFocus(View root, int dir) {
    View focused = root.findFocus();
    if (focused == null) return root.restoreDefaultFocus();
    View next = focused.focusSearch(dir);
    if (next != null && next != focused && root instanceof ViewGroup) {
      Rect r = new Rect();
      focused.getFocusedRect(r);
      ((ViewGroup) root).offsetDescendantRectToMyCoords(focused, r);
      ((ViewGroup) root).offsetRectIntoDescendantCoords(next, r);
      if (next.requestFocus(dir, r)) return true;
    }
    return root.dispatchUnhandledMove(focused, dir);
  }

  /** Clicks row n of an AdapterView (ListView, GridView) or a RecyclerView (also the leanback grids). */
  private void item(String id, int n) {
    View v = find(id), row;
    if (v instanceof AdapterView) {
      AdapterView<?> av = (AdapterView<?>) v;
      if (av.getAdapter() == null || n < 0 || n >= av.getAdapter().getCount()) throw new IllegalArgumentException("no row " + n);
      if (av.getChildAt(n - av.getFirstVisiblePosition()) == null) {
        av.setSelection(n);
        layout(av);
      }
      row = av.getChildAt(n - av.getFirstVisiblePosition());
      if (!av.performItemClick(row, n, av.getAdapter().getItemId(n))) row = null;
    } else if (v instanceof RecyclerView) {
      RecyclerView rv = (RecyclerView) v;
      if (rv.getAdapter() == null || n < 0 || n >= rv.getAdapter().getItemCount()) {
        throw new IllegalArgumentException("no row " + n);
      }
      if (rv.findViewHolderForAdapterPosition(n) == null) {
        rv.scrollToPosition(n);
        layout(rv);
      }
      RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(n);
      if (h == null) throw new IllegalStateException("row " + n + " is not laid out");
      row = h.itemView.performClick() ? h.itemView : null;
    } else {
      throw new IllegalArgumentException(id + " is not a list (" + name(v.getClass()) + ")");
    }
    out.println("clicked row " + n + (row == null ? " (no listener)" : ""));
  }

  private static void layout(View v) {
    ShadowLooper.idleMainLooper();
    v.measure(View.MeasureSpec.makeMeasureSpec(v.getWidth(), View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(v.getHeight(), View.MeasureSpec.EXACTLY));
    v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
    ShadowLooper.idleMainLooper();
  }

  private void shot(String file) throws Exception {
    Activity a = current();
    if (a == null) throw new IllegalStateException("no activity");
    View d = a.getWindow().getDecorView();
    if (d.getWidth() == 0 || d.getHeight() == 0) {
      android.util.DisplayMetrics m = a.getResources().getDisplayMetrics();
      d.measure(View.MeasureSpec.makeMeasureSpec(m.widthPixels, View.MeasureSpec.EXACTLY),
          View.MeasureSpec.makeMeasureSpec(m.heightPixels, View.MeasureSpec.EXACTLY));
      d.layout(0, 0, m.widthPixels, m.heightPixels);
    }
    Bitmap b = Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas c = new Canvas(b);
    d.draw(c);
    for (Dialog dlg : dialogs()) { // a dialog is a window of its own: dim the screen and draw it in the middle
      View dv = dlg.getWindow().getDecorView();
      if (dv.getWidth() == 0) continue;
      c.drawColor(0x99000000);
      c.save();
      c.translate((d.getWidth() - dv.getWidth()) / 2f, (d.getHeight() - dv.getHeight()) / 2f);
      dv.draw(c);
      c.restore();
    }
    File f = new File(file);
    try (FileOutputStream o = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
    out.println("saved " + f.getAbsolutePath() + " " + b.getWidth() + "x" + b.getHeight());
  }

  // ---------------------------------------------------------------- screen

  private void screen() {
    Activity a = current();
    out.println(a == null ? "no activity (app closed)" : "activity " + a.getClass().getName());
    if (a != null) dump(a.getWindow().getDecorView(), 1, "");
    for (Dialog d : dialogs()) {
      out.println("dialog " + name(d.getClass()));
      dump(d.getWindow().getDecorView(), 1, "");
    }
  }

  /** Depth-first over the shown views; layouts without an id are walked through without a line of their own. */
  private void dump(View v, int depth, String prefix) {
    if (v.getVisibility() != View.VISIBLE) return;
    boolean group = v instanceof ViewGroup, list = v instanceof AdapterView || v instanceof RecyclerView;
    if (!group || list || !prefix.isEmpty() || idName(v) != null || v.getContentDescription() != null || v.isFocused()) {
      out.println("  ".repeat(depth++) + prefix + describe(v));
    }
    for (int k = 0; group && k < ((ViewGroup) v).getChildCount(); k++) {
      View ch = ((ViewGroup) v).getChildAt(k);
      int pos = v instanceof AdapterView ? ((AdapterView<?>) v).getPositionForView(ch)
          : v instanceof RecyclerView ? ((RecyclerView) v).getChildAdapterPosition(ch) : -2;
      dump(ch, depth, pos == -2 ? "" : "[" + pos + "] ");
    }
  }

  private String describe(View v) {
    StringBuilder s = new StringBuilder(name(v.getClass()));
    String id = idName(v), uri = playing(v);
    if (id != null) s.append(" #").append(id);
    if (v instanceof TextView) {
      CharSequence t = ((TextView) v).getText(), hint = ((TextView) v).getHint();
      s.append(" \"").append(t == null ? "" : t.toString().replace("\n", "\\n")).append('"');
      if (v instanceof EditText && (t == null || t.length() == 0) && hint != null) s.append(" hint=\"").append(hint).append('"');
    }
    if (v instanceof CompoundButton) s.append(((CompoundButton) v).isChecked() ? " checked" : " unchecked");
    if (v.getContentDescription() != null) s.append(" desc=\"").append(v.getContentDescription()).append('"');
    if (v instanceof ImageView) s.append(((ImageView) v).getDrawable() != null ? " image" : " no-image");
    if (v instanceof ProgressBar) {
      ProgressBar p = (ProgressBar) v;
      s.append(p.isIndeterminate() ? " busy" : " progress=" + p.getProgress() + "/" + p.getMax());
    }
    if (v instanceof WebView) s.append(" url=").append(((WebView) v).getUrl());
    if (uri != null) s.append(" plays ").append(uri);
    if (!v.isEnabled()) s.append(" disabled");
    if (v.isSelected()) s.append(" selected");
    if (v.isFocused()) s.append(" *focused*");
    return s.toString();
  }

  /** The URI a video or player view plays: VideoView through Robolectric, else getMediaUri() or a Uri tag. */
  private static String playing(View v) {
    if (v instanceof VideoView) {
      ShadowVideoView sv = Shadow.extract(v);
      int st = sv.getCurrentVideoState();
      return sv.getVideoURIString() == null ? null : sv.getVideoURIString() + (st == ShadowVideoView.START
          || st == ShadowVideoView.RESUME ? " (playing)" : st == ShadowVideoView.PAUSE ? " (paused)" : " (stopped)");
    }
    try {
      Object u = v.getClass().getMethod("getMediaUri").invoke(v);
      if (u != null) return u.toString();
    } catch (ReflectiveOperationException ignored) { /* not a player view */ }
    return v.getTag() instanceof Uri ? v.getTag().toString() : null;
  }

  private static String name(Class<?> c) {
    String n = c.getSimpleName();
    return n.isEmpty() ? c.getName().substring(c.getName().lastIndexOf('.') + 1) : n;
  }

  private static String idName(View v) {
    if (v.getId() == View.NO_ID || v.getId() == 0) return null;
    try { return v.getResources().getResourceEntryName(v.getId()); } catch (RuntimeException e) { return null; } // generated id
  }

  /** A shown view by id name ("button1" or "android:button1"), looked up in the showing dialogs first. */
  private View find(String id) {
    String n = id.substring(id.indexOf(':') + 1);
    List<View> roots = new ArrayList<>();
    for (Dialog d : dialogs()) roots.add(0, d.getWindow().getDecorView());
    if (current() != null) roots.add(current().getWindow().getDecorView());
    for (View r : roots) {
      View v = find(r, n);
      if (v != null) return v;
    }
    throw new IllegalArgumentException("no view " + id + " on screen");
  }

  private static View find(View v, String n) {
    if (v.getVisibility() != View.VISIBLE) return null;
    if (n.equals(idName(v))) return v;
    for (int k = 0; v instanceof ViewGroup && k < ((ViewGroup) v).getChildCount(); k++) {
      View f = find(((ViewGroup) v).getChildAt(k), n);
      if (f != null) return f;
    }
    return null;
  }

  /** The dialogs showing over the current activity (or over no activity), oldest first. */
  private List<Dialog> dialogs() {
    List<Dialog> r = new ArrayList<>();
    for (Dialog d : ShadowDialog.getShownDialogs()) {
      if (!d.isShowing() || d.getWindow() == null) continue;
      Context c = d.getContext();
      while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
      if (!(c instanceof Activity) || c == current()) r.add(d);
    }
    return r;
  }

  private Dialog topDialog() {
    List<Dialog> ds = dialogs();
    return ds.isEmpty() ? null : ds.get(ds.size() - 1);
  }

  // ---------------------------------------------------------------- activities

  private Entry top() { return stack.isEmpty() ? null : stack.get(stack.size() - 1); }

  private Activity current() { return stack.isEmpty() ? null : top().controller.get(); }

  /** Runs the main looper and follows activities until quiet; while a network call runs, waits up to 5 s. */
  private void settle() throws Exception {
    long start = System.currentTimeMillis(), quiet = start;
    while (true) {
      long now = System.currentTimeMillis();
      boolean net = networkBusy();
      if (step() || net) quiet = now;
      if (now - quiet >= 300 || now - start >= (net ? 5000 : 1500)) break;
      Thread.sleep(20);
    }
    Toast t = ShadowToast.getLatestToast();
    if (t != null && t != lastToast) out.println("toast: " + ShadowToast.getTextOfLatestToast());
    lastToast = t;
  }

  /** True while an OkHttp call, an AsyncTask or a Volley request is running on a real thread. */
  private static boolean networkBusy() {
    for (Thread th : Thread.getAllStackTraces().keySet()) {
      String n = th.getName();
      boolean worker = n.startsWith("OkHttp http") || n.startsWith("AsyncTask") || n.startsWith("Volley");
      if (worker && th.getState() == Thread.State.RUNNABLE) return true;
    }
    return false;
  }

  /** One round: idle the main looper, launch started activities, pop finished ones. True when anything happened. */
  private boolean step() {
    ShadowLooper looper = shadowOf(Looper.getMainLooper());
    boolean changed = !looper.isIdle(), closed = false;
    looper.idle();
    for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; looper.idle()) {
      changed = true;
      boolean forResult = false;
      if (current() != null) { // Robolectric lists every start there too, with request code -1 when not for a result
        ShadowActivity.IntentForResult r = shadowOf(current()).peekNextStartedActivityForResult();
        if (r != null && r.intent == i) forResult = shadowOf(current()).getNextStartedActivityForResult().requestCode >= 0;
      }
      try { launch(i, forResult); } catch (Throwable t) { error(t); }
    }
    for (int k = stack.size() - 1; k >= 0; k--) {
      Activity a = k < stack.size() ? stack.get(k).controller.get() : null;
      if (a != null && (a.isFinishing() || a.isDestroyed())) {
        close(stack.get(k), true);
        closed = true;
      }
    }
    if (closed && stack.isEmpty()) out.println("app closed");
    if (changed || closed) resumeTop();
    return changed || closed;
  }

  /** Starts an activity as the system would: the app's activities are built and pushed, others only printed. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  private void launch(Intent i, boolean forResult) throws Exception {
    ComponentName cn = i.getComponent();
    if (cn == null) { // an implicit intent the app itself may answer
      ResolveInfo ri = app.getPackageManager().resolveActivity(i, 0);
      if (ri != null && ri.activityInfo != null && app.getPackageName().equals(ri.activityInfo.packageName)) {
        cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
      }
    }
    Class<?> cls = null;
    try { if (cn != null) cls = Class.forName(cn.getClassName(), false, getClass().getClassLoader()); }
    catch (ClassNotFoundException ignored) { /* another app's activity */ }
    if (cls == null || !Activity.class.isAssignableFrom(cls)) {
      Object what = i.getData() != null ? i.getData() : cn != null ? cn.flattenToShortString() : "";
      out.println("started " + i.getAction() + " " + what + (forResult ? " (for result)" : ""));
      return;
    }
    int f = i.getFlags(), mode = -1;
    try { mode = app.getPackageManager().getActivityInfo(new ComponentName(app.getPackageName(), cls.getName()), 0).launchMode; }
    catch (Exception ignored) { /* not in the manifest */ }
    boolean single = (f & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || mode == ActivityInfo.LAUNCH_SINGLE_TOP
        || mode == ActivityInfo.LAUNCH_SINGLE_TASK;
    if ((f & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (f & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
      while (!stack.isEmpty()) close(top(), false);
    } else if ((f & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || mode == ActivityInfo.LAUNCH_SINGLE_TASK) {
      int k = stack.size() - 1;
      while (k >= 0 && stack.get(k).controller.get().getClass() != cls) k--;
      while (k >= 0 && stack.size() > k + 1) close(top(), false);
      if (k >= 0 && single) { newIntent(i); return; }
      if (k >= 0) close(top(), false);
    } else if (single && current() != null && current().getClass() == cls) { newIntent(i); return; }
    Entry below = top();
    if (below != null && below.resumed) { below.controller.pause(); below.resumed = false; }
    ActivityController<? extends Activity> c = Robolectric.buildActivity((Class) cls, i);
    Entry e = new Entry(c, below != null ? below.controller.get() : null, forResult ? i : null);
    stack.add(e);
    out.println("activity started: " + cls.getName());
    try {
      c.setup();
      e.resumed = true;
    } catch (Throwable t) {
      stack.remove(e);
      out.println("activity crashed: " + cls.getName());
      resumeTop();
      throw t;
    }
    if (c.get().isFinishing()) return;
    // A floating or translucent window leaves the activities it covers visible: paused, not stopped.
    android.content.res.TypedArray ta = c.get().getTheme().obtainStyledAttributes(new int[] {android.R.attr.windowIsTranslucent});
    boolean seeThrough = ta.getBoolean(0, false) || c.get().getWindow().isFloating();
    ta.recycle();
    for (Entry b : stack) { // the activities it covers go to the background
      if (b == e || b.stopped) continue;
      if (b.resumed) b.controller.pause();
      b.resumed = false;
      if (seeThrough) continue;
      b.controller.stop();
      b.stopped = true;
    }
  }

  private void newIntent(Intent i) {
    Entry e = top();
    if (e.resumed) e.controller.pause();
    if (e.stopped) e.controller.restart(); // onRestart, onStart, then onNewIntent and onResume
    e.resumed = e.stopped = false;
    e.controller.newIntent(i);
    out.println("new intent: " + e.controller.get().getClass().getName());
    resumeTop();
  }

  private void resumeTop() {
    Entry e = top();
    if (e == null || e.resumed || e.controller.get().isFinishing()) return;
    if (e.stopped) e.controller.restart(); // onRestart, onStart
    e.controller.resume();
    e.resumed = true; e.stopped = false;
    out.println("activity resumed: " + e.controller.get().getClass().getName());
  }

  /** Takes an activity off the stack through its last lifecycle steps, delivering its result to its opener. */
  private void close(Entry e, boolean deliver) {
    stack.remove(e);
    Activity a = e.controller.get();
    try {
      if (!a.isFinishing()) a.finish();
      if (!a.isDestroyed()) {
        if (e.resumed) e.controller.pause();
        if (!e.stopped) e.controller.stop();
        e.controller.destroy();
      }
    } catch (Throwable t) { error(t); }
    out.println("activity finished: " + a.getClass().getName());
    if (deliver && e.request != null && e.opener != null && !e.opener.isDestroyed()) {
      ShadowActivity sa = shadowOf(a);
      shadowOf(e.opener).receiveResult(e.request, sa.getResultCode(), sa.getResultIntent());
      out.println("result " + sa.getResultCode() + " to " + e.opener.getClass().getName());
    }
  }

  /** One line for a misuse of the console; for a failure of the app, the exception, where, and its root cause. */
  private void error(Throwable t) {
    if (t instanceof InvocationTargetException && t.getCause() != null) t = t.getCause();
    StackTraceElement[] st = t.getStackTrace();
    if ((t instanceof IllegalArgumentException || t instanceof IllegalStateException)
        && (t instanceof NumberFormatException || st.length > 0 && st[0].getClassName().startsWith("device."))) {
      out.println("error: " + t.getMessage());
      return;
    }
    out.println("error: " + t);
    for (int k = 0; k < Math.min(3, st.length); k++) out.println("    at " + st[k]);
    Throwable root = t;
    while (root.getCause() != null && root.getCause() != root) root = root.getCause();
    if (root == t) return;
    out.println("  caused by: " + root);
    for (int k = 0; k < Math.min(3, root.getStackTrace().length); k++) out.println("    at " + root.getStackTrace()[k]);
  }
}
