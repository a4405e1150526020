package easy.to.read.bible.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.GridView;

import org.junit.Test;

import easy.to.read.bible.offline.raspnjehoad.FrontKingd;

public class StartFlowTest extends AppTest {

    @Test
    public void homeGridListsTheBooksOfBibleDb() {
        DamagedKnees home = start(DamagedKnees.class, new Intent(app, DamagedKnees.class).putExtra("Ref", "Splash"));
        GridView grid = findGrid(home.getWindow().getDecorView());
        assertNotNull(grid);
        assertEquals(66, grid.getAdapter().getCount());
    }

    private static GridView findGrid(android.view.View v) {
        if (v instanceof GridView) return (GridView) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                GridView found = findGrid(g.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
