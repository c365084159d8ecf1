/*
 * Scroll listener that asks the subclass for the next page when the end of a LinearLayoutManager
 * list comes into view, as long as the subclass reports that it is neither loading nor on the last
 * page.
 */
package com.solbevex.service.helper;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class PaginationListener extends RecyclerView.OnScrollListener {

    /**
     * 0 means unknown; the first onScrolled then takes the current item count as the page size.
     */
    private int mPageSize = 0;
    private final LinearLayoutManager mLayoutManager;

    /**
     * Supporting only LinearLayoutManager for now.
     */
    public PaginationListener(LinearLayoutManager layoutManager) {
        mLayoutManager = layoutManager;
    }

    public abstract void loadMoreItems();
    public abstract Boolean isLastPage();
    public abstract Boolean isLoading();


    public void addPageSize(int pageSize) {
        mPageSize = pageSize;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        int visibleItemCount = mLayoutManager.getChildCount();
        int totalItemCount = mLayoutManager.getItemCount();
        int firstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition();
        if (mPageSize == 0)
            mPageSize = totalItemCount;
        if (!isLoading() && !isLastPage()){
            // Example: page size 20, 20 items, first visible 12 and 8 visible gives 20 >= 20, so
            // loadMoreItems runs, but with only 15 items loaded it does not. A position of -1 when
            // nothing is laid out fails the >= 0 test.
            if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                    && firstVisibleItemPosition >= 0 && totalItemCount >= mPageSize) {
                loadMoreItems();
            }
        }
    }

}
