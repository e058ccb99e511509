package com.braradex.braradex.webtv.models;

/**
 * One order of the guest's room (apiv2/hotel/orders); status is "pending", "complete" or "canceled".
 */
public class HotelOrders {
    private int id;
    private String status;
    private String datetime;
    private String description;

    public String getStatus() {
        return status;
    }

    public String getDatetime() {
        return datetime;
    }

    public String getDescription() {
        return description;
    }
}
