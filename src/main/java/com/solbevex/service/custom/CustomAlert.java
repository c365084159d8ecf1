/*
 * Banner view that fetches alert notifications and shows them. showAlertNotificationFragmentDialog
 * calls the alert API with the current language and joins all titles. The first alert's type then
 * chooses the display: info, warning or danger fill this banner through showMessage, while focused
 * or update open AlertNotificationFragmentDialog. showMessage uses a severity from 0 to 2 to pick
 * the icon, text color and background, and wires the help icon to open the alert link in-app or in
 * an external viewer. An unauthenticated API error shows the session-expired dialog.
 */
package com.solbevex.service.custom;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.solbevex.service.R;
import com.solbevex.service.activities.WebViewActivity;
import com.solbevex.service.connections.ApiMessage;
import com.solbevex.service.connections.OnCallApiListener;
import com.solbevex.service.connections.RetrofitApi;
import com.solbevex.service.fragments.dialogs.AlertNotificationFragmentDialog;
import com.solbevex.service.helper.DialogHelper;
import com.solbevex.service.helper.Preferences;
import com.solbevex.service.models.AlertNotification;

import java.util.ArrayList;

public class CustomAlert extends LinearLayout {

    private TextView mTvInfo;
    private ImageView mIvInfo;
    private ImageView mIvHelp;
    private LinearLayout mLlInfo;

    /**
     * These are parallel arrays indexed by severity (0 info, 1 warning, 2 error), so any index
     * given to showMessage must lie in 0 to 2.
     */
    private final int[] mInfoIcons = new int[]{R.drawable.ic_alert_info, R.drawable.ic_alert_warning, R.drawable.ic_alert_error};
    private final int[] mInfoColors = new int[]{R.color.info_color, R.color.warring_color, R.color.error_color};
    private final int[] mInfoBackgrounds = new int[]{R.color.info_background, R.color.warring_background, R.color.error_background};

    public CustomAlert(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The layout is inflated into this view before its children are looked up, so the fields
        // are set before any show call.
        initView(inflate(getContext(), R.layout.custom_alert, this));
    }

    private void initView(View view) {
        mLlInfo = view.findViewById(R.id.llInfo);
        mTvInfo = view.findViewById(R.id.tvInfo);
        mIvInfo = view.findViewById(R.id.ivInfo);
        mIvHelp = view.findViewById(R.id.ivHelp);
    }

    public void showAlertNotificationFragmentDialog(AppCompatActivity activity) {
        RetrofitApi.getInstance()
                .dataApi(RetrofitApi.getInstance().getUserService().alertNotification(Preferences.getInstance().getLanguage(), "android"), new OnCallApiListener<ArrayList<AlertNotification>>() {
                    @Override
                    public void onSuccess(ArrayList<AlertNotification> data, String message) {
                        StringBuilder titles = new StringBuilder();
                        // Titles are concatenated with no separator, so two alerts titled A and B
                        // show AB.
                        for (int i = 0; i < data.size(); i++)
                            titles.append(data.get(i).getTitle());

                        // the first alert decides how all titles are shown
                        AlertNotification notification = data.get(0);
                        // Any other type shows nothing and leaves the banner as it was.
                        switch (notification.getType()) {
                            case "info":
                                showMessage(notification, 0, titles.toString());
                                break;
                            case "warning":
                                showMessage(notification, 1, titles.toString());
                                break;
                            case "danger":
                                showMessage(notification, 2, titles.toString());
                                break;
                            case "focused":
                            case "update":
                                // The dialog gets the first alert's type, link and blank value but
                                // the joined titles of all alerts.
                                AlertNotificationFragmentDialog.newInstance(notification.getType(), titles.toString(), notification.getLink(),notification.getBlank())
                                        .show(activity.getSupportFragmentManager(), "dialog");
                                break;
                        }
                    }

                    @Override
                    public void onError(ApiMessage apiMessage, String responseMessage) {
                        // Other errors are ignored, so the banner keeps its earlier visibility.
                        if (apiMessage == ApiMessage.UNAUTHENTICATED)
                            DialogHelper.showSessionExpiredDialog(activity, responseMessage);
                    }
                });

    }

    /**
     * Builds a fixed danger alert locally and routes it through the same type-to-display mapping
     * in two steps: type to index, then index to view. An unknown type gives -1 and shows nothing.
     */
    private void testAlert(AppCompatActivity activity) {
        AlertNotification notification = new AlertNotification();
        notification.setId(3);
        notification.setTitle("تحديث جديد");
        notification.setType("danger");
        notification.setDate_from("2019-07-07");
        notification.setDate_to("2019-07-24");
        notification.setLink("https://translate.google.com.eg/?sl=en&tl=ar&text=Currency&op=translate");
        notification.setBlank(null);
        int index;
        switch (notification.getType()) {
            case "info":
                index = 0;
                break;
            case "warning":
                index = 1;
                break;
            case "danger":
                index = 2;
                break;
            case "focused":
            case "update":
                index = 3;
                break;
            default:
                index = -1;
        }

        switch (index) {
            case 0:
                showMessage(notification, 0, notification.getTitle());
                break;
            case 1:
                showMessage(notification, 1, notification.getTitle());
                break;
            case 2:
                showMessage(notification, 2, notification.getTitle());
                break;
            case 3:
                AlertNotificationFragmentDialog.newInstance(notification.getType(), notification.getTitle(), notification.getLink(),notification.getBlank())
                        .show(activity.getSupportFragmentManager(), "dialog");
                break;
        }

    }

    private void showMessage(AlertNotification notification, int index, String title) {
        // The banner is made visible first so it appears even if the help-icon setup below fails.
        setVisibility(VISIBLE);

        mTvInfo.setText(title);
        mTvInfo.setTextColor(ContextCompat.getColor(getContext(), mInfoColors[index]));
        mIvInfo.setImageResource(mInfoIcons[index]);
        mLlInfo.setBackgroundColor(ContextCompat.getColor(getContext(), mInfoBackgrounds[index]));

        try {
            // A null link makes trim throw, and the outer catch then hides the help icon, which is
            // the only path that hides it.
            String link = notification.getLink().trim();
            mIvHelp.setVisibility(VISIBLE);
            mIvHelp.setOnClickListener(view->{
                // With no blank value (null or whitespace) the link opens in WebViewActivity;
                // otherwise it goes out as an ACTION_VIEW intent to any app that handles it. An
                // empty link does nothing in either case.
                if (notification.getBlank() == null || notification.getBlank().trim().isEmpty()) {
                    if (!notification.getLink().trim().isEmpty()) {
                        Intent intent = new Intent(getContext(), WebViewActivity.class);
                        // The trimmed link captured above is sent, while the emptiness check reads
                        // the notification again.
                        intent.putExtra("link", link);
                        getContext().startActivity(intent);
                    }
                } else {
                    if (!notification.getLink().trim().isEmpty()) {
                        try {
                            // Failures to start the viewer, such as no app handling the link, are
                            // only printed.
                            getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
            mIvHelp.setVisibility(GONE);
        }
    }
}
