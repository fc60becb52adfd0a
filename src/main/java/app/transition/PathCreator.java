/*
 * Defines the route between a start point and an end point as a Path, leaving its shape to
 * subclasses.
 */
package app.transition;

import android.graphics.Path;

public abstract class PathCreator {
    public abstract Path createPath(float startX, float startY, float endX, float endY);
}
