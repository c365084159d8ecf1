/*
 * Selectable tile that shows a label and an optional image taken from the android:text and
 * android:src XML attributes. setSelect applies the gold curved background and white text and
 * marks the tile selected. showUnselected only makes it visible and clears the flag, without
 * changing the background or text color. isSelected reports this flag rather than the View's own
 * selection state.
 */
package com.solbevex.service.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.solbevex.service.R;

public class CustomChoose extends ConstraintLayout {
	private final TextView mTvName;
	private final ConstraintLayout mConstraintLayout;
	/**
	 * Starts true, so a tile reports selected until showUnselected runs.
	 */
	private boolean mIsSelected = true;

	public CustomChoose(Context context, AttributeSet attrs) {
		super(context, attrs);

		View view = inflate(context, R.layout.custom_choose, this);
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CustomChoose);
		try {
			String name = typedArray.getString(R.styleable.CustomChoose_android_text);
			Drawable image = typedArray.getDrawable(R.styleable.CustomChoose_android_src);

			mConstraintLayout = view.findViewById(R.id.clImage);
			mTvName = view.findViewById(R.id.tvName);
			ImageView ivImage = view.findViewById(R.id.ivImage);

			mTvName.setText(name);
			if (image != null)
				ivImage.setImageDrawable(image);
		} finally {
			// Recycled in finally so the TypedArray is released even if a lookup throws.
			typedArray.recycle();
		}
	}

	public void setSelect() {
		mConstraintLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.curved_solid_fifteen_gold));
		mTvName.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
		mIsSelected = true;
	}

	@Override
	public boolean isSelected() {
		return mIsSelected;
	}

	public void showUnselected() {
		setVisibility(VISIBLE);
		mIsSelected = false;
	}
}
