/*
 * Builds a title bar from the custom_toolbar layout, set up by XML attributes for the title, back
 * button, search view and header style. init inflates the layout, binds the views and applies the
 * attributes. The public methods then change the title, replace the back action, expose the search
 * view, and show or hide the user info block.
 */
package com.solbevex.service.custom;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.solbevex.service.R;

public class CustomToolbar extends ConstraintLayout {

    private ConstraintLayout mClInfo;
    private TextView mTvTitle;
    private TextView mTvTitlePlus;
    private View mSearchView;
    private TextView mTvUserName;
    private ImageView mIvBack;

    public CustomToolbar(@NonNull Context context) {
        super(context);
        init(null);
    }

    public CustomToolbar(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CustomToolbar(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * View.inflate with this as root attaches the layout and returns this view. view and this
     * therefore search the same tree, so vSearch is found without the view prefix.
     */
    private void init(AttributeSet attrs) {
        View view = View.inflate(getContext(), R.layout.custom_toolbar, this);

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CustomToolbar);
        try {
            String title = typedArray.getString(R.styleable.CustomToolbar_toolbarTitle);
            boolean isSearch = typedArray.getBoolean(R.styleable.CustomToolbar_search, false);
            boolean isHeader = typedArray.getBoolean(R.styleable.CustomToolbar_header, false);
            // Back is shown by default, while search and header are off when their attributes are
            // absent.
            boolean isBack = typedArray.getBoolean(R.styleable.CustomToolbar_back, true);

            ImageView ivHeader = view.findViewById(R.id.flHeader);
            ImageView ivBackground = view.findViewById(R.id.ivBackground);
            FrameLayout flPaddingTop = view.findViewById(R.id.flPaddingTop);


            initView(view);

            mTvTitle.setText(title);

            // The default back action casts the context to Activity and finishes it. The toolbar
            // must therefore have an Activity context, unless onBackClicked replaces this
            // listener.
            mIvBack.setOnClickListener(v -> ((Activity) getContext()).finish());

            // INVISIBLE rather than GONE keeps the back button's space in the layout.
            if (!isBack)
                mIvBack.setVisibility(INVISIBLE);

            if (isSearch)
                mSearchView.setVisibility(VISIBLE);

            // Header style shows the header image and the top padding frame and hides the plain
            // background.
            if (isHeader) {
                ivHeader.setVisibility(VISIBLE);
                flPaddingTop.setVisibility(VISIBLE);
                ivBackground.setVisibility(View.GONE);
            }

        } finally {
            typedArray.recycle();
        }
    }

    private void initView(View view) {
        mClInfo = view.findViewById(R.id.clInfo);
        mTvTitle = view.findViewById(R.id.tvToolbarTitle);
        mTvTitlePlus = view.findViewById(R.id.tvTitlePlus);
        mSearchView = findViewById(R.id.vSearch);
        mTvUserName = view.findViewById(R.id.tvUserName);
        mIvBack = view.findViewById(R.id.ivBack);
    }

    /**
     * Replaces the default listener that finishes the Activity, because a View keeps only one
     * click listener.
     */
    public void onBackClicked(OnClickListener callback) {
        mIvBack.setOnClickListener(callback);
    }

    public void setTitle(int resId) {
        mTvTitle.setText(resId);
    }

    public void setTitle(String title) {
        mTvTitle.setText(title);
    }

    public void setTitlePlus(String title) {
        mTvTitlePlus.setText(title);
    }

    public View getSearchView() {
        return mSearchView;
    }

    public void showInfoView(String userName) {
        mClInfo.setVisibility(VISIBLE);
        mTvUserName.setText(userName);
    }

    public void hideInfoView() {
        mClInfo.setVisibility(GONE);
    }
}
