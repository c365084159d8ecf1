/*
 * Bottom sheet that lets the user pick a car model for an NFC vehicle request, then hands the
 * request to the host activity's checkNFCTag. The models arrive as a JSON list in the "models"
 * argument. initData decodes them with Gson, puts a placeholder with id "0" in front and fills the
 * spinner with their titles. A spinner selection sets mModelId and shows OK only for real models.
 * OK writes that id into the request given through setNFCVehicleRequest and starts the check, and
 * the loader replaces the controls until it ends.
 */
package com.solbevex.service.fragments.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solbevex.service.R;
import com.solbevex.service.connections.ApiMessage;
import com.solbevex.service.connections.OnCallApiListener;
import com.solbevex.service.connections.request.NFCVehicleRequest;
import com.solbevex.service.models.CarModel;
import com.solbevex.service.nfc.BaseScanNFCTag;
import com.tuyenmonkey.mkloader.MKLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CarModelDialog extends BottomSheetDialogFragment {

    private MKLoader mkLoader;
    private Spinner mSpCarModels;
    private Button mBtnOk;
    /**
     * Spinner backing list with the placeholder at index 0. Spinner positions map directly onto
     * these entries because the adapter's titles are built from this list in the same order.
     */
    private final List<CarModel> mCarModels = new ArrayList<>();
    /**
     * Request supplied from outside before OK is tapped; the model id is written into it.
     */
    private NFCVehicleRequest mRequest;
    /**
     * Id of the currently selected entry, where "0" marks the placeholder.
     */
    private String mModelId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_car_model, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initData();
    }

    public void setNFCVehicleRequest(NFCVehicleRequest request) {
        this.mRequest = request;
    }

    private void initView(View view) {
        mSpCarModels = view.findViewById(R.id.spCarModels);
        mkLoader = view.findViewById(R.id.mkLoader);
        mBtnOk = view.findViewById(R.id.btnOk);

        mBtnOk.setOnClickListener(v -> {
            // Tapping OK with the placeholder selected, or with no request supplied, does nothing.
            if (!mModelId.equals("0") && mRequest != null) {
                mRequest.setModelId(mModelId);
                checkNFCTag();
            }
        });
    }


    private void initData() {
        if (getArguments() != null) {
            Type type = new TypeToken<List<CarModel>>() {
            }.getType();
            List<CarModel> carModels = new Gson().fromJson(getArguments().getString("models"), type);
            // A null or empty decoded list leaves the spinner without an adapter, as the layout
            // defines it.
            if (carModels != null && !carModels.isEmpty()) {
                mCarModels.clear();
                // The placeholder goes first so position 0 shows the choose_car_model prompt. For
                // example, two decoded models give a three-item spinner, where positions 1 and 2
                // are those models.
                mCarModels.add(new CarModel("0", getString(R.string.choose_car_model)));
                mCarModels.addAll(carModels);
                ArrayList<String> models = new ArrayList<>();
                for (CarModel model : mCarModels) {
                    models.add(model.getTitle());
                }
                initModelsList(models);
            }
        }
    }


    private void initModelsList(ArrayList<String> models) {
        mSpCarModels.setVisibility(View.VISIBLE);
        ArrayAdapter<String> spArrayAdapter;

        spArrayAdapter = new ArrayAdapter<>(requireContext(), R.layout.item_car_model_spinner, R.id.tvName, models);
        spArrayAdapter.setDropDownViewResource(R.layout.item_spinner_drop);
        mSpCarModels.setAdapter(spArrayAdapter);
        mSpCarModels.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mCarModels directly, and the id "0" hides OK so the
                // placeholder cannot be submitted.
                mModelId = mCarModels.get(position).getId();
                if (mModelId.equals("0")) {
                    mBtnOk.setVisibility(View.INVISIBLE);
                } else {
                    mBtnOk.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    private void checkNFCTag() {
        if (getActivity() != null) {
            showProgress();
            ((BaseScanNFCTag) getActivity()).checkNFCTag(mRequest, new OnCallApiListener<String>() {
                @Override
                public void onSuccess(String data, String message) {
                    hideProgress();
                    // Only a "done" result closes the sheet. Any other successful result restores
                    // the controls so the user can choose again, and an error always closes the
                    // sheet.
                    if (data.equals("done")) {
                        dismiss();
                    }
                }

                @Override
                public void onError(ApiMessage apiMessage, String message) {
                    hideProgress();
                    dismiss();
                }
            });
        }
    }

    private void showProgress() {
        mkLoader.setVisibility(View.VISIBLE);
        mSpCarModels.setEnabled(false);
        mBtnOk.setVisibility(View.INVISIBLE);
    }

    /**
     * Re-enables the spinner and shows OK again. The loader uses GONE here, while showProgress
     * used VISIBLE.
     */
    private void hideProgress() {
        mkLoader.setVisibility(View.GONE);
        mSpCarModels.setEnabled(true);
        mBtnOk.setVisibility(View.VISIBLE);
    }

}
