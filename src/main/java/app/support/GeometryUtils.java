package app.support;

/** Helper class to perform 2D geometry calculations. */
public abstract class GeometryUtils {

  /** Returns the largest distance from the point (x1, y1) to a corner of the rectangle from (0, 0) to (x2, y2). */
  public static float maxDistance(float x1, float y1, float x2, float y2) {
    // Corners in order: (0, 0), (x2, 0), (x2, y2), (0, y2).
    float oppositeCornerDistance1 = (float) Math.hypot((0 - x1), (0 - y1));
    float oppositeCornerDistance2 = (float) Math.hypot((x2 - x1), (0 - y1));
    float oppositeCornerDistance3 = (float) Math.hypot((x2 - x1), (y2 - y1));
    float oppositeCornerDistance4 = (float) Math.hypot((0 - x1), (y2 - y1));

    float maxDistance;

    // Example: point (1, 1) in (0, 0)-(4, 3) gives √2, √10, √13, √5, so √13 ≈ 3.61. On ties a
    // later corner wins, with the same value.
    if (oppositeCornerDistance1 > oppositeCornerDistance2
        && oppositeCornerDistance1 > oppositeCornerDistance3
        && oppositeCornerDistance1 > oppositeCornerDistance4) {
      maxDistance = oppositeCornerDistance1;
    } else if (oppositeCornerDistance2 > oppositeCornerDistance3
        && oppositeCornerDistance2 > oppositeCornerDistance4) {
      maxDistance = oppositeCornerDistance2;
    } else {
      maxDistance = oppositeCornerDistance3 > oppositeCornerDistance4 ? oppositeCornerDistance3 : oppositeCornerDistance4;
    }

    return maxDistance;
  }

}
