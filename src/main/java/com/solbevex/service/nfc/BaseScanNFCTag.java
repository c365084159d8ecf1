package com.solbevex.service.nfc;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.solbevex.service.R;
import com.solbevex.service.base.BaseActivity;
import com.solbevex.service.connections.ApiMessage;
import com.solbevex.service.connections.OnCallApiListener;
import com.solbevex.service.connections.RetrofitApi;
import com.solbevex.service.connections.request.NFCVehicleRequest;
import com.solbevex.service.fragments.dialogs.CarModelDialog;
import com.solbevex.service.fragments.dialogs.DelegateCodeDialogFragment;
import com.solbevex.service.fragments.dialogs.ManyToManyCodeDialogFragment;
import com.solbevex.service.helper.DialogHelper;
import com.solbevex.service.helper.Preferences;
import com.solbevex.service.models.Cart;
import com.solbevex.service.models.OrderVehicle;
import com.solbevex.service.models.Vehicle;

/**
 * Base of the screens that identify a vehicle (NFC card, QR code or plate number). checkNFCTag
 * looks the vehicle up and stores it; the car model, the shared-vehicle code and the delegate
 * code are asked in their dialogs, which look it up again through this screen.
 */
public abstract class BaseScanNFCTag extends BaseActivity {

    /**
     * Called once the looked-up vehicle is stored.
     */
    public abstract void onCheckNFC();

    /**
     * The container that holds the scan fragments.
     */
    public abstract int tagLinearLayout();

    /**
     * The listener, when given, hears "done" once the lookup has ended, the name of the
     * ApiMessage while a dialog asks for more, and every error.
     */
    public void checkNFCTag(NFCVehicleRequest request, OnCallApiListener<String> listener) {
        RetrofitApi.getInstance().dataApi(RetrofitApi.getInstance().getUserService().checkNFCTag(request), new OnCallApiListener<Vehicle>() {
            @Override
            public void onSuccess(Vehicle vehicle, String message) {
                addOrderVehicleToCart(vehicle);
                if (vehicle.isDelegate_code()) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("vehicle", vehicle);
                    DelegateCodeDialogFragment dialog = new DelegateCodeDialogFragment();
                    dialog.setArguments(bundle);
                    showDialog(dialog);
                } else {
                    Preferences.getInstance().saveVehicle(vehicle);
                    onCheckNFC();
                }
                if (listener != null) listener.onSuccess("done", message);
            }

            @Override
            public void onError(ApiMessage apiMessage, String message) {
                if (apiMessage == ApiMessage.SELECT_CAR_MODEL) {
                    Bundle bundle = new Bundle();
                    bundle.putString("models", message);
                    CarModelDialog dialog = new CarModelDialog();
                    dialog.setArguments(bundle);
                    dialog.setNFCVehicleRequest(request);
                    showDialog(dialog);
                } else if (apiMessage == ApiMessage.MANY_TO_MANY) {
                    ManyToManyCodeDialogFragment dialog = new ManyToManyCodeDialogFragment();
                    dialog.setNFCVehicleRequest(request);
                    showDialog(dialog);
                } else if (apiMessage == ApiMessage.UNAUTHENTICATED) {
                    DialogHelper.showSessionExpiredDialog(BaseScanNFCTag.this, message);
                } else {
                    DialogHelper.errorBottomSheetDialog(BaseScanNFCTag.this,
                            apiMessage == ApiMessage.ERROR ? message : getString(R.string.wentwrong));
                }
                if (listener == null) return;
                if (apiMessage == ApiMessage.SELECT_CAR_MODEL || apiMessage == ApiMessage.MANY_TO_MANY)
                    listener.onSuccess(apiMessage.name(), message);
                else listener.onError(apiMessage, message);
            }
        });
    }

    /**
     * One dialog of a kind at a time: a dialog that asks again stays open for another answer.
     */
    private void showDialog(DialogFragment dialog) {
        String tag = dialog.getClass().getSimpleName();
        if (!isDestroyed() && getSupportFragmentManager().findFragmentByTag(tag) == null)
            dialog.show(getSupportFragmentManager(), tag);
    }

    /**
     * In an open order the vehicle's cart is the order's products for that vehicle.
     */
    private void addOrderVehicleToCart(Vehicle vehicle) {
        for (OrderVehicle orderVehicle : Preferences.getInstance().getOrder().getOrderVehicles())
            if (orderVehicle.getVehicle().getId() == vehicle.getId()) {
                orderVehicle.addSubService();
                Cart cart = new Cart();
                cart.setProducts(orderVehicle.getProducts());
                Preferences.getInstance().saveCart(cart);
            }
    }
}
