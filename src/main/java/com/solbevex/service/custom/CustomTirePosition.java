/*
 * Shows the tires on one side of one axle, either as a single tire or as a double pair, and a
 * click on each image reports its TireImage to a shared callback. The rightSide attribute sets the
 * side and also chooses the left or right layout. addItem keeps only tires whose position matches
 * that side and sets single or double mode from how many it kept. notifyItemChanged then uses
 * Glide to load each kept tire's image into the view chosen by its is_double flag and by the mode.
 */
package com.solbevex.service.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.solbevex.service.R;
import com.solbevex.service.adapters.OnItemAdapterClickListener;
import com.solbevex.service.models.TireImage;

import java.util.ArrayList;
import java.util.List;

public class CustomTirePosition extends ConstraintLayout {

    private ConstraintLayout mClTireS;
    private ConstraintLayout mClTireD;
    private ImageView mIvTireS;
    private ImageView mIvTireD;
    private ImageView mIvTireDD;
    private OnItemAdapterClickListener<TireImage> mCallback;
    /**
     * Starts from the doubleTire attribute, and addItem then overwrites it from the tire count.
     */
    private boolean mIsDouble = false;
    private boolean mIsRightPosition = false;
    private final List<TireImage> mList = new ArrayList<>();

    public CustomTirePosition(@NonNull Context context) {
        super(context);
    }

    public CustomTirePosition(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CustomTirePosition(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CustomTirePosition);
        try {
            mIsRightPosition = typedArray.getBoolean(R.styleable.CustomTirePosition_rightSide, false);
            mIsDouble = typedArray.getBoolean(R.styleable.CustomTirePosition_doubleTire, false);

            View view = mIsRightPosition ?
                    View.inflate(getContext(), R.layout.custom_tire_right, this) :
                    View.inflate(getContext(), R.layout.custom_tire_left, this);

            initView(view);
            showTire();
        } finally {
            typedArray.recycle();
        }
    }

    private void initView(View view) {
        mClTireS = view.findViewById(R.id.clTireS);
        mClTireD = view.findViewById(R.id.clTireD);
        mIvTireS = view.findViewById(R.id.ivTireS);
        mIvTireD = view.findViewById(R.id.ivTireD);
        mIvTireDD = view.findViewById(R.id.ivTireDD);

        // Clicks need onItemAdapterClickListener to have been called first. With an empty list,
        // nothing is reported.
        mIvTireS.setOnClickListener(v -> {
            if (!mList.isEmpty())
                mCallback.onItemClicked(mList.get(0));
        });
        // In a pair, this view reports the tire that is not flagged is_double: if item 0 is double
        // it reports item 1, otherwise item 0. ivTireDD does the reverse, which matches where
        // notifyItemChanged loads each image.
        mIvTireD.setOnClickListener(v -> {
            if (mList.size() > 1) {
                int pos = mList.get(0).getIs_double() ? 1 : 0;
                mCallback.onItemClicked(mList.get(pos));
            }
        });
        mIvTireDD.setOnClickListener(v -> {
            if (mList.size() > 1) {
                int pos = mList.get(1).getIs_double() ? 1 : 0;
                mCallback.onItemClicked(mList.get(pos));
            }
        });
    }

    /**
     * Items are appended, not replaced, so repeated calls accumulate. Any count other than one,
     * including zero, selects double mode: two right-side tires give double, and one gives single.
     */
    public void addItem(List<TireImage> list) {
        for (TireImage item : list) {
            if (item.getPosition().equals(mIsRightPosition ? "right" : "left"))
                mList.add(item);
        }

        mIsDouble = mList.size() != 1;
        showTire();
    }

    private void showTire() {
        if (mIsDouble) {
            mClTireS.setVisibility(GONE);
            mClTireD.setVisibility(VISIBLE);
        } else {
            mClTireS.setVisibility(VISIBLE);
            mClTireD.setVisibility(GONE);
        }
    }

    public void onItemAdapterClickListener(OnItemAdapterClickListener<TireImage> callback) {
        this.mCallback = callback;
    }

    /**
     * An item with no path clears all three images, though a later item in the same loop can load
     * one of them again. Flagged tires load into ivTireDD. Other tires load into ivTireD in double
     * mode, or into ivTireS otherwise.
     */
    public void notifyItemChanged() {
        for (TireImage item : mList) {
            if (item.getPath() == null || item.getPath().isEmpty()) {
                mIvTireS.setImageDrawable(null);
                mIvTireD.setImageDrawable(null);
                mIvTireDD.setImageDrawable(null);
                continue;
            }

            if (item.getIs_double())
                Glide.with(getContext()).load(item.getPath()).into(mIvTireDD);
            else
                Glide.with(getContext()).load(item.getPath()).into(mIsDouble ? mIvTireD : mIvTireS);
        }
    }
}
