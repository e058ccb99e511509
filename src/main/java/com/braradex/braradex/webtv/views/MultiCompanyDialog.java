package com.braradex.braradex.webtv.views;

import androidx.fragment.app.DialogFragment;

import com.braradex.braradex.webtv.models.Company;
import com.braradex.braradex.webtv.models.OnRecyclerItemClickListener;

import java.util.ArrayList;

public class MultiCompanyDialog extends DialogFragment {
    private ArrayList<Company> companies;
    private OnRecyclerItemClickListener listener;

    public void setCompanies(ArrayList<Company> companies, OnRecyclerItemClickListener listener) {
        this.companies = companies;
        this.listener = listener;
    }
}
