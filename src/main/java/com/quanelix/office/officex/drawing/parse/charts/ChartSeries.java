/*
 * Parses one chart series element into a name, per-point category/value pairs keyed by point
 * index, and the range of the numeric categories and values. The constructor first only remembers
 * the cat/xVal and val/yVal nodes while reading the index, order, formatting, marker, per-point
 * properties, labels and name. Data is loaded after the loop, so the order of the child elements
 * does not matter. With both nodes present, categories fill the left of each pair, gaps are padded
 * up to the point count, and values fill the right. With only values, each point's category is its
 * own index.
 */
package com.quanelix.office.officex.drawing.parse.charts;

import static com.quanelix.office.officex.helper.OfficeHelper.*;

import com.quanelix.office.officex.drawing.parse.fills.Fill;
import com.quanelix.office.officex.drawing.parse.shapes.ShapePropertiesData;
import com.quanelix.office.officex.helper.OfficeRelData;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.math.NumberUtils;
import org.w3c.dom.Node;

public class ChartSeries {
	public String name;
	/**
	 * Maps point index to (category, value). A side not yet read holds an empty dpt.
	 */
	public Map<Integer, Pair<dpt, dpt>> dataPoints = new HashMap<>();
	public Integer index;
	public Integer order;
	public SeriesMarker marker;
	private String label;
	public Map<Integer, DataPointProperties> dptProps;
	public ShapePropertiesData spPr;
	/**
	 * The four range bounds start at opposite extremes so the first numeric point sets both of its
	 * pair. If no numeric point is read, they keep these sentinel values.
	 */
	public Double maxCatNum;
	public Double minCatNum;
	public Double maxValNum;
	public Double minValNum;
	/**
	 * ptCount from the category cache; padDataPoints uses it as the exclusive upper index.
	 */
	private double pointCount;
	private double valuePointCount;
	public DataLabelSet dataLabels;
	public String pictureFormat;

	/**
	 * Holds one point's text as read from the cache and parses it as a number on demand.
	 */
	public class dpt {
		private String value;
		private boolean numericCached = false;

		/**
		 * An empty dpt stands for a side that has no data; numVal returns null for it.
		 */
		public dpt() {
			value = "";
		}

		public dpt(String value) {
			this.value = value;
		}

		public String strVal() {
			return value;
		}

		/**
		 * Returns the text parsed as a double, or null when NumberUtils.isCreatable rejects it.
		 * For example, "12.5" gives 12.5 and "North" gives null. The flag only lets later calls
		 * skip the check.
		 */
		public Double numVal() {
			if (numericCached) {
				return Double.parseDouble(value);
			} else if (NumberUtils.isCreatable(value)) {
				numericCached = true;
				return Double.parseDouble(value);
			} else {
				numericCached = false;
				return null;
			}
		}

		@Override
		public String toString() {
			return value;
		}
	}

	private ChartSeries() {
		index = order = 0;
		label = null;
		name = "";
		maxCatNum = -Double.MAX_VALUE;
		minCatNum = Double.MAX_VALUE;
		maxValNum = -Double.MAX_VALUE;
		minValNum = Double.MAX_VALUE;
		dptProps = new HashMap<>();
	}

	public ChartSeries(Node series, Hashtable<String, OfficeRelData> r, int options) {
		this();
		Node catNode = null, valNode = null;
		for (Node node : listChildren(series)) {
			switch (getNodeName(node)) {
			case "idx":
				index = getAttributeInt(node, "val");
				break;
			case "order":
				order = getAttributeInt(node, "val");
				break;
			case "cat":
			case "xVal":
				// cat and xVal are treated alike, so scatter x values load as categories; the last
				// such child wins.
				catNode = node;
				break;
			case "val":
			case "yVal":
				valNode = node;
				break;
			case "spPr":
				spPr = new ShapePropertiesData(node, r, options);
				break;
			case "marker":
				marker = new SeriesMarker(node, r, options);
				break;
			case "dPt":
				DataPointProperties dpp = new DataPointProperties(node, r, options);
				// Keyed by the point's own idx, so a later dPt with the same idx replaces an
				// earlier one.
				dptProps.put(dpp.idx, dpp);
				break;
			case "tx":
				// A literal v child sets the name directly; otherwise the name comes from the
				// cached strRef text. If several pt entries exist the last one wins, and an empty
				// v gives an empty name.
				for (Node child: listChildren(node)) {
					if (getNodeName(child).equals("v")) {
						name = child.getTextContent();
					} else if (getNodeName(child).equals("strRef")) {
						for (Node gChild : listChildren(child)) {
							if (getNodeName(gChild).equals("strCache")) {
								for (Node ggChild: listChildren(gChild)) {
									if (getNodeName(ggChild).equals("pt")) {
										for (Node gggChild: listChildren(ggChild)) {
											if (getNodeName(gggChild).equals("v")) {
												name = gggChild.getFirstChild() == null ? "" : gggChild.getFirstChild().getNodeValue();
											}
										}
									}
								}
							}
						}
					}
				}
				break;
			case "dLbls":
				dataLabels = new DataLabelSet(node.getChildNodes(), r, options);
				break;
			case "pictureOptions":
				for (Node child: listChildren(node)) {
					if (getNodeName(child).equals("pictureFormat")) {
						pictureFormat = getVal(child);
					}
				}
				break;
			}
		}
		// The order of these three calls matters. Categories must exist before padding, and
		// padding before values, because loadValues only fills the value side of indexes already
		// in the map.
		if (catNode != null && valNode != null) {
			loadCategories(catNode);
			padDataPoints();
			loadValues(valNode);
		} else if (valNode != null) {
			// Values-only path, where indexes stand in for categories.
			loadValuesFromCache(valNode);
		}
	}

	/**
	 * Reads cached category points from a numRef or strRef child. Only numeric categories widen
	 * minCatNum/maxCatNum; string categories leave them at their sentinels.
	 */
	private void loadCategories(Node catNode) {
		for (Node child : listChildren(catNode)) {
			if (getNodeName(child).equals("numRef")) {
				for (Node gChild : listChildren(child)) {
					double numeric;
					if (getNodeName(gChild).equals("numCache")) {
						for (Node ggChild : listChildren(gChild)) {
							if (getNodeName(ggChild).equals("pt")) {
								int idx = Integer.parseInt(ggChild.getAttributes().getNamedItem("idx").getNodeValue());
								String value = ggChild.getChildNodes().item(0).getChildNodes().item(0).getNodeValue();
								// An existing entry keeps its value side, and only its category is
								// replaced.
								if (dataPoints.containsKey(idx)) {
									dataPoints.get(idx).setLeft(new dpt(value));
								} else {
									dataPoints.put(idx, new Pair<>(new dpt(value), new dpt()));
								}
								if (value != null) {
									// Parsed as a float and then widened, so "0.1" enters the
									// range as 0.10000000149011612.
									numeric = Float.parseFloat(value);
									if (numeric > maxCatNum) maxCatNum = numeric;
									if (numeric < minCatNum) minCatNum = numeric;
								}
							} else if (getNodeName(ggChild).equals("ptCount")) {
								pointCount = Double.parseDouble(getAttribute(ggChild, "val"));
							}
						}
					}
				}
			} else if (getNodeName(child).equals("strRef")) {
				for (Node gChild : listChildren(child)) {
					if (getNodeName(gChild).equals("strCache")) {
						for (Node ggChild: listChildren(gChild)) {
							if (getNodeName(ggChild).equals("pt")) {
								int idx = Integer.parseInt(ggChild.getAttributes().getNamedItem("idx").getNodeValue());
								String value = ggChild.getChildNodes().item(0).getChildNodes().item(0).getNodeValue();
								if (dataPoints.containsKey(idx)) {
									dataPoints.get(idx).setLeft(new dpt(value));
								} else {
									dataPoints.put(idx, new Pair<>(new dpt(value), new dpt()));
								}
							} else if (getNodeName(ggChild).equals("ptCount")) {
								pointCount = Double.parseDouble(getAttribute(ggChild, "val"));
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Sets the value side of points that already exist. A value whose idx has no entry is dropped
	 * from dataPoints, but a numeric one still widens maxValNum/minValNum.
	 */
	private void loadValues(Node valNode) {
		for (Node node : listChildren(valNode)) {
			if (getNodeName(node).equals("numRef")) {
				for (Node child: listChildren(node)) {
					if (getNodeName(child).equals("numCache")) {
						for (Node gChild : listChildren(child)) {
							if (getNodeName(gChild).equals("pt")) {
								int idx = Integer.parseInt(getAttribute(gChild, "idx"));
								String value = gChild.getChildNodes().item(0).getChildNodes().item(0).getNodeValue();
								try {
									double numeric = Float.parseFloat(value);
									if (dataPoints.containsKey(idx)) {
										dataPoints.get(idx).setRight(new dpt(value));
										if (value != null) {
											if (numeric > maxValNum) maxValNum = numeric;
											if (numeric < minValNum) minValNum = numeric;
										}
									}
								} catch (Exception e) {
									// Text that does not parse as a number counts as 0 in the
									// range, and the point's value side is left as it was. For
									// example, values 5 and "n/a" give min 0 and max 5.
									double numeric = 0.0;
									if (numeric > maxValNum) maxValNum = numeric;
									if (numeric < minValNum) minValNum = numeric;
								}
							} else if (getNodeName(gChild).equals("pt")) {
								valuePointCount = Double.parseDouble(getAttribute(gChild, "val"));
							}
						}
					}
				}
			} else if (getNodeName(node).equals("strRef")) {
				for (Node child : listChildren(node)) {
					switch (getNodeName(child)) {
					case "strCache":
						for (Node gChild : listChildren(child)) {
							switch (getNodeName(gChild)) {
							case "pt":
								int idx = Integer.parseInt(gChild.getAttributes().getNamedItem("idx").getNodeValue());
								String value = gChild.getChildNodes().item(0).getChildNodes().item(0).getNodeValue();
								if (dataPoints.containsKey(idx)) dataPoints.get(idx).setRight(new dpt(value));
								break;
							case "ptCount":
								// Reading a string value cache's ptCount resets minCatNum to 0.
								minCatNum = 0.0;
								valuePointCount = Double.parseDouble(getAttribute(gChild, "val"));
								break;
							}
						}
						break;
					}
				}
			}
		}
	}

	/**
	 * Used when a series has no category node, so each stored point gets its idx as category text.
	 */
	private void loadValuesFromCache(Node valNode) {
		for (Node node : listChildren(valNode)) {
			if (getNodeName(node).equals("numRef")) {
				for (Node child: listChildren(node)) {
					if (getNodeName(child).equals("numCache")) {
						for (Node gChild : listChildren(child)) {
							if (getNodeName(gChild).equals("pt")) {
								int idx = Integer.parseInt(getAttribute(gChild, "idx"));
								String value = gChild.getChildNodes().item(0).getChildNodes().item(0).getNodeValue();
								for (Node ggChild : listChildren(gChild)) {
									if (getNodeName(ggChild).equals("v")) {
										String n = ggChild.getFirstChild().getTextContent();
										try {
											double numeric = Float.parseFloat(n);
											// For example, pt idx 3 with v "7.5" becomes 3 ->
											// ("3", "7.5").
											dataPoints.put(idx, new Pair<>(new dpt(String.valueOf(idx)), new dpt(value)));
											if (n != null) {
												if (numeric > maxValNum) maxValNum = numeric;
												if (numeric < minValNum) minValNum = numeric;
											}
										} catch (Exception e) {
											// non-numeric value: point is skipped
										}
									}									
								}
							}
						}
					}
				}
			} else if (getNodeName(node).equals("strRef")) {
				for (Node child : listChildren(node)) {
					if (getNodeName(child).equals("strCache")) {
						for (Node gChild : listChildren(child)) {
							if (getNodeName(gChild).equals("pt")) {
								int idx = Integer.parseInt(gChild.getAttributes().getNamedItem("idx").getNodeValue());
								String value = gChild.getChildNodes().item(0).getChildNodes().item(0).getNodeValue();
								if (dataPoints.containsKey(idx)) {
									dataPoints.get(idx).setRight(new dpt(value));
								}
								break;
							} else if (getNodeName(gChild).equals("ptCount")) {
								// For example, a string cache with a count of 4 gives a category
								// range of 0 to 4.
								minCatNum = 0.0;
								maxCatNum = Double.parseDouble(getAttribute(gChild, "val"));
							}
						}
					}
				}
			}
		}
	}

	/**
	 * When the category cache has fewer points than ptCount, each present category is repeated
	 * forward up to the next present index. Example: pointCount 5 with categories at 0 and 3 gives
	 * 0, 1 and 2 the category of 0, and 3 and 4 the category of 3. Value sides become empty, and
	 * indexes below the smallest key are not filled.
	 */
	private void padDataPoints() {
		if (dataPoints.size() < pointCount) {
			HashMap<Integer, Pair<dpt, dpt>> padded = new HashMap<>((int) pointCount);
			List<Integer> keys = dataPoints.keySet().stream().sorted().collect(Collectors.toList());
			// pointCount is appended as an end key so the last present index is padded up to
			// pointCount - 1.
			keys.add((int) pointCount);
			for (int k = 0; k < keys.size()-1; k++) {
				int key0 = keys.get(k);
				int key1 = keys.get(k+1);
				dpt value = dataPoints.get(keys.get(k)).left;
				for (int i = key0; i < key1; i++) {
					padded.put(i, new Pair<dpt, dpt>(value, new dpt()));
				}
			}
			// The padded map replaces the original, so the original pairs' value sides are
			// discarded.
			dataPoints = new HashMap<>(padded);
		}
	}

	/**
	 * Returns the fill from this point's dPt shape properties. It returns null when the point has
	 * no dPt, no spPr or no fill, so callers can fall back to the series fill.
	 */
	public Fill getDatapointPropertiesFillColor(int valueIndex) {
		if (dptProps.containsKey(valueIndex)) {
			if (dptProps.get(valueIndex).spPr != null) {
				if (dptProps.get(valueIndex).spPr.fill != null) {
					return dptProps.get(valueIndex).spPr.fill;
				}
			}
		}
		return null;
	}
	
	public Fill getSeriesPropertiesFillColor() {
		if (this.spPr != null) {
			if (this.spPr.fill != null) {
				return this.spPr.fill;
			}
		}
		return null;
	}

	/**
	 * Same lookup as the point fill, but for the fill of the point's outline.
	 */
	public Fill getDatapointPropertiesOutlineColor(int valueIndex) {
		if (dptProps.containsKey(valueIndex)) {
			if (dptProps.get(valueIndex).spPr != null) {
				if (dptProps.get(valueIndex).spPr.outline != null) {
					if (dptProps.get(valueIndex).spPr.outline.fill != null) {
						return dptProps.get(valueIndex).spPr.outline.fill;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Series-level counterpart of the point outline lookup.
	 */
	public Fill getSeriesPropertiesOutlineColor() {
		if (this.spPr != null) {
			if (this.spPr.outline != null) {
				if (this.spPr.outline.fill != null) {
					return this.spPr.outline.fill;
				}
			}
		}
		return null;
	}

}
