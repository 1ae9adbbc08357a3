/*
 * Triggers paging from scrolling. On every scroll it asks the subclass whether a load is running
 * or the end is reached, and calls loadMoreItems when the final item is visible.
 */
package app.core.ui.listener;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for the next page once the last item is shown, unless a page is loading or the last page
 * has been reached.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    private LinearLayoutManager layoutManager;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // findLastVisibleItemPosition gives -1 when nothing is shown, so an empty adapter (count
        // 0, and 0 - 1 = -1) also matches and asks for a page.
        if (!isLoading() && !isLastPage() && layoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1) {
            loadMoreItems();
        }
    }

    public abstract boolean isLastPage();

    public abstract boolean isLoading();

    protected abstract void loadMoreItems();
}
