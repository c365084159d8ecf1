/*
 * Collects a complaint as name, email, mobile, subject and message, checks it on the device, and
 * posts it to the server. A tap on send trims every field and refuses the form if any field is
 * blank or the email fails Utils.isValidEmail. Otherwise it builds one ComplaintRequest for
 * sendComplaint. While the request runs, showProgress hides the button and locks the fields, and
 * hideProgress undoes both. On success MainActivity is started again and the current task's
 * activities are finished. On failure the form is unlocked so the user can try again.
 */
package com.solbevex.service.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.solbevex.service.R;
import com.solbevex.service.activities.MainActivity;
import com.solbevex.service.base.BaseFragment;
import com.solbevex.service.connections.ApiMessage;
import com.solbevex.service.connections.OnCallApiListener;
import com.solbevex.service.connections.RetrofitApi;
import com.solbevex.service.connections.request.ComplaintRequest;
import com.solbevex.service.helper.DialogHelper;
import com.solbevex.service.helper.Logging;
import com.solbevex.service.helper.Utils;
import com.tuyenmonkey.mkloader.MKLoader;

public class ComplaintsFragment extends BaseFragment {

    /**
     * Each field is read as trimmed text, so input made only of spaces counts as empty.
     */
    private EditText mEtName, mEtEmail, mEtMobile, mEtSubject, mEtMessage;
    private Button mBtnSend;
    private MKLoader mkLoader;

    public ComplaintsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_complaints, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        mEtName = view.findViewById(R.id.etName);
        mEtEmail = view.findViewById(R.id.etEmail);
        mEtMobile = view.findViewById(R.id.etMobile);
        mEtSubject = view.findViewById(R.id.etSubject);
        mEtMessage = view.findViewById(R.id.etMessage);
        mBtnSend = view.findViewById(R.id.btnSend);
        mkLoader = view.findViewById(R.id.mkLoader);
        mBtnSend.setOnClickListener(v -> {
            // All five fields must be non-blank after trimming. For example, a subject of three
            // spaces fails here and shows the validDataFalse error.
            if (!mEtName.getText().toString().trim().isEmpty() &&
                    !mEtEmail.getText().toString().trim().isEmpty() &&
                    !mEtMobile.getText().toString().trim().isEmpty() &&
                    !mEtSubject.getText().toString().trim().isEmpty() &&
                    !mEtMessage.getText().toString().trim().isEmpty()) {
                // The email is checked only after the blank test, so an empty email reports the
                // missing-data error, not the email error.
                if (!Utils.isValidEmail(mEtEmail.getText().toString().trim())) {
                    DialogHelper.errorBottomSheetDialog(ComplaintsFragment.this, getString(R.string.toast_email_error));
                    // addErrorMessage receives the screen name and the same text the user sees in
                    // the dialog.
                    addErrorMessage("Complaints", getString(R.string.toast_email_error));
                } else {
                    // Values are trimmed again here, so the request carries exactly the strings
                    // that passed the checks.
                    sendComplaint(new ComplaintRequest(mEtName.getText().toString().trim(), mEtEmail.getText().toString().trim(),
                            mEtMobile.getText().toString().trim(), mEtSubject.getText().toString().trim(),
                            mEtMessage.getText().toString().trim()));
                }
            } else {
                DialogHelper.errorBottomSheetDialog(ComplaintsFragment.this, getString(R.string.validDataFalse));
                addErrorMessage("Complaints", getString(R.string.validDataFalse));
            }
        });
    }

    private void sendComplaint(ComplaintRequest request) {
        if (isAdded()) {
            if (Utils.checkInternetConnection(getContext())) {
                // The form is locked before the call, and the send button is hidden, so it cannot
                // be tapped again while this request is pending.
                showProgress();
                RetrofitApi.getInstance().dataApi(RetrofitApi.getInstance().getUserService().sendComplaint(request),
                        new OnCallApiListener<String>() {
                            @Override
                            public void onSuccess(String response, String msg) {
                                if (isAdded()) {
                                    hideProgress();
                                    // The server's message is shown as a toast before the screen
                                    // is left.
                                    Logging.toast(getContext(), msg);
                                    // A fresh MainActivity is started, then finishAffinity closes
                                    // this activity and those below it with the same affinity, so
                                    // Back does not return to the sent form.
                                    startActivity(new Intent(getContext(), MainActivity.class));
                                    getActivity().finishAffinity();
                                }
                            }

                            @Override
                            public void onError(ApiMessage message, String msg) {
                                if (isAdded()) {
                                    try {
                                        // The form is unlocked before any dialog appears, so the
                                        // user can edit and resend after the error.
                                        hideProgress();
                                        if (message == ApiMessage.UNAUTHENTICATED) {
                                            DialogHelper.showSessionExpiredDialog(getActivity(), msg);
                                        } else if (message == ApiMessage.ERROR) {
                                            DialogHelper.errorBottomSheetDialog(ComplaintsFragment.this, msg);
                                        } else {
                                            DialogHelper.errorBottomSheetDialog(ComplaintsFragment.this,getString(R.string.wentwrong));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
            } else {
                // With no network the form was never locked, so there is nothing to restore, only
                // the error to show.
                if (isAdded()) {
                    DialogHelper.errorBottomSheetDialog(ComplaintsFragment.this,getString(R.string.Networkconnectionfailed));
                }
            }
        }
    }

    /**
     * Hides the send button rather than disabling it, and disables each text field. The keyboard
     * is closed through the message field.
     */
    private void showProgress() {
        mkLoader.setVisibility(View.VISIBLE);
        mBtnSend.setVisibility(View.INVISIBLE);
        mEtName.setEnabled(false);
        mEtEmail.setEnabled(false);
        mEtMobile.setEnabled(false);
        mEtSubject.setEnabled(false);
        mEtMessage.setEnabled(false);
        Utils.hideKeyboard(mEtMessage);
    }

    /**
     * Reverses showProgress except for the keyboard, which stays closed until the user taps a
     * field.
     */
    private void hideProgress() {
        mkLoader.setVisibility(View.INVISIBLE);
        mBtnSend.setVisibility(View.VISIBLE);
        mEtName.setEnabled(true);
        mEtEmail.setEnabled(true);
        mEtMobile.setEnabled(true);
        mEtSubject.setEnabled(true);
        mEtMessage.setEnabled(true);
    }
}
