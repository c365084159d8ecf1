/*
 * Collects a tire serial number and, when a product list is supplied, a product choice, then
 * reports both to the host activity through TirePositionCallBack. The product list arrives as a
 * JSON string under "productList" and is parsed with Gson into Select items. Those items fill a
 * spinner whose selection sets mProductId. On capture the entry must be non-blank and at least
 * four characters. It is then split after its first two characters and sent with position 0 and an
 * empty side, and the sheet closes.
 */
package com.solbevex.service.fragments.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solbevex.service.R;
import com.solbevex.service.base.BaseBottomSheetDialogFragment;
import com.solbevex.service.helper.Logging;
import com.solbevex.service.models.Select;

import java.util.ArrayList;
import java.util.List;

public class TirePositionDialogFragment extends BaseBottomSheetDialogFragment {

    private EditText mEtSerialNumber;
    private AppCompatSpinner mSpProducts;
    private TirePositionCallBack mCallBack;
    /**
     * Stays null until the spinner reports a selection, so the callback can receive null when no
     * list was supplied.
     */
    private Integer mProductId = null;
    private List<Select> mProductList;

    public TirePositionDialogFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_tire_positions, container, false);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (getActivity() instanceof TirePositionCallBack)
            mCallBack = (TirePositionCallBack) getActivity();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEtSerialNumber = view.findViewById(R.id.etSerialNum);
      mSpProducts = view.findViewById(R.id.spProductTitle);
        Button btnCapturePhoto = view.findViewById(R.id.btnCaptureImage);

        // With no arguments or an empty parsed list, the spinner setup is skipped and mProductId
        // stays null.
        if (getArguments() != null) {
            String data = getArguments().getString("productList");
            mProductList = getListFromJson(data);
            if (!mProductList.isEmpty())
            productSpinner();
        }
        btnCapturePhoto.setOnClickListener(v -> {

            if (mEtSerialNumber.getText().toString().trim().isEmpty()) {
                Logging.toast(v.getContext(), R.string.serial_number_error);
            }
            else if (mEtSerialNumber.getText().toString().length() < 4) {
                Logging.toast(v.getContext(), R.string.serial_number_only_four_error);
            }
            else {
                String serialNumber = mEtSerialNumber.getText().toString();
                // Insert a slash after the first two digits
                String dateManufacture = serialNumber.substring(0,2) + "/" + serialNumber.substring(2);
                // Position is always 0 and side always empty here; only the product id and the
                // formatted text vary.
                mCallBack.onTirePositionCallBack(mProductId, 0, "",dateManufacture);
                dismiss();
            }
        });
    }

    private void productSpinner() {
        // The spinner becomes visible only when there are products to pick.
        mSpProducts.setVisibility(View.VISIBLE);
        // Titles are built in the same order as mProductList, so a spinner position indexes that
        // list directly.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.item_spinner_title, R.id.tvName, productTitles());
        adapter.setDropDownViewResource(R.layout.item_spinner_value);
        mSpProducts.setAdapter(adapter);

        mSpProducts.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Maps the chosen row back to its Select item's id.
                mProductId = mProductList.get(position).getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private List<String> productTitles() {
        List<String> titles = new ArrayList<>();
        for (Select product : mProductList) {
            titles.add(product.getTitle());
        }
        return titles;
    }

    /**
     * Returns an empty list for a null string, a null parse result (for example the JSON text
     * "null") or a parse exception, so callers never get null.
     */
    private ArrayList<Select> getListFromJson(String json) {
        if (json != null) {
            try {
                ArrayList<Select> listSelect = new Gson().fromJson(json, new TypeToken<ArrayList<Select>>() {
                }.getType());
                listSelect = listSelect == null ? new ArrayList<>() : listSelect;
                return listSelect;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new ArrayList<>();
    }

    public interface TirePositionCallBack {
        void onTirePositionCallBack(Integer productId, int position, String side, String dateManufacture);
    }
}
