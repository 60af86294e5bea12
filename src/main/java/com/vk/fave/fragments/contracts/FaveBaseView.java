package com.vk.fave.fragments.contracts;

import com.vk.fave.entities.FaveResponseEntries;
import com.vk.lists.PaginationHelper;
import com.vk.newsfeed.presenters.EntriesListPresenter;

/**
 * A list of favourites driven by a {@link FaveBasePresenter}.
 */
public interface FaveBaseView<T extends FaveResponseEntries> extends EntriesListPresenter.View {

    int getDisplayMode();

    boolean isResumed();

    void clearList();

    void scrollToTop();

    /** Shows a loaded page; the first page of a load comes after {@link #clearList()} or a reload. */
    void showEntries(T entries, boolean tabChanged);

    /**
     * The view builds the helper from the given builder, so the list it pages is its own.
     */
    PaginationHelper createPaginationHelper(PaginationHelper.Builder builder);
}
