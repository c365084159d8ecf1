package com.solbevex.service;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.datadog.android.Datadog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.solbevex.service.activities.CartActivity;
import com.solbevex.service.activities.MainActivity;
import com.solbevex.service.activities.PendingDetailsActivity;
import com.solbevex.service.connections.ApiMessage;
import com.solbevex.service.connections.OnCallApiListener;
import com.solbevex.service.connections.RetrofitApi;
import com.solbevex.service.connections.request.NFCVehicleRequest;
import com.solbevex.service.connections.request.UserRequest;
import com.solbevex.service.helper.Gdata;
import com.solbevex.service.helper.LoginSession;
import com.solbevex.service.helper.Preferences;
import com.solbevex.service.models.Cart;
import com.solbevex.service.models.PendingInvoice;
import com.solbevex.service.models.Product;
import com.solbevex.service.models.Register;
import com.solbevex.service.models.Vehicle;
import com.solbevex.service.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Deque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Runs the app under Robolectric against the stand-in server, started in-process on loopback:
 * the app's own settings (server URL, countries URL) point at it. Screens are started as the
 * app starts them and followed in turn, like a user going through them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected StubServer server;
    /** The screens open now, the top one last. */
    protected final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    private final Map<Activity, Integer> requestCodes = new IdentityHashMap<>();
    /** What the app asked of other programs, oldest first. */
    protected final Deque<ShadowActivity.IntentForResult> otherPrograms = new ArrayDeque<>();
    private final Map<ShadowActivity.IntentForResult, Activity> mAskedBy = new IdentityHashMap<>();
    /** The app's services running now, by class name. */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private long mClock = System.currentTimeMillis();

    @Before
    public void startServer() throws Exception {
        // On a device Retrofit answers on the main thread; it tells a device by the VM's name.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        Class.forName("retrofit2.Platform");
        System.setProperty("java.vm.name", vm);
        server = StubServer.start(0);
        Gdata.COUNTRIES_URL = server.countriesUrl();
        Preferences.getInstance().saveServerUrl(server.baseUrl());
        // a fresh start has no location fix yet
        Gdata.gpsLat = Gdata.gpsLong = -1;
        // the user has allowed what the app asks for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // location is on
        ShadowLocationManager location = shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class));
        location.setLocationEnabled(true);
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // the device plays the app's sounds (Robolectric plays a media file only when told its length)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // the app's files are in this test's folders: FileProvider keeps the last test's in a static
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // a camera app is installed (its answers: see answer())
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = camera.activityInfo.name = "camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    @After
    public void stopServer() {
        for (ServiceController<? extends Service> service : services.values()) service.destroy();
        server.stop();
        RetrofitApi.removeInstance();
        // each test's app starts Datadog anew; stopped here, it leaves no hook to fail at exit
        // (its own shutdown may race its receiver's registration: that is not the app's fault)
        try {
            Datadog.stopInstance();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /** Logs in through the server, and stores the session as the login screen does. */
    protected void login(String username, String password) {
        RetrofitApi api = RetrofitApi.getInstance();
        Register register = this.<Register>call(l -> api.dataApi(api.getUserService()
                .login(Preferences.getInstance().getServerUrl() + "login", new UserRequest(username, password)), l));
        Preferences.getInstance().saveToken("Bearer " + register.getToken());
        LoginSession.saveToken(Robolectric.buildActivity(Activity.class).get(), register);
        Preferences.getInstance().saveUserInfo(register.getExtraInformation());
        Preferences.getInstance().savePlateNumber(register.getEnablePlateNumber());
    }

    /** Asks the server as the app does (request hands the listener to RetrofitApi.dataApi); returns the answer's data. */
    protected <T> T call(Consumer<OnCallApiListener<T>> request) {
        List<T> answer = new ArrayList<>();
        request.accept(new OnCallApiListener<T>() {
            @Override
            public void onSuccess(T data, String message) {
                answer.add(data);
            }

            @Override
            public void onError(ApiMessage apiMessage, String message) {
                throw new AssertionError(apiMessage + ": " + message);
            }
        });
        waitFor(() -> !answer.isEmpty());
        return answer.get(0);
    }

    /** Opens the user's newest pending bill as the current operations list does. */
    protected void openPendingBill() {
        PendingInvoice bill = this.<ArrayList<PendingInvoice>>call(l -> RetrofitApi.getInstance().dataApi(
                RetrofitApi.getInstance().getUserService().pendingInvoices("en", "1"), l)).get(0);
        bill.addSubService();
        start(PendingDetailsActivity.class, new Intent().putExtra(Gdata.KEY_PENDING, bill));
    }

    /** Stores the vehicle the server finds and a cart of these products, as the cart screens leave them. */
    protected void storeCart(NFCVehicleRequest vehicleRequest, int... productIds) {
        RetrofitApi api = RetrofitApi.getInstance();
        Vehicle vehicle = this.<Vehicle>call(l -> api.dataApi(api.getUserService().checkNFCTag(vehicleRequest), l));
        Preferences.getInstance().saveVehicle(vehicle);
        List<Product> products = new ArrayList<>();
        for (int page = 1; products.size() == (page - 1) * 5; page++) {
            Map<String, String> query = new HashMap<>();
            query.put("vehicle_id", vehicle.getId() + "");
            query.put("page", page + "");
            products.addAll(this.<ArrayList<Product>>call(l -> api.dataApi(api.getUserService().serviceProducts(query), l)));
        }
        Cart cart = new Cart();
        for (int id : productIds)
            for (Product product : products) if (product.getId() == id) cart.addToCart(product);
        Preferences.getInstance().saveCart(cart);
    }

    /** Starts a screen as the app would, and makes it the top one. */
    protected <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen,
                intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), screen)).setup();
        screens.add(controller);
        idle();
        return controller.get();
    }

    protected <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent());
    }

    protected Activity top() {
        return screens.getLast().get();
    }

    /**
     * Runs the main thread until the condition holds, while the server answers on its own
     * threads; follows the screens that the app opens and closes meanwhile.
     */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out on: " + screenText());
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits until the top screen is one of this class, and returns it. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T waitForScreen(Class<T> screen) {
        waitFor(() -> !screens.isEmpty() && screen.isInstance(top()));
        return (T) top();
    }

    /**
     * Waits for the cart screen and its VAT answer, as a user sees the total before going on:
     * that answer stores the screen's copy of the cart again, even after the screen has closed.
     */
    protected CartActivity waitForCart() {
        CartActivity cart = waitForScreen(CartActivity.class);
        waitFor(() -> cart.findViewById(R.id.mkLoader).getVisibility() != View.VISIBLE);
        return cart;
    }

    protected void waitForText(String text) {
        waitFor(() -> screenText().contains(text));
    }

    /** Runs what is due on the main thread, then follows started and finished screens. */
    protected void idle() {
        // the main thread's clock keeps up with real time, so what the app posts for later runs
        long now = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - mClock));
        mClock = now;
        runServices();
        while (!screens.isEmpty()) {
            // Robolectric hands the newest start first: open them oldest first (startActivities)
            Deque<ShadowActivity.IntentForResult> started = new ArrayDeque<>();
            ShadowActivity.IntentForResult next;
            while ((next = shadowOf(top()).getNextStartedActivityForResult()) != null) started.push(next);
            if (!started.isEmpty()) started.forEach(this::open);
            else if (!dropFinished()) return;
        }
    }

    /** Runs the services the app starts and stops, as the system does. */
    @SuppressWarnings("unchecked")
    private void runServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            try {
                if (service == null) services.put(name, service = Robolectric.buildService(
                        (Class<? extends Service>) Class.forName(name), intent).create());
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
            service.withIntent(intent).startCommand(0, 1);
        }
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null) {
            ServiceController<? extends Service> service = services.remove(intent.getComponent().getClassName());
            if (service != null) service.destroy();
        }
    }

    @SuppressWarnings("unchecked")
    private void open(ShadowActivity.IntentForResult next) {
        Class<? extends Activity> screen;
        try {
            screen = (Class<? extends Activity>) Class.forName(next.intent.getComponent().getClassName());
        } catch (Exception e) {
            screen = null;
        }
        if (screen == null || !screen.getName().startsWith("com.solbevex.service.")) {
            // another program (camera, scanner, settings): answered by the test, see answer();
            // the system's permission prompt is left unanswered
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.intent.getAction())) return;
            otherPrograms.add(next);
            mAskedBy.put(next, top());
            return;
        }
        ActivityController<? extends Activity> caller = screens.getLast();
        if ((next.intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0)
            for (ActivityController<? extends Activity> c : screens) c.get().finish(); // a new task replaces them
        caller.pause();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, next.intent);
        requestCodes.put(controller.get(), next.requestCode);
        screens.add(controller);
        controller.setup();
        caller.stop();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Closes the finished screens, handing the result of each to the screen below it. */
    private boolean dropFinished() {
        ActivityController<? extends Activity> finished = null;
        for (ActivityController<? extends Activity> c : screens)
            if (c.get().isFinishing()) finished = c;
        if (finished == null) return false;
        boolean wasTop = finished == screens.getLast();
        screens.remove(finished);
        if (wasTop) finished.pause().stop();
        finished.destroy();
        if (wasTop && !screens.isEmpty()) {
            Integer requestCode = requestCodes.remove(finished.get());
            if (requestCode != null && requestCode >= 0)
                shadowOf(top()).receiveResult(finished.get().getIntent(),
                        shadowOf(finished.get()).getResultCode(), shadowOf(finished.get()).getResultIntent());
            if (!top().isFinishing()) screens.getLast().restart().resume();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    /** Answers the top screen's oldest request to another program, as that program would. */
    protected void answer(int resultCode, Intent data) {
        ShadowActivity.IntentForResult request = otherPrograms.getFirst();
        for (ShadowActivity.IntentForResult r : otherPrograms)
            if (mAskedBy.get(r) == top()) {
                request = r;
                break;
            }
        otherPrograms.remove(request);
        shadowOf(top()).receiveResult(request.intent, resultCode, data);
        idle();
    }

    /** Answers the camera as it does: a photo in the (empty) file the app handed it. */
    protected void takePhoto() {
        File newest = null;
        for (File file : RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles())
            if (file.length() == 0 && (newest == null || file.lastModified() >= newest.lastModified())) newest = file;
        try (OutputStream out = new FileOutputStream(newest)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        answer(Activity.RESULT_OK, null);
    }

    /** The device finds its location. */
    protected void locationFix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(fix);
        idle();
    }

    /** The texts the user sees: the top screen's, then those of the dialogs shown over it. */
    protected String screenText() {
        StringBuilder text = new StringBuilder();
        if (!screens.isEmpty()) collectText(top().getWindow().getDecorView(), text);
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing()) collectText(dialog.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collectText(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            text.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectText(((ViewGroup) view).getChildAt(i), text);
    }

    private static final int[] KEYS = {R.id.integer_0, R.id.integer_1, R.id.integer_2, R.id.integer_3, R.id.integer_4,
            R.id.integer_5, R.id.integer_6, R.id.integer_7, R.id.integer_8, R.id.integer_9};

    /** Taps these digits on the code keypad that shows. */
    protected void keys(String digits) {
        for (char digit : digits.toCharArray()) click(KEYS[digit - '0']);
    }

    /** Taps the row at this position of the list with this id, once the list has it. */
    protected void tapRow(int listId, int row) {
        RecyclerView list = view(listId);
        waitFor(() -> list.getAdapter().getItemCount() > row);
        list.scrollToPosition(row);
        waitFor(() -> list.findViewHolderForAdapterPosition(row) != null);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        idle();
    }

    /**
     * Scrolls the list to its end while the device has no network, waits for the section's
     * no-network sheet and closes it, then gives the network back and scrolls to the top.
     */
    protected void nextPageOffline(RecyclerView list, Fragment section) {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        String failed = RuntimeEnvironment.getApplication().getString(R.string.Networkconnectionfailed);
        waitFor(() -> section.getChildFragmentManager().findFragmentByTag(failed) != null);
        ((DialogFragment) section.getChildFragmentManager().findFragmentByTag(failed)).dismiss();
        shadowOf(connectivity).setActiveNetworkInfo(network);
        list.scrollToPosition(0);
        idle();
    }

    /** Presses the keyboard's search key in the field with this id. */
    protected void search(int id) {
        ((TextView) view(id)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** The section the top screen shows in its main_content. */
    protected Fragment section() {
        return ((FragmentActivity) top()).getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    /** Taps the visible view with this id, on the top dialog if one shows, else on the screen. */
    protected void click(int id) {
        view(id).performClick();
        idle();
    }

    /**
     * Taps the shown view with this text (or its clickable parent) on the top dialog if one
     * shows and has it, else on the top screen, and returns the view.
     */
    @SuppressWarnings("unchecked")
    protected <V extends View> V tap(String text) {
        View found = tap(shownWindow(), text);
        if (found == null) found = tap(top().getWindow().getDecorView(), text);
        if (found == null) throw new AssertionError("no \"" + text + "\" on: " + screenText());
        idle();
        return (V) found;
    }

    /** The top dialog's window if one shows, else the top screen's. */
    protected View shownWindow() {
        View view = top().getWindow().getDecorView();
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing()) view = dialog.getWindow().getDecorView();
        return view;
    }

    private static View tap(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            View target = view;
            while (!target.isClickable() && target.getParent() instanceof View) target = (View) target.getParent();
            target.performClick();
            return view;
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = tap(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** Looks the vehicle up by its plate number on a new home screen, as a user does; returns that screen. */
    protected MainActivity vehicleByPlate(String plate) {
        MainActivity main = start(MainActivity.class);
        tap("Plate number");
        type(R.id.etPlateNo, plate);
        click(R.id.btnStart);
        return main;
    }

    protected void type(int id, String text) {
        ((TextView) view(id)).setText(text);
        idle();
    }

    @SuppressWarnings("unchecked")
    protected <V extends View> V view(int id) {
        List<Dialog> dialogs = new ArrayList<>(ShadowDialog.getShownDialogs());
        Collections.reverse(dialogs);
        for (Dialog dialog : dialogs) {
            View view = dialog.isShowing() ? dialog.findViewById(id) : null;
            if (view != null) return (V) view;
        }
        View view = shown(top().getWindow().getDecorView(), id);
        if (view == null) view = top().findViewById(id);
        if (view == null) throw new AssertionError("no view " + id + " on " + top().getClass().getSimpleName());
        return (V) view;
    }

    /** The first view with this id that shows, if any. */
    private static View shown(View view, int id) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view.getId() == id) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) return found;
            }
        return null;
    }
}
