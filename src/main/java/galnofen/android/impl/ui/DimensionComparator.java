package galnofen.android.impl.ui;

import java.util.List;

/**
 * Chooses among candidate sizes the one that best fits a wished size.
 */
public class DimensionComparator {

    private final List<Dimension> dimensions;

    public DimensionComparator(List<Dimension> dimensions) {
        this.dimensions = dimensions;
    }

    /**
     * The largest candidate (by area) no wider and no higher than the given size, or null when
     * none fits.
     */
    public Dimension getBestFitDimension(int width, int height) {
        Dimension best = null;
        for (Dimension dimension : dimensions) {
            // Ties in area keep the earlier candidate. E.g. 320x50 and 300x250 fitted into 320x250
            // give 300x250.
            if (dimension.getWidth() <= width && dimension.getHeight() <= height
                    && (best == null || area(dimension) > area(best))) {
                best = dimension;
            }
        }
        return best;
    }

    private static long area(Dimension dimension) {
        // Widened to long so large sides cannot overflow int.
        return (long) dimension.getWidth() * dimension.getHeight();
    }
}
