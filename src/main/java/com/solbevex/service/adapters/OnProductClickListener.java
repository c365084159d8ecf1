/*
 * Callback that receives the product tapped in a product list.
 */
package com.solbevex.service.adapters;

import com.solbevex.service.models.Product;

public interface OnProductClickListener {

    void onProductClicked(Product product);
}
