/*
 * Maps the four row style ids to fixed style name strings.
 */
package com.zenrivio.epo.notifications.ui.util;

public class RowStyle {
   public static final int STYLE_GOOD       = 1;
   public static final int STYLE_BAD        = 2;
   public static final int STYLE_DEAD       = 3;
   public static final int STYLE_EXCEPTION  = 4;

   // Ordered by style id
   private static String[] m_styles = {"TaskTableRow", "TaskTableRowRogue", "TaskTableRowDead", "TaskTableRowException"};
   
   public static String getStyleString(int style) {
      // Ids start at 1, so style 1 reads index 0; id 0 or above 4 throws
      // ArrayIndexOutOfBoundsException.
      return m_styles[style-1];
   }
}
