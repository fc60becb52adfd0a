/*
 * Holds a product's links and specs as two lists of title pairs, and its CREATOR lets Android
 * rebuild the object from a parcel.
 */
package com.welviro.oetouch.model;

import android.os.Parcelable;

import com.welviro.sdk.util.JsonModel;
import com.welviro.sdk.util.JsonParcelable;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * A product's external links and technical specifications, Parcelable through its JSON form.
 */
@JsonModel
public class ProductSpecifications extends JsonParcelable {
    @JsonIgnore
    public static final Parcelable.Creator<ProductSpecifications> CREATOR =
            JsonParcelable.createCreator(ProductSpecifications.class);

    /**
     * Either list may be null when none is sent, and the getters return the stored list itself.
     */
    private List<ExternalLink> externalLinks;
    private List<TechSpec> techSpecs;

    public List<ExternalLink> getExternalLinks() {
        return externalLinks;
    }

    public List<TechSpec> getTechSpecs() {
        return techSpecs;
    }

    public void setExternalLinks(List<ExternalLink> externalLinks) {
        this.externalLinks = externalLinks;
    }

    public void setTechSpecs(List<TechSpec> techSpecs) {
        this.techSpecs = techSpecs;
    }

    @JsonModel
    public static class ExternalLink {
        private String title;
        private String url;

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * Each spec is one title and one value, both kept as text.
     */
    @JsonModel
    public static class TechSpec {
        private String title;
        private String value;

        public String getTitle() {
            return title;
        }

        public String getValue() {
            return value;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
