/*
 * Final, empty implementation of Logger.Marker with no members.
 */
package lifecycle;

import logging.Logger;

public final class MarkerImpl implements Logger.Marker {
}
