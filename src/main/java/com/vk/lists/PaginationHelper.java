package com.vk.lists;

import java.util.List;

import io.reactivex.Observable;

/**
 * Loads a list page by page through its {@link DataProvider}: by offset, until the provider reports
 * the end, or, once a total count is set, until the data set holds that many items.
 */
public class PaginationHelper {

    public interface DataProvider<T> {
        Observable<T> reload(PaginationHelper helper, boolean isPullToRefresh);

        Observable<T> loadNext(int offset, PaginationHelper helper);

        /** Subscribes to a page being loaded and shows it. */
        void loadData(Observable<T> load, boolean tabChanged, PaginationHelper helper);
    }

    public static class Builder {
        private final DataProvider<?> provider;
        /**
         * Stored for getPageSize; nothing here passes it to the provider.
         */
        private int pageSize = 20;
        /**
         * 0 loads the next page only once the last row itself is shown.
         */
        private int preloadCount;
        /**
         * Required: reload, onScrolled and count-based hasMore all use it.
         */
        private List<?> dataSet;

        Builder(DataProvider<?> provider) {
            this.provider = provider;
        }

        public Builder setPageSize(int pageSize) {
            this.pageSize = pageSize;
            return this;
        }

        public Builder setPreloadCount(int preloadCount) {
            this.preloadCount = preloadCount;
            return this;
        }

        /** The list the loaded items go to: cleared on reload, and counted by count pagination. */
        public Builder setDataSet(List<?> dataSet) {
            this.dataSet = dataSet;
            return this;
        }

        public PaginationHelper build() {
            return new PaginationHelper(this);
        }
    }

    public static Builder createBuilder(DataProvider<?> provider) {
        return new Builder(provider);
    }

    @SuppressWarnings("rawtypes")
    private final DataProvider provider;
    private final int pageSize;
    private final int preloadCount;
    private final List<?> dataSet;
    /**
     * Kept by the provider through setOffset when paging to the end; with a total count, loadNext
     * sets it from the data set's size.
     */
    private int offset;
    /**
     * -1 means no total: paging then runs until setEndReached(true).
     */
    private int totalCount = -1;
    private boolean endReached;
    private boolean loading;

    private PaginationHelper(Builder builder) {
        provider = builder.provider;
        pageSize = builder.pageSize;
        preloadCount = builder.preloadCount;
        dataSet = builder.dataSet;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setEndReached(boolean endReached) {
        this.endReached = endReached;
    }

    public boolean hasMore() {
        // With a total, 40 of 45 loaded gives true and 45 of 45 gives false.
        return totalCount >= 0 ? dataSet.size() < totalCount : !endReached;
    }

    /** Loads the first page again. */
    @SuppressWarnings("unchecked")
    public void reload() {
        // Reset before provider.reload, so the first page starts at offset 0 with no end or total
        // left over.
        offset = 0;
        totalCount = -1;
        endReached = false;
        dataSet.clear();
        // Runs even while another page loads; the loading flag is not checked here.
        load(provider.reload(this, false));
    }

    /** Loads the page after the items loaded so far, if there is one and no load is running. */
    @SuppressWarnings("unchecked")
    public void loadNext() {
        // Keeps repeated scroll events from starting a second load of the same page.
        if (loading || !hasMore()) return;
        // With a total, the next page starts after what is held: 40 items give offset 40.
        if (totalCount >= 0) offset = dataSet.size();
        load(provider.loadNext(offset, this));
    }

    /** Called as the list scrolls: loads the next page when the last shown row nears the end. */
    public void onScrolled(int lastVisiblePosition) {
        // With 30 items and preloadCount 5, row 24 or later loads; an empty list loads on any
        // position.
        if (lastVisiblePosition >= dataSet.size() - 1 - preloadCount) loadNext();
    }

    @SuppressWarnings("unchecked")
    private void load(Observable<?> load) {
        // Set before loadData; doFinally clears it on completion, error or dispose, so loadData
        // must subscribe or loadNext stays blocked.
        loading = true;
        provider.loadData(load.doFinally(() -> loading = false), false, this);
    }
}
