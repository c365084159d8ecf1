/*
 * Wraps a subclass's rows with an optional loading row at the end. The subclass reports its row
 * count, view types, holders and binding through the four abstract methods. This class answers
 * RecyclerView's calls with one extra position at index itemCount() while the loader is on.
 * isLoaderVisible switches that row and sends a matching insert or remove.
 */
package com.solbevex.service.helper;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solbevex.service.R;

import java.util.ArrayList;

/**
 * Base of the paged lists: the subclass binds its rows, and while a page loads a loading row
 * follows them.
 */
public abstract class PaginationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * -1 marks the loader, so subclasses must return other values from addItemViewType.
     */
    private static final int VIEW_TYPE_LOADING = -1;
    private boolean mIsLoaderVisible = false;

    /**
     * list is the subclass's own row list, which it counts and binds itself.
     */
    public PaginationAdapter(ArrayList<?> list) {
    }

    public abstract RecyclerView.ViewHolder addCreateViewHolder(ViewGroup parent, int viewType);

    public abstract int itemCount();

    public abstract void addBindViewHolder(RecyclerView.ViewHolder holder, int position);

    public abstract int addItemViewType(int position);

    public void isLoaderVisible(boolean visible) {
        // Repeats are ignored so inserts and removes stay paired; a second insert would make
        // RecyclerView expect a row that getItemCount does not report.
        if (mIsLoaderVisible == visible) return;
        mIsLoaderVisible = visible;
        // The loader sits at index itemCount(), so with 20 rows it is inserted or removed at
        // position 20; the rows must not change without a notify while it shows, or this index
        // points elsewhere.
        if (visible) notifyItemInserted(itemCount());
        else notifyItemRemoved(itemCount());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_LOADING)
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_loading, parent, false)) {
            };
        return addCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The loading row needs no binding.
        if (getItemViewType(position) != VIEW_TYPE_LOADING) addBindViewHolder(holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        // The flag is checked first, so with the loader hidden every position goes to the
        // subclass.
        return mIsLoaderVisible && position == itemCount() ? VIEW_TYPE_LOADING : addItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return itemCount() + (mIsLoaderVisible ? 1 : 0);
    }
}
