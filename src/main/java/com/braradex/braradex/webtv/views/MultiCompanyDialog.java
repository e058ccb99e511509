/*
 * Shows a list of companies in a dialog and reports which row was clicked. setCompanies fills the
 * two fields, and onCreateView inflates the layout and attaches a vertical LinearLayoutManager
 * with the inner adapter. The adapter reads those fields again each time it counts or binds rows,
 * so the list and listener set before the dialog is shown are the ones used. A click on a row
 * dismisses the dialog and then passes the row's position to the listener.
 */
package com.braradex.braradex.webtv.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braradex.braradex.webtv.R;
import com.braradex.braradex.webtv.models.Company;
import com.braradex.braradex.webtv.models.OnRecyclerItemClickListener;

import java.util.ArrayList;

/**
 * Lists the companies a user belongs to (the multi-company login); a click on a row closes the
 * dialog and hands its position to the listener.
 */
public class MultiCompanyDialog extends DialogFragment {
    /**
     * Held by reference, not copied, so changes made to the list afterwards show up the next time
     * rows are bound.
     */
    private ArrayList<Company> companies;
    /**
     * Receives the clicked row view and its adapter position. Each row gets it when bound.
     */
    private OnRecyclerItemClickListener listener;

    /**
     * Call this before the dialog is shown. While companies is null, getItemCount reports 0 and
     * the list stays empty.
     */
    public void setCompanies(ArrayList<Company> companies, OnRecyclerItemClickListener listener) {
        this.companies = companies;
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.multi_company_dialog, container, false);
        RecyclerView companyList = view.findViewById(R.id.company_list);
        companyList.setLayoutManager(new LinearLayoutManager(getContext()));
        companyList.setAdapter(new CompanyAdapter());
        return view;
    }

    private class CompanyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.multi_company_item, parent, false);
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the row.
            // onBindViewHolder casts the row itself to TextView, so multi_company_item's root must
            // be a TextView.
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(companies.get(position).getCompanyName());
            holder.itemView.setOnClickListener(view -> {
                // The dialog is dismissed first, so the listener never runs with the dialog still
                // open. The listener gets only the position, not the Company, and looks it up in
                // its own list.
                dismiss();
                // The position is read when the click happens, not when the row is bound.
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) if the row is no longer
                // in the adapter.
                listener.onItemClick(view, holder.getAdapterPosition());
            });
        }

        @Override
        public int getItemCount() {
            // After the dialog is re-created by the system the list is gone: nothing to choose.
            return companies == null ? 0 : companies.size();
        }
    }
}
