/*
 * Takes a fuel purchase amount and a fuel type, plus either a mobile number or a scanned QR code,
 * and subscribes them to points through the API. onViewCreated reads the scan_qrcode argument,
 * builds the views, fills the fuel list from the server and, in QR mode, hides the mobile input.
 * Confirm then either validates and calls confirm directly, or validates and opens the scanner,
 * whose result in onActivityResult triggers confirm. showProgress and hideProgress lock and unlock
 * the form around each request, and success restarts the app at MainActivity.
 */
package com.solbevex.service.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solbevex.service.R;
import com.solbevex.service.activities.MainActivity;
import com.solbevex.service.activities.ScanQRCodeActivity;
import com.solbevex.service.adapters.FuelAdapter;
import com.solbevex.service.adapters.OnItemAdapterClickListener;
import com.solbevex.service.base.BaseFragment;
import com.solbevex.service.connections.ApiMessage;
import com.solbevex.service.connections.OnCallApiListener;
import com.solbevex.service.connections.RetrofitApi;
import com.solbevex.service.connections.request.SubscribeRequest;
import com.solbevex.service.helper.DialogHelper;
import com.solbevex.service.helper.Gdata;
import com.solbevex.service.helper.Logging;
import com.solbevex.service.helper.Preferences;
import com.solbevex.service.helper.Utils;
import com.solbevex.service.models.Fuel;
import com.tuyenmonkey.mkloader.MKLoader;

import java.util.ArrayList;

public class PointsSubscribeFragment extends BaseFragment implements OnItemAdapterClickListener<Fuel> {
    /**
     * Built with this fragment as its click listener; onItemClicked is the only place mFuel is
     * set.
     */
    private final FuelAdapter mAdapter = new FuelAdapter(this);
    private MKLoader mkLoader;
    private EditText mEtMobile, mEtCost;
    private RecyclerView mRvTypeOfFuel;
    /**
     * Stays null until a fuel row is picked; both validators refuse to go on while it is null.
     */
    private Fuel mFuel;
    private Button mBtnConfirm;
    /**
     * Set from the scanner's result in QR mode; in mobile mode it stays null, so the subscribe
     * request carries the mobile number.
     */
    private String mQrCode = null;
    /**
     * False unless the arguments carry scan_qrcode as true; it picks the validator, the button
     * action and whether scanQrCodeView runs.
     */
    private boolean mScanQrCode = false;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_points_subscribe, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            mScanQrCode = getArguments().getBoolean("scan_qrcode", false);
        }
        // initView must run first, because fuelRecyclerView, typeOfFuel and scanQrCodeView all use
        // the views it looks up.
        initView(view);
        fuelRecyclerView();
        typeOfFuel();
        if (mScanQrCode) {
            scanQrCodeView(view);
        }
    }

    private void initView(View view) {
        mkLoader = view.findViewById(R.id.mkLoader);
        mEtMobile = view.findViewById(R.id.etMobile);
        mEtCost = view.findViewById(R.id.etCost);
        mRvTypeOfFuel = view.findViewById(R.id.rvTypeOfFuel);
        mBtnConfirm = view.findViewById(R.id.btnConfirm);
        mBtnConfirm.setOnClickListener(view1 -> {
            // In QR mode only the amount and fuel are checked before scanning; the request goes
            // out later from onActivityResult, not from this click.
            Utils.hideKeyboard(view1);
            if (mScanQrCode) {
                if (validateQrCode()) {
                    startActivityForResult(new Intent(requireContext(),
                            ScanQRCodeActivity.class), Gdata.SCAN_QR_REQUEST);
                }
            } else {
                if (validateMobile()) {
                    confirm();
                }
            }
        });
        // These three entries fill the list until a successful typeOfFuel clears and replaces
        // them; if the fuel request fails or there is no network, they stay the choices shown.
        ArrayList<Fuel> fuels = new ArrayList<>();
        fuels.add(new Fuel("1", "91"));
        fuels.add(new Fuel("2", "95"));
        fuels.add(new Fuel("3", "Diesel"));
        mAdapter.addItems(fuels);
    }

    private void scanQrCodeView(View view) {
        // The mobile field is only hidden, not cleared: confirm still sends whatever text it
        // holds, along with the scanned code.
        view.findViewById(R.id.flMobileNumber).setVisibility(View.GONE);
        view.findViewById(R.id.tvCode).setVisibility(View.GONE);
        mBtnConfirm.setText(getString(R.string.scan_qrcode));
    }

    private void fuelRecyclerView() {
        // setHasFixedSize tells the RecyclerView that content changes don't alter its own size, so
        // item updates skip a full relayout.
        mRvTypeOfFuel.setHasFixedSize(true);
        mRvTypeOfFuel.setLayoutManager(new LinearLayoutManager(requireContext()));
        mRvTypeOfFuel.setAdapter(mAdapter);
    }

    private void showProgress() {
        mkLoader.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the button's space so the layout does not jump, and
        // with the inputs disabled no second request can start while one is running.
        mBtnConfirm.setVisibility(View.INVISIBLE);
        mEtMobile.setEnabled(false);
        mEtCost.setEnabled(false);
        mRvTypeOfFuel.setEnabled(false);
    }

    private void hideProgress() {
        mkLoader.setVisibility(View.INVISIBLE);
        mBtnConfirm.setVisibility(View.VISIBLE);
        mEtMobile.setEnabled(true);
        mEtCost.setEnabled(true);
        mRvTypeOfFuel.setEnabled(true);
    }

    /**
     * Checks run in order and stop at the first failure, each showing one toast and recording it
     * through addErrorMessage; the result is true only when every check passes.
     */
    private boolean validateMobile() {
        boolean validate = false;
        if (mEtMobile.getText().toString().trim().isEmpty()
                || mEtCost.getText().toString().trim().isEmpty()) {
            Logging.toast(requireContext(), getString(R.string.error_field_required));
            addErrorMessage("PointsSubscribe", getString(R.string.error_field_required));
        } else if (mEtMobile.getText().toString().length() < 9) {
            Logging.toast(requireContext(), getString(R.string.error_mobile_number));
            addErrorMessage("PointsSubscribe", getString(R.string.error_mobile_number));
        } else if (mFuel == null) {
            Logging.toast(requireContext(), getString(R.string.error_choose_type_of_fuel));
            addErrorMessage("PointsSubscribe", getString(R.string.error_choose_type_of_fuel));
        } else {
            validate = true;
        }

        return validate;
    }

    /**
     * Same flow as validateMobile but with no mobile check, since in QR mode the scanned code
     * takes the number's place in the request.
     */
    private boolean validateQrCode() {
        boolean validate = false;
        if (mEtCost.getText().toString().trim().isEmpty()) {
            Logging.toast(requireContext(), getString(R.string.enter_the_amount));
            addErrorMessage("PointsSubscribe", getString(R.string.enter_the_amount));
        } else if (mFuel == null) {
            Logging.toast(requireContext(), getString(R.string.error_choose_type_of_fuel));
            addErrorMessage("PointsSubscribe", getString(R.string.error_choose_type_of_fuel));
        } else {
            validate = true;
        }

        return validate;
    }

    /**
     * Replaces the adapter's list with the server's fuel types for the saved language. The isAdded
     * checks before the call and inside each callback keep getString and requireContext from
     * running after the fragment is detached.
     */
    private void typeOfFuel() {
        if (isAdded()) {
            if (Utils.checkInternetConnection(requireContext())) {
                showProgress();
                RetrofitApi.getInstance().dataApi(RetrofitApi.getInstance().getUserService()
                                .typeOfFuel(Preferences.getInstance().getLanguage()),
                        new OnCallApiListener<ArrayList<Fuel>>() {
                            @Override
                            public void onSuccess(ArrayList<Fuel> fuels, String message) {
                                if (isAdded()) {
                                    hideProgress();
                                    mAdapter.clearItems();
                                    mAdapter.addItems(fuels);
                                }
                            }

                            @Override
                            public void onError(ApiMessage apiMessage, String message) {
                                if (isAdded()) {
                                    try {
                                        // UNAUTHENTICATED opens the session-expired dialog, ERROR
                                        // shows the server's own message, and any other kind shows
                                        // a generic text.
                                        if (apiMessage == ApiMessage.UNAUTHENTICATED) {
                                            DialogHelper.showSessionExpiredDialog(getActivity(), message);
                                        } else if (apiMessage == ApiMessage.ERROR) {
                                            DialogHelper.errorBottomSheetDialog(PointsSubscribeFragment.this,
                                                    message);
                                        } else {
                                            DialogHelper.errorBottomSheetDialog(PointsSubscribeFragment.this,
                                                    getString(R.string.wentwrong));
                                        }
                                        hideProgress();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
            } else {
                // No request is made on this path, so the progress state was never entered and
                // nothing needs unlocking.
                if (isAdded()) {
                    DialogHelper.errorBottomSheetDialog(PointsSubscribeFragment.this,
                            getString(R.string.Networkconnectionfailed));
                }
            }
        }
    }

    /**
     * Runs only after validateMobile or validateQrCode, so mFuel is non-null here and getId is safe.
     */
    private void confirm() {
        if (isAdded()) {
            if (Utils.checkInternetConnection(requireContext())) {
                showProgress();
                // Both the mobile text and mQrCode are sent every time, the cost as raw text and
                // the fuel as the selected item's id.
                RetrofitApi.getInstance()
                        .dataApi(RetrofitApi.getInstance().getUserService()
                                        .subscribeToPoints(new SubscribeRequest(mEtMobile.getText().toString(),
                                                mQrCode, mEtCost.getText().toString(), mFuel.getId())),
                                new OnCallApiListener<String>() {
                                    @Override
                                    public void onSuccess(String status, String message) {
                                        if (isAdded()) {
                                            hideProgress();
                                            Logging.toast(requireContext(), message);
                                            // finishAffinity ends this activity and those below it
                                            // in the task with the same affinity, so the new
                                            // MainActivity is the fresh start and Back does not
                                            // return to the form.
                                            startActivity(new Intent(requireContext(), MainActivity.class));
                                            requireActivity().finishAffinity();
                                        }
                                    }

                                    @Override
                                    public void onError(ApiMessage apiMessage, String message) {
                                        if (isAdded()) {
                                            try {
                                                // Unlocking comes first here, unlike in typeOfFuel,
                                                // so the form is usable again even if showing the
                                                // dialog throws.
                                                hideProgress();
                                                if (apiMessage == ApiMessage.UNAUTHENTICATED) {
                                                    DialogHelper.showSessionExpiredDialog(getActivity(), message);
                                                } else if (apiMessage == ApiMessage.ERROR) {
                                                    DialogHelper.errorBottomSheetDialog(PointsSubscribeFragment.this,
                                                            message);
                                                } else {
                                                    DialogHelper.errorBottomSheetDialog(PointsSubscribeFragment.this,
                                                            getString(R.string.wentwrong));
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });
            } else {
                if (isAdded()) {
                    DialogHelper.errorBottomSheetDialog(PointsSubscribeFragment.this,
                            getString(R.string.Networkconnectionfailed));
                }
            }
        }
    }

    /**
     * The scanned code is subscribed at once; a cancelled scan sets no result and changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The check is on the custom Gdata.SCAN_QR_RESULT rather than RESULT_OK, so the scanner
        // must set that exact code for the subscription to go out.
        if (requestCode == Gdata.SCAN_QR_REQUEST && resultCode == Gdata.SCAN_QR_RESULT) {
            // The scanned text replaces any earlier mQrCode, so a second scan subscribes with the
            // newest code.
            mQrCode = data.getStringExtra("qrCode");
            confirm();
        }
    }

    @Override
    public void onItemClicked(Fuel fuel) {
        // Each tap replaces the previous choice; the validators only test that some fuel was
        // picked.
        mFuel = fuel;
    }

}
