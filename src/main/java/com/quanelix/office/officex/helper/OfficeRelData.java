/*
 * Reads one relationship element's Id, Type and Target attributes into public fields, matching
 * names after any namespace prefix is removed.
 */
package com.quanelix.office.officex.helper;

import org.w3c.dom.Node;

public class OfficeRelData {
    public String type, target, Id;
    
    public OfficeRelData(Node n){        
    	for(Node each: OfficeHelper.listAttributes(n)){
            // Other attributes are skipped, and a field stays null when its attribute is absent.
            switch(OfficeHelper.getNodeName(each)){
                case "Id": Id = each.getNodeValue();break;
                case "Type": type = each.getNodeValue();break;
                case "Target": target = each.getNodeValue();break;                    
            }
        }
    }
}
