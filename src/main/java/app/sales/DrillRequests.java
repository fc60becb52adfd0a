package app.sales;

import android.content.Context;
import android.support.v4.content.Loader;

import com.welviro.oetouch.model.Drill;
import com.welviro.sdk.rest.NovoLoader;
import com.welviro.sdk.rest.ObjectListRequest;

import java.util.List;

/**
 * Requests of the category (drill) tree.
 */
public class DrillRequests {

    /**
     * The drills directly under parent; a null parent gives the top level.
     */
    public static Loader<List<Drill>> drillsLoader(Context context, Drill parent) {
        // Only the parent's id goes to the server, as the parent query value.
        ObjectListRequest<Drill, Drill.DrillList> request =
                ObjectListRequest.GET("/commerce/drills", Drill.class, Drill.DrillList.class)
                .addQueryParam("parent", parent != null ? parent.getId() : null);
        return NovoLoader.loaderFor(context, request);
    }
}
