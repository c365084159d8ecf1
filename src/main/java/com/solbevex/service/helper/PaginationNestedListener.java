/*
 * Paging listener for a NestedScrollView: it asks for more items once the visible extent plus the
 * scroll offset reaches the total scroll range. Example: extent 800, offset 1200 and range 2000
 * triggers loadMoreItems.
 */
package com.solbevex.service.helper;

import androidx.core.widget.NestedScrollView;

abstract class PaginationNestedListener implements NestedScrollView.OnScrollChangeListener {
    abstract void loadMoreItems();
    abstract Boolean isLastPage();
    abstract Boolean isLoading();

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        int extent = v.computeVerticalScrollExtent();
        int range = v.computeVerticalScrollRange();
        int offset = v.computeVerticalScrollOffset();

        if (!isLoading() && !isLastPage()) {
            if ((extent + offset) >= range) {
                loadMoreItems();
            }
        }
    }
}
