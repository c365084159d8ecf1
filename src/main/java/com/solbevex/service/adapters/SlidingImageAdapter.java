/*
 * Backs a ViewPager with one page per image URL, each loaded into an ImageView with Glide. Pages
 * are inflated and added in instantiateItem and removed in destroyItem, with the page view itself
 * used as the key. When built with mIsInsideAdapter set, tapping an image opens
 * LargeSliderActivity with the whole list.
 */
package com.solbevex.service.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.solbevex.service.R;
import com.solbevex.service.activities.LargeSliderActivity;

import java.util.ArrayList;

public class SlidingImageAdapter extends PagerAdapter {


    private final ArrayList<String> mImages;
    private final LayoutInflater inflater;
    private final Context mContext;
    private final boolean mIsInsideAdapter;

    public SlidingImageAdapter(Context context, ArrayList<String> images, boolean mIsInsideAdapter) {
        this.mContext = context;
        this.mImages = images;
        this.mIsInsideAdapter = mIsInsideAdapter;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mImages.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup view, int position) {
        View imageLayout = inflater.inflate(R.layout.slidingimages_layout_main, view, false);
        ImageView imageView = imageLayout.findViewById(R.id.image);
        Glide.with(mContext).load(mImages.get(position)).into(imageView);
        // The returned layout doubles as the page key, which is why isViewFromObject only has to
        // compare it with the view.
        view.addView(imageLayout, 0);
        if (mIsInsideAdapter) {
            imageView.setOnClickListener(v -> openLargeActivity(v.getContext()));
        }
        return imageLayout;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    /**
     * Returning null here and ignoring restoreState means no pager state is kept when the pager is
     * recreated.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }

    private void openLargeActivity(Context context) {
        Intent intent = new Intent(context, LargeSliderActivity.class);
        // The full URL list is passed under "photos", not only the tapped image.
        intent.putStringArrayListExtra("photos", mImages);
        context.startActivity(intent);
    }
}
