/*
 * Renders a vehicle licence plate inside a card. At construction it picks one of four plate
 * layouts by the stored country code, binds the text and image views, and can apply one text size
 * to all text from an XML attribute. Callers then fill it field by field or with addVehicle, which
 * shows plate numbers and letters when any number is present and otherwise shows a structure
 * number. The structure view and the number views share the plate by visibility: an Arabic or
 * converted number hides the structure text, addStructure shows it, and clear empties all of them
 * and hides it again.
 */
package com.solbevex.service.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.solbevex.service.R;
import com.solbevex.service.helper.Preferences;
import com.solbevex.service.models.Vehicle;

public class CustomPlate extends CardView {

    private ConstraintLayout mClPlate;
    private ImageView mFlPlateColor;
    private TextView mTvNumberAr;
    private TextView mTvNumberEn;
    private TextView mTvCharAr;
    private TextView mTvCharEn;
    private TextView mTvS;
    private TextView mTvStructure;
    private TextView mTvK;
    private TextView mTvA;

    public CustomPlate(@NonNull Context context) {
        super(context);
        init(null);
    }

    public CustomPlate(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CustomPlate(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * The layout is chosen before any view lookup, so initView always binds against the
     * country-specific layout. Country codes other than the three listed fall back to the generic
     * plate. View.inflate with this as root attaches the layout to the card.
     */
    private void init(AttributeSet attrs) {
        View view;
        switch (Preferences.getInstance().getCountryCode()) {
            case "ng":
                view = View.inflate(getContext(), R.layout.custom_plate_ng, this);
                break;
            case "eg":
                view = View.inflate(getContext(), R.layout.custom_plate_eg, this);
                break;
            case "th":
                view = View.inflate(getContext(), R.layout.custom_plate_th, this);
                break;
            default:
                view = View.inflate(getContext(), R.layout.custom_plate, this);
                break;
        }


        // With null attrs, as from the one-argument constructor, the array holds only defaults, so
        // textSize reads 0 and no size change is applied.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CustomPlate);
        try {
            int plateWidth = typedArray.getInt(R.styleable.CustomPlate_plateWidth, 0);
            int plateHeight = typedArray.getInt(R.styleable.CustomPlate_plateHeight, 0);
            float textSize = typedArray.getFloat(R.styleable.CustomPlate_textSize, 0);

            initView(view);

            // Zero means the attribute was not set, so each layout keeps its own text sizes. Any
            // other value is applied in sp to all eight text views.
            if (textSize != 0)
                changeSize(textSize);
        } finally {
            // Recycled in finally so the array is returned even if view binding throws.
            typedArray.recycle();
        }
    }

    /**
     * Each country layout is expected to define all of these ids, because changeSize and the add
     * methods use the fields without null checks.
     */
    private void initView(View view) {
        mClPlate = view.findViewById(R.id.clPlate);
        mFlPlateColor = view.findViewById(R.id.flPlateColor);
        mTvNumberAr = view.findViewById(R.id.tvPlateNumberAr);
        mTvNumberEn = view.findViewById(R.id.tvPlateNumberEn);
        mTvCharAr = view.findViewById(R.id.tvPlateCharAr);
        mTvCharEn = view.findViewById(R.id.tvPlateCharEn);
        mTvStructure = view.findViewById(R.id.tvPlateStructure);
        mTvK = view.findViewById(R.id.tvK);
        mTvS = view.findViewById(R.id.tvS);
        mTvA = view.findViewById(R.id.tvA);


    }

    private void changeSize(float textSize) {
        mTvNumberAr.setTextSize(textSize);
        mTvNumberEn.setTextSize(textSize);
        mTvCharAr.setTextSize(textSize);
        mTvCharEn.setTextSize(textSize);
        mTvStructure.setTextSize(textSize);
        mTvK.setTextSize(textSize);
        mTvS.setTextSize(textSize);
        mTvA.setTextSize(textSize);
    }

    /**
     * Keeps a 2:1 aspect ratio, so a width of 300 px gives a height of 150.
     */
    private void plateSize(int width) {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mClPlate.getLayoutParams();
        params.width = width;
        params.height = width / 2;
        mClPlate.setLayoutParams(params);
    }

    /**
     * Setting the Arabic number switches the plate to number mode by hiding the structure text.
     * The single-argument addNumberEn does not do this.
     */
    public void addNumberAr(String numberAr) {
        mTvStructure.setVisibility(GONE);
        mTvNumberAr.setText(numberAr);
    }

    public void addNumberEn(String numberEn) {
        mTvNumberEn.setText(numberEn);
    }

    public void addCharAr(String charAr) {
        mTvCharAr.setText(charAr);
    }

    public void addCharEn(String charEn) {
        mTvCharEn.setText(charEn);
    }

    /**
     * Shows the structure text but does not clear number fields that were already set, so call
     * clear first when the view is reused.
     */
    public void addStructure(String structure) {
        mTvStructure.setVisibility(VISIBLE);
        mTvStructure.setText(structure);
    }


    /**
     * Number mode is chosen if either number is non-empty. For example, Arabic "" with English
     * "123" still shows numbers and letters, while null or empty in both falls back to
     * structure_no. Any exception, including one from a null vehicle, is printed and swallowed.
     */
    public void addVehicle(Vehicle vehicle) {
        try {
            String numberAr = vehicle.getCar_plate_numbers_ar();
            String numberEn = vehicle.getCar_plate_numbers_en();
            if ((numberAr != null && !numberAr.isEmpty()) || (numberEn != null && !numberEn.isEmpty())) {
                addNumberAr(vehicle.getCar_plate_numbers_ar());
                addNumberEn(vehicle.getCar_plate_numbers_en());
                addCharAr(vehicle.getCar_plate_letters_ar());
                addCharEn(vehicle.getCar_plate_letters_en());
            } else
                addStructure(vehicle.getStructure_no());
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * The extra parameter only selects this overload, which fills both number views from one
     * Latin-digit string. For example, "123" sets the English view to "123" and the Arabic view to
     * the converted digits.
     */
    public void addNumberEn(String numberEn, boolean isConvert) {
        mTvStructure.setVisibility(GONE);
        mTvNumberEn.setText(numberEn);
        mTvNumberAr.setText(convertNumberEnToAr(numberEn));
    }

    /**
     * Works like the numeric overload, but for letters. Lowercase input passes through unconverted
     * because the converter matches only capitals.
     */
    public void addCharEn(String charEn, boolean isConvert) {
        mTvCharEn.setText(charEn);
        mTvCharAr.setText(convertCharEnToAr(charEn));
    }

    /**
     * Resets to an empty plate in number mode. The plate colour filter and text sizes stay as they
     * were set.
     */
    public void clear() {
        mTvCharEn.setText("");
        mTvCharAr.setText("");
        mTvNumberEn.setText("");
        mTvNumberAr.setText("");
        mTvStructure.setText("");
        mTvStructure.setVisibility(GONE);
    }

    /**
     * Only strings of exactly seven characters, the #RRGGBB form, are applied, and others are
     * ignored. A seven-character string that is not valid hex makes Color.parseColor throw
     * IllegalArgumentException. SRC_IN keeps the image's alpha shape and fills it with the colour.
     */
    public void addKSAColor(String hexCodeColor) {
        if (hexCodeColor != null && hexCodeColor.length() == 7) {
            int color = Color.parseColor(hexCodeColor);
            mFlPlateColor.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Each capital Latin letter is replaced by a fixed character. Chaining the replace calls does
     * not depend on order, because no replacement is a Latin capital that a later call could
     * match. Lowercase letters and other characters stay unchanged.
     */
    private String convertCharEnToAr(String englishChar) {
        return englishChar
                .replace("A", "\u0623")
                .replace("B", "\u0628")
                .replace("J", "\u062d")
                .replace("D", "\u062f")
                .replace("R", "\u0631")
                .replace("S", "\u0633")
                .replace("X", "\u0635")
                .replace("T", "\u0637")
                .replace("E", "\u0639")
                .replace("G", "\u0642")
                .replace("K", "\u0643")
                .replace("L", "\u0644")
                .replace("Z", "\u0645")
                .replace("N", "\u0646")
                .replace("H", "\u0647")
                .replace("U", "\u0648")
                .replace("V", "\u0649")
                .replace("C", "\u062a")
                .replace("F", "\u0641")
                .replace("I", "\u064a")
                .replace("M", "\u062e")
                .replace("O", "\u0630")
                .replace("P", "\u0632")
                .replace("Q", "\u0636")
                .replace("Y", "\u0638")
                .replace("W", "\u063a");
    }

    /**
     * Maps each ASCII digit to a fixed non-ASCII digit character. No output matches a later
     * pattern, so the order of the calls does not matter. Characters that are not digits pass
     * through.
     */
    private String convertNumberEnToAr(String englishNumber) {
        return englishNumber
                .replace("0", "\u06f0")
                .replace("1", "\u06f1")
                .replace("2", "\u06f2")
                .replace("3", "\u06f3")
                .replace("4", "\u0664")
                .replace("5", "\u0665")
                .replace("6", "\u0666")
                .replace("7", "\u0667")
                .replace("8", "\u06f8")
                .replace("9", "\u06f9");
    }
}
