/*
 * Lists the language names passed in and lets the user pick one, marking with a check icon the row
 * whose language matches the current app locale. Clicking a row maps its name to a language code,
 * stores it through LocaleHelper.setLocale, then redraws every row. On rebind each row calls
 * isSelected, which reads the code back from LocaleHelper, so the check moves to the new row.
 * Names are matched by case-insensitive substring, so a name must contain one of the five
 * supported English words to be selectable or shown as checked.
 */
package com.braradex.braradex.webtv.account.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.braradex.braradex.webtv.R;
import com.braradex.braradex.webtv.util.LocaleHelper;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.ViewHolder>{

    private Context mContext;
    private String[] languages;
    private String current_language;

    public LanguageAdapter(Context mContext, String[] languages) {
        this.mContext = mContext;
        this.languages = languages;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder (@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.account_language_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder (@NonNull ViewHolder holder, final int position) {
        holder.account_language.setText(languages[position]);
        // INVISIBLE rather than GONE keeps the icon's space, so rows stay aligned whether checked
        // or not. Both branches are needed because holders are recycled and may still show an old
        // check.
        if(isSelected(languages[position])){
            holder.account_language_checked.setVisibility(View. VISIBLE);
        } else {
            holder.account_language_checked.setVisibility(View.INVISIBLE);
        }

        holder.account_language_constraint.setOnClickListener(view -> {
            chooseLanguage(languages[position]);
            // Refreshes all rows, not just this one, because the previously checked row must lose
            // its mark too.
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount () {
        return languages.length;
    }

    /**
     * Checks run in order and the first word found wins. For example, "English (UK)" lowercases to
     * "english (uk)", which contains "english", so the code becomes "en".
     */
    private void chooseLanguage(String languageName){
        if(languageName.toLowerCase().contains("english")){
            current_language = "en";
        } else if(languageName.toLowerCase().contains("albanian")){
            current_language = "sq";
        } else if(languageName.toLowerCase().contains("spanish")){
            current_language = "es";
        } else if(languageName.toLowerCase().contains("italian")){
            current_language = "it";
        } else if(languageName.toLowerCase().contains("portuguese")){
            current_language = "pt";
        }

        LocaleHelper.setLocale(mContext, current_language);
    }

    /**
     * Works in reverse of chooseLanguage: a name counts as selected when it contains the word for
     * the current code. For "sq", only names containing "albanian" return true, and any code
     * outside the five cases selects no row.
     */
    private boolean isSelected(String languageName){

        switch (LocaleHelper.getLanguage(mContext)) {
            case "en":
                return languageName.toLowerCase().contains("english");

            case "sq":
                return languageName.toLowerCase().contains("albanian");

            case "es":
                return languageName.toLowerCase().contains("spanish");

            case "it":
                return languageName.toLowerCase().contains("italian");

            case "pt":
                return languageName.toLowerCase().contains("portuguese");
            default:
                return false;
        }

    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView account_language;
        ImageView account_language_checked;
        ConstraintLayout account_language_constraint;


        public ViewHolder (View view) {
            super(view);
            account_language_constraint = view.findViewById(R.id.account_language_constraint);
            account_language = view.findViewById(R.id.account_language);
            account_language_checked = view.findViewById(R.id.account_language_checked);

        }
    }
}
