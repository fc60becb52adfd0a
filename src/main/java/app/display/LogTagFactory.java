package app.display;

/**
 * Builds log tags, cut to the 23 characters android.util.Log accepts.
 */
public class LogTagFactory {

	/**
	 * A 30-character name keeps its first 23 characters; shorter names are returned unchanged.
	 */
	public static String makeTag(String name) {
		return name.length() > 23 ? name.substring(0, 23) : name;
	}
}
