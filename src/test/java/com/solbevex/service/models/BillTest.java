/*
 * Checks that Bill.getImages, run on a bill parsed by Gson, gathers the products' detail images in
 * product order, takes warranty images only from batteries, and adds nothing for a detail whose
 * image is null.
 */
package com.solbevex.service.models;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.junit.Test;

public class BillTest {

    @Test
    public void imagesFollowTheProductsAndTakeWarrantiesOnlyOfBatteries() {
        // Gson parses leniently here, so unquoted names and values and the null literal are
        // accepted.
        Bill bill = new Gson().fromJson("{products: ["
                + "{belongs_to: battery, product_details: [{image: b1, warranty_image: w1}, {image: null, warranty_image: w2}]},"
                + "{belongs_to: tire, product_details: [{image: t1, warranty_image: w3}, {image: t2}]},"
                + "{belongs_to: oil}]}", Bill.class);
        // Worked: the battery gives b1 and w1, the tyre gives t1 and t2 but not w3, and oil has no
        // details; the battery's second detail, whose image is null, adds nothing, not even w2.
        assertEquals("[b1, w1, t1, t2]", bill.getImages().toString());
    }
}
