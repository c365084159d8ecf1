/*
 * Shopping cart that holds chosen products and their per-category counters, decides whether a
 * product may be added, and prices the cart. addToCart checks the brand-count cap (maxLimit
 * against MaxBrands), then the unit cap (MaxQuantity.checkQuantity), then category compatibility.
 * Every add or remove adjusts maxLimit and saves the cart through Preferences, so the counters
 * stay in step with products.
 */
package com.solbevex.service.models;

import com.solbevex.service.connections.request.ProductRequest;
import com.solbevex.service.helper.Gdata;
import com.solbevex.service.helper.Preferences;
import com.solbevex.service.helper.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Cart {

    private int billId = 0;
    private double vat = 0;
    private boolean useVat = false;
    private List<Product> products = new ArrayList<>();
    /**
     * Counts cart products per category once per product, whatever the quantity, and is compared
     * with MaxBrands.
     */
    private Map<String, Integer> maxLimit = new HashMap<>();
    private MaxBrands maxBrands =  new MaxBrands();
    private MaxQuantity maxQuantity = new MaxQuantity();

    public int getBillId() {
        return billId;
    }

    public void setBillId(int billId) {
        this.billId = billId;
    }

    public double getVat() {
        return vat;
    }

    public void setVat(double vat) {
        this.vat = vat;
    }

    public boolean isUseVat() {
        return useVat;
    }

    public void setUseVat(boolean useVat) {
        this.useVat = useVat;
    }

    public int getMaxLimit(String brand) {
        return maxLimit.get(brand) != null ? maxLimit.get(brand):0;
    }

    public void setMaxLimit(Map<String, Integer> map) {
        maxLimit = map;
    }

    /**
     * Only CART_PRODUCT items are counted. Callers pass +1 on add and -1 on removal, so the entry
     * tracks product count, not units.
     */
    public void addMaxLimit(Product product,int quantity) {
        if(product.getType().equals(Gdata.CART_PRODUCT)){
            int maxLimitValue = maxLimit.get(product.getBelongs_to()) != null ? maxLimit.get(product.getBelongs_to()) : 0;
            maxLimit.put(product.getBelongs_to(), maxLimitValue + quantity);
        }
    }

    public MaxBrands getMaxBrands() {
        return maxBrands;
    }

    public void setMaxBrands(MaxBrands maxBrands) {
        if(maxBrands != null) this.maxBrands = maxBrands;
    }

    public MaxQuantity getMaxQuantity() {
        return maxQuantity;
    }

    public void setMaxQuantity(MaxQuantity maxQuantity) {
        if(maxQuantity != null)  this.maxQuantity = maxQuantity;
    }
    public List<Product> getProducts() {
        return products;
    }

    public void setProducts(List<Product> products) {
        this.products = products;
    }

    /**
     * Merges checked sub-services across products by name and adds a "total" entry holding a
     * Double, so the map's values are of mixed types. Example: products of quantity 2 and 1, each
     * with a checked plus service priced 10, become one entry priced 20 + 10 = 30 and a total of
     * 30; a minus service subtracts instead.
     */
    public Map<String, Object> otherService() {
        Map<String,Object> otherServiceMap = new HashMap<>();
        List<SubService> otherServiceList = new ArrayList<>();
        double total = 0;
        for (Product product : products)
            for (SubService subService : product.getSubService())
                if (subService.isChecked() ) {
                    double price = subService.getPrice() * product.getQuantity();
                    SubService subServiceOld = null;
                    for (SubService listedService:otherServiceList){
                        if (listedService.getName().equals(subService.getName())) {
                            subServiceOld = listedService;
                            break;
                        }
                    }
                    // The damaged service ignores the unit price and sums the product's damage
                    // battery prices, skipping -1 entries.
                    if (subService.getName().equals(Gdata.SERVICE_DAMAGED)) {
                        price = 0;
                        for (DamageBattery damageBattery : product.getDamageBatteries())
                            if(damageBattery.getPrice() != -1) price += damageBattery.getPrice();
                    }
                    // A merged entry keeps the quantity of the product that created it; only its
                    // price grows.
                    if (subServiceOld != null) subServiceOld.setPrice(subServiceOld.getPrice() + price);
                    else otherServiceList.add(new SubService(subService.getName(),
                                price, subService.isPlus(), subService.isChecked(),
                                product.getQuantity()));
                }
        for (SubService subService: otherServiceList) {
            otherServiceMap.put(subService.getName(), subService);
            if (subService.isPlus()) total += subService.getPrice();
            else total -= subService.getPrice();
        }
        otherServiceMap.put("total", total);
        return otherServiceMap;
    }

    /**
     * Prices are strings parsed here, so a non-numeric price throws NumberFormatException.
     * Example: price "12.5" with quantity 2 adds 25.
     */
    public double getTotal() {
        double total = 0;
        for (Product product : products)
            total += Double.parseDouble(product.getPrice()) * product.getQuantity();
        return total;
    }

    public ArrayList<ProductRequest> productRequests() {
        ArrayList<ProductRequest> productRequests = new ArrayList<>();
        for (Product product : products) {
            ProductRequest productRequest = new ProductRequest(product.getId(), product.getQuantity(), product.getMax_quantity());
            productRequest.addOtherService(product);
            productRequests.add(productRequest);
        }
        return productRequests;
    }

    public ArrayList<ProductRequest> productRequests(List<TireImage> images) {
        ArrayList<ProductRequest> productRequests = new ArrayList<>();
        for (Product product : products) {
            ProductRequest productRequest = new ProductRequest(product.getId(), product.getQuantity(), product.getMax_quantity());
            productRequest.addOtherService(product);
            productRequest.addProductDetails(product.getId(), images, product.getBelongs_to());
            productRequests.add(productRequest);
        }
        return productRequests;
    }

    /**
     * VAT is a fraction: vat 0.15 on a total of 100 gives 115. A zero or negative vat returns the
     * total unchanged.
     */
    public double getTotalAfterVat(double total) {
        return getVat() > 0 ? total + (getVat() * total) : total;
    }

    /**
     * Oil and filter may share the cart with each other and with any category except tire and
     * battery. Any other category requires every cart product to be in that same category.
     * Example: with oil in the cart, adding a tire returns false.
     */
    private boolean isCategoryAvailable(Product productParam) {
        for (Product product : products) {
            if (!productParam.getBelongs_to().equals(Gdata.TYPE_OIL) && !productParam.getBelongs_to().equals(Gdata.TYPE_FILTER)) {
                if (!productParam.getBelongs_to().equals(product.getBelongs_to())) return false;
            }else {
                if((product.getBelongs_to().equals(Gdata.TYPE_TIRE) || product.getBelongs_to().equals(Gdata.TYPE_BATTERY))) return false;
            }
        }
        return true;
    }

    /**
     * Returns either a string resource id for a refusal or a ProductStatus value. A product
     * already in the cart is removed only when it is flagged selected, acting as a toggle;
     * otherwise nothing changes.
     */
    public int addToCart(Product productParam) {
        Product productOld = null;
        for (Product pro : products)
            if (pro.getId() == productParam.getId()) {
                productOld = pro;
                break;
            }
        if (productOld == null) {
            // Starts at 1 for the new item and adds the units of same-category cart products, so
            // the cap check sees the category total after the add.
            int quantity = 1;
            if (productParam.getType().equals(Gdata.CART_PRODUCT)) {
                for (Product product : products)
                    if (product.getType().equals(Gdata.CART_PRODUCT)
                            && isSameCategory(product.getBelongs_to(), productParam.getBelongs_to())) {
                        quantity = quantity +product.getQuantity();
                        // Refuses when the category already holds as many distinct products as
                        // MaxBrands allows. This runs only if a same-category product exists.
                        if(checkMaxLimit(productParam.getBelongs_to()))
                            return Utils.getResId("you_cannot_add_more_brand_" + productParam.getBelongs_to());
                    }
            }
            // A result of 0 means the category is barred, 1 means the unit cap would be passed,
            // and -1 (within the cap or no cap) falls through to the category check.
            switch (getMaxQuantity().checkQuantity(quantity,productParam.getBelongs_to())){
                case 0:return Utils.getResId("this_vehicle_is_not_allowed_to_purchase_" + productParam.getBelongs_to());
                case 1:return Utils.getResId("you_cannot_add_more_" + productParam.getBelongs_to());
                default:{
                    if(isCategoryAvailable(productParam)) return addProductToCart(productParam);
                    return Utils.getResId("already_" +
                            products.get(0).getBelongs_to() + "_with_another");
                }
            }
        }else if (productParam.isSelect()) {
            products.remove(productOld);
            addMaxLimit(productParam,-1);
            Preferences.getInstance().saveCart(this);
            return ProductStatus.REMOVE.getValue();
        }
        return ProductStatus.NOTING.getValue();
    }

    private int addProductToCart(Product productParam) {
        Product product = productParam.addProduct(1);
        product.setSubService(product.addSubService(false));
        products.add(product);
        addMaxLimit(productParam,1);
        Preferences.getInstance().saveCart(this);
        return ProductStatus.ADDED.getValue();
    }

    /**
     * Sets productParam's select flag to whether its id is in the cart. With isUpdate, the
     * counters are rebuilt by visiting every product, so the loop cannot stop early, and the cart
     * is then saved.
     */
    public void productFoundInCart(Product productParam, boolean isUpdate) {
        if(isUpdate) setMaxLimit(new HashMap<>());
        boolean selected = false;
        for (Product product : products) {
            if(isUpdate)addMaxLimit(product,1);
            if (product.getId() == productParam.getId()) {
                selected = true;
                if(!isUpdate)break;
            }
        }
        if(isUpdate)Preferences.getInstance().saveCart(this);
        productParam.setSelect(selected);
    }

    /**
     * Seeds an empty cart once from the stored vehicle's preselected products. Returns true only
     * when it seeds; a non-empty cart returns false and leaves the preference unset.
     */
    public boolean addSelectedProductToCart(List<Product> subServiceProducts) {
        if(!Preferences.getInstance().isProductSelected()){
            Vehicle vehicle = Preferences.getInstance().getVehicle();
            if(products.isEmpty() ){
                for(Product product :vehicle.getSelected_products()){
                    Product p = product.addProduct(product.getMax_quantity());
                    p.setSubService(product.addSubService(false));
                    p.setSelect(true);
                    p.setMax_quantity(0);
                    products.add(p);
                    for (Product suggestedProduct:subServiceProducts)
                        if(p.getId() == suggestedProduct.getId()) suggestedProduct.setSelect(true);
                    addMaxLimit(p,1);
                }
                Preferences.getInstance().saveCart(this);
                Preferences.getInstance().saveProductSelected(true);
                return true;
            }
        }
        return false;
    }

    /**
     * Cart products of TYPE_OTHER never match, so they neither add to quantity sums nor trigger
     * the brand cap.
     */
    private boolean isSameCategory(String oldCategory, String productBelongsTo){
        if(oldCategory.equals(Gdata.TYPE_OTHER)) return false;
        return productBelongsTo.equals(oldCategory);
    }

    private boolean checkMaxLimit(String belongTo){
        return getMaxLimit(belongTo) ==  getMaxBrands().getValue(belongTo);
    }

}
