/*
 * Builds one shared Retrofit client for UserService and turns each call's outcome into
 * OnCallApiListener callbacks. The constructor picks an OkHttp client by Gdata.ENV_TEST: one that
 * logs bodies, or one instrumented with Datadog for the hosts of the stored countries. Both
 * clients add the same Preferences-based headers through requestChain. Callers get calls from
 * getUserService and pass them to dataApi, which maps the HTTP status and the success flag onto
 * onSuccess or an ApiMessage error. The server URL and country list are read only in the
 * constructor, so removeInstance lets the next getInstance rebuild with changed values.
 */
package com.solbevex.service.connections;

import static com.solbevex.service.connections.ApiMessage.EMPTY_DATA;
import static com.solbevex.service.connections.ApiMessage.ERROR;
import static com.solbevex.service.connections.ApiMessage.INTERNET;
import static com.solbevex.service.connections.ApiMessage.MANY_TO_MANY;
import static com.solbevex.service.connections.ApiMessage.SELECT_CAR_MODEL;
import static com.solbevex.service.connections.ApiMessage.UNAUTHENTICATED;
import static com.solbevex.service.connections.ApiMessage.UNEXPECTED_CODE;

import com.datadog.android.core.sampling.RateBasedSampler;
import com.datadog.android.okhttp.DatadogEventListener;
import com.datadog.android.okhttp.DatadogInterceptor;
import com.datadog.android.okhttp.trace.TracingInterceptor;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solbevex.service.helper.Gdata;
import com.solbevex.service.helper.Logging;
import com.solbevex.service.helper.Preferences;
import com.solbevex.service.models.Country;
import com.solbevex.service.models.MaxBrands;
import com.solbevex.service.models.MaxLimit;
import com.solbevex.service.models.MaxQuantity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitApi {
    private static RetrofitApi mInstance;
    private final UserService mUserService;

    public static RetrofitApi getInstance() {
        if (mInstance == null)
            mInstance = new RetrofitApi();
        return mInstance;
    }

    /**
     * Drops the cached client so that the next getInstance re-reads the server URL, the countries
     * and the environment flag.
     */
    public static void removeInstance() {
        mInstance = null;
    }

    /**
     * Header values are read from Preferences on every request, so a new token or language applies
     * to later calls without rebuilding the client. Passing the original method and body keeps
     * both unchanged.
     */
    private Request requestChain(Interceptor.Chain chain) {
        Request original = chain.request();
        return original.newBuilder()
                // Request customization: add request headers
                .addHeader("Authorization", Preferences.getInstance().getToken())
                .addHeader("App-Version", Preferences.getInstance().getVersionName())
                .addHeader("Device-Id", Preferences.getInstance().getDeviceId())
                .addHeader("User-Agent", Preferences.getInstance().getUserAgent())
                .addHeader("Lang", Preferences.getInstance().getLanguage())
                .addHeader("Accept", "application/json")
                .method(original.method(), original.body())
                .build();
    }

    private OkHttpClient httpClientDebug() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        // The header interceptor is added before the logging one, and OkHttp runs application
        // interceptors in the order added, so the logged requests show the final headers.
        httpClient.addInterceptor(chain -> chain.proceed(requestChain(chain)));
        // A connect, write or read that exceeds 180 seconds fails the call, which then reaches
        // onFailure and is checked by isNotConnected.
        return httpClient.connectTimeout(180, TimeUnit.SECONDS)
                .writeTimeout(180, TimeUnit.SECONDS)
                .readTimeout(180, TimeUnit.SECONDS)
                // add logging as last interceptor
                .addInterceptor(logging)
                .build();
    }

    private OkHttpClient httpClientDataDog() {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(chain -> chain.proceed(requestChain(chain)));
        List<String> hosts = new ArrayList<>();
        // Gives one traced host per stored country, in the same order, by cutting a fixed number
        // of characters from each end of the base URL; an empty country list traces no hosts.
        List<Country> countries = Preferences.getInstance().getCountries();
        for (int i = 0; i < countries.size(); i++) {
            String url = countries.get(i).getBaseUrl();
            hosts.add(url.substring(8, url.length() - 4));
        }

        return httpClient.connectTimeout(180, TimeUnit.SECONDS)
                .writeTimeout(180, TimeUnit.SECONDS)
                .readTimeout(180, TimeUnit.SECONDS)
                // Add received traces in okhttp interceptor for RUM.
                .addInterceptor(datadogInterceptor(hosts))
                // Add generated traces in network interceptor for APM.
                .addNetworkInterceptor(new TracingInterceptor(hosts))
                .eventListenerFactory(new DatadogEventListener.Factory())
                .build();
    }

    /**
     * Traces only the given hosts, with a span callback that does nothing, an attribute provider
     * that returns an empty map, and a RateBasedSampler at 100 so every matching request is
     * sampled.
     */
    private DatadogInterceptor datadogInterceptor(List<String> hosts) {
        return new DatadogInterceptor(
                null,
                hosts,
                (request, span, response, throwable) -> {
                },
                (request, response, throwable) -> new HashMap<>(),
                new RateBasedSampler(100.0f));
    }

    private RetrofitApi() {
        // debug builds log traffic, others trace it with Datadog
        OkHttpClient httpClient;

        if (Gdata.ENV_TEST) {
            httpClient = httpClientDebug();
        } else {
            httpClient = httpClientDataDog();
        }

        // Relative UserService paths resolve against this base URL, and Gson converts the request
        // and response bodies.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Preferences.getInstance().getServerUrl())
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        mUserService = retrofit.create(UserService.class);
    }

    public UserService getUserService() {
        return mUserService;
    }

    /**
     * Runs the call asynchronously. Only a non-null body whose success flag is true reaches
     * onSuccess; the status switch sends everything else to onError.
     */
    public <T> void dataApi(final Call<DataResponse<T>> call, final OnCallApiListener<T> callBack) {
        call.enqueue(new Callback<DataResponse<T>>() {
            @Override
            public void onResponse(Call<DataResponse<T>> call, Response<DataResponse<T>> response) {
                // Retrofit leaves the body null for non-2xx codes, so for 401, 422, 406 and other
                // statuses data is null and the method returns after the switch.
                DataResponse<T> data = response.body();
                switch (response.code()) {
                    case 200:
                    case 201:
                        if (data != null && !data.isSuccess()) {
                            // The checks run in order. A multi-model reply wins only when its
                            // model list is non-empty: for example, is_multi_models true with no
                            // models falls through to the shared-vehicle check, then to ERROR with
                            // a message that may be null.
                            if (data.isMultiModels() && !data.getCarModels().isEmpty())
                                callBack.onError(SELECT_CAR_MODEL, new Gson().toJson(data.getCarModels()));
                            else if (data.isSharedVehicle())
                                callBack.onError(MANY_TO_MANY, data.getMessage() != null ? data.getMessage() : "");
                            else
                                callBack.onError(ERROR, data.getMessage());
                        }
                        break;
                    case 401:
                        // unauthenticated reports UNAUTHENTICATED on every path, with the server
                        // message when the error body parses.
                        unauthenticated(callBack, response);
                        break;
                    case 422:
                        // A 422 error body that cannot be parsed still gives ERROR, but with an
                        // empty string; a missing body gives UNEXPECTED_CODE.
                        ResponseBody responseBody = response.errorBody();

                        if (responseBody != null) {
                            callBack.onError(ERROR, errorMessage(responseBody));
                        } else
                            callBack.onError(UNEXPECTED_CODE, "");
                        break;
                    case 406:
                        callBack.onError(INTERNET, "");
                        break;
                    default:
                        callBack.onError(UNEXPECTED_CODE, "");
                }

                if (data == null) {
                    return;
                }

                // An empty list payload becomes EMPTY_DATA. A non-empty list replaces the message
                // with MaxLimit JSON. Any other payload, including null, keeps the server message.
                if (data.isSuccess()) {
                    if (data.getData() instanceof ArrayList) {
                        if (((ArrayList) data.getData()).isEmpty())
                            callBack.onError(EMPTY_DATA, "");
                        else
                            callBack.onSuccess(data.getData(), jsonMaxBrands(data.getMaxBrands(), data.getMax_quantity()));
                    } else
                        callBack.onSuccess(data.getData(), data.getMessage());
                }
            }

            @Override
            public void onFailure(Call<DataResponse<T>> call, Throwable t) {
                // A throwable with no message, or with one of the listed connection texts, counts
                // as INTERNET; anything else gives UNEXPECTED_CODE.
                if (isNotConnected(t)) {
                    callBack.onError(INTERNET, "");
                } else {
                    callBack.onError(UNEXPECTED_CODE, "");
                    t.printStackTrace();
                }
            }
        });
    }

    /**
     * The body is read once as text and logged. For example, {"message":"x"} yields x. A JSON
     * null, a missing message or any read or parse exception yields an empty string.
     */
    private String errorMessage(ResponseBody responseBody) {
        String message = "";
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<MessageResponse>() {
            }.getType();
            String responseString = responseBody.string();
            Logging.log(responseString);
            MessageResponse response = gson.fromJson(responseString, type);
            message = response != null ? response.getMessage() : "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return message;
    }

    /**
     * Every check is case-sensitive except the failed-to-connect one, which lowercases the text
     * first.
     */
    private boolean isNotConnected(Throwable t) {
        return t.getMessage() == null ||
                t.getMessage().contains("No address associated with hostname") ||
                t.getMessage().contains("connect timed out") ||
                t.getMessage().toLowerCase().contains("failed to connect to") ||
                t.getMessage().contains("timeout") ||
                t.getMessage().contains("ECONNRESET");
    }

    private String jsonMaxBrands(MaxBrands brands, MaxQuantity quantity) {
        MaxLimit maxLimit = new MaxLimit(brands, quantity);
        return new Gson().toJson(maxLimit);
    }

    /**
     * A null error body, unreadable text or a null parse result throws, and the catch still
     * reports UNAUTHENTICATED, with an empty message.
     */
    private <T> void unauthenticated(OnCallApiListener<T> callBack, Response<DataResponse<T>> response) {
        try {
            ResponseBody responseBody = response.errorBody();
            // Use type information to convert the raw JSON error body
            Gson gson = new Gson();
            Type type = new TypeToken<MessageResponse>() {
            }.getType();
            MessageResponse errorResponse = gson.fromJson(responseBody.string(), type);
            callBack.onError(UNAUTHENTICATED, errorResponse.getMessage());
        } catch (Exception e) {
            callBack.onError(UNAUTHENTICATED, "");
            e.printStackTrace();
        }
    }
}
