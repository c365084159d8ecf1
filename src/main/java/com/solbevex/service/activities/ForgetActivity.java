/*
 * Password-reset screen where the user enters an email and blank input is rejected; otherwise
 * forgetPassword sends the email wrapped in a ComplaintRequest. On success the server message is
 * shown as a toast and the app returns to MainActivity with the earlier screens closed. On failure
 * the form is re-enabled and an error sheet or session-expired dialog appears.
 */
package com.solbevex.service.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.android.material.textfield.TextInputEditText;
import com.solbevex.service.R;
import com.solbevex.service.base.BaseActivity;
import com.solbevex.service.connections.ApiMessage;
import com.solbevex.service.connections.OnCallApiListener;
import com.solbevex.service.connections.RetrofitApi;
import com.solbevex.service.connections.request.ComplaintRequest;
import com.solbevex.service.helper.DialogHelper;
import com.solbevex.service.helper.Logging;
import com.solbevex.service.helper.Utils;
import com.tuyenmonkey.mkloader.MKLoader;


public class ForgetActivity extends BaseActivity {

    private TextInputEditText mEtEmail;
    private Button mBtnSend;

    /**
     * Trimmed email captured on click and reused when the request is built.
     */
    private String mEmail;
    private MKLoader mkLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget);

        initView();

    }

    private void initView() {
        mEtEmail = findViewById(R.id.etEmail);
        mBtnSend = findViewById(R.id.btnSend);
        mkLoader = findViewById(R.id.mkLoader);

        mBtnSend.setOnClickListener(view -> {
            Utils.hideKeyboard(view);
            mEmail = mEtEmail.getText().toString().trim();
            // Only blank input is blocked here, and it is reported both as a toast and in an error
            // sheet.
            if (mEmail.equals("")) {
                Logging.toast(this, R.string.validregesterfalse);
                DialogHelper.errorBottomSheetDialog(ForgetActivity.this, getString(R.string.validregesterfalse));
            } else {
                forgetPassword();
            }
        });
    }


    private void forgetPassword() {
        // When offline, no request is sent and the loader is never shown.
        if (Utils.checkInternetConnection(this)) {
            showProgress();
            OnCallApiListener<String> apiListener = new OnCallApiListener<String>() {
                @Override
                public void onSuccess(String response, String successMessage) {
                    hideProgress();
                    // The server's success text is shown as a toast, which outlives this screen.
                    Logging.toast(ForgetActivity.this, successMessage);
                    startActivity(new Intent(ForgetActivity.this, MainActivity.class));
                    // Closes this screen and the earlier ones in the task, so back does not return
                    // to the reset form.
                    finishAffinity();
                }

                @Override
                public void onError(ApiMessage apiMessage, String errorMessage) {
                    hideProgress();
                    // UNAUTHENTICATED opens the session-expired dialog, ERROR shows the server's
                    // text, and anything else shows a generic message.
                    if (apiMessage == ApiMessage.UNAUTHENTICATED) {
                        DialogHelper.showSessionExpiredDialog(ForgetActivity.this, errorMessage);
                    } else if (apiMessage == ApiMessage.ERROR) {
                        DialogHelper.errorBottomSheetDialog(ForgetActivity.this, errorMessage);
                    } else {
                        DialogHelper.errorBottomSheetDialog(ForgetActivity.this, getString(R.string.wentwrong));
                    }
                }
            };
            RetrofitApi.getInstance().dataApi(RetrofitApi.getInstance().getUserService().forgetPassword(new ComplaintRequest(mEmail)), apiListener);
        } else {
            DialogHelper.errorBottomSheetDialog(ForgetActivity.this, getString(R.string.Networkconnectionfailed));
        }
    }

    /**
     * With the button hidden and the field disabled, a second request can't be started while one
     * is pending; hideProgress undoes both on every reply.
     */
    private void showProgress() {
        mkLoader.setVisibility(View.VISIBLE);
        mBtnSend.setVisibility(View.INVISIBLE);
        mEtEmail.setEnabled(false);
    }

    private void hideProgress() {
        mkLoader.setVisibility(View.INVISIBLE);
        mBtnSend.setVisibility(View.VISIBLE);
        mEtEmail.setEnabled(true);
    }
}
