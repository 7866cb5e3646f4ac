/*
 * Lets the user print either the document being viewed or a multiple selection from a list of
 * available documents. The two check boxes share a ButtonGroup, so only one can be selected at a
 * time, and the panel listens to both of them. While "Selected Documents" is chosen, the list is
 * enabled and the shared page-range panel is forced to all pages. getDocumentSet reads the choice
 * when printing starts and returns the list's selected entries or the current document alone.
 */
package com.quanelix.common.components.print;

import com.quanelix.common.components.base.JFramedPanel;
import com.quanelix.common.transport.DocumentInfo;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JScrollPane;

public class DocumentSelectPrintPanel
    extends JFramedPanel
    implements ItemListener
{

    private static final Dimension DEFAULT_SIZE = new Dimension( 285, 180 );
    private PageRangePanel mPageRangePanel;

    private JCheckBox checkBoxCurrent;
    private JCheckBox checkBoxDocuments;

    private JList mListBox;

    /**
     * Returned alone by getDocumentSet when the first box is chosen; its display name labels that
     * box, so a null document throws in the constructor.
     */
    private DocumentInfo mCurrentDocument;

    public DocumentSelectPrintPanel(DocumentInfo currentDocument, DocumentInfo[] availableDocuments, PageRangePanel pageRangePanel)
    {
        super( "Documents" );
        
        // A null array becomes an empty one, so the list is built with no entries and
        // getDocumentSet can only return an empty selection for it.
        if(availableDocuments == null)
        {
            availableDocuments = new DocumentInfo[]{};
        }
        
        mCurrentDocument = currentDocument;
        mPageRangePanel = pageRangePanel;

        // Grouping gives radio-button behaviour: selecting one box deselects the other, and each
        // toggle fires item events for both boxes.
        ButtonGroup checkBoxGroup = new ButtonGroup();
        
        FlowLayout layout = new FlowLayout();
        layout.setAlignment(FlowLayout.LEFT);
        layout.setHgap(10);
        
        this.setLayout(layout);

        setPreferredSize( DEFAULT_SIZE );

        checkBoxCurrent = new JCheckBox( currentDocument.getDisplayName(), true );
        checkBoxGroup.add( checkBoxCurrent );
        
        checkBoxCurrent.setPreferredSize(new Dimension(190, 20));
        checkBoxCurrent.addItemListener(this);

        checkBoxDocuments = new JCheckBox("Selected Documents:", false);
        checkBoxDocuments.setPreferredSize(new Dimension(180, 20));
        checkBoxGroup.add(checkBoxDocuments);

        checkBoxDocuments.addItemListener(this);

        // Starts disabled because the current-document box starts selected.
        mListBox = new JList(availableDocuments);
        mListBox.setEnabled(false);

        add(checkBoxCurrent);
        add(checkBoxDocuments);
        
        JScrollPane scroll = new JScrollPane();
        scroll.setPreferredSize(new Dimension(255, 100));
        scroll.setViewportView(mListBox);
        add(scroll);
    }

    public DocumentInfo[] getDocumentSet()
    {
        // The result is never null. With the list option chosen and nothing selected, it is an
        // empty array.
        if(checkBoxDocuments.isSelected())
        {
            // getSelectedValues returns Object[], and an Object[] cannot be cast to
            // DocumentInfo[]. The entries are therefore cast one at a time into a typed array of
            // the same length.
            Object[] selectedObjects = mListBox.getSelectedValues();
            DocumentInfo[] returnVal = new DocumentInfo[selectedObjects.length];
            
            for(int arrayIndex = 0; arrayIndex < returnVal.length; arrayIndex++)
            {
                returnVal[arrayIndex] = (DocumentInfo) selectedObjects[arrayIndex];
            }
            
            return returnVal;
        }
        else
        {
            DocumentInfo[] returnSet = new DocumentInfo[1];
            returnSet[0] = mCurrentDocument;
            return returnSet;
        }
    }
    
    //-------------------------------------------------------
    //
    //  Event Handling Methods
    //
    //-------------------------------------------------------
    public void itemStateChanged(ItemEvent e)
    {
        // Reads the box state instead of the event, because each toggle delivers two events, one
        // for deselect and one for select, and both must leave the same result.
        mListBox.setEnabled(checkBoxDocuments.isSelected());
        
        if(checkBoxDocuments.isSelected())
        {
            // Whenever several documents may be printed, the shared page-range panel is told to
            // force all pages.
            mPageRangePanel.forceAllPages();
        }
    }
}
