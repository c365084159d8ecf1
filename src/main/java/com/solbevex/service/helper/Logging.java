/*
 * Shows short toasts through one shared Toast, cancelling the one still showing so that a new
 * message replaces it instead of queuing behind it.
 */
package com.solbevex.service.helper;

import android.content.Context;
import android.widget.Toast;

import com.google.gson.Gson;

public class Logging {
    private static Toast TOAST;

    public static void logObject(Object object){
        Gson gson = new Gson();
        String json = gson.toJson(object);
    }

    /**
     * An Integer is passed as a string resource id, any other object is shown through toString(),
     * and a null message does nothing.
     */
    public static void toast(Context context, Object message){
        if(message != null){
            if (TOAST!=null)
                TOAST.cancel();
            if (message instanceof Integer)
                TOAST= Toast.makeText(context, (Integer) message, Toast.LENGTH_SHORT);
            else
                TOAST= Toast.makeText(context, message.toString(), Toast.LENGTH_SHORT);

            TOAST.show();
        }
    }

    public static void log(String message){
    }

    public static void printStackTrace(Throwable throwable){
    }

}
