// Stand-in for the LRecyclerView library: told of a long click on an item of the wrapped adapter.
package com.github.jdsjlzx.interfaces;

import android.view.View;

public interface OnItemLongClickListener {
    /** position counts inside the app's adapter, headers left out. */
    void onItemLongClick(View view, int position);
}
