package com.welviro.oetouch.model;

/**
 * What the session user may do with product groups: only view them, edit them, or also create
 * new groups from copies.
 */
public enum GroupViewOnlyStatus {
    /**
     * Ordered from least to most allowed, so reordering changes ordinal().
     */
    ViewOnly,
    NotViewOnly,
    CanCreateNew
}
