package com.solbevex.service;


import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.solbevex.service.activities.SplashActivity;
import com.solbevex.service.connections.request.NFCVehicleRequest;
import com.solbevex.service.helper.ScanType;
import com.sunmi.pay.hardware.aidlv2.readcard.ReadCardOptV2;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Starts the app as its users do, in Robolectric, against the stand-in server on loopback: the
 * launcher's MAIN intent opens SplashActivity, and each screen it opens is followed. After the
 * start and after each step it prints the screen reached with its texts and writes a PNG of it
 * to target/run/. Run with:
 * mvn -B test -Dtest=RunApp -Dsteps="type:etUsername=worker;type:etPassword=worker123;click:btnLogin"
 * Steps, separated by ';': type:ID=TEXT, click:ID (a view id name), tap:TEXT (the view showing
 * it, on the top dialog first), search:ID (the keyboard's search key in that field), back
 * (closes the top dialog, else the screen), wait:TEXT, card:UUID (presents an NFC card),
 * qr:TEXT (the scanner's answer), photo (the camera's answer), login:USER=PASSWORD (a saved
 * session, as after a login), open:CLASS (starts a screen that nothing opens, e.g.
 * open:activities.OilFilterImagesActivity), show:CLASS (shows a fragment in the top screen's
 * main_content, or a dialog fragment over it), gps:LAT,LONG (a location fix),
 * cart:QRCODE=ID,ID (a stored vehicle and cart of these products, as the cart screens leave
 * them); click:ID#N taps the n-th shown view with that id. Toasts are printed as "(toast) ...".
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp extends AppTestCase {

    private int mShot = 0;
    private android.widget.Toast mToast;

    @Test
    public void run() throws Exception {
        String steps = System.getProperty("steps", "");
        for (String step : steps.split(";"))
            if (step.startsWith("login:")) login(step.substring(6, step.indexOf('=')), step.substring(step.indexOf('=') + 1));
            else if (step.startsWith("cart:"))
                storeCart(new NFCVehicleRequest(step.substring(5, step.indexOf('=')), ScanType.QR),
                        Arrays.stream(step.substring(step.indexOf('=') + 1).split(",")).mapToInt(Integer::parseInt).toArray());
        start(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        settle();
        show("start");
        for (String step : steps.split(";")) {
            if (step.isEmpty() || step.startsWith("login:") || step.startsWith("cart:")) continue;
            String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
            switch (step.contains(":") ? step.substring(0, step.indexOf(':')) : step) {
                case "type":
                    type(id(arg.substring(0, arg.indexOf('='))), arg.substring(arg.indexOf('=') + 1));
                    break;
                case "click":
                    if (arg.contains("#")) nth(top().getWindow().getDecorView(), id(arg.substring(0, arg.indexOf('#'))),
                            new int[]{Integer.parseInt(arg.substring(arg.indexOf('#') + 1))});
                    else click(id(arg));
                    break;
                case "tap":
                    tap(arg);
                    break;
                case "back":
                    android.app.Dialog dialog = null;
                    for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) if (shown.isShowing()) dialog = shown;
                    if (dialog != null) dialog.onBackPressed();
                    else top().onBackPressed();
                    break;
                case "search":
                    search(id(arg));
                    break;
                case "wait":
                    waitForText(arg);
                    break;
                case "card":
                    System.setProperty(ReadCardOptV2.CARD_PROPERTY, arg);
                    break;
                case "qr":
                    answer(Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", arg));
                    break;
                case "photo":
                    takePhoto();
                    break;
                case "open":
                    top().startActivity(new Intent(top(), Class.forName("com.solbevex.service." + arg)));
                    break;
                case "show":
                    showFragment((Fragment) Class.forName("com.solbevex.service." + arg).newInstance());
                    break;
                case "gps":
                    locationFix(Double.parseDouble(arg.split(",")[0]), Double.parseDouble(arg.split(",")[1]));
                    break;
                default:
                    throw new IllegalArgumentException("unknown step " + step);
            }
            settle();
            show(step);
        }
    }

    /**
     * Lets the server answer and the screens settle; the app's clock runs and frames are drawn, as
     * on a device, so animations (the drawer's) run to their end.
     */
    private void settle() throws InterruptedException {
        Canvas frame = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 100; i++) {
            idle();
            if (!screens.isEmpty()) top().getWindow().getDecorView().draw(frame);
            Thread.sleep(20);
        }
    }

    private int id(String name) {
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "com.solbevex.service");
        if (id == 0) throw new IllegalArgumentException("no view id " + name);
        return id;
    }

    /** Taps the n-th shown view with this id (click:ID#N, from 1, in layout order). */
    private boolean nth(View view, int id, int[] n) {
        if (view.getVisibility() != View.VISIBLE) return false;
        if (view.getId() == id && --n[0] == 0) return view.performClick();
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                if (nth(((android.view.ViewGroup) view).getChildAt(i), id, n)) return true;
        return false;
    }

    private void showFragment(Fragment fragment) {
        FragmentManager manager = ((FragmentActivity) top()).getSupportFragmentManager();
        if (fragment instanceof DialogFragment) ((DialogFragment) fragment).show(manager, null);
        else manager.beginTransaction().replace(id("main_content"), fragment).commit();
    }

    private void show(String step) throws Exception {
        mShot++;
        String screen = screens.isEmpty() ? "(no screen)" : top().getClass().getSimpleName();
        android.widget.Toast toast = ShadowToast.getLatestToast();
        String toastText = toast != null && toast != mToast ? "(toast) " + ShadowToast.getTextOfLatestToast() + "\n" : "";
        mToast = toast;
        System.out.println("=== " + mShot + " after '" + step + "': " + screen + "\n" + screenText() + toastText);
        if (screens.isEmpty()) return;
        View view = shownWindow();
        if (view.getWidth() == 0) return;
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/run");
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, String.format(java.util.Locale.ROOT, "%02d.png", mShot)))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
