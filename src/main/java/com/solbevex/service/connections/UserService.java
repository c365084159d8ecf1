/*
 * Declares the server endpoints as Retrofit calls. RetrofitApi creates them against its base URL
 * and headers, and each returns a Call of DataResponse, the type dataApi takes. @Body objects are
 * sent as Gson JSON. Endpoints whose payload is an ArrayList reach callers through dataApi as
 * EMPTY_DATA when the list is empty, or with MaxLimit JSON in place of the message otherwise.
 * Retrofit leaves out @Query parameters whose value is null.
 */
package com.solbevex.service.connections;

import com.solbevex.service.connections.request.CodeRequest;
import com.solbevex.service.connections.request.ComplaintRequest;
import com.solbevex.service.connections.request.CountryRequest;
import com.solbevex.service.connections.request.NFCVehicleRequest;
import com.solbevex.service.connections.request.SubscribeRequest;
import com.solbevex.service.connections.request.UserRequest;
import com.solbevex.service.models.AlertNotification;
import com.solbevex.service.models.Bill;
import com.solbevex.service.models.Country;
import com.solbevex.service.models.Fuel;
import com.solbevex.service.models.Order;
import com.solbevex.service.models.OrderDetails;
import com.solbevex.service.models.PendingInvoice;
import com.solbevex.service.models.Product;
import com.solbevex.service.models.Register;
import com.solbevex.service.models.Setting;
import com.solbevex.service.models.TotalBean;
import com.solbevex.service.models.Vehicle;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface UserService {
    @POST("check_delegate_code")
    Call<DataResponse<String>> checkDelegateCode(@Body CodeRequest codeRequest);

    @GET("logout")
    Call<DataResponse<String>> logout();

    @POST("update_push_token")
    Call<DataResponse<String>> updatePushToken(@Body UserRequest request);

    @GET("fetch_user_data")
    Call<DataResponse<Register>> getUser();

    @GET("profile")
    Call<DataResponse<UserRequest>> profile();

    @POST("permission_clear_cache")
    Call<DataResponse<String>> clearCache(@Body UserRequest request);

    @POST
    Call<DataResponse<Register>> login(@Url String url, @Body UserRequest userRequest);

    @POST
    Call<DataResponse<ArrayList<Country>>> countries(@Url String url, @Body CountryRequest request);

    @POST("send_complaint")
    Call<DataResponse<String>> sendComplaint(@Body ComplaintRequest request);

    @POST("device_errors")
    Call<DataResponse<String>> sendErrorMessage(@Body ComplaintRequest request);

    /**
     * Posts to the same send_complaint path as sendComplaint, with the same request type, so the
     * server receives both in one form.
     */
    @POST("send_complaint")
    Call<DataResponse<String>> forgetPassword(@Body ComplaintRequest request);

    /**
     * Two services overloads exist: this GET sends vehicle, parent and language as named query
     * values, while the POST variant below sends whatever keys the map holds.
     */
    @GET("services")
    Call<DataResponse<ArrayList<Product>>> services(@Query("vehicle_id") int carId, @Query("parent_id") int parentId, @Query("lang") String language);

    @GET("settings")
    Call<DataResponse<Setting>> settings(@Query("lang") String language);

    @GET("vat")
    Call<DataResponse<TotalBean>> getVat();

    @POST("check_vehicle")
    Call<DataResponse<Vehicle>> checkNFCTag(@Body NFCVehicleRequest request);

    @POST("old_battery_options")
    Call<DataResponse<ArrayList<Product>>> oldBatteries(@QueryMap Map<String, String> parameters);

    @POST("services")
    Call<DataResponse<ArrayList<Product>>> services(@QueryMap Map<String, String> parameters);

    @GET("services_products")
    Call<DataResponse<ArrayList<Product>>> serviceProducts(@QueryMap Map<String, String> parameters);

    /**
     * Sends the order id as a query value, whereas orderProducts and orderVehicles put it in the
     * path.
     */
    @GET("get-invoice")
    Call<DataResponse<Order>> orderInvoice(@Query("order_id") String orderId, @Query("lang") String language);

    /**
     * {orderId} is replaced by the URL-encoded orderId argument.
     */
    @GET("order_products/{orderId}")
    Call<DataResponse<OrderDetails>> orderProducts(@Path("orderId") String orderId, @Query("lang") String language);

    @GET("order_vehicles/{orderId}")
    Call<DataResponse<Order>> orderVehicles(@Path("orderId") String orderId, @Query("lang") String language);

    /**
     * page is sent as a string query value. Passing null for status or page leaves that parameter
     * out of the URL.
     */
    @GET("orders")
    Call<DataResponse<ArrayList<Order>>> orders(@Query("lang") String language, @Query("status") String status, @Query("page") String page);

    @GET("bills")
    Call<DataResponse<ArrayList<Bill>>> invoices(@Query("lang") String language, @Query("page") String page);

    @GET("pending_bills")
    Call<DataResponse<ArrayList<PendingInvoice>>> pendingInvoices(@Query("lang") String language, @Query("page") String page);

    @GET("vehicle_kilometers")
    Call<DataResponse<ArrayList<String>>> vehicleKilometers();

    @GET("alert")
    Call<DataResponse<ArrayList<AlertNotification>>> alertNotification(@Query("lang") String lang, @Query("app") String app);

    /**
     * save_pending_bill, update_bill and add_bill all take NFCVehicleRequest. The first two return
     * the stored PendingInvoice, and add_bill returns only a string.
     */
    @POST("save_pending_bill")
    Call<DataResponse<PendingInvoice>> savePendingInvoice(@Body NFCVehicleRequest pendingBillRequest);

    @POST("update_bill")
    Call<DataResponse<PendingInvoice>> updateBill(@Body NFCVehicleRequest pendingBillRequest);

    @POST("add_bill")
    Call<DataResponse<String>> addBill(@Body NFCVehicleRequest pendingBillRequest);

    @GET("fuel_types")
    Call<DataResponse<ArrayList<Fuel>>> typeOfFuel(@Query("lang") String language);

    /**
     * Body-only POST whose reply carries a string payload and the server message.
     */
    @POST("store_points_subscriber")
    Call<DataResponse<String>> subscribeToPoints(@Body SubscribeRequest subscribeRequest);
}
