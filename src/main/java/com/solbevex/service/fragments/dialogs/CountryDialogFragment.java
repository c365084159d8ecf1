package com.solbevex.service.fragments.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solbevex.service.R;
import com.solbevex.service.adapters.CountryAdapter;
import com.solbevex.service.base.BaseBottomSheetDialogFragment;
import com.solbevex.service.helper.Preferences;
import com.solbevex.service.models.Country;

/**
 * Lists the countries stored in Preferences. Picking one reports it to the host activity and
 * closes the sheet.
 */
public class CountryDialogFragment extends BaseBottomSheetDialogFragment {
    // Store instance variables
    private OnChangeCountryCallBack mCallBack;

    public interface OnChangeCountryCallBack {
        void onChangeCountryCallBack(Country country);
    }

    // Inflate the view for the fragment based on layout XML
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_country, container, false);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Set only when the host activity implements OnChangeCountryCallBack; otherwise mCallBack
        // stays null.
        if (getActivity() instanceof OnChangeCountryCallBack) {
            mCallBack = (OnChangeCountryCallBack) getActivity();
        }
    }

    // This event is triggered soon after onCreateView().
    // Any view setup should occur here.  E.g., view lookups and attaching view listeners.
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Setup any handles to view objects here

        RecyclerView rvCountries = view.findViewById(R.id.rvCountries);
        // Tells RecyclerView that adapter changes do not alter its own size, so it can skip a full
        // relayout.
        rvCountries.setHasFixedSize(true);
        rvCountries.setLayoutManager(new LinearLayoutManager(getContext()));
        rvCountries.setAdapter(new CountryAdapter(Preferences.getInstance().getCountries(), country -> {
            // The host receives the country before the sheet is dismissed.
            mCallBack.onChangeCountryCallBack(country);
            dismiss();
        }));
    }


}
