/*
 * Callback for a click on a list item, given the clicked view and its position.
 */
package com.braradex.braradex.webtv.models;

import android.view.View;

public interface OnRecyclerItemClickListener {
    void onItemClick(View view, int position);
}
