/*
 * Pairs a count and a total price, both kept as Strings, with a list of LinkageServiceOrder
 * entries. Neither string is computed from the list, so the sum of the orders need not match
 * total_price.
 */
package com.bridatec.usersdk.domain.linkage;

import java.util.List;

public class LinkageServiceMyOrdersList {
    private String total_count;
    private String total_price;
    private List<LinkageServiceOrder> orders_list;

    public String getTotal_count() {
        return total_count;
    }

    public void setTotal_count(String total_count) {
        this.total_count = total_count;
    }

    public String getTotal_price() {
        return total_price;
    }

    public void setTotal_price(String total_price) {
        this.total_price = total_price;
    }

    public List<LinkageServiceOrder> getOrders_list() {
        return orders_list;
    }

    public void setOrders_list(List<LinkageServiceOrder> orders_list) {
        this.orders_list = orders_list;
    }

    @Override
    public String toString() {
        // Prints the fields in declaration order; a null list prints as "null", and each order
        // prints through its own toString.
        return "LinkageServiceMyOrdersList [total_count=" + total_count
                + ", total_price=" + total_price + ", orders_list="
                + orders_list + "]";
    }

}
