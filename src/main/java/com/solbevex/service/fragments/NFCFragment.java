/*
 * Shows the NFC layout and does nothing else when its view is created. It also holds localNFCData,
 * which builds a Vehicle from fixed values, stores it through Preferences.saveVehicle and then
 * opens CurrentOilProcessActivity.
 */
package com.solbevex.service.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solbevex.service.R;
import com.solbevex.service.activities.CurrentOilProcessActivity;
import com.solbevex.service.base.BaseFragment;
import com.solbevex.service.helper.Preferences;
import com.solbevex.service.models.Vehicle;

public class NFCFragment extends BaseFragment {

    public NFCFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_nfc, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // No views are bound and no listeners are set, so the screen only displays its layout.
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Sets every field on a new Vehicle, including a max limit of 500, a balance of 1500 and an
     * empty QR code. Saving happens before startActivity, so the stored Vehicle is in place before
     * the next screen is launched.
     */
    private void localNFCData() {
        Vehicle vehicle = new Vehicle();
        vehicle.setId(9469);
        vehicle.setPlate_image("http://placehold.it/500x500");
        vehicle.setVehicle_image("https://assets.example/uploads/app_cars/vehicle_default.png");
        vehicle.setCar_type("Private");
        vehicle.setCar_brand("Aptera");
        vehicle.setCar_model("2e");
        vehicle.setCar_year(0);
        vehicle.setCar_plate_letters_ar("ه ه ه");
        vehicle.setCar_plate_letters_en("H H H");
        vehicle.setCar_plate_numbers_ar("۹ ۹ ۹ ۹");
        vehicle.setCar_plate_numbers_en("9 9 9 9");
        vehicle.setTrusted(0);
        vehicle.setType("basic");
        vehicle.setMax_limit(500);
        vehicle.setBalance(1500);
        vehicle.setQrcode("");
        Preferences.getInstance().saveVehicle(vehicle);
        startActivity(new Intent(getActivity(), CurrentOilProcessActivity.class));
    }
}
