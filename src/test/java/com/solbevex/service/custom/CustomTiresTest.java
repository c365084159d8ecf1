/*
 * Fills a CustomTires view with eight tyres on axles 1, 2 and 4. It checks which axle rows and
 * which single or double tyre views show, and that clicking a tyre view hands the listener that
 * view's tyre.
 */
package com.solbevex.service.custom;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.solbevex.service.R;
import com.solbevex.service.models.TireImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomTiresTest {

    /**
     * Tyres group by axle (axles numbered in turn, 1, 2, 4 -> rows 1-3); a side with two tyres
     * shows the pair, and each tyre view hands on its own tyre.
     */
    @Test
    public void tyresGroupByAxleAndSide() {
        // Axle 2 has a normal and a double tyre on each side, so two tyres per side; axles 1 and 4
        // have one per side.
        TireImage r1 = tyre(1, "right", false), l1 = tyre(1, "left", false), l2 = tyre(2, "left", false),
                l2d = tyre(2, "left", true), r2 = tyre(2, "right", false), r2d = tyre(2, "right", true),
                l4 = tyre(4, "left", false), r4 = tyre(4, "right", false);
        CustomTires tires = new CustomTires(Robolectric.buildActivity(Activity.class).setup().get());
        List<TireImage> clicked = new ArrayList<>();
        tires.addList(Arrays.asList(r1, l1, l2, l2d, r2, r2d, l4, r4), clicked::add);

        // The axles fill rows in turn, so axle 4 lands in row 3: rows 1 to 3 show on both sides
        // and row 4 stays gone.
        for (int id : new int[]{R.id.axleR1, R.id.axleL1, R.id.axleR2, R.id.axleL2, R.id.axleR3, R.id.axleL3})
            assertEquals(View.VISIBLE, tires.findViewById(id).getVisibility());
        assertEquals(View.GONE, tires.findViewById(R.id.axleR4).getVisibility());
        // A side with one tyre shows the single layout.
        assertEquals(View.VISIBLE, tires.findViewById(R.id.axleL1).findViewById(R.id.clTireS).getVisibility());
        // A side with two tyres shows the double layout.
        assertEquals(View.VISIBLE, tires.findViewById(R.id.axleL2).findViewById(R.id.clTireD).getVisibility());

        // In a pair, ivTireD holds the first tyre and ivTireDD the one flagged double, as l2, l2d
        // and r2d show.
        int[][] views = {{R.id.axleR1, R.id.ivTireS}, {R.id.axleL2, R.id.ivTireD}, {R.id.axleL2, R.id.ivTireDD},
                {R.id.axleR2, R.id.ivTireDD}, {R.id.axleL3, R.id.ivTireS}, {R.id.axleR3, R.id.ivTireS}};
        for (int[] view : views) tires.findViewById(view[0]).findViewById(view[1]).performClick();
        // Clicks arrive in the order they were made, each with the tyre of its own view.
        assertEquals(Arrays.asList(r1, l2, l2d, r2d, l4, r4), clicked);
    }

    /**
     * Only axle, side and the double flag matter here; the other fields are empty.
     */
    private static TireImage tyre(int axle, String position, boolean isDouble) {
        return new TireImage(axle, "", position, "", null, isDouble);
    }
}
