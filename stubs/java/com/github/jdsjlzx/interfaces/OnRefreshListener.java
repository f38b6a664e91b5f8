// Stand-in for the LRecyclerView library: called when the list is pulled down past its top.
package com.github.jdsjlzx.interfaces;

public interface OnRefreshListener {
    void onRefresh();
}
