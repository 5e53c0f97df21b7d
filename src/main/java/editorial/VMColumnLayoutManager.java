/*
 * Picks a column layout for the current screen width by trying column counts from the widest fit
 * downward and keeping the candidate with the largest cellScaling, then stores the chosen
 * ColumnLayoutInfo for getLayoutInfo. The constructor runs the search once, and recalculateLayout
 * reruns it with half-column steps allowed.
 */
package editorial;

import android.content.Context;

import nl.mirofen.ellano.EllaNoApp;

public class VMColumnLayoutManager {
    protected static float[] screenWidthBreakpoints = {320.0f, 1.0f, 480.0f, 1.5f, 640.0f, 2.0f, 800.0f, 2.5f, 1024.0f, 3.0f, 1600.0f, 5.0f};
    private Context context = null;
    private ColumnLayoutInfo layoutInfo = null;
    private EditorialLineAdapter settings = null;
    private int width = 0;

    public VMColumnLayoutManager(Context context, boolean landscape) {
        this.context = context;
        // The landscape flag is passed as allowHalfColumns, so only landscape searches step by
        // half columns.
        this.layoutInfo = determineBestLayout(context, landscape);
    }

    public ColumnLayoutInfo determineBestLayout(Context context, boolean allowHalfColumns) {
        // Holds the screen width in dp, passed on as the width to split into columns; the context
        // argument is not read.
        int minimumColumns = EllaNoApp.getInstance().getScreenWidthDp();

        new StringBuilder().append("[determineBestLayoutForScreenWidth] screenWidthDp=").append(minimumColumns);

        this.layoutInfo = determineBestLayoutForWidth(minimumColumns, allowHalfColumns);
        return this.layoutInfo;
    }
    public ColumnLayoutInfo determineBestLayoutForWidth(int columnWidth, boolean allowHalfColumns) {
        double columnIncrementSize = 1.0d;


            // Starts at the column count needed to cover the width with 300-wide columns, e.g.
            // 1000 dp gives ceil(3.33) = 4.
            double testColumns = Math.ceil(((double) columnWidth) / 300.0d);
            ColumnLayoutInfo bestLayout = null;

            // Each pass tries one column count, stepping down by 1, or by 0.5 when half columns
            // are allowed, until the count drops below 1 or a cellScaling above 1.63 ends the
            // search.
            while (true) {
                if (testColumns < 1.0d) {
                    break;
                }
                ColumnLayoutInfo testLayout = new ColumnLayoutInfo(columnWidth, testColumns);
                // That candidate is kept only if nothing was chosen yet, so a layout with more
                // columns found earlier wins over it.
                if (testLayout.cellScaling > 1.63d) {
                    if (bestLayout == null) {
                        bestLayout = testLayout;
                    }

                        new StringBuilder().append("[determineBestLayoutForWidth] ").append("info.cellScaling > 1.63 (=").append(testLayout.cellScaling);

                    break;
                } else {
                    // Half-column layouts are only taken when they are wide layouts
                    if (!testLayout.halfColumns || testLayout.wideLayout) {

                        // Using >= lets a later candidate with fewer columns win a tie in
                        // cellScaling.
                        if (bestLayout == null || testLayout.cellScaling >= bestLayout.cellScaling) {
                            bestLayout = testLayout;
                        }
                    }

                    if (allowHalfColumns) {
                        columnIncrementSize = 0.5d;
                    }
                    testColumns -= columnIncrementSize;
                }
            }


        new StringBuilder().append("[determineBestLayoutForWidth] ").append("bestLayout.cellScaling > ").append(bestLayout.cellScaling);

        new StringBuilder().append("[determineBestLayoutForWidth] ").append("bestLayout=").append(String.valueOf(bestLayout));

        return bestLayout;
    }

    public ColumnLayoutInfo getLayoutInfo() {
        return this.layoutInfo;
    }

    public EditorialLineAdapter getSettings() {
        return this.settings;
    }

    public void recalculateLayout() {
        determineBestLayout(null, true);
    }

    @Override
    public String toString() {
        return "[VMColumnLayoutManager width=" + this.width + ", layoutInfo=" + this.layoutInfo + "]";
    }
}
