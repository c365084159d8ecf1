/*
 * Gives fragments the stored vehicle id as text and an error-report call that sends a complaint
 * tagged with it, matching the helpers in BaseActivity.
 */
package com.solbevex.service.base;

import androidx.fragment.app.Fragment;

import com.solbevex.service.connections.ApiMessage;
import com.solbevex.service.connections.OnCallApiListener;
import com.solbevex.service.connections.RetrofitApi;
import com.solbevex.service.connections.request.ComplaintRequest;
import com.solbevex.service.helper.Preferences;
import com.solbevex.service.models.Vehicle;

public class BaseFragment extends Fragment {

    /**
     * Null when Preferences holds no vehicle; otherwise the id converted to a string.
     */
    public String vehicleId() {
        Vehicle vehicle = Preferences.getInstance().getVehicle();
        return vehicle != null ? "" + vehicle.getId() : null;
    }

    public void addErrorMessage(String subject, String message) {
        // The call's result is dropped: both listener methods do nothing.
        RetrofitApi.getInstance().dataApi(RetrofitApi.getInstance().getUserService().sendErrorMessage(new ComplaintRequest(subject, message, vehicleId())), new OnCallApiListener<String>() {
            @Override
            public void onSuccess(String data, String message) {

            }

            @Override
            public void onError(ApiMessage apiMessage, String message) {

            }
        });
    }
}
