/*
 * Describes one task record with string fields for ids, counts, commissions, a price range and
 * release timing, all set and read through plain accessors and serialisable as a whole. setTask_id
 * is the one setter that transforms its input, routing it through AppUtils.formatZeroPadded with
 * width 10. The other setters store values unchanged, and no getter supplies defaults. toString
 * prints every field for logging.
 */
package com.jaldania.buyerapp.entity;

import com.jaldania.buyerapp.util.AppUtils;

import java.io.Serializable;

public class NewTaskEntity implements Serializable {
    String task_id;
    String seller_id;
    String key_word_type;
    /**
     * Counts are kept as text and nothing here parses or checks them, so callers converting them
     * to numbers must handle null and non-numeric values.
     */
    String unreleased_task_counts;
    String left_task_counts;
    String next_time_release;
    String buyer_commission;
    /**
     * The low and high bounds are stored independently; nothing here checks that low does not
     * exceed high.
     */
    String price_section_low;
    String price_section_high;
    String time_release;
    String last_time_update;
    String append_commission_of_task;
    String task_type;

    public String getTask_id() {
        return task_id;
    }

    public void setTask_id(String task_id) {
        // Stored in formatted form, so getTask_id and toString show the formatted id rather than
        // the raw argument.
        this.task_id = AppUtils.formatZeroPadded(task_id,10);
    }

    public String getSeller_id() {
        return seller_id;
    }

    public void setSeller_id(String seller_id) {
        this.seller_id = seller_id;
    }

    public String getKey_word_type() {
        return key_word_type;
    }

    public void setKey_word_type(String key_word_type) {
        this.key_word_type = key_word_type;
    }

    public String getUnreleased_task_counts() {
        return unreleased_task_counts;
    }

    public void setUnreleased_task_counts(String unreleased_task_counts) {
        this.unreleased_task_counts = unreleased_task_counts;
    }

    public String getLeft_task_counts() {
        return left_task_counts;
    }

    public void setLeft_task_counts(String left_task_counts) {
        this.left_task_counts = left_task_counts;
    }

    public String getNext_time_release() {
        return next_time_release;
    }

    public void setNext_time_release(String next_time_release) {
        this.next_time_release = next_time_release;
    }

    public String getBuyer_commission() {
        return buyer_commission;
    }

    public void setBuyer_commission(String buyer_commission) {
        this.buyer_commission = buyer_commission;
    }

    public String getPrice_section_low() {
        return price_section_low;
    }

    public void setPrice_section_low(String price_section_low) {
        this.price_section_low = price_section_low;
    }

    public String getPrice_section_high() {
        return price_section_high;
    }

    public void setPrice_section_high(String price_section_high) {
        this.price_section_high = price_section_high;
    }

    public String getTime_release() {
        return time_release;
    }

    public void setTime_release(String time_release) {
        this.time_release = time_release;
    }

    public String getLast_time_update() {
        return last_time_update;
    }

    public void setLast_time_update(String last_time_update) {
        this.last_time_update = last_time_update;
    }

    public String getAppend_commission_of_task() {
        return append_commission_of_task;
    }

    public void setAppend_commission_of_task(String append_commission_of_task) {
        this.append_commission_of_task = append_commission_of_task;
    }

    public String getTask_type() {
        return task_type;
    }

    public void setTask_type(String task_type) {
        this.task_type = task_type;
    }

    /**
     * Lists all thirteen fields in declaration order, with each value wrapped in single quotes. A
     * null field prints as null inside the quotes, and key_word_type appears under the label
     * key_word.
     */
    @Override
    public String toString() {
        return "NewTaskEntity{" +
                "task_id='" + task_id + '\'' +
                ", seller_id='" + seller_id + '\'' +
                ", key_word='" + key_word_type + '\'' +
                ", unreleased_task_counts='" + unreleased_task_counts + '\'' +
                ", left_task_counts='" + left_task_counts + '\'' +
                ", next_time_release='" + next_time_release + '\'' +
                ", buyer_commission='" + buyer_commission + '\'' +
                ", price_section_low='" + price_section_low + '\'' +
                ", price_section_high='" + price_section_high + '\'' +
                ", time_release='" + time_release + '\'' +
                ", last_time_update='" + last_time_update + '\'' +
                ", append_commission_of_task='" + append_commission_of_task + '\'' +
                ", task_type='" + task_type + '\'' +
                '}';
    }
}
