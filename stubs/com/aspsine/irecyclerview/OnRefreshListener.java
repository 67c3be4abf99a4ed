// Small working replacement for the aspsine IRecyclerView library (not served).
package com.aspsine.irecyclerview;

public interface OnRefreshListener {
    void onRefresh();
}
