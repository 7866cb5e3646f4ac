/*
 * Parses one chart series element into its name, idx, order, marker symbol, scheme colour and data
 * points. Each point is a pair of category or x text and value or y text, keyed by the point's
 * idx. The constructor first records which child holds the categories and which holds the values,
 * then reads them after its loop, so categories create the points and values fill them in. A
 * series with values only gets the idx as its x. While reading, it widens the min and max fields
 * around numeric categories and values, and dataPointAt turns a stored pair into a Point.
 */
package com.quanelix.office.officex.xlsx.parse.charts;

import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.Point;
import com.quanelix.office.officex.xlsx.helper.XlsxHelper;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XlsxChartSeries
{

	private String name;
	/**
	 * The key is the pt idx attribute. X holds the category or x text and Y the value or y text,
	 * with an empty dpt for a side not yet read.
	 */
	public Map<Integer, XlsxHelper.Pair<dpt, dpt>> dataPoints;
	public Integer catAxId;
	public Integer valAxId;
	/**
	 * These stay at their starting sentinels when no numeric point is read. A text category cache
	 * instead sets the category range to 0 through its point count.
	 */
	public Double maxCatNum;
	public Double minCatNum;
	public Double maxValNum;
	public Double minValNum;


	private Integer index;
	private Integer order;
	private String symbol;
	/**
	 * Stays null unless an spPr solid fill names a scheme colour.
	 */
	private String themeColor;

	/**
	 * Keeps one point's raw text so callers can take it either as a string or as a number.
	 */
	public class dpt {
		private String value;
		public dpt(final String v) {
			value = v;
		}
		public String strVal () {
			return value;
		}
		/**
		 * Any parse failure, including null or empty text, yields null rather than throwing, so a
		 * text category such as "Q1" reads as null.
		 */
		public Double numVal () {
			try {
				return Double.parseDouble(value);
			} catch (Exception e) {}
			return null;
		}
		/**
		 * Placeholder for the side of a pair that has not been read; its numVal is null.
		 */
		public dpt() {
			this.value = "";
		}
	}

	/**
	 * When the element gives no tx, idx or order, the name stays "" and index and order stay 0.
	 */
	public XlsxChartSeries(final Node serNode) {
		dataPoints = new HashMap<Integer, XlsxHelper.Pair<dpt, dpt>>();
		name = "";
		index = 0;
		order = 0;
		symbol = null; // Will be null if no marker specified
		// The maxima start at the most negative finite double and the minima at the largest, so
		// the first value read replaces both.
		maxCatNum = -Double.MAX_VALUE;
		minCatNum = Double.MAX_VALUE;
		maxValNum = -Double.MAX_VALUE;
		minValNum = Double.MAX_VALUE;

		Node catNode = null;
		Node valNode = null;
		// With no node the series stays empty, keeps those defaults and keeps the sentinel ranges.
		if (serNode == null) {
			return;
		}
	    NodeList kids = serNode.getChildNodes();
	    for (int ni = 0, niLen = kids.getLength(); ni < niLen; ni++) {
		    Node node = kids.item(ni);
		    String nodeName = OfficeHelper.getNodeName(node);
			// cat and xVal share catNode, and val and yVal share valNode, so both kinds of series
			// are read by the same code. A later matching child replaces an earlier one.
			if (nodeName.equals("val")) {
				valNode = node;
			} else if (nodeName.equals("cat")) {
				catNode = node;
			} else if (nodeName.equals("xVal")) {
			    catNode = node;
			} else if (nodeName.equals("yVal")) {
			    valNode = node;
			} else if (nodeName.equals("tx")) {
		    	NodeList kids1 = node.getChildNodes();
			    for (int ni1 = 0, niLen1 = kids1.getLength(); ni1 < niLen1; ni1++) {
				    Node node1 = kids1.item(ni1);
					String nn1 = OfficeHelper.getNodeName(node1);
					if (nn1.equals("v")) {
			    		name = OfficeHelper.getInternalValue(node1);
					} else if (nn1.equals("strRef")) {
						// This can be just value <v >text</v> or <c:strRef><c:f>charts!B1</c:f><c:strCache><c:ptCount val="1" /><c:pt idx="0"><c:v>Units</c:v></c:pt></c:strCache></c:strRef>
						Node strRef = node.getChildNodes().item(ni1);
						// get the child for the strCache
						for (int i = 0; i < strRef.getChildNodes().getLength(); i++) {
							// Children here are matched by their full c:-prefixed names.
							if (strRef.getChildNodes().item(i).getNodeName().equals("c:strCache")) {
								Node strCache = strRef.getChildNodes().item(i);
								for (int j = 0; j < strCache.getChildNodes().getLength(); j++) {
									if (strCache.getChildNodes().item(j).getNodeName().equals("c:pt")) {
										Node strPt = strCache.getChildNodes().item(j);
										for (int k = 0; k < strPt.getChildNodes().getLength(); k++) {
											if (strPt.getChildNodes().item(k).getNodeName().equals("c:v")) {
												Node strV = strPt.getChildNodes().item(k);
												name = OfficeHelper.getInternalValue(strV);
											}
										}
									}
								}
							}
						}
					}
			    }
			} else if (nodeName.equals("idx")) {
		    	index = OfficeHelper.getAttributeInt(node, "val");
			} else if (nodeName.equals("order")) {
		    	order = OfficeHelper.getAttributeInt(node, "val");
			} else if (nodeName.equals("marker")) {
		    	NodeList kids1 = node.getChildNodes();
			    for (int ni1 = 0, niLen1 = kids1.getLength(); ni1 < niLen1; ni1++) {
				    Node node1 = kids1.item(ni1);
					String nn1 = OfficeHelper.getNodeName(node1);
					if (nn1.equals("symbol")) {
				    	String s = OfficeHelper.getAttribute(node1, "val");
				    	// A missing symbol and "none" both leave symbol null, so null covers both
				    	// cases.
				    	symbol = (s == null || "none".equals(s)) ? null : s;
					}
			    }
			} else if (nodeName.equals("spPr")) {
		    	NodeList kids1 = node.getChildNodes();
			    for (int ni1 = 0, niLen1 = kids1.getLength(); ni1 < niLen1; ni1++) {
				    Node node1 = kids1.item(ni1);
					String nn1 = node1.getNodeName();
					// A fill directly under spPr and one inside a:ln both go to readSolidFill, so
					// whichever comes later in spPr sets themeColor.
					if (nn1.equals("a:solidFill")) {
						readSolidFill(node1);
					} else if (nn1.equals("a:ln")) {
				    	for (int ni2 = 0, niLen2 = node1.getChildNodes().getLength(); ni2 < niLen2; ni2++) {
						    Node node2 = node1.getChildNodes().item(ni2);
						    if (node2.getNodeName().equals("a:solidFill")) {
						    	readSolidFill(node2);
						    }
				    	}
					}
			    }
			}
	    }
		// Categories must be read first, because readValValues only sets Y on idx entries that
		// readCatValues created. A value with no matching category is dropped and does not widen
		// the value range. Values alone go to readValOnlyValues, and categories alone read
		// nothing.
		if (catNode != null && valNode != null) {
			readCatValues(catNode);
			readValValues(valNode);
		} else if (valNode != null) {
			readValOnlyValues(valNode);
		}
	}
	/**
	 * Only an a:schemeClr child's val is taken; other colour children leave themeColor unchanged.
	 */
	private void readSolidFill (final Node node) {
        for (int ni3 = 0, niLen3 = node.getChildNodes().getLength(); ni3 < niLen3; ni3++) {
	        Node node3 = node.getChildNodes().item(ni3);
	        if (node3.getNodeName().equals("a:schemeClr")) {
	        	if (node3.hasAttributes()) {
			        Node nodeColorAttr = node3.getAttributes().getNamedItem("val");
			        if (nodeColorAttr != null) {
			        	setThemeColor(nodeColorAttr.getNodeValue());
			        }
			    }
	        }
	    }
	}
	/**
	 * Numeric and text category caches both add or update the X side of points by idx. Only the
	 * numeric cache widens minCatNum and maxCatNum.
	 */
	private void readCatValues(final Node node) {
        for (int i = 0; i < node.getChildNodes().getLength(); i++) {
        	Node n = node.getChildNodes().item(i);
            //n can be c:numRef or c:strRef in a category axis
            if (n.getNodeName().equals("c:numRef")) {
            	for (int j = 0; j < n.getChildNodes().getLength(); j++) {
                    Node n1 = n.getChildNodes().item(j);
                    if (n1.getNodeName().equals("c:numCache")) {
                    	for (int k = 0; k < n1.getChildNodes().getLength(); k++) {
                            Node n2 = n1.getChildNodes().item(k);
                            if (n2.getNodeName().equals("c:pt")) {
                            	int ptNum = Integer.parseInt(n2.getAttributes().getNamedItem("idx").getNodeValue());
                            	// Expects the pt's first child to be the value element, with its
                            	// text as that element's first child.
                            	String ptVal = n2.getChildNodes().item(0).getChildNodes().item(0).getNodeValue();
                            	// A repeated idx gets its X replaced through setX instead of
                            	// receiving a new pair.
                            	if (dataPoints.containsKey(ptNum)) {
                            		dataPoints.get(ptNum).setX(new dpt(ptVal));
                            	} else {
                            		dataPoints.put(ptNum, new XlsxHelper.Pair<dpt, dpt>(new dpt(ptVal), new dpt()));
                            	}
                            	if (ptVal != null) {
                            		// Parsing goes through float, so "0.1" is compared as
                            		// 0.10000000149011612. Non-numeric text throws out of the
                            		// constructor.
                            		double ptNv = Float.parseFloat(ptVal);
		                            if (ptNv > maxCatNum) {
		                            	maxCatNum = ptNv;
		                            }
		                            if (ptNv < minCatNum) {
		                            	minCatNum = ptNv;
		                            }
                            	}
                            	
                            }
                        }
                    }
                }
            } else if (n.getNodeName().equals("c:strRef")) {
            	for (int j = 0; j < n.getChildNodes().getLength(); j++) {
                    Node n1 = n.getChildNodes().item(j);
                    if (n1.getNodeName().equals("c:strCache")) {
                    	for (int k = 0; k < n1.getChildNodes().getLength(); k++) {
                            Node n2 = n1.getChildNodes().item(k);
                            if (n2.getNodeName().equals("c:pt")) {
                            	int ptNum = Integer.parseInt(n2.getAttributes().getNamedItem("idx").getNodeValue());
                            	String ptVal = n2.getChildNodes().item(0).getChildNodes().item(0).getNodeValue();
                            	if (dataPoints.containsKey(ptNum)) {
                            		dataPoints.get(ptNum).setX(new dpt(ptVal));
                            	} else {
                            		dataPoints.put(ptNum, new XlsxHelper.Pair<dpt, dpt>(new dpt(ptVal), new dpt()));
                            	}
                            	
                            	
                            } else if (n2.getNodeName().equals("c:ptCount")) {
                            	minCatNum = 0.0;
                            	maxCatNum = Double.parseDouble(OfficeHelper.getAttribute(n2, "val"));
		                    }
                        }
                    }
                }
            }
        }
	}
	/**
	 * Fills the Y side of points the categories created, from either a numeric or a text cache.
	 * Only numeric values widen the value range.
	 */
	private void readValValues(final Node node) {
        NodeList kids = node.getChildNodes();
        for (int ni = 0, nle = kids.getLength(); ni < nle; ni++) {
	        Node valNode = kids.item(ni);
        	String nameValNode = OfficeHelper.getNodeName(valNode);
        	if (nameValNode.equals("numRef")) {
        		NodeList kids2 = valNode.getChildNodes();
		        for (int ni2 = 0, l2 = kids2.getLength(); ni2 < l2; ni2++) {
			        Node refNode = kids2.item(ni2);
	        		String nameRefNode = OfficeHelper.getNodeName(refNode);
	        		if (nameRefNode.equals("numCache")) {
	            		NodeList kids3 = refNode.getChildNodes();
				        for (int ni3 = 0, l3 = kids3.getLength(); ni3 < l3; ni3++) {
				        	Node cacheNode = kids3.item(ni3);
			        		String nameCacheNode = OfficeHelper.getNodeName(cacheNode);
							if (nameCacheNode.equals("pt")) {
				            	int ptNum = OfficeHelper.getAttributeInt(cacheNode, "idx");
				            	String ptVal = cacheNode.getChildNodes().item(0).getChildNodes().item(0).getNodeValue();
				            	NodeList kids4 = cacheNode.getChildNodes();
						        for (int ni4 = 0, l4 = kids4.getLength(); ni4 < l4; ni4++) {
						        	Node vNode = kids4.item(ni4);
					        		String nameVnode = OfficeHelper.getNodeName(vNode);
				        			if (nameVnode.equals("v")) {
				        				String valueText = vNode.getFirstChild().getTextContent();
						            	try {
						            		// If the text does not parse, the exception is
						            		// swallowed and the point keeps its empty Y.
						            		double numericValue = Float.parseFloat(valueText);
						            		if (dataPoints.containsKey(ptNum)) {
						            			dataPoints.get(ptNum).setY(new dpt(valueText));
						            			if (valueText != null) {
						            				if (numericValue > maxValNum) {
						            					maxValNum = numericValue;
						            				}
						            				if (numericValue < minValNum) {
						            					minValNum = numericValue;
						            				}
					            				}
						            		}
						            	} catch (Exception ex) {
						            	}
									}
								}
				            }
	        			}
	        		}
        		}
        	} else if (valNode.getNodeName().equals("c:strRef")) {
        		NodeList kids3 = valNode.getChildNodes();
			    for (int ni3 = 0, l3 = kids3.getLength(); ni3 < l3; ni3++) {
				    Node refNode = kids3.item(ni3);
		        	String nameRefNode = refNode.getNodeName();
		        	if (nameRefNode.equals("c:strCache")) {
		            	NodeList kids4 = refNode.getChildNodes();
					    for (int ni4 = 0, l4 = kids4.getLength(); ni4 < l4; ni4++) {
						    Node cacheNode = kids4.item(ni4);
			        		String nameCacheNode = cacheNode.getNodeName();
					        // Text values are stored without touching the value range. ptCount
					        // sets minCatNum to 0 and maxCatNum to the count, as in readCatValues.
					        if (nameCacheNode.equals("c:pt")) {
		                    	int ptNum = Integer.parseInt(cacheNode.getAttributes().getNamedItem("idx").getNodeValue());
		                    	String ptVal = cacheNode.getChildNodes().item(0).getChildNodes().item(0).getNodeValue();
		                    	if (dataPoints.containsKey(ptNum)) {
		                    		dataPoints.get(ptNum).setY(new dpt(ptVal));
		                    	}
                            }  else if (nameCacheNode.equals("c:ptCount")) {
		                    	minCatNum = 0.0;
		                    	maxCatNum = Double.parseDouble(OfficeHelper.getAttribute(cacheNode, "val"));
					        }
                        }
                    }
                }
            }
        }
	}
	/**
	 * Builds points when a series has values but no categories, giving each parseable numeric
	 * point its idx as X text. For example, pt idx 2 with value 7.5 becomes ("2", "7.5"), and
	 * dataPointAt(2) then has numVal 2.0 and 7.5.
	 */
	private void readValOnlyValues(final Node node) {
        for (int i = 0; i < node.getChildNodes().getLength(); i++) {
        	Node n = node.getChildNodes().item(i);
            if (OfficeHelper.getNodeName(n).equals("numRef")) {
                for (int j = 0; j < n.getChildNodes().getLength(); j++) {
                    Node n1 = n.getChildNodes().item(j);
                    if (OfficeHelper.getNodeName(n1).equals("numCache")) {
                        for (int m = 0; m < n1.getChildNodes().getLength(); m++) {
                            Node n2 = n1.getChildNodes().item(m);
                		    if (OfficeHelper.getNodeName(n2).equals("pt")) {
		                    	int ptNum = OfficeHelper.getAttributeInt(n2, "idx");
		                    	String ptVal = n2.getChildNodes().item(0).getChildNodes().item(0).getNodeValue();
		                    	for (int p = 0; p < n2.getChildNodes().getLength(); p++) {
									Node n3 = n2.getChildNodes().item(p);
			            		    if (OfficeHelper.getNodeName(n3).equals("v")) {
		                        		String valueText = n3.getFirstChild().getTextContent();
				                    	try {
				                    		// The put runs only after the parse succeeds, so a
				                    		// point with non-numeric text is left out of the map.
				                    		double d = Float.parseFloat(valueText);
				                    		dataPoints.put(ptNum, new XlsxHelper.Pair<dpt, dpt>(new dpt(String.valueOf(ptNum)), new dpt(ptVal)));
				                    		if (valueText != null) {
		                                        if (d > maxValNum) {
		                                        	maxValNum = d;
		                                        }
		                                        if (d < minValNum) {
		                                        	minValNum = d;
		                                        }
				                    		}
				                    	} catch (Exception ex) {
				                    	}
				                    }
				                }
				            }
		                }
                    }
                }
            } else if (n.getNodeName().equals("c:strRef")) {
            	// Only entries already created by an earlier numRef child of this node are
            	// updated. A value node holding just a text cache yields no points, only the
            	// category range from ptCount.
            	for (int j = 0; j < n.getChildNodes().getLength(); j++) {
                    Node n1 = n.getChildNodes().item(j);
                    if (n1.getNodeName().equals("c:strCache")) {
                    	for (int l = 0; l < n1.getChildNodes().getLength(); l++) {
                            Node n2 = n1.getChildNodes().item(l);
                            if (n2.getNodeName().equals("c:pt")) {
                            	int ptNum = Integer.parseInt(n2.getAttributes().getNamedItem("idx").getNodeValue());
                            	String ptVal = n2.getChildNodes().item(0).getChildNodes().item(0).getNodeValue();
                            	if (dataPoints.containsKey(ptNum)) {
                            		dataPoints.get(ptNum).setY(new dpt(ptVal));
                            	}
                            } else if (n2.getNodeName().equals("c:ptCount")) {
                            	minCatNum = 0.0;
                            	maxCatNum = Double.parseDouble(OfficeHelper.getAttribute(n2, "val"));
		                    }
                        }
                    }
                }
            }
        }
	}
	/**
	 * Looks the pair up by idx and converts both sides with numVal. An idx not in the map makes
	 * get return null, so the call throws NullPointerException. A non-numeric side gives a null
	 * numVal.
	 */
	public Point dataPointAt (final Integer index) {
		return new Point(dataPoints.get(index).getX().numVal(), dataPoints.get(index).getY().numVal());
	}
	public String getName() {
		return name;
	}
	public Integer getIndex() {
		return index;
	}
	public Integer getOrder() {
		return order;
	}
	public String getThemeColor() {
		return themeColor;
	}
	/**
	 * Called by readSolidFill with the schemeClr val text, so each later fill overwrites the
	 * earlier one.
	 */
	public void setThemeColor(final String color) {
		themeColor = color;
	}

}
