/*
 * Builds a loader for the list of custom help pages. HtmlPagesList is the list wrapper type given
 * to the request, and its getItems returns the same pages list as getPages.
 */
package com.welviro.oetouch.managers;

import android.content.Context;
import android.support.v4.content.Loader;

import com.welviro.sdk.rest.NovoLoader;
import com.welviro.sdk.rest.ObjectListRequest;

import java.util.List;

import lists.ItemList;

public class HelpManager {
    public static Loader<List<String>> loadHelpPages(Context context) {
        ObjectListRequest<String, HtmlPagesList> request = ObjectListRequest.GET("/oetouch/customhelppages", String.class, HtmlPagesList.class);
        return NovoLoader.loaderFor(context, request);
    }

    public static class HtmlPagesList implements ItemList<String> {
        private List<String> pages;

        @Override
        public List<String> getItems() {
            return pages;
        }

        public List<String> getPages() {
            return pages;
        }

        public void setPages(List<String> pages) {
            this.pages = pages;
        }
    }
}
