/*
 * Builds the nested Swing borders that frame panes and widgets. The borders are layered from the
 * outermost edge inward.
 */
import java.awt.Color;

import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

public class MyBorderFactory {

    /**
     * The border is 3 px on each side: a 1 px empty margin, then a 1 px light gray line, then 1 px
     * of empty padding.
     */
    public static Border getPaneBorder() {
        return new CompoundBorder(new EmptyBorder(1, 1,1,1), 
                   new CompoundBorder(
                     new MatteBorder(1,1,1,1, Color.LIGHT_GRAY), 
                     new EmptyBorder(1, 1,1,1)));
    }

    /**
     * The border has a 1 px outer margin and dark gray lines on the bottom and right only, then a
     * light gray outline and 2 px of inner padding, so it is 5 px on the left and top and 6 px on
     * the right and bottom.
     */
    public static Border getWidgetBorder() {
        return new CompoundBorder(new EmptyBorder(1, 1,1,1), 
                new CompoundBorder(
                  new MatteBorder(0,0,1,1, Color.DARK_GRAY), 
                new CompoundBorder(
                  new MatteBorder(1,1,1,1, Color.LIGHT_GRAY),
                  new EmptyBorder(2, 2,2,2))));
    }
}
