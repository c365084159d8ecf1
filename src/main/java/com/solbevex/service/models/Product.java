/*
 * Carries one catalogue or bill entry together with its cart state. addProduct copies an entry
 * into a cart item with a chosen quantity. addSubService turns the four nullable service prices,
 * plus a battery line, into a new list that a caller stores with setSubService. The list getters
 * create an empty list on first use, so they never return null. The select, delete and addQuantity
 * flags hold per-item state that nothing in this class reads.
 */
package com.solbevex.service.models;

import com.solbevex.service.helper.Gdata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A product or service as the server sends it (services_products, services, bills), and as the
 * cart keeps it. A service-tree folder has no type. The four service prices, when set, become
 * the product's sub-services.
 */
public class Product implements Serializable {
    private int id;
    /**
     * Boxed, so it stays null after the no-argument constructor until setQuantity runs. The full
     * constructor always sets it.
     */
    private Integer quantity;
    private int max_quantity;
    private String title;
    private String full_title;
    private String description;
    private String icon_path;
    /**
     * Kept as the text given, for example "45.000", and never parsed here.
     */
    private String price;
    private String type;
    private String belongs_to;
    private int parent_id;
    private boolean children;
    private ArrayList<Product> products;
    private double damaged_battery_price;
    private double oil_distance_by_km;
    /**
     * Null means there is no such price, and addSubService then leaves that sub-service out. A
     * value of 0.0 still adds it.
     */
    private Double installation_fees;
    private Double service_fees;
    private Double wheel_alignment;
    private Double tire_agglutination;
    private List<TireImage> product_details;
    private List<DamageBattery> damaged_batteries;
    private List<SubService> subService;
    /**
     * These three flags are false until their setters run, and false in the copy addProduct makes.
     */
    private boolean select;
    private boolean delete;
    private boolean addQuantity;

    public Product() {
    }

    public Product(int id, int quantity, int max_quantity, String title, String description, String icon_path,
                   String price, String type, String belongs_to, String full_title, Double installation_fees,
                   Double service_fees, Double wheel_alignment, Double tire_agglutination) {
        this.id = id;
        this.quantity = quantity;
        this.title = title;
        this.description = description;
        this.icon_path = icon_path;
        this.price = price;
        this.type = type;
        this.max_quantity = max_quantity;
        this.belongs_to = belongs_to;
        this.full_title = full_title;
        this.installation_fees = installation_fees;
        this.service_fees = service_fees;
        this.wheel_alignment = wheel_alignment;
        this.tire_agglutination = tire_agglutination;
    }

    /**
     * The copy that goes into the cart: the same product with the given quantity and fresh
     * flags and lists.
     */
    public Product addProduct(int quantity) {
        // parent_id and children are not passed on, so the copy has 0 and false for them.
        Product product = new Product(id, quantity, max_quantity, title, description, icon_path, price, type,
                belongs_to, full_title, installation_fees, service_fees, wheel_alignment, tire_agglutination);
        // The constructor takes neither of these fields, so they are copied by hand. Without these
        // two lines the cart copy would hold 0 for both.
        product.damaged_battery_price = damaged_battery_price;
        product.oil_distance_by_km = oil_distance_by_km;
        return product;
    }

    /**
     * The product's sub-services from its service prices. Fees and installation are always
     * charged; wheel alignment and agglutination start checked only when isChecked (a bill
     * already holds them). A battery gets the damaged-battery deduction, priced by its batteries.
     */
    public List<SubService> addSubService(boolean isChecked) {
        // A new list on every call. Nothing here stores it, so it reaches getSubService only
        // through setSubService.
        List<SubService> list = new ArrayList<>();
        // Entries keep this order: fees, installation, alignment, agglutination, then the battery
        // line. For itemTest1 (service_fees 15, the other prices null) the result is one
        // SERVICE_FEES entry at 15.0. For itemTest2 (installation 20, belongs_to TYPE_BATTERY) it
        // is installation at 20.0, then SERVICE_DAMAGED.
        if (service_fees != null) list.add(new SubService(Gdata.SERVICE_FEES, service_fees, true, true, 1));
        if (installation_fees != null)
            list.add(new SubService(Gdata.SERVICE_INSTALLATION, installation_fees, true, true, 1));
        if (wheel_alignment != null)
            list.add(new SubService(Gdata.SERVICE_ARM_WEIGHING, wheel_alignment, true, isChecked, 1));
        if (tire_agglutination != null)
            list.add(new SubService(Gdata.SERVICE_AGGLUTINATION, tire_agglutination, true, isChecked, 1));
        // The constant is on the left, so a null belongs_to gives false instead of throwing.
        if (Gdata.TYPE_BATTERY.equals(belongs_to))
            list.add(new SubService(Gdata.SERVICE_DAMAGED, -1.0, false, true, 1));
        return list;
    }

    /**
     * Like itemTest2 and itemTest3, this returns a fixed sample built from literals, whatever this
     * instance's fields hold.
     */
    public Product itemTest1() {
        return new Product(901, 2, 4, "Engine oil 5W-30", null, null, "45.000", Gdata.CART_PRODUCT,
                Gdata.TYPE_OIL, "Engine oil 5W-30 1L", null, 15d, null, null);
    }

    public Product itemTest2() {
        return new Product(902, 1, 1, "Battery 70Ah", null, null, "350.000", Gdata.CART_PRODUCT,
                Gdata.TYPE_BATTERY, "Battery 70Ah", 20d, null, null, null);
    }

    public Product itemTest3() {
        // Unlike the other two samples, this one has max_quantity 0 and no service prices.
        return new Product(903, 1, 0, "Wheel alignment", null, null, "80.000", Gdata.CART_SERVICE,
                Gdata.TYPE_OTHER, "Wheel alignment", null, null, null, null);
    }

    public int getId() {
        return id;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getMax_quantity() {
        return max_quantity;
    }

    public void setMax_quantity(int max_quantity) {
        this.max_quantity = max_quantity;
    }

    public String getTitle() {
        return title;
    }

    public String getFull_title() {
        // Falls back to title: a product titled "Battery 70Ah" with no full_title returns "Battery
        // 70Ah". The result is null only when both are null.
        return full_title != null ? full_title : title;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon_path() {
        return icon_path;
    }

    public String getPrice() {
        return price;
    }

    public String getType() {
        return type;
    }

    public String getBelongs_to() {
        return belongs_to;
    }

    public int getParent_id() {
        return parent_id;
    }

    public boolean isChildren() {
        return children;
    }

    public ArrayList<Product> getProducts() {
        // The list is created once and kept, so items added to the returned list stay in this
        // product. The other list getters work the same way.
        if (products == null) products = new ArrayList<>();
        return products;
    }

    public double getDamaged_battery_price() {
        return damaged_battery_price;
    }

    public double getOil_distance_by_km() {
        return oil_distance_by_km;
    }

    public List<TireImage> getProduct_details() {
        if (product_details == null) product_details = new ArrayList<>();
        return product_details;
    }

    public List<DamageBattery> getDamageBatteries() {
        if (damaged_batteries == null) damaged_batteries = new ArrayList<>();
        return damaged_batteries;
    }

    public void setDamageBatteries(List<DamageBattery> damageBatteries) {
        // Stores the given list itself. Passing null makes the next getDamageBatteries call create
        // an empty list.
        this.damaged_batteries = damageBatteries;
    }

    /** Fills the slot at index when the list has one, otherwise adds the battery at the end. */
    public void addDamageBattery(int index, DamageBattery damageBattery) {
        // Both branches go through the getter, so a null list is created first. An index past the
        // end leaves no gap: with one battery stored, index 3 adds it at position 1. A negative
        // index reaches set and throws IndexOutOfBoundsException.
        if (index < getDamageBatteries().size())
            getDamageBatteries().set(index, damageBattery);
        else
            getDamageBatteries().add(damageBattery);
    }

    public List<SubService> getSubService() {
        if (subService == null) subService = new ArrayList<>();
        return subService;
    }

    public void setSubService(List<SubService> subService) {
        this.subService = subService;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public boolean isDelete() {
        return delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    public boolean isAddQuantity() {
        return addQuantity;
    }

    public void setAddQuantity(boolean addQuantity) {
        this.addQuantity = addQuantity;
    }
}
