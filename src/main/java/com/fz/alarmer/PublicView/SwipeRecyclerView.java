/*
 * A vertical LinearLayout holds a SwipeRefreshLayout around the RecyclerView, with a footer
 * TextView below it for the loading and no-more text. Two flags gate loading: loadingMore blocks a
 * second onLoadMore until stopLoading runs, and noMore blocks loading until a refresh clears it.
 * Many of the public methods are aliases that end in stopRefreshing, stopLoading or
 * showNoMoreData.
 */
package com.fz.alarmer.PublicView;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A list that refreshes when pulled down and asks for more when scrolled to its end. The owner
 * says when a refresh or a load is done, and when there is no more data.
 */
public class SwipeRecyclerView extends LinearLayout {

	public interface OnLoadListener {
		void onRefresh();

		void onLoadMore();
	}

	private final SwipeRefreshLayout refreshLayout;
	private final RecyclerView recyclerView;
	private final TextView footer;
	private OnLoadListener listener;
	/**
	 * Set when onLoadMore is called and cleared only by stopLoading, so the owner must call a
	 * completion method after every load or no further load starts.
	 */
	private boolean loadingMore;
	/**
	 * Set by showNoMoreData and cleared only by refresh; while it is set, scrolling never loads
	 * and stopLoading leaves the footer showing.
	 */
	private boolean noMore;

	public SwipeRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		refreshLayout = new SwipeRefreshLayout(context);
		recyclerView = new RecyclerView(context);
		recyclerView.setLayoutManager(new LinearLayoutManager(context));
		refreshLayout.addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Height 0 with weight 1 gives the refresh area all the height the footer leaves.
		addView(refreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		footer.setPadding(0, 16, 0, 16);
		footer.setVisibility(GONE);
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refresh();
			}
		});
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView view, int dx, int dy) {
				// The cast relies on the LinearLayoutManager set in the constructor; another
				// manager set through getRecyclerView would throw here.
				LinearLayoutManager manager = (LinearLayoutManager) view.getLayoutManager();
				// Loads only on a downward scroll, while nothing else is running, once the last
				// item shows; with 20 items, position 19 visible meets 19 >= 19.
				if (dy > 0 && !loadingMore && !noMore && !refreshLayout.isRefreshing() && listener != null
						&& manager.findLastVisibleItemPosition() >= manager.getItemCount() - 1) {
					loadingMore = true;
					footer.setText("正在加载…");
					footer.setVisibility(VISIBLE);
					listener.onLoadMore();
				}
			}
		});
	}

	private void refresh() {
		// Cleared before the listener runs, so that scrolling can load again after a refresh that
		// follows the end of the data.
		noMore = false;
		footer.setVisibility(GONE);
		if (listener != null) {
			listener.onRefresh();
		}
	}

	public RecyclerView getRecyclerView() {
		return recyclerView;
	}

	public void setAdapter(RecyclerView.Adapter adapter) {
		recyclerView.setAdapter(adapter);
	}

	public void setOnLoadListener(OnLoadListener listener) {
		this.listener = listener;
	}

	/** true shows the spinner and refreshes. */
	public void setRefreshing(boolean refreshing) {
		// A spinner set from code does not go through the pull listener, so refresh is called here
		// directly.
		refreshLayout.setRefreshing(refreshing);
		if (refreshing) {
			refresh();
		}
	}


	/** Refreshes as a pull down does. */
	public void onRefresh() {
		setRefreshing(true);
	}

	/** The refresh is done. */
	public void stopRefreshing() {
		refreshLayout.setRefreshing(false);
	}

	public void refreshComplete() {
		stopRefreshing();
	}

	public void loadComplete() {
		complete();
	}

	public void finishRefresh() {
		stopRefreshing();
	}

	public void finishLoadMore() {
		stopLoading();
	}

	public void setNoMoreData(String message) {
		showNoMoreData(message);
	}

	/** The refresh or load is done. */
	public void complete() {
		stopRefreshing();
		stopLoading();
	}

	/** The load failed: done, nothing more shown. */
	public void onError() {
		complete();
	}

	public void stopLoadingMore() {
		stopLoading();
	}

	/** The load of more is done. */
	public void stopLoading() {
		loadingMore = false;
		// If the end was reached during this load, the footer keeps showing the no-more message.
		if (!noMore) {
			footer.setVisibility(GONE);
		}
	}

	public void onNoMore(String message) {
		showNoMoreData(message);
	}

	/** There is no more data: the message shows at the end and no more is asked for. */
	public void showNoMoreData(String message) {
		noMore = true;
		footer.setText(message);
		footer.setVisibility(VISIBLE);
	}
}
