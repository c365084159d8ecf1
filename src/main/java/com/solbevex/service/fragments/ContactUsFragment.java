/*
 * Shows the company's address, email and phone from the settings call, requested in the stored
 * language, and turns each into an action. Tapping the address opens a map search at the returned
 * coordinates, the phone opens the dialer, and the email opens a mail chooser. The contact block
 * is made visible only when the request succeeds. This code only ever hides the loader and never
 * shows it. mLat and mLng are filled from the same reply, so a map tap does nothing until that
 * reply has arrived.
 */
package com.solbevex.service.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.solbevex.service.R;
import com.solbevex.service.base.BaseFragment;
import com.solbevex.service.connections.ApiMessage;
import com.solbevex.service.connections.OnCallApiListener;
import com.solbevex.service.connections.RetrofitApi;
import com.solbevex.service.helper.DialogHelper;
import com.solbevex.service.helper.Preferences;
import com.solbevex.service.helper.Utils;
import com.solbevex.service.models.Setting;
import com.tuyenmonkey.mkloader.MKLoader;

public class ContactUsFragment extends BaseFragment {

    private ConstraintLayout mClContactUs;
    private MKLoader mkLoader;
    private TextView mTvAddress, mTvEmail, mTvPhone;
    /**
     * Both stay null until a successful reply, and openMapApp checks for that before building the
     * map link.
     */
    private String mLat, mLng;

    public ContactUsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_contact_us, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        // Views are bound first because the request callbacks write straight into them.
        settings();
    }

    private void initView(View view) {
        mClContactUs = view.findViewById(R.id.clContactUs);
        mkLoader = view.findViewById(R.id.mkLoader);
        mTvAddress = view.findViewById(R.id.tvAddress);
        mTvEmail = view.findViewById(R.id.tvEmail);
        mTvPhone = view.findViewById(R.id.tvPhone);
        mTvAddress.setOnClickListener(v -> {
            openMapApp();
        });
        mTvPhone.setOnClickListener(v -> {
            call();
        });
        mTvEmail.setOnClickListener(v -> {
            openEmail();
        });
    }

    private void call() {
        // If the phone text is still empty, as it is before the reply arrives, the tap does
        // nothing. ACTION_DIAL only fills in the dialer and needs no call permission.
        if (!mTvPhone.getText().toString().isEmpty()) {
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", mTvPhone.getText().toString(), null)));
        }
    }

    private void openMapApp() {
        // Both coordinates must be non-null. A reply that lacks either one makes the address tap
        // do nothing.
        if (mLat != null && mLng != null) {
            // The query joins latitude and longitude with a comma. For example, lat "24.7" and lng
            // "46.6" give query=24.7,46.6.
            String strUri = "https://www.google.com/maps/search/?api=1&query=" + mLat + "," + mLng;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUri));
            startActivity(intent);
        }
    }

    private void openEmail() {
        if (!mTvEmail.getText().toString().isEmpty()) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type asks for apps that handle email messages.
            intent.setType("message/rfc822");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mTvEmail.getText().toString()});
            // The subject and body start empty. The address goes in EXTRA_EMAIL as a one-element
            // array, which is the form that extra expects.
            intent.putExtra(Intent.EXTRA_SUBJECT, "");
            intent.putExtra(Intent.EXTRA_TEXT, "");
            startActivity(Intent.createChooser(intent, null));
        }
    }

    private void settings() {
        if (isAdded()) {
            if (Utils.checkInternetConnection(getContext())) {
                RetrofitApi.getInstance().dataApi(RetrofitApi.getInstance().getUserService().settings(Preferences.getInstance().getLanguage()),
                        new OnCallApiListener<Setting>() {
                            @Override
                            public void onSuccess(Setting setting, String msg) {
                                if (isAdded()) {
                                    // The loader is hidden and the contact block shown in the same
                                    // callback that fills the fields and coordinates.
                                    mkLoader.setVisibility(View.INVISIBLE);
                                    mClContactUs.setVisibility(View.VISIBLE);
                                    mTvAddress.setText(setting.getAddress());
                                    mTvEmail.setText(setting.getEmail());
                                    mTvPhone.setText(setting.getPhone());
                                    mLat = setting.getLat();
                                    mLng = setting.getLng();
                                }
                            }

                            @Override
                            public void onError(ApiMessage message, String msg) {
                                if (isAdded()) {
                                    try {
                                        // On error the contact block stays hidden, and only the
                                        // loader is removed before the dialog appears.
                                        mkLoader.setVisibility(View.INVISIBLE);
                                        if (message == ApiMessage.UNAUTHENTICATED) {
                                            DialogHelper.showSessionExpiredDialog(getActivity(), msg);
                                        } else if (message == ApiMessage.ERROR) {
                                            DialogHelper.errorBottomSheetDialog(ContactUsFragment.this, msg);
                                        } else {
                                            DialogHelper.errorBottomSheetDialog(ContactUsFragment.this,getString(R.string.wentwrong));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
            } else {
                // With no network no request is sent, and the contact block stays hidden behind
                // the error dialog.
                if (isAdded()) {
                    DialogHelper.errorBottomSheetDialog(ContactUsFragment.this,getString(R.string.Networkconnectionfailed));
                }
            }
        }
    }
}
