/*
 * Subclasses supply the loading and last-page state. onScrolled reads that state on each scroll
 * event and calls loadMoreItems or onScrolledToTop.
 */
package paging;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** Asks for the next page when a list is scrolled to its last item, unless loading or at the last page. */
public abstract class PaginationScrollListener extends RecyclerView.OnScrollListener {

    private final LinearLayoutManager layoutManager;

    public PaginationScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int first = layoutManager.findFirstVisibleItemPosition();
        // This fires on every upward scroll event while the first item is visible, not just once.
        if (first == 0 && dy < 0) {
            onScrolledToTop();
        }
        // Only downward scrolls count. For example, first visible 17 plus 3 children reaches 20
        // items, so the next page is asked for. isLoading must turn true before the next event, or
        // the request repeats.
        if (!isLoading() && !isLastPage() && dy > 0
                && first + layoutManager.getChildCount() >= layoutManager.getItemCount()) {
            loadMoreItems();
        }
    }

    public abstract boolean isLastPage();

    public abstract boolean isLoading();

    protected abstract void loadMoreItems();

    public abstract void onScrolledToTop();
}
