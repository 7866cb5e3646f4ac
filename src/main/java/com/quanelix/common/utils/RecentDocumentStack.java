/*
 * Keeps a list of DocumentInfo entries, newest first, capped at maxSize, and converts it to and
 * from XML under a RecentDocuments element. addDocument moves a document to the front and drops
 * the oldest entries past the cap.
 */
package com.quanelix.common.utils;

import Snow.SnowXMLParser;

import com.quanelix.common.transport.DocumentInfo;
import com.quanelix.common.transport.XMLEncodable;

import java.util.Vector;

public class RecentDocumentStack extends Vector implements XMLEncodable {

	private static final int DEFAULT_SIZE = 10;
	private int maxSize;
	
	public RecentDocumentStack(int pMaxSize) {
		super(pMaxSize);
		maxSize = pMaxSize;
	}
	
	public RecentDocumentStack() {
		this(DEFAULT_SIZE);
	}
	
	/**
	 * A lower limit trims the list only on the next addDocument.
	 */
	public void setMaxCount(int pMaxSize) {
		maxSize = pMaxSize;
	}
	
	/**
	 * Example with maxSize 3 holding A, B, C: adding D gives D, A, B, C, then index 3 is removed,
	 * leaving D, A, B. Adding an equal B first removes the old B.
	 */
	public void addDocument(DocumentInfo documentInfo) {
		removeExistingEntry(documentInfo);
		insertElementAt(documentInfo,0);
		while (size() > maxSize) {
			removeElementAt(maxSize);
		}
		listStack();
	}
	
	private void listStack() { 
		for (int vIndex = 0; vIndex < size(); vIndex++) {
			DocumentInfo existingInfo = (DocumentInfo) elementAt(vIndex);
		}
	}
	
	private void removeExistingEntry(DocumentInfo documentInfo) {
		for (int vIndex = 0; vIndex < size(); vIndex++) {
			DocumentInfo existingInfo = (DocumentInfo) elementAt(vIndex);
			if (existingInfo.equals(documentInfo)) {
				removeElement(existingInfo);
			}
		}
	}
	
	/**
	 * Entries are appended in XML order without applying the size limit; on any exception, the
	 * entries read so far are returned.
	 */
	public static RecentDocumentStack readFromXML(String xml) {
		RecentDocumentStack retVal = new RecentDocumentStack();
		try {
			String subXML = SnowXMLParser.getSingleValue(xml,"RecentDocuments");
			DocumentInfo[] documentInfoArray = DocumentInfo.createArrayFromXML(subXML);
			for (int vIndex = 0; vIndex < documentInfoArray.length; vIndex++) {
				retVal.addElement(documentInfoArray[vIndex]);
			}
			return retVal;
		} catch (Exception e) {
			e.printStackTrace();
			return retVal;
		}
	}
	
	public String toXML() {
		StringBuffer sbuf = new StringBuffer();
		sbuf.append("<RecentDocuments>\n");
		for (int vIndex = 0; vIndex < size(); vIndex++) {
			DocumentInfo documentInfo = (DocumentInfo) elementAt(vIndex);
			sbuf.append(documentInfo.toXML());
		}
		sbuf.append("</RecentDocuments>\n");
		
		return sbuf.toString();
	}
	
	
}
