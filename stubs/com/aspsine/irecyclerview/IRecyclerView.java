// Small working replacement for the aspsine IRecyclerView library (not served): a RecyclerView whose
// adapter is wrapped with a refresh header row and a header row before the items (so item holders
// report adapter positions from 2, as the library does) and a load-more footer row after them.
// Pulling down at the top refreshes; pushing up when the footer shows, or scrolling to it, loads more.
package com.aspsine.irecyclerview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class IRecyclerView extends android.support.v7.widget.RecyclerView {
    static final int REFRESH_HEADER = Integer.MIN_VALUE;
    static final int HEADER = Integer.MIN_VALUE + 1;
    static final int LOAD_MORE_FOOTER = Integer.MIN_VALUE + 2;

    private final FrameLayout refreshHeaderContainer;
    private final LinearLayout headerContainer;
    private final FrameLayout loadMoreFooterContainer;
    private View loadMoreFooterView;
    private Adapter iAdapter;
    private OnRefreshListener onRefreshListener;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean refreshing;
    private boolean atEnd;
    private float downY;

    public IRecyclerView(Context context) {
        this(context, null);
    }

    public IRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshHeaderContainer = new FrameLayout(context);
        headerContainer = new LinearLayout(context);
        headerContainer.setOrientation(LinearLayout.VERTICAL);
        loadMoreFooterContainer = new FrameLayout(context);
        refreshHeaderContainer.setVisibility(GONE);
        // Only these two layout attributes are read. The library's refreshEnabled and
        // loadMoreEnabled switches are absent here, so refresh and load-more are always on.
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                int layout = attrs.getAttributeResourceValue(i, 0);
                if ("refreshHeaderLayout".equals(attrs.getAttributeName(i)) && layout != 0) {
                    setRefreshHeaderView(layout);
                } else if ("loadMoreFooterLayout".equals(attrs.getAttributeName(i)) && layout != 0) {
                    setLoadMoreFooterView(layout);
                }
            }
        }
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(@NonNull android.support.v7.widget.RecyclerView view, int dx, int dy) {
                boolean shown = footerShown();
                if (dy > 0 && shown && !atEnd) {
                    loadMore();
                }
                atEnd = shown;
            }
        });
    }

    public void setIAdapter(Adapter adapter) {
        iAdapter = adapter;
        setAdapter(new WrapperAdapter(adapter));
    }

    public Adapter getIAdapter() {
        return iAdapter;
    }

    public void setRefreshHeaderView(int layoutRes) {
        refreshHeaderContainer.removeAllViews();
        refreshHeaderContainer.addView(LayoutInflater.from(getContext()).inflate(layoutRes, refreshHeaderContainer, false));
    }

    public void setLoadMoreFooterView(int layoutRes) {
        loadMoreFooterView = LayoutInflater.from(getContext()).inflate(layoutRes, loadMoreFooterContainer, false);
        loadMoreFooterContainer.removeAllViews();
        loadMoreFooterContainer.addView(loadMoreFooterView);
    }

    public View getLoadMoreFooterView() {
        return loadMoreFooterView;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    /** true shows the refresh header and calls the refresh listener; false hides the header. */
    public void setRefreshing(boolean refreshing) {
        if (refreshing && !this.refreshing) {
            this.refreshing = true;
            refreshHeaderContainer.setVisibility(VISIBLE);
            scrollToPosition(0);
            if (onRefreshListener != null) {
                onRefreshListener.onRefresh();
            }
        } else if (!refreshing) {
            this.refreshing = false;
            refreshHeaderContainer.setVisibility(GONE);
        }
    }

    /** The load-more footer, the last row, is laid out: the list is at its end. */
    private boolean footerShown() {
        int count = getChildCount();
        return count > 0 && getAdapter() != null
                && getChildAdapterPosition(getChildAt(count - 1)) == getAdapter().getItemCount() - 1;
    }

    private void loadMore() {
        if (!refreshing && onLoadMoreListener != null && iAdapter != null && iAdapter.getItemCount() > 0) {
            onLoadMoreListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        boolean handled = super.onTouchEvent(e);
        // Here a release more than 8 dp below its press refreshes at once. The library instead
        // moves its refresh header with the finger while dragging.
        float slop = 8 * getResources().getDisplayMetrics().density;
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = e.getY();
        } else if (e.getActionMasked() == MotionEvent.ACTION_UP) {
            float dy = e.getY() - downY;
            if (dy > slop && !canScrollVertically(-1)) {
                setRefreshing(true);
            } else if (dy < -slop && footerShown()) {
                loadMore();
            }
        }
        return handled;
    }

    private class WrapperAdapter extends Adapter<ViewHolder> {
        private final Adapter<ViewHolder> inner;

        @SuppressWarnings("unchecked")
        WrapperAdapter(Adapter adapter) {
            inner = adapter;
            inner.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int start, int count) {
                    notifyItemRangeChanged(start + 2, count);
                }

                @Override
                public void onItemRangeInserted(int start, int count) {
                    notifyItemRangeInserted(start + 2, count);
                }

                @Override
                public void onItemRangeRemoved(int start, int count) {
                    notifyItemRangeRemoved(start + 2, count);
                }

                @Override
                public void onItemRangeMoved(int from, int to, int count) {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Only three rows wrap the items here. The library also has a footer container row
            // before the load-more footer.
            return inner.getItemCount() + 3;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return REFRESH_HEADER;
            } else if (position == 1) {
                return HEADER;
            } else if (position == getItemCount() - 1) {
                return LOAD_MORE_FOOTER;
            }
            return inner.getItemViewType(position - 2);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View container;
            if (viewType == REFRESH_HEADER) {
                container = refreshHeaderContainer;
            } else if (viewType == HEADER) {
                container = headerContainer;
            } else if (viewType == LOAD_MORE_FOOTER) {
                container = loadMoreFooterContainer;
            } else {
                return inner.onCreateViewHolder(parent, viewType);
            }
            if (container.getParent() != null) {
                ((ViewGroup) container.getParent()).removeView(container);
            }
            container.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            return new ViewHolder(container) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            int type = getItemViewType(position);
            if (type != REFRESH_HEADER && type != HEADER && type != LOAD_MORE_FOOTER) {
                inner.onBindViewHolder(holder, position - 2);
            }
        }
    }
}
