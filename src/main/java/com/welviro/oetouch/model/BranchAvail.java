/*
 * Holds the availability of one product at one branch as plain mutable fields. BranchAvailList
 * wraps a list of them for code that reads lists through ItemList.
 */
package com.welviro.oetouch.model;

import com.welviro.sdk.util.JsonModel;

import java.util.Date;
import java.util.List;

import lists.ItemList;

/**
 * Availability of one product at one branch; branch is the branch id.
 */
@JsonModel
public class BranchAvail {

    private String branch;
    private String name;
    private Address address;
    private String phone;
    /**
     * A primitive int, so an unset quantity reads as 0, the same as none available. It counts
     * units of availUom, which is stored separately and may be null.
     */
    private int availQty;
    private String availUom;
    /**
     * Null until set; the getter returns the same Date object, not a copy.
     */
    private Date availDate;

    public String getBranch() {
        return branch;
    }

    public String getName() {
        return name;
    }

    public Address getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public int getAvailQty() {
        return availQty;
    }

    public String getAvailUom() {
        return availUom;
    }

    public Date getAvailDate() {
        return availDate;
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setAvailQty(int availQty) {
        this.availQty = availQty;
    }

    public void setAvailUom(String availUom) {
        this.availUom = availUom;
    }

    public void setAvailDate(Date availDate) {
        this.availDate = availDate;
    }

    @JsonModel
    public static class BranchAvailList implements ItemList<BranchAvail> {
        /**
         * Null until setBranchAvail is called, so getItems can return null.
         */
        private List<BranchAvail> branchAvail;

        @Override
        public List<BranchAvail> getItems() {
            return branchAvail;
        }

        public void setBranchAvail(List<BranchAvail> branchAvail) {
            this.branchAvail = branchAvail;
        }
    }
}
