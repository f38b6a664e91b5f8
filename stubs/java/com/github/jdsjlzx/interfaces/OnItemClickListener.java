// Stand-in for the LRecyclerView library: told of a click on an item of the wrapped adapter.
package com.github.jdsjlzx.interfaces;

import android.view.View;

public interface OnItemClickListener {
    /** position counts inside the app's adapter, headers left out. */
    void onItemClick(View view, int position);
}
