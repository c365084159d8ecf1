/*
 * Draws a vehicle's tire layout as axles, each with a right and a left CustomTirePosition. addList
 * groups the flat tire list by axle, inflates the layout for that axle count and collects fourteen
 * position views by id. It then gives each axle's tires and the click callback to that axle's
 * right and left views, and each view keeps only the tires for its own side. notifyDataSetChanged
 * asks every collected view to reload its images.
 */
package com.solbevex.service.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.solbevex.service.R;
import com.solbevex.service.adapters.OnItemAdapterClickListener;
import com.solbevex.service.models.TireImage;

import java.util.ArrayList;
import java.util.List;

public class CustomTires extends ConstraintLayout {

    private View mView;
    private final List<CustomTirePosition> mTires = new ArrayList<>();

    public CustomTires(@NonNull Context context) {
        super(context);
    }

    public CustomTires(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTires(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Counts 1 to 6 choose a matching layout. Any other count, including 0, 7 or more, uses the
     * seven-axle layout.
     */
    private void initView(int size) {
        switch (size) {
            case 1:
                mView = View.inflate(getContext(), R.layout.custom_tires_1, this);
                break;
            case 2:
                mView = View.inflate(getContext(), R.layout.custom_tires_2, this);
                break;
            case 3:
                mView = View.inflate(getContext(), R.layout.custom_tires_3, this);
                break;
            case 4:
                mView = View.inflate(getContext(), R.layout.custom_tires_4, this);
                break;
            case 5:
                mView = View.inflate(getContext(), R.layout.custom_tires_5, this);
                break;
            case 6:
                mView = View.inflate(getContext(), R.layout.custom_tires_6, this);
                break;
            default:
                mView = View.inflate(getContext(), R.layout.custom_tires_7, this);
                break;
        }
        
        initView();
    }

    /**
     * This order sets the indexing that addList uses: index 2k is the right view and 2k+1 the left
     * view of axle k+1. Every call appends fourteen more entries.
     */
    private void initView() {
        mTires.add(mView.findViewById(R.id.axleR1));
        mTires.add(mView.findViewById(R.id.axleL1));
        mTires.add(mView.findViewById(R.id.axleR2));
        mTires.add(mView.findViewById(R.id.axleL2));
        mTires.add(mView.findViewById(R.id.axleR3));
        mTires.add(mView.findViewById(R.id.axleL3));
        mTires.add(mView.findViewById(R.id.axleR4));
        mTires.add(mView.findViewById(R.id.axleL4));
        mTires.add(mView.findViewById(R.id.axleR5));
        mTires.add(mView.findViewById(R.id.axleL5));
        mTires.add(mView.findViewById(R.id.axleR6));
        mTires.add(mView.findViewById(R.id.axleL6));
        mTires.add(mView.findViewById(R.id.axleR7));
        mTires.add(mView.findViewById(R.id.axleL7));
    }

    public void addList(List<TireImage> list, OnItemAdapterClickListener<TireImage> callback) {
        List<TireImage> axleList = listWithAxle(list);
        initView(axleList.size());

        // There are two views per axle. With 3 axles the loop runs i = 0..5, and i = 4 uses
        // mTires[4], axleR3, with axle group 4 / 2 = 2.
        int size = axleList.size() * 2;
        for (int i = 0; i < size; i++) {
            CustomTirePosition tire = mTires.get(i);
            tire.setVisibility(View.VISIBLE);
            tire.addItem(axleList.get(i / 2).getAxles());
            tire.onItemAdapterClickListener(callback);
        }
    }

    /**
     * Depends on input order. A group starts when the tire's axle is above the last grouped axle
     * and its position differs from the last grouped tire's position. Trace for right1, left1,
     * right2, left2: right1 starts axle 1, right2 is skipped because its position equals "right",
     * and left2 starts axle 2. The new TireImage gets the running group number, not the axle
     * number.
     */
    private List<TireImage> listWithAxle(List<TireImage> tires) {
        List<TireImage> axles = new ArrayList<>();
        int count = 0;
        String position = "";
        for (int i = 0; i < tires.size(); i++) {
            if (count < tires.get(i).getAxle() && !position.equals(tires.get(i).getPosition())) {
                count++;
                TireImage tireAxle = new TireImage(count);
                tireAxle.setAxles(tiresOnAxle(tires.get(i).getAxle(), tires));
                axles.add(tireAxle);

                count = tires.get(i).getAxle();
                position = tires.get(i).getPosition();
            }
        }

        return axles;
    }

    /**
     * Collects every tire on the axle from both sides. CustomTirePosition.addItem later splits
     * them by position.
     */
    private List<TireImage> tiresOnAxle(int axle, List<TireImage> tires) {
        List<TireImage> axleList = new ArrayList<>();
        for (TireImage item : tires) {
            if (item.getAxle() == axle)
                axleList.add(item);
        }
        return axleList;
    }

    public void notifyDataSetChanged() {
        for (CustomTirePosition tire : mTires)
            tire.notifyItemChanged();
    }

}
