/*
 * Shows the user's profile: user id, centre and branch read from Preferences, username, email and
 * mobile fetched from the server, and a two-button language switch. onViewCreated binds the views,
 * highlights the saved language, fills in the stored info, attaches the language listeners and
 * then starts the profile request. Choosing a language saves it and restarts the app from
 * SplashActivity in a fresh task.
 */
package com.solbevex.service.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputEditText;
import com.solbevex.service.R;
import com.solbevex.service.activities.SplashActivity;
import com.solbevex.service.base.BaseFragment;
import com.solbevex.service.connections.ApiMessage;
import com.solbevex.service.connections.OnCallApiListener;
import com.solbevex.service.connections.RetrofitApi;
import com.solbevex.service.connections.request.UserRequest;
import com.solbevex.service.helper.DialogHelper;
import com.solbevex.service.helper.Preferences;
import com.solbevex.service.helper.Utils;
import com.solbevex.service.models.UserInfo;
import com.tuyenmonkey.mkloader.MKLoader;


public class ProfileFragment extends BaseFragment {
    private TextInputEditText mEtUsername, mEtEmail, mEtMobile;
    private LinearLayout mLlAr, mLlEn;
    private TextView mTvAr, mTvEn;
    private MKLoader mkLoader;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        clickListener();
        profile();
    }

    private void initView(@NonNull View view) {
        mkLoader = view.findViewById(R.id.mkLoader);
        mEtUsername = view.findViewById(R.id.etUsername);
        mEtEmail = view.findViewById(R.id.etEmail);
        mEtMobile = view.findViewById(R.id.etPhone);
        mLlAr = view.findViewById(R.id.llAr);
        mTvAr = view.findViewById(R.id.tvAr);
        mLlEn = view.findViewById(R.id.llEn);
        mTvEn = view.findViewById(R.id.tvEn);
        // Any saved language other than "ar" highlights English.
        if (Preferences.getInstance().getLanguage().equals("ar")) {
            arabicSelected();
        } else {
            englishSelected();
        }
        userInfo(view);
    }

    private void userInfo(View view) {
        TextView tvUserId = view.findViewById(R.id.tvUserID);
        TextView tvCenter = view.findViewById(R.id.tvCenter);
        TextView tvBranch = view.findViewById(R.id.tvBranch);


        UserInfo userInfo = Preferences.getInstance().getUserInfo();

        // A user id of 0 is treated as absent, so the label keeps its layout text.
        if(userInfo.getUserId() != 0)
            tvUserId.setText(getString(R.string.user_id) + " " + userInfo.getUserId());


        tvCenter.setText(userInfo.getCentre());
        tvBranch.setText(userInfo.getBranch());

    }

    /**
     * The loader shows while the request runs, and both callbacks check isAdded() first, because
     * the response can arrive after the fragment has detached, when views and getString() are no
     * longer usable. With no connection, an error sheet is shown and no request is made.
     */
    private void profile() {
        if (isAdded()) {
            if (Utils.checkInternetConnection(getContext())) {
                mkLoader.setVisibility(View.VISIBLE);
                RetrofitApi.getInstance().dataApi(RetrofitApi.getInstance().getUserService().profile(), new OnCallApiListener<UserRequest>() {
                    @Override
                    public void onSuccess(UserRequest result, String message) {
                        if (isAdded()) {
                            mkLoader.setVisibility(View.INVISIBLE);
                            mEtUsername.setText(result.getUsername());
                            mEtEmail.setText(result.getEmail());
                            mEtMobile.setText(result.getMobile());
                        }
                    }

                    @Override
                    public void onError(ApiMessage code, String message) {
                        if (isAdded()) {
                            try {
                                mkLoader.setVisibility(View.INVISIBLE);
                                // UNAUTHENTICATED opens the session-expired dialog with the server
                                // message, ERROR shows the server message in a bottom sheet, and
                                // any other code shows the generic wentwrong text; dialog failures
                                // are caught and printed.
                                if (code == ApiMessage.UNAUTHENTICATED) {
                                    DialogHelper.showSessionExpiredDialog(getActivity(), message);
                                } else if (code == ApiMessage.ERROR) {
                                    DialogHelper.errorBottomSheetDialog(ProfileFragment.this, message);
                                } else {
                                    DialogHelper.errorBottomSheetDialog(ProfileFragment.this, getString(R.string.wentwrong));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            } else {
                if (isAdded())
                    DialogHelper.errorBottomSheetDialog(ProfileFragment.this, getString(R.string.Networkconnectionfailed));
            }
        }
    }

    /**
     * Highlights the choice at once, then saves it and starts SplashActivity. NEW_TASK together
     * with CLEAR_TASK finishes the existing task, so SplashActivity becomes its root. Tapping the
     * language that is already selected still restarts.
     */
    private void addLocale(String language) {
        if (language.equals("ar")) {
            arabicSelected();
        } else {
            englishSelected();
        }
        Preferences.getInstance().saveLanguage(language);
        Intent intent = new Intent(getContext(), SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * arabicSelected() and englishSelected() mirror each other: the chosen side gets the selected
     * frame and white text, the other side the unselected frame and grey text.
     */
    void arabicSelected() {
        mLlAr.setBackgroundResource(R.drawable.language_frame_selected);
        mTvAr.setTextColor(Color.parseColor("#ffffff"));
        mLlEn.setBackgroundResource(R.drawable.frame_lang_not_selected);
        mTvEn.setTextColor(Color.parseColor("#6e6e6e"));
    }

    void englishSelected() {
        mLlEn.setBackgroundResource(R.drawable.language_frame_selected);
        mTvEn.setTextColor(Color.parseColor("#ffffff"));
        mLlAr.setBackgroundResource(R.drawable.frame_lang_not_selected);
        mTvAr.setTextColor(Color.parseColor("#6e6e6e"));
    }

    void clickListener() {
        mLlAr.setOnClickListener(view -> addLocale("ar"));
        mLlEn.setOnClickListener(view -> addLocale("en"));
    }

}
