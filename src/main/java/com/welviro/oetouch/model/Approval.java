/*
 * Holds one approval entry as a plain mutable bean, with the sending date kept as a Date and the
 * time as a separate String. ApprovalList wraps a list of such entries for code that reads lists
 * through ItemList.
 */
package com.welviro.oetouch.model;

import com.welviro.sdk.util.JsonModel;

import java.util.Date;
import java.util.List;

import lists.ItemList;

/**
 * An order sent for approval: when it was sent and, once denied, the reason.
 */
@JsonModel
public class Approval {

    private String approvalId;
    private Date date;
    private String time;
    private String denyReason;

    public String getApprovalId() {
        return approvalId;
    }

    public Date getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getDenyReason() {
        return denyReason;
    }

    public void setApprovalId(String approvalId) {
        this.approvalId = approvalId;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setDenyReason(String denyReason) {
        this.denyReason = denyReason;
    }

    @JsonModel
    public static class ApprovalList implements ItemList<Approval> {
        private List<Approval> approvals;

        @Override
        public List<Approval> getItems() {
            return approvals;
        }

        public List<Approval> getApprovals() {
            return approvals;
        }

        public void setApprovals(List<Approval> approvals) {
            this.approvals = approvals;
        }
    }
}
