package com.welviro.oetouch.model;

import android.os.Parcelable;

import com.welviro.sdk.util.JsonModel;
import com.welviro.sdk.util.JsonParcelable;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;

import lists.ItemList;

/**
 * A product category (drill) with the number of categories under it; a drill with none holds
 * products. Parcelable through its JSON form.
 */
@JsonModel
public class Drill extends JsonParcelable {
    /**
     * Android looks up this exact public static name. The creator rebuilds a Drill from its JSON
     * form.
     */
    @JsonIgnore
    public static final Parcelable.Creator<Drill> CREATOR = JsonParcelable.createCreator(Drill.class);

    private String id;
    private String description;
    /**
     * A missing count reads as 0, which by the rule above means the drill holds products.
     */
    private int subDrillCount;

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public int getSubDrillCount() {
        return subDrillCount;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSubDrillCount(int subDrillCount) {
        this.subDrillCount = subDrillCount;
    }

    /**
     * The description, which is what list rows show for a drill.
     */
    @Override
    public String toString() {
        // Null when no description is set.
        return description;
    }

    @JsonModel
    public static class DrillList implements ItemList<Drill> {
        private List<Drill> drills;

        @Override
        public List<Drill> getItems() {
            return drills;
        }

        public void setDrills(List<Drill> drills) {
            this.drills = drills;
        }
    }
}
