package com.quanelix.common.components.annotationdialog;

import com.quanelix.common.components.base.JFramedPanel;
import com.quanelix.common.utils.AssetManager;

import java.awt.FlowLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * Annotation Properties for the line weight of an annotation
 *
 */

public class LineFrame extends JFramedPanel {

   /**
    * The combobox that selects the line weight
    */
   private JComboBox chSize;

   /**
    * The possible Line weights
    */
   private static String[] LINE_WEIGHTS =
       { "1","2","3","4","5","6","7","8","9","10","11","12","13","14","15" };

   /**
    * Constructor - Builds the weight label and selection box
    */
   public LineFrame() {
      super("Line");

      AssetManager assets = AssetManager.getInstance();

      setTitle(
         assets.getString("line-properties.title",
         "Line"));

      FlowLayout layout = new FlowLayout();
      layout.setHgap(2);
      layout.setVgap(2);
      layout.setAlignment(FlowLayout.LEFT);
      setLayout(layout);

      JLabel lblSize =
         new JLabel(
            assets.getString("line-properties.weight", "Weight")
               + ":");
      // The box is filled straight from the shared static array, so its order, 1 first, is the
      // order the user sees.
      chSize = new JComboBox(LINE_WEIGHTS);
      add(lblSize);
      add(chSize);

 	}

   /**
    * Returns the selected line size
    *
    * @return the line size
    */
   public int getLineSize() {
      // Throws NumberFormatException if nothing is selected, because the null cast to String
      // reaches parseInt; every listed weight parses, so any real selection yields 1 to 15.
      return Integer.parseInt((String) chSize.getSelectedItem());
   }

   /**
    * Sets the line size
    *
    * @param int size
    */
   public void setLineSize(int size) {
      // The string form must match an entry in LINE_WEIGHTS exactly; a size outside 1 to 15
      // matches nothing and the combo box keeps its previous selection.
      chSize.setSelectedItem("" + size);
   }

}
