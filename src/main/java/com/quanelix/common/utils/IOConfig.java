package com.quanelix.common.utils;

/**
 * This class has fields that help to define configuration of various items.
 * They have default values, and you may wish to override them.
 * 
 * 
 */
public abstract class IOConfig {

	/**
	 * This provides the default maximum number of pages the client should cache.
	 */
	private static final int DEFAULT_MAX_CLIENT_CACHE_PAGES = 10;

	/**
	 * This is the default servlet name used for retrieving things from the server
	 */
	private static final String DEFAULT_RETRIEVAL_SERVLET_PATH_STEM = "/ResponseServer";
	/**
	 * This is the default servlet name used for uploading things to the server
	 */
	private static final String DEFAULT_UPLOAD_SERVLET_PATH_STEM = "/RequestServer";

	/** 
	 * The name of the Servlet used to service the retrieval requests 
	 */
	protected String mRetrievalServletPathStem = DEFAULT_RETRIEVAL_SERVLET_PATH_STEM;

	/** 
	 * The name of the Servlet used to service the upload requests 
	 */
	protected String mUploadServletPathStem = DEFAULT_UPLOAD_SERVLET_PATH_STEM;
	/** 
	 * The boolean for whether to fix Toolkit images upon image request
	 */
	protected boolean mFixToolkitImages = true;
	/**
	 * The boolean for whether the image is requested together with the XML
	 */
	protected boolean xmlImageRequest = false;
	/**
	 * The maximum cache size values
	 */
	protected int mMaxCachePages = DEFAULT_MAX_CLIENT_CACHE_PAGES;
	
	/** 
	 * @return boolean whether you should fix toolkit images or not
	 */
	public boolean fixToolkitImages() {
		// Subclasses change the protected fields below to override these defaults; the getters
		// only return the current values.
		return mFixToolkitImages;
	}

	/**
	 * Get's the maximum number of pages from the document that the client should cache
	 */
	public int getMaxClientCachePages() {
		// Defaults to 10 pages.
		return mMaxCachePages;
	}

	/**
	 * Returns whether the image should be requested together with the XML.
	 * @return boolean for if it should return the image with XML
	 */
	public boolean getImageWithXML() {
		return xmlImageRequest;
	}

	/**
	 * getUploadServletName returns the name of the servlet used in
	 * responding to an upload
	 */
	public String getUploadServletName() {
		// Returns the path stem, "/RequestServer" by default, rather than a full URL.
		return mUploadServletPathStem;
	}

	/**
	 * getRetrievalServletName returns the name of the servlet used in retrieving images
	 */
	public String getRetrievalServletName() {
		// Returns the path stem, "/ResponseServer" by default.
		return mRetrievalServletPathStem;
	}

	

	
}
