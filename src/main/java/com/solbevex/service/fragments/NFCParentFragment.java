/*
 * Hosts three scan modes (NFC, QR, plate number) as tabs whose clicks swap the child fragment in
 * fl_parent, and shows the stored order's summary. While the pay SDK is connected it keeps polling
 * the card reader for a MIFARE card. Each card UID found is reformatted with colons and handed to
 * MainActivity.checkNFCTag as an NFC request; QR results returned through onActivityResult take
 * the same route. Polling starts in onResume, restarts itself after errors and five seconds after
 * each card, and is cancelled along with its pending restart in onDestroy. Gdata.isNFC is true
 * from onResume until onDestroy.
 */
package com.solbevex.service.fragments;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.solbevex.service.R;
import com.solbevex.service.ServiceApp;
import com.solbevex.service.activities.MainActivity;
import com.solbevex.service.base.BaseFragment;
import com.solbevex.service.connections.request.NFCVehicleRequest;
import com.solbevex.service.helper.Gdata;
import com.solbevex.service.helper.Logging;
import com.solbevex.service.helper.Preferences;
import com.solbevex.service.helper.ScanType;
import com.solbevex.service.models.Order;
import com.solbevex.service.nfc.CheckCardCallbackV2Wrapper;
import com.sunmi.pay.hardware.aidl.AidlConstants;
import com.sunmi.pay.hardware.aidlv2.readcard.CheckCardCallbackV2;

public class NFCParentFragment extends BaseFragment {

    /**
     * Tab labels indexed by position: 0 NFC, 1 QR, 2 plate number; the switch in changeBackground
     * depends on this order.
     */
    private TextView[] mTvActions;

    /**
     * Main-thread handler used only to schedule the next card check after a card is found.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept as a single instance so that removeCallbacks in onDestroy removes exactly what
     * findRFCard posted.
     */
    private final Runnable mCheckCardRunnable = this::checkCard;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_nfc_parent, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTvActions = new TextView[]{
                view.findViewById(R.id.tvScanNFC), view.findViewById(R.id.tvScanQr),
                view.findViewById(R.id.tvPlateNo)
        };
        mTvActions[0].setOnClickListener(v -> changeBackground(0));
        mTvActions[1].setOnClickListener(v -> changeBackground(1));
        mTvActions[2].setOnClickListener(v -> changeBackground(2));
        // Starts on the NFC child without calling changeBackground, so the tab styling at start
        // comes from the layout.
        replaceFragment(new NFCFragment());
        initOrderInfo(view);

        if (Gdata.EMULATOR_TEST) {
            testNFC(view);
        }
        // The plate-number tab is only ever made visible here, when the preference is on; nothing
        // in this class hides it.
        if (Preferences.getInstance().isPlateNumber())
            mTvActions[2].setVisibility(View.VISIBLE);
    }

    private void replaceFragment(Fragment fragment) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_parent, fragment);
        transaction.commit();
    }

    private void initOrderInfo(View view) {
        Order order = Preferences.getInstance().getOrder();
        // An order id of "0" means there is no current order, so the summary card is left as laid
        // out; the order and its id are used without null checks.
        if (!order.getId().equals("0")) {

            View vOrder = view.findViewById(R.id.vOrder);

            TextView tvName = vOrder.findViewById(R.id.tvName);
            TextView tvOrderNo = vOrder.findViewById(R.id.tvOrderNo);
            TextView tvTime = vOrder.findViewById(R.id.tvTime);
            TextView tvDate = vOrder.findViewById(R.id.tvDate);
            TextView tvProductsUsed = vOrder.findViewById(R.id.tvProductsUsed);
            View vLine = vOrder.findViewById(R.id.vLine);

            tvName.setText(order.getName());
            tvOrderNo.setText(order.getId());
            tvTime.setText(order.getTime());
            tvDate.setText(order.getDate());
            // The products line and divider are hidden because this summary shows only the name,
            // number, time and date.
            tvProductsUsed.setVisibility(View.GONE);
            vLine.setVisibility(View.GONE);

            vOrder.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Emulator-only path: a visible test icon sends a fixed QR-type vehicle request to
     * MainActivity without any scanner.
     */
    private void testNFC(View view) {
        ImageView ivTestNFC = view.findViewById(R.id.ivTestNFC);
        ivTestNFC.setVisibility(View.VISIBLE);
        ivTestNFC.setOnClickListener(iv -> {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).checkNFCTag(new NFCVehicleRequest("v2405-528888", ScanType.QR), null);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set before the SDK check, so the flag is true whenever this screen is resumed, even when
        // no card reader is connected.
        Gdata.isNFC = true;
        if (ServiceApp.app.isConnectPaySDK()) {
            checkCard();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Gdata.isNFC = false;
        if (ServiceApp.app.isConnectPaySDK()) {
            // Both the reader's active check and any restart queued by findRFCard are removed;
            // without removeCallbacks, checkCard could still run after the fragment is destroyed.
            cancelCheckCard();
            mainHandler.removeCallbacks(mCheckCardRunnable);
        }
    }

    private void checkCard() {
        // Any running check is cancelled first, so a restart from onError or from the delayed
        // runnable never leaves two checks on the reader.
        cancelCheckCard();
        try {
            int cardType = AidlConstants.CardType.MIFARE.getValue();
            // Looks only for MIFARE cards and passes 60 as the timeout; results arrive in
            // mReadCardCallback. If this call throws, the exception is printed and polling stops
            // until the next onResume.
            ServiceApp.app.readCardOptV2.checkCard(cardType, mReadCardCallback, 60);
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

    // Inserts ':' after every second character, then drops the last character
    private String newNfcSerialNumber(String nfcSerial) {
        // Example: "04A1B2C3" becomes "04:A1:B2:C3:" in the loop and "04:A1:B2:C3" once the
        // trailing colon is removed; i holds the index after which the next colon goes (1, 3, 5
        // ...). An empty string makes deleteCharAt(-1) throw StringIndexOutOfBoundsException.
        StringBuilder newNfc = new StringBuilder();
        int i = 1;
        int index = 0;
        for (char c : nfcSerial.toCharArray()) {
            newNfc.append(c);
            if (i == index) {
                newNfc.append(':');
                i += 2;
            }
            index++;
        }
        newNfc.deleteCharAt(newNfc.length() - 1);
        return newNfc.toString();
    }

    /**
     * Only RF detection and errors drive behaviour; magnetic-stripe and IC results are just
     * logged.
     */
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
            // Reader callbacks can arrive after the fragment is paused or detached, so the card is
            // handled only while the fragment is added and resumed.
            if (isAdded() && isResumed()) {
                String nfcSerialNumber = newNfcSerialNumber(uuid);
                Logging.log("NFCTest findRFCard, uuid: " + uuid + " - nfcSerial: " + nfcSerialNumber);
                if (getActivity() != null)
                    ((MainActivity) getActivity()).checkNFCTag(
                            new NFCVehicleRequest(nfcSerialNumber, ScanType.NFC), null);
                // The next checkCard runs 5000 ms later rather than at once, so the reader stays
                // idle for five seconds after each card.
                mainHandler.postDelayed(mCheckCardRunnable, 5000L);
            }
        }

        @Override
        public void onError(int code, String message) {
            Logging.log("NFCTest check card error,code: " + code + " message: " + message);
            // Restarts polling after any reported error, as long as the screen is still resumed.
            if (isAdded() && isResumed()) {
                checkCard();
            }
        }
    };

    /**
     * Highlights the tab at position and greys the others, then swaps the child fragment; any
     * position other than 1 or 2 falls through default to the NFC fragment.
     */
    private void changeBackground(int position) {
        for (int i = 0; i < mTvActions.length; i++) {
            if (i == position) {
                drawableColor(mTvActions[i], R.color.white, R.drawable.curved_twenty_five);
            } else {
                drawableColor(mTvActions[i], R.color.grey, 0);
            }
        }
        switch (position) {
            default:
            case 0:
                replaceFragment(new NFCFragment());
                break;
            case 1:
                replaceFragment(new ScanQRCodeFragment());
                break;
            case 2:
                replaceFragment(new PlateNumberFragment());
                break;
        }
    }

    /**
     * Text colour and background change only if the view has at least one compound drawable. Each
     * non-null drawable is tinted with SRC_IN so it takes the given colour, and a shape of 0
     * removes the background.
     */
    void drawableColor(TextView textView, int color, int shape) {
        // Retrieve the compound drawables
        Drawable[] compoundDrawables = textView.getCompoundDrawables();
        for (Drawable drawable : compoundDrawables) {
            // If the drawable is not null
            if (drawable != null) {
                // Change the color filter
                drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(textView.getContext(), color), PorterDuff.Mode.SRC_IN));
                textView.setTextColor(ContextCompat.getColor(textView.getContext(), color));
                if (shape != 0)
                    // Set new drawable shape
                    textView.setBackground(ContextCompat.getDrawable(textView.getContext(), shape));
                else
                    textView.setBackground(null);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a matching request code and result code are handled; the "qrCode" extra becomes a
        // QR-type request, and data is read without a null check.
        if (Gdata.SCAN_QR_REQUEST == requestCode && Gdata.SCAN_QR_RESULT == resultCode) {
            if (getActivity() != null)
                ((MainActivity) getActivity()).checkNFCTag(
                        new NFCVehicleRequest(data.getStringExtra("qrCode"), ScanType.QR), null);
        }
    }

}
