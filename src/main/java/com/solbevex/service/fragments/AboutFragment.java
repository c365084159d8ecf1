/*
 * Shows an about page whose title and text come from the server's settings call, requested in the
 * language stored in Preferences. It also has a share button that sends the app's store link
 * through a chooser. onViewCreated binds the views before it starts the request, because both
 * callbacks write into those view fields. Every callback checks isAdded() before touching views,
 * so a reply that arrives after the fragment is detached is dropped.
 */
package com.solbevex.service.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

public class AboutFragment extends BaseFragment {

    private TextView mTvTitle, mTvAbout;
    private MKLoader mkLoader;

    public AboutFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_about, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run before settings(), because the request shows mkLoader at once and its
        // callbacks write to mTvTitle and mTvAbout.
        initView(view);
        settings();
    }

    private void initView(View view) {
        mTvTitle = view.findViewById(R.id.tvTitle);
        mTvAbout = view.findViewById(R.id.tvAbout);
        mkLoader = view.findViewById(R.id.mkLoader);
        // Lets text taller than the TextView scroll inside it, so long server text can be read in
        // full.
        mTvAbout.setMovementMethod(new ScrollingMovementMethod());
        view.findViewById(R.id.btnShare).setOnClickListener(v -> {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing URL");
            // Built from the package name, so the link always points at the installed app, e.g.
            // "...details?id=com.solbevex.service".
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
            // createChooser asks the system to show a picker of apps that accept plain text,
            // instead of going straight to a default app.
            startActivity(Intent.createChooser(sendIntent, "Share URL"));
        });
    }

    private void settings() {
        // The request is skipped if the fragment is not attached, since getContext() is then null
        // and the network check needs a context.
        if (isAdded()) {
            if (Utils.checkInternetConnection(getContext())) {
                // The loader stays visible until one of the two callbacks hides it. With no
                // network it is never shown.
                mkLoader.setVisibility(View.VISIBLE);
                RetrofitApi.getInstance().dataApi(RetrofitApi.getInstance().getUserService().settings(Preferences.getInstance().getLanguage()),
                        new OnCallApiListener<Setting>() {
                            @Override
                            public void onSuccess(Setting setting, String msg) {
                                if (isAdded()) {
                                    mkLoader.setVisibility(View.INVISIBLE);
                                    mTvTitle.setText(setting.getTitle());
                                    // Both texts come straight from the returned Setting, with no
                                    // fallback text.
                                    mTvAbout.setText(setting.getAbout_us());
                                }
                            }

                            @Override
                            public void onError(ApiMessage message, String msg) {
                                if (isAdded()) {
                                    // Any exception while showing a dialog is caught and only
                                    // printed, so a failure here does not crash the screen.
                                    try {
                                        mkLoader.setVisibility(View.INVISIBLE);
                                        // Errors split three ways: an expired session opens the
                                        // session dialog, ERROR shows the server's own message,
                                        // and any other kind shows the generic went-wrong text.
                                        if (message == ApiMessage.UNAUTHENTICATED) {
                                            DialogHelper.showSessionExpiredDialog(getActivity(), msg);
                                        } else if (message == ApiMessage.ERROR) {
                                            DialogHelper.errorBottomSheetDialog(AboutFragment.this, msg);
                                        } else {
                                            DialogHelper.errorBottomSheetDialog(AboutFragment.this,getString(R.string.wentwrong));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
            } else {
                if (isAdded()) {
                    // With no connection no request is made and the loader stays hidden. The user
                    // sees only the network error.
                    DialogHelper.errorBottomSheetDialog(AboutFragment.this,getString(R.string.Networkconnectionfailed));
                }
            }
        }
    }
}
