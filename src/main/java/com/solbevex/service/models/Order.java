/*
 * A customer order model that turns optional fields into display strings and numbers, falling back
 * to "0", "0.0" or an empty value when a field is null. Its vehicles are OrderVehicle entries, and
 * the vehicle list drives the completion check in isLastOrder. totals() turns the optional price
 * fields into OrderTotal rows, and testOrders and testOrderVehicles build sample data. Most fields
 * have no setter here, so they are filled by the constructor or by code outside this class.
 */
package com.solbevex.service.models;

import com.solbevex.service.helper.Gdata;
import com.solbevex.service.helper.Utils;

import java.util.ArrayList;
import java.util.List;

public class Order {

    /**
     * order_id and id both identify the order; getId reads order_id first and falls back to id.
     */
    Integer order_id , product_count, vehicles_count,id;
    Double discount , delivery_cost,service_fees,total_before_vat,vat_percentage,total_after_vat ;
    String customer_name , time , lat, lng, address , created_at ;

    Double total_cost;

    boolean details ;

    List<OrderVehicle> vehicles ;


    public Order() {
    }

    /**
     * Returns order_id when present, otherwise id, otherwise "0", so an order whose number sits in
     * only one of the two fields still has an id.
     */
    public String getId() {
        if (order_id != null) {
            return order_id.toString();
        }
        else if (id != null){
            return id.toString();
        }else{
            return "0";
        }
    }

    /**
     * Both fields get the same parsed value. Integer.parseInt throws NumberFormatException when
     * the text is not an integer, and then neither field changes.
     */
    public void setOrderId(String id) {
        this.order_id = Integer.parseInt(id);
        this.id = Integer.parseInt(id);
    }

    public String getName() {
        return customer_name;
    }

    /**
     * Date and time are both taken from created_at through Utils, not from the time field.
     */
    public String getDate() {
        return Utils.getDate(created_at);
    }

    public String getTime() {
        return Utils.getTime(created_at);
    }

    public String getVehicleCount() {
        if (vehicles_count != null) {
            return vehicles_count.toString();
        }else{
            return "0";
        }

    }

    public String getProductCount() {
        if (product_count != null) {
            return product_count.toString();
        }else{
            return "0";
        }
    }

    /**
     * total_cost is the figure the list constructor fills; the after-VAT figure comes from
     * getOrderTotal.
     */
    public String getTotal() {
        if (total_cost != null) {
            return total_cost.toString();
        }else{
            return "0.0";
        }
    }

    public String getLat() {
        if (lat == null) {
            return "0.0";
        }
        return lat ;
    }

    public String getLng() {
        if (lng == null) {
            return "0.0";
        }
        return lng;
    }

    public String getAddress() {
        if (address == null) {
            return "";
        }
        return address;
    }

    public Double getVat() {
        if (vat_percentage == null) {
            return 0.0;
        }
        return vat_percentage;
    }

    public Double getDiscount() {
        if (discount != null) {
            return discount;
        }else{
            return 0.0;
        }
    }

    public boolean isDetails() {
        return details;
    }

    public void setDetails(boolean details) {
        this.details = details;
    }

    /**
     * Returns total_after_vat as text, for example 575.0 gives "575.0", and null gives "0" rather
     * than "0.0".
     */
    public String getOrderTotal() {

        if (total_after_vat == null) {
            return "0";
        }else {
            return total_after_vat + "";
        }

    }

    public void setVehicles(List<OrderVehicle> vehicles) {
        this.vehicles = vehicles;
    }

    /**
     * A null list gives a fresh empty list on each call, so items added to that result are not
     * kept in the order.
     */
    public List<OrderVehicle> getOrderVehicles() {
        if (vehicles == null) {
            return new ArrayList<>();
        }else{
            return vehicles;
        }
    }

    /**
     * Rows always come in the order service fees, delivery, total before VAT, discount, VAT, with
     * ids 1 to 5, and a null or non-positive value leaves its row out. For example, service_fees
     * 100.0 and delivery_cost 0.0 with every other field null give a single row (1,
     * "service_fees", "100.0").
     */
    public List<OrderTotal> totals() {
        List<OrderTotal> list = new ArrayList<>();

        if (service_fees != null && service_fees > 0) {
            list.add(new OrderTotal(1,"service_fees" , service_fees+""));
        }
        if (delivery_cost != null && delivery_cost > 0) {
            list.add(new OrderTotal(2,"delivery_charge" , delivery_cost+""));
        }
        if (total_before_vat != null && total_before_vat > 0) {
            list.add(new OrderTotal(3,"total_before_vat" , total_before_vat+""));
        }
        if (discount != null && discount > 0) {
            list.add(new OrderTotal(4,"discount_value" , discount+""));
        }
        if (vat_percentage != null && vat_percentage > 0) {
            list.add(new OrderTotal(5,"vat" , vat_percentage+""));
        }

        return list;
    }

    /**
     * Returns true when at most one vehicle is not yet complete. With three vehicles and two
     * complete, 3 - 2 = 1 gives true; with one complete it gives false; an empty list gives true.
     */
    public boolean isLastOrder() {
        int complete = 0;
        for (OrderVehicle orderVehicle: getOrderVehicles()){
            if (orderVehicle.getOrderStatus().equals(Gdata.ORDER_STATUS_COMPLETE)) {
                complete++;
            }
        }

        if (getOrderVehicles().size() - complete <= 1) {
            return true;
        }else{
            return false;
        }
    }


    public Order(Integer order_id, String customer_name, String created_at, String time, Integer vehicles_count
            , Integer product_count, Double total_cost, String lat, String lng, String address) {
        this.order_id = order_id;
        this.customer_name = customer_name;
        this.created_at = created_at;
        this.time = time;
        this.vehicles_count = vehicles_count;
        this.product_count = product_count;
        this.total_cost = total_cost;
        this.lat = lat;
        this.lng = lng;
        this.address = address;
    }

    /**
     * Builds three new sample orders and leaves this instance unchanged.
     */
    public List<Order> testOrders() {
        List<Order> orderList = new ArrayList<>();

        orderList.add(new Order(1, "نون", "2024-04-20 12:00:00", "02:10 AM", 3, 12, 350.0,
                "24.710160276922284",
                "46.67244031573743",
                "الرياض - المملكة العربية السعودية، طريق أنس بن مالك، الياسمين."));
        orderList.add(new Order(2, "Dark", "2024-04-29 12:00:00", "04:10 PM", 5, 21, 700.0,
                "24.710160276922284",
                "46.67244031573743",
                "الرياض - المملكة العربية السعودية، طريق أنس بن مالك، الياسمين."));
        orderList.add(new Order(3, "Why Me", "2024-05-01 12:00:00", "07:00 PM", 2, 8, 270.0,
                "24.710160276922284",
                "46.67244031573743",
                "الرياض - المملكة العربية السعودية، طريق أنس بن مالك، الياسمين."));
        return orderList;
    }

    /**
     * Replaces this order's own vehicle list with three sample vehicles, one complete, so
     * isLastOrder then returns false (3 - 1 = 2).
     */
    public List<OrderVehicle> testOrderVehicles() {

        vehicles = new ArrayList<>();

        OrderVehicle orderVehicle1 = new OrderVehicle(Gdata.ORDER_STATUS_NFC);
        orderVehicle1.testItem();

        OrderVehicle orderVehicle2 = new OrderVehicle(Gdata.ORDER_STATUS_PENDING);
        orderVehicle2.testItem();

        OrderVehicle orderVehicle3 = new OrderVehicle(Gdata.ORDER_STATUS_COMPLETE);
        orderVehicle3.testItem();

        vehicles.add(orderVehicle1);
        vehicles.add(orderVehicle2);
        vehicles.add(orderVehicle3);

        return vehicles;
    }

}
