/*
 * Lets the operator identify a vehicle by NFC card, QR code or plate number, and sends the
 * identifier through the inherited checkNFCTag. While the payment SDK is connected, onResume
 * starts a MIFARE card check on the SDK reader. A found card is reformatted into a colon-separated
 * serial, submitted, and polling is re-armed 5 seconds later through mainHandler. onDestroy
 * cancels the reader and removes any pending re-arm so no callback runs after the activity is
 * gone. Three tab TextViews, indexed 0 to 2, swap the fragment in fl_layout. When the base class
 * calls onCheckNFC, the activity moves on to the next screen and closes.
 */
package com.solbevex.service.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.solbevex.service.R;
import com.solbevex.service.ServiceApp;
import com.solbevex.service.connections.request.NFCVehicleRequest;
import com.solbevex.service.fragments.NFCFragment;
import com.solbevex.service.fragments.PlateNumberFragment;
import com.solbevex.service.fragments.ScanQRCodeFragment;
import com.solbevex.service.helper.Gdata;
import com.solbevex.service.helper.Logging;
import com.solbevex.service.helper.Preferences;
import com.solbevex.service.helper.ScanType;
import com.solbevex.service.models.Order;
import com.solbevex.service.nfc.BaseScanNFCTag;
import com.solbevex.service.nfc.CheckCardCallbackV2Wrapper;
import com.sunmi.pay.hardware.aidl.AidlConstants;
import com.sunmi.pay.hardware.aidlv2.readcard.CheckCardCallbackV2;

public class NFCActivity extends BaseScanNFCTag {

    /**
     * Bound to the main looper so the delayed re-check after a card read runs on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept as one instance so onDestroy can remove exactly the runnable that findRFCard posted.
     */
    private final Runnable checkCardRunnable = this::checkCard;
    /**
     * Indices 0, 1 and 2 are the NFC, QR and plate-number tabs, the same positions that
     * changeBackground switches on.
     */
    private TextView[] mTvActions;

    @Override
    public int tagLinearLayout() {
        return R.id.fragment_scan_tag;
    }

    @Override
    public void onCheckNFC() {
        // An order id of "0" means there is no current order, so the flow goes straight to the oil
        // process; any other id first shows the order cart.
        if (Preferences.getInstance().getOrder().getId().equals("0"))
            startActivity(new Intent(this, CurrentOilProcessActivity.class));

        else startActivity(new Intent(this, OrderCartActivity.class));

        // Finishing removes this scanner from the back stack, so going back from the next screen
        // does not return here.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_nfc);

        mTvActions = new TextView[]{findViewById(R.id.tvScanNFC), findViewById(R.id.tvScanQr), findViewById(R.id.tvPlateNo)};

        mTvActions[0].setOnClickListener(view -> changeBackground(0));

        mTvActions[1].setOnClickListener(view -> changeBackground(1));

        mTvActions[2].setOnClickListener(view -> changeBackground(2));

        // NFC is the default tab, which matches the default branch of changeBackground.
        replaceFragment(new NFCFragment());

        initOrderInfo();

        if (Gdata.EMULATOR_TEST) testNFC();

        // The plate-number tab is only made visible when that preference is on; otherwise its
        // layout state applies.
        if (Preferences.getInstance().isPlateNumber())
            mTvActions[2].setVisibility(View.VISIBLE);
    }

    private void replaceFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_layout, fragment);
        transaction.commit();
    }

    private void initOrderInfo() {
        Order order = Preferences.getInstance().getOrder();
        if (!order.getId().equals("0")) {
            View view = findViewById(R.id.vOrder);
            TextView tvName = view.findViewById(R.id.tvName);
            TextView tvOrderNo = view.findViewById(R.id.tvOrderNo);
            TextView tvTime = view.findViewById(R.id.tvTime);
            TextView tvDate = view.findViewById(R.id.tvDate);
            TextView tvProductsUsed = view.findViewById(R.id.tvProductsUsed);
            View vLine = view.findViewById(R.id.vLine);
            tvName.setText(order.getName());
            tvOrderNo.setText(order.getId());
            tvTime.setText(order.getTime());
            tvDate.setText(order.getDate());
            tvProductsUsed.setVisibility(View.GONE);
            vLine.setVisibility(View.GONE);
            view.setVisibility(View.VISIBLE);
        }
    }

    private void testNFC() {
        ImageView ivTestNFC = findViewById(R.id.ivTestNFC);
        ivTestNFC.setVisibility(View.VISIBLE);
        // Sends a fixed serial already in colon form as an NFC scan, so the flow can be tested
        // without a card reader.
        ivTestNFC.setOnClickListener(view -> checkNFCTag(new NFCVehicleRequest("04:5f:b2:da:58:64:81", ScanType.NFC), null));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set here and cleared in onDestroy, so the shared flag is true while this activity is
        // resumed or in the background.
        Gdata.isNFC = true;

        if (ServiceApp.app.isConnectPaySDK()) checkCard();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Gdata.isNFC = false;

        // Cleanup only happens when the SDK is connected, the same condition under which checkCard
        // was started.
        if (ServiceApp.app.isConnectPaySDK()) {
            cancelCheckCard();
            mainHandler.removeCallbacks(checkCardRunnable);
        }
    }

    private final CheckCardCallbackV2 mReadCardCallback = new CheckCardCallbackV2Wrapper() {
        @Override
        public void findMagCard(Bundle bundle) {
            Logging.log("NFCTest findMagCard,bundle: " + bundle);
        }

        @Override
        public void findICCard(String atr) {
            Logging.log("NFCTest findICCard, atr: " + atr);
        }

        @Override
        public void findRFCard(String uuid) {
            // SDK callbacks can arrive after destruction; this guard stops a late read from
            // submitting a request or re-arming polling.
            if (!isDestroyed()) {
                String nfcSerial = newNfcSerialNumber(uuid);
                Logging.log("NFCTest findRFCard, uuid: " + uuid + " - nfcSerial: " + nfcSerial);
                checkNFCTag(new NFCVehicleRequest(nfcSerial, ScanType.NFC), null);

                // The reader is re-armed only after a 5000 ms delay, which keeps the same card
                // from being submitted again at once.
                mainHandler.postDelayed(checkCardRunnable, 5000);
            }
        }

        @Override
        public void onError(int code, String message) {
            Logging.log("NFCTest check card error,code: " + code + " message: " + message);
            // Any reader error, including a timeout reported as an error, restarts the check at
            // once, so polling continues until the activity is destroyed.
            if (!isDestroyed()) checkCard();
        }
    };

    /**
     * Cancels any check still running before a new one starts, so only one callback registration
     * is active. Exceptions are printed and swallowed, so a failed start leaves polling stopped.
     */
    private void checkCard() {
        cancelCheckCard();
        try {

            // Only MIFARE cards are requested, so only findRFCard should normally fire; the
            // magnetic and IC callbacks just log. The last argument is the SDK timeout.
            ServiceApp.app.readCardOptV2
                    .checkCard(AidlConstants.CardType.MIFARE.getValue(), mReadCardCallback, 60);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void cancelCheckCard() {
        try {

            ServiceApp.app.readCardOptV2.cancelCheckCard();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Inserts ':' after every two characters of the raw card id, dropping the last character
    private String newNfcSerialNumber(String serialNo) {
        // Example: "04AB12" gives "04:AB:12:" in the loop, and the final delete removes the
        // trailing colon to give "04:AB:12". For an odd length such as "04A", the builder holds
        // "04:A" and the delete removes the 'A'. The input must not be empty, because
        // deleteCharAt(-1) throws.
        StringBuilder newSerialNo = new StringBuilder();
        // index marks the next odd position, 1, 3, 5 and so on, after which a colon is added.
        int index = 1;

        for (int i = 0, serialLength = serialNo.length(); i < serialLength; i++) {
            newSerialNo.append(serialNo.charAt(i));
            if (index == i) {
                newSerialNo.append(':');
                index += 2;
            }
        }
        newSerialNo.deleteCharAt(newSerialNo.length() - 1);
        return newSerialNo.toString();
    }

    /**
     * Highlights the chosen tab and greys the others, then loads the fragment for it; any position
     * other than 1 or 2 loads NFC.
     */
    private void changeBackground(int position) {
        for (int i = 0; i < mTvActions.length; i++) {
            if (i == position)
                drawableColor(mTvActions[i], R.color.white, R.drawable.curved_twenty_five);
            else drawableColor(mTvActions[i], R.color.grey, 0);
        }

        switch (position) {
            case 1:
                replaceFragment(new ScanQRCodeFragment());
                break;
            case 2:
                replaceFragment(new PlateNumberFragment());
                break;
            default:
                replaceFragment(new NFCFragment());
        }
    }

    /**
     * The color tints every non-null compound drawable and also sets the text color. A background
     * id of 0 clears the background. All of this happens inside the drawable loop, so a TextView
     * with no compound drawables keeps its current look.
     */
    void drawableColor(TextView view, int color, int background) {
        for (Drawable drawable : view.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.setColorFilter(new PorterDuffColorFilter(
                        ContextCompat.getColor(view.getContext(), color),
                        PorterDuff.Mode.SRC_IN));
                view.setTextColor(ContextCompat.getColor(view.getContext(), color));
                if (background != 0)
                    view.setBackground(ContextCompat.getDrawable(view.getContext(), background));
                else view.setBackground(null);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a QR result with the expected request and result codes is sent on. The "qrCode"
        // extra is submitted as a QR scan, and data must be non-null in that case.
        if (Gdata.SCAN_QR_REQUEST == requestCode && Gdata.SCAN_QR_RESULT == resultCode) {
            checkNFCTag(new NFCVehicleRequest(data.getStringExtra("qrCode"), ScanType.QR), null);
        }
    }
}
