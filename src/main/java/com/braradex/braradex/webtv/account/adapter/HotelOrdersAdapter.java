/*
 * Shows a list of hotel orders in a RecyclerView, one hotel_order_item row per order with its
 * status, date-time and description. The adapter keeps the list it was given and reads it by
 * position on every bind, so changes to that list appear only after the caller notifies the
 * adapter. Each row's status text is also coloured from the status value.
 */
package com.braradex.braradex.webtv.account.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.braradex.braradex.webtv.R;
import com.braradex.braradex.webtv.models.HotelOrders;

import java.util.List;

public class HotelOrdersAdapter extends RecyclerView.Adapter<HotelOrdersAdapter.ViewHolder> {

    /**
     * Taken from the parent in onCreateViewHolder; RecyclerView creates a holder before it binds
     * one, so the colour lookups in onBindViewHolder can rely on this being set.
     */
    private Context mContext;
    private List<HotelOrders> hotelOrdersList;

    public HotelOrdersAdapter(List<HotelOrders> hotelOrdersList) {
        this.hotelOrdersList = hotelOrdersList;
    }

    @NonNull
    @Override
    public HotelOrdersAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view = LayoutInflater.from(mContext).inflate(R.layout.hotel_order_item, parent, false);
        return new HotelOrdersAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HotelOrdersAdapter.ViewHolder holder, int position) {
        holder.status.setText(hotelOrdersList.get(position).getStatus());
        holder.dateTime.setText(hotelOrdersList.get(position).getDatetime());
        holder.description.setText(hotelOrdersList.get(position).getDescription());

        //change the text colour of the status based on the status of the order
        switch (hotelOrdersList.get(position).getStatus().toLowerCase()) {
            case "pending":
                holder.status.setTextColor(ContextCompat.getColor(mContext,R.color.colorOrderStatusYellow));
                break;
            case "complete":
                holder.status.setTextColor(ContextCompat.getColor(mContext,R.color.colorOrderStatusGreen));
                break;
            case "canceled":
                holder.status.setTextColor(ContextCompat.getColor(mContext,R.color.colorOrderStatusRed));
                break;
            // Any status other than the three above shows green, the same as "complete".
            default:
                holder.status.setTextColor(ContextCompat.getColor(mContext,R.color.colorOrderStatusGreen));
        }
    }

    @Override
    public int getItemCount() {
        return hotelOrdersList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView status, dateTime, description;

        public ViewHolder(View view) {
            super(view);
            status = view.findViewById(R.id.hotel_order_status);
            dateTime = view.findViewById(R.id.hotel_order_datetime);
            description = view.findViewById(R.id.hotel_order_description);

        }
    }
}
