/*
 * Holds one named order view, a display name paired with a ViewType, on top of the JsonParcelable
 * base with its CREATOR. Jackson fills the type through ViewTypeDeserializer, which turns a
 * numeric code into a constant and falls back to ExtPrc, the same type defaultView pairs with
 * "Extended Price". equals and hashCode use only the name and the type, so separately built views
 * with the same pair compare equal.
 */
package com.welviro.oetouch.model;

import android.os.Parcelable;

import com.welviro.sdk.util.JsonModel;
import com.welviro.sdk.util.JsonParcelable;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;
import org.codehaus.jackson.map.annotate.JsonDeserialize;

@JsonModel
public class OrderView extends JsonParcelable {
    @JsonIgnore
    public static Parcelable.Creator<OrderView> CREATOR = JsonParcelable.createCreator(OrderView.class);

    private String viewName;
    private ViewType viewType;

    /**
     * Builds a new instance on each call, so a caller can change it without affecting other views.
     */
    public static OrderView defaultView() {
        OrderView view = new OrderView();
        view.setViewName("Extended Price");
        view.setViewType(ViewType.ExtPrc);

        return view;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof OrderView)) {
            return false;
        }

        OrderView view = (OrderView) o;
        // Names match when both are null or equal as strings; types match by enum identity, with
        // both null also counting as a match.
        boolean nameEqual = (viewName == null && view.viewName == null) || (viewName != null && viewName.equals(view.viewName));
        boolean typeEqual = (viewType == null && view.viewType == null) || (viewType != null && viewType == view.viewType);

        return nameEqual && typeEqual;
    }

    @Override
    public int hashCode() {
        int result = 1;

        int nameHash = (viewName != null ? viewName.hashCode() : 0);
        int typeHash = (viewType != null ? viewType.hashCode() : 0);

        // Folds both hashes with factor 41 from a seed of 1: name hash 10 and type hash 3 give
        // 10+41=51, then 3+41*51=2094, so equal views get equal hashes.
        result = nameHash + 41 * result;
        result = typeHash + 41 * result;

        return result;
    }

    public String getViewName() {
        return viewName;
    }
    public ViewType getViewType() {
        return viewType;
    }

    public void setViewName(String viewName) {
        this.viewName = viewName;
    }
    @JsonDeserialize(using = ViewTypeDeserializer.class)
    public void setViewType(ViewType viewType) {
        this.viewType = viewType;
    }

    public static class ViewTypeDeserializer extends JsonDeserializer<ViewType> {
        @Override
        public ViewType deserialize(JsonParser jsonParser, DeserializationContext deserializationContext)
                throws IOException {
            // A value that cannot be read as an int comes back as the default 0 and so lands in
            // the default branch.
            int index = jsonParser.getValueAsInt(0);

            // Codes 1 to 3 follow the enum's declared order; 0, negatives and anything above 3
            // give ExtPrc, so 2 becomes PrcCommGp and 7 becomes ExtPrc.
            switch (index) {
                case 3:
                    return ViewType.PrcFormula;
                case 2:
                    return ViewType.PrcCommGp;
                case 1:
                    return ViewType.PrcCogsGp;
                default:
                    return ViewType.ExtPrc;
            }
        }
    }

    public enum ViewType {
        ExtPrc,
        PrcCogsGp,
        PrcCommGp,
        PrcFormula
    }


}
