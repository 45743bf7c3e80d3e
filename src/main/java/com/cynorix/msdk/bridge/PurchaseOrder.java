/*
 * Plain holder for one order returned by the recent-order query. IapQueryHelper fills it through
 * the setters from JSON keys with the same names, and callers read it back through the getters.
 * Nothing is validated, so fields stay null or zero until they are set.
 */
package com.cynorix.msdk.bridge;

public class PurchaseOrder {
    private String flow_id;
    private String order_id;
    private int deliver_status;
    private int refund_status;
    /**
     * The numeric create_time and the text create_time_str are both copied from the response.
     * Neither is computed from the other here.
     */
    private long create_time;
    private String create_time_str;

    public long getCreate_time() {
        return this.create_time;
    }

    public String getCreate_time_str() {
        return this.create_time_str;
    }

    public int getDeliver_status() {
        return this.deliver_status;
    }

    public String getFlow_id() {
        return this.flow_id;
    }

    public String getOrder_id() {
        return this.order_id;
    }

    public int getRefund_status() {
        return this.refund_status;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public void setCreate_time_str(String create_time_str) {
        this.create_time_str = create_time_str;
    }

    public void setDeliver_status(int deliver_status) {
        this.deliver_status = deliver_status;
    }

    public void setFlow_id(String flow_id) {
        this.flow_id = flow_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public void setRefund_status(int refund_status) {
        this.refund_status = refund_status;
    }

    /**
     * Unset string fields print as the word null, because StringBuilder appends a null String that
     * way. Quotes surround only the three string fields.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("PurchaseOrder{flow_id='");
        sb.append(this.flow_id);
        sb.append('\'');
        sb.append(", order_id='");
        sb.append(this.order_id);
        sb.append('\'');
        sb.append(", deliver_status=");
        sb.append(this.deliver_status);
        sb.append(", refund_status=");
        sb.append(this.refund_status);
        sb.append(", create_time=");
        sb.append(this.create_time);
        sb.append(", create_time_str='");
        sb.append(this.create_time_str);
        sb.append('\'');
        sb.append('}');
        return sb.toString();
    }
}
