/**
 * The grid of the map: the size of one tile in pixels.
 */
public final class GridMap {

    public static int tileWidth() {
        // Fixed at 16 px. The chest check and the camera's tile rect in GameState both use these
        // two values.
        return 16;
    }

    public static int tileHeight() {
        return 16;
    }
}
