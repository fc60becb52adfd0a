/*
 * Holds one branch location as plain mutable fields and makes it Parcelable through
 * JsonParcelable, with the static CREATOR built from the class itself. BranchList wraps a list of
 * branches for code that reads lists through ItemList.
 */
package com.welviro.oetouch.model;

import android.os.Parcelable;

import com.welviro.sdk.util.JsonModel;
import com.welviro.sdk.util.JsonParcelable;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;

import lists.ItemList;

/**
 * A branch location for the branch locator: address, phone, opening hours and map position (null
 * when unknown). Parcelable through its JSON form.
 */
@JsonModel
public class Branch extends JsonParcelable {
    /**
     * JsonIgnore keeps the creator out of the JSON form. Android finds a Parcelable's creator
     * through a public static field named CREATOR, so the field must keep that name.
     */
    @JsonIgnore
    public static final Parcelable.Creator<Branch> CREATOR = JsonParcelable.createCreator(Branch.class);

    private String name;
    private String phone;
    private Address address;
    private String weekdayHours;
    private String weekendHours;
    /**
     * A boxed Double rather than a double, so a missing position stays null instead of 0.0, which
     * would be a real point on the map. Callers must check for null before unboxing.
     */
    private Double latitude;
    private Double longitude;

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public Address getAddress() {
        return address;
    }

    public String getWeekdayHours() {
        return weekdayHours;
    }

    public String getWeekendHours() {
        return weekendHours;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public void setWeekdayHours(String weekdayHours) {
        this.weekdayHours = weekdayHours;
    }

    public void setWeekendHours(String weekendHours) {
        this.weekendHours = weekendHours;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    @JsonModel
    public static class BranchList implements ItemList<Branch> {
        private List<Branch> branches;

        @Override
        public List<Branch> getItems() {
            return branches;
        }

        public void setBranches(List<Branch> branches) {
            this.branches = branches;
        }
    }
}
