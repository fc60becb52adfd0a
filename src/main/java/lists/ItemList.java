package lists;

import java.util.List;

/**
 * A JSON list wrapper whose items a list request hands on as a plain List.
 */
public interface ItemList<T> {
    /**
     * The wrapped items, which a list request hands on as its result.
     */
    List<T> getItems();
}
