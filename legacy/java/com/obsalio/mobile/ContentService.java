package com.obsalio.mobile;

import com.obsalio.mobile.ObsalioException.ErrorCode;
import com.obsalio.mobile.model.CacheType;
import com.obsalio.mobile.model.Content;
import com.obsalio.mobile.model.ObsalioActionToken;
import com.obsalio.mobile.model.RequestItem;
import com.obsalio.mobile.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.opensocial.Request;
import org.opensocial.RequestException;
import org.opensocial.Response;

/**
 * Includes setup parameters to query generic contents, and to create, update or delete operations. This class is used with {@link ContentContext}.
 */
public class ContentService {

    private String objectName = null;
    /**
     * Holds one "key : expression" fragment per where call, in call order. Nothing removes
     * entries, so constraints last for the life of this instance and apply to every later query.
     */
    private List<String> queries = new ArrayList<String>();
    private String searchText;
    private CacheType cacheType;
    private int max;
    private int page;
    private String path;
    private String sortBy;
    private SortOrder sortOrder;

    public ContentService(String objectName) {
    	this.objectName = objectName;
    	// Defaults: 10 results, page 0, network only.
    	this.max = 10;
    	this.page = 0;
    	this.cacheType = CacheType.FROM_NETWORK;
    }
    
    /**
     * Returns the type of cache used when fetching data.
     * 	
     * @return
     * 	the type of cache used when fetching data
     */
    public CacheType getCacheType() {
		return cacheType;
	}

    /**
	 * Specifies the type of cache used when fetching data.
	 * 	
	 * @param cacheType 
	 * 	specifies the type of cache used when fetching data
	 */
	public void setCacheType(CacheType cacheType) {
		this.cacheType = cacheType;
	}

	/**
     * Deletes cached results for all {@link ContentService} instances.
     */
    public void deleteCacheResults() {
    	// clearCache is called without any key, so this clears cached results for every
    	// ContentService, not just this one.
    	ObsalioCache.clearCache();
    }

    /**
     * Sets the number of results to return by {@link ContentService#search()}.
     * 	
     * @param max
     * 	the number of results to return
     */
    public void setMax(int max) {
    	// A non-positive max falls back to the default of 10 instead of being rejected.
    	if (max <= 0) {
    		this.max = 10;
    	} else {
    		this.max = max;
    	}
    }
      
  /**
    * When returning many results, skips a number of results.
    * 
    * @param page 
    * 	number of results to skip
    */
    public void setPage(int page) {
    	// A negative page is clamped to 0, which insertRequestItems then leaves out of the
    	// request.
    	if (page < 0) {
    		this.page = 0;
    	} else {
    		this.page = page;
    	}
    }
    
    /**
     * Returns the parent path of this {@link ContentService}.
     * 
     * @return 
     * 	parent path of this {@link ContentService}
     */
    public String getPath() {
		return path;
	}

    /**
     * Specifies the parent path for the queries to be performed in a hierarchy.
     * 	
     * @param path 
     * 	the parent path for the queries to be performed in a hierarchy
     */
	public void setPath(String path) {
		this.path = path;
	}

	/**
     * Sorts results by given field.
     * 	
     * @param sortBy
     * 	the field to sort by
     */
    public void setSortBy(String sortBy) {
    	this.sortBy = sortBy;
    }
    
    /**
     * Specifies the order to sort this {@link ContentService}'s results.
     * 		
     * @param sortOrder 
     * 	the order to sort this query's results
     */
    public void setSortOrder(SortOrder sortOrder) {
    	this.sortOrder = sortOrder;
    }
        
    /**
     * Sort orders for {@link ContentService}.
     */
    public enum SortOrder {
    	/**
    	 * Ascending sort order.
    	 */
    	ASC,
    	/**
    	 * Descending sort order.
    	 */
    	DESC 
    };
    
    /**
     * Gets the total count of generic contents.
     * 
     * @return 
     * 	the total count of objects
     */
    public long count() throws ObsalioException {
    		
    	// Count uses the content.search request with the same filters as search but no sort. max
    	// and page are still sent.
    	RequestItem item = new RequestItem();
    	
    	if (searchText != null) {
    		item.setSearchText(searchText);
    	}
    	
    	item.setPath("/mobimeracontents");    	    	
    	item.setContentType("obsalio-mobimera:mobimera");
    	item.setMax(max);
    	item.setPage(page);
    	item.setCustomCondition(getCustomCondition());
    	
    	Request countRequest = searchContents(item);  
    	Response countResponse;
		try {
			// Transport errors are wrapped: RequestException becomes EC_INVALID_REQUEST and
			// IOException becomes EC_IO_EXCEPTION. Every query method here uses the same mapping.
			countResponse = ObsalioClient.send(countRequest);
		} catch (RequestException e) {
			throw new ObsalioException(ErrorCode.EC_INVALID_REQUEST, e);
		} catch (IOException e) {
			throw new ObsalioException(ErrorCode.EC_IO_EXCEPTION, e);			
		} 
		
		// The total of all matches, not the size of one page.
		return countResponse.getTotalResults();
    }

    /**
     * Gets the total count of generic contents in background.
     * 
     * @param callback 
     * 	the callback to be executed when the count request has completed
     * 
     * @see ObsalioCallback
     */
    public void countInBackground(ObsalioCallback<Long> callback) {
    	// The callback may be null, as the no-argument overload passes.
    	BackgroundService<Long> countService =
    			new BackgroundService<Long>(callback) {
    				@Override
    				public Long run() throws ObsalioException {
    					return count();
    				}
    			};
    			BackgroundService.execute(countService);
    }

    /**
     * Gets the total count of generic contents in background.
     * 
     * @see ObsalioCallback
     */
    public void countInBackground() {
    	countInBackground(null);
    }
    
    /**
     * Sets a regular expression condition to the query. Obsalio will return items that match this string.
     * 	
     * @param searchText 
     * 	the regular expression condition to the query
     */
    public void addSearchText(String searchText) {
    	// Replaces any earlier search text, so only the last one is sent. Null sends none.
    	this.searchText = searchText;
    }
    
    /**
	 * Adds a constraint to this {@link ContentService} where the given key is equal to an object value.
	 * 
	 * @param key 
	 * 	count of objects whose value for the given key is equal to the given value
	 * @param value
	 * 	The value <code>key</code> must be equal to for use in the query.
	 */
	public void whereEqual(String key, Object value) {
		// String values are written as quoted, escaped JSON strings, and any other value is appended
		// through its toString. ("name", "O'Neil") gives name : "O'Neil" and ("age", 5) gives age : 5.
		// Constraints only accumulate, so adding the same key twice keeps both.
		StringBuilder strBuild = new StringBuilder();
		strBuild.append(key).append(" : ");
		
		if (value instanceof String) {
			strBuild.append(JSONObject.quote((String) value));
		} else {
			strBuild.append(value);
		}	
		
		queries.add(strBuild.toString());		
	}
	
	/**
	 * Adds a constraint to this {@link ContentService} where the given key is greater than an object value.
	 * 
	 * @param key 
	 * 	count of objects whose value for the given key is greater than the given value
	 * @param value 
	 * 	The value that provides a lower bound.
	 */
	public void whereGreatherThan(String key, Object value) {
		StringBuilder strBuild = new StringBuilder();
		// Produces "key : {$gt : value}", quoting strings as in whereEqual. ("age", 18) gives "age
		// : {$gt : 18}".
		strBuild.append(key).append(" : {$gt : ");
		
		if (value instanceof String) {
			strBuild.append(JSONObject.quote((String) value));
		} else {
			strBuild.append(value);
		}	
		
		strBuild.append("}");
		queries.add(strBuild.toString());			
	}

	/**
	 * Adds a constraint to this {@link ContentService} where the given key is less than an object value.
	 * 
	 * @param key 
	 * 	count of objects whose value for the given key is less than the given value
	 * @param value 
	 * 	The value that must be compared to.
	 */
	public void whereLessThan(String key, Object value) {
		StringBuilder strBuild = new StringBuilder();
		// Produces "key : {$lt : value}", with the same quoting rule.
		strBuild.append(key).append(" : {$lt : ");
		
		if (value instanceof String) {
			strBuild.append(JSONObject.quote((String) value));
		} else {
			strBuild.append(value);
		}	
		
		strBuild.append("}");
		queries.add(strBuild.toString());
	}
	
	/**
	 * Adds a constraint to this {@link ContentService} where the given key is not equal to an object value.
	 * 
	 * @param key 
	 * 	count of objects whose value for the given key is not equal to the given value
	 * @param value 
	 * 	The value that <code>key</code> must not be equal to.
	 */
	public void whereNotEqual(String key, Object value) {
		StringBuilder strBuild = new StringBuilder();
		// Produces "key : {$ne : value}", with the same quoting rule.
		strBuild.append(key).append(" : {$ne : ");
		
		if (value instanceof String) {
			strBuild.append(JSONObject.quote((String) value));
		} else {
			strBuild.append(value);
		}	
		
		strBuild.append("}");
		queries.add(strBuild.toString());	
	}
	
	/**
	 * Adds a constraint to this {@link ContentService} where the given key is greater than or equal to an object value.
	 * 
	 * @param key 
	 * 	count of objects whose value for the given key is greater than or equal to the given value
	 * @param value 
	 * 	The value that provides a lower bound.
	 */
	public void whereGreatherThanOrEqual(String key, Object value) {
		StringBuilder strBuild = new StringBuilder();
		// Produces "key : {$gte : value}", with the same quoting rule.
		strBuild.append(key).append(" : {$gte : ");	
		
		if (value instanceof String) {
			strBuild.append(JSONObject.quote((String) value));
		} else {
			strBuild.append(value);
		}	
		
		strBuild.append("}");
		queries.add(strBuild.toString());	
	}
	
	/**
	 * Adds a constraint to this {@link ContentService} where the given key is less than or equal to an object value.
	 * 
	 * @param key 
	 * 	count of objects whose value for the given key is less than or equal to the given value
	 * @param value 
	 * 	The value that provides an upper bound.
	 */
	public void whereLessThanOrEqual(String key, Object value) {
		StringBuilder strBuild = new StringBuilder();
		// Produces "key : {$lte : value}", with the same quoting rule.
		strBuild.append(key).append(" : {$lte : ");	
		
		if (value instanceof String) {
			strBuild.append(JSONObject.quote((String) value));
		} else {
			strBuild.append(value);
		}	
		
		strBuild.append("}");
		queries.add(strBuild.toString());	
	}
	
	/**
	 * Adds a constraint to this {@link ContentService} where the given key exists.
	 * 
	 * @param key 
	 * 	count of objects whose value for the given key exists
	 * @param value 
	 * 	'true' if you want to return objects with a key; 'false' if you want to return objects without a key
	 */
	public void whereExists(String key, boolean value) {
		StringBuilder strBuild = new StringBuilder();
		// The boolean is written unquoted: ("photo", true) gives "photo : {$exists : true}".
		strBuild.append(key).append(" : {$exists : ");
		strBuild.append(value).append("}");
		queries.add(strBuild.toString());	
	}
	
	/**
	 * Adds a constraint to this {@link ContentService} where the given key matches to the regular expression.
	 * 
	 * @param key
	 * 	count of objects whose value for the given key match to the given regular expression
	 * @param regex 
	 * 	the regular expression that the value must satisfy
	 */
	public void whereMatches(String key, String regex) {
		StringBuilder strBuild = new StringBuilder();
		// The regex is placed between slashes as given: ("name", "a.c") gives "name : {$regex :
		// /a.c/}".
		strBuild.append(key).append(" : {$regex : /").append(regex).append("/}");
		queries.add(strBuild.toString());	
	}
	
	/**
	 * Adds a constraint to this {@link ContentService} where the given key starts with the given prefix value.
	 * 
	 * @param key
	 * 	count of objects whose value for the given key begins with the given prefix
	 * @param prefix 
	 * 	the prefix that the value must start with
	 */
	public void whereStartsWith(String key, String prefix) {
		StringBuilder strBuild = new StringBuilder();
		// The prefix is anchored with ^: ("name", "Jo") gives "name : {$regex : /^Jo/}".
		strBuild.append(key).append(" : {$regex : /^").append(prefix).append("/}");
		queries.add(strBuild.toString());	
	}
	
	/**
	 * Adds a constraint to this {@link ContentService} where the given key ends with the given suffix value.
	 * 
	 * @param key
	 * 	count of objects whose value for the given key ends with the given suffix
	 * @param suffix 
	 * 	the suffix that the value must end with
	 */
	public void whereEndsWith(String key, String suffix) {
		StringBuilder strBuild = new StringBuilder();
		// The suffix is anchored with $: ("name", "son") gives "name : {$regex : /son$/}".
		strBuild.append(key).append(" : {$regex : /").append(suffix).append("$/}");
		queries.add(strBuild.toString());	
	}
	
	/**
	 * Adds a constraint to this {@link ContentService} where the given key's value is contained in the given list.
	 * 
	 * @param key
	 * 	count of objects whose value for the given key is contained in the given list
	 * @param values 
	 * 	the values that must exist in the given key
	 */
	public void whereContainedIn(String key, Collection<?> values) {
		StringBuilder strBuild = new StringBuilder();
		JSONArray jsonArray = new JSONArray();
		
		// Values are written as a JSON array, so strings appear in double quotes here, unlike the
		// single quotes of whereEqual. ["a", 1] gives "key : {$in : ["a",1]}". values must not be
		// null, and an empty collection gives [].
		Iterator<?> itr = values.iterator();
		while (itr.hasNext()) {
			Object value = itr.next();
			jsonArray.put(value);
		}
		
		strBuild.append(key).append(" : {$in : ").append(jsonArray).append("}");
		queries.add(strBuild.toString());		
	}
	
	/**
	 * Adds a constraint to this {@link ContentService} where the given key's value is all contained in the given list.
	 * 
	 * @param key
	 * 	count of objects whose value for the given key is contained in the given list and the number of matches for all values together
	 * @param values 
	 * 	the values that must exist in the given key
	 */
	public void whereAllContaintedIn(String key, Collection<?> values) {
		StringBuilder strBuild = new StringBuilder();
		JSONArray jsonArray = new JSONArray();
		
		// Same serialization as whereContainedIn, under $all instead of $in.
		Iterator<?> itr = values.iterator();
		while (itr.hasNext()) {
			Object value = itr.next();
			jsonArray.put(value);
		}
		
		strBuild.append(key).append(" : {$all : ").append(jsonArray).append("}");
		queries.add(strBuild.toString());		
	}	

   /**
    * Performs a circle search around a geopoint.
    * 
    * @param startLocation
    * 	the location around which all search will be performed		
    * @param distance
    * 	the radius of the circle region		
    * @param locationSearchField 
    * 	the name of the field to be searched(name -> name_obsalio_mobile_loc)
    * 
    * @return results from the query
    * 
	* @exception ObsalioException
	*     one of the {@link ErrorCode}s or other uncaught exception occurs
    */    	
	@SuppressWarnings("unchecked")
	public List<ContentContext> circleSearch(ObsalioGeoLocation startLocation, double distance, String locationSearchField) throws ObsalioException {			
		RequestItem item = new RequestItem();
    	
    	if (searchText != null) {
    		item.setSearchText(searchText);
    	}
    	
    	item.setPath("/mobimeracontents");    	    	
    	item.setContentType("obsalio-mobimera:mobimera");
    	item.setMax(max);
    	item.setPage(page);
    	item.setSortBy(sortBy);
    	item.setSortOrder(sortOrder);
    	item.setCustomCondition(getCustomCondition());
    	// A circle search sends type "circle" with one point and a distance. boxSearch sends "box"
    	// with two points and sets no distance.
    	item.setSearchType("circle");
    	item.setDistance(distance);
    	// Single coordinates rather than pairs; startLocation must be non-null.
    	item.setLatitudes(String.valueOf(startLocation.getLatitude()));
    	item.setLongitudes(String.valueOf(startLocation.getLongitude()));
    	item.setLocationSearchField(locationSearchField);
    	    		    	    	
    	Request circleSearchRequest = locationSearch(item);
    	Response circleSearchResponse;
		try {
			circleSearchResponse = ObsalioClient.send(circleSearchRequest);			
		} catch (RequestException e) {
			throw new ObsalioException(ErrorCode.EC_INVALID_REQUEST, e);
		} catch (IOException e) {
			throw new ObsalioException(ErrorCode.EC_IO_EXCEPTION, e);			
		}
		    	
    	List<ContentContext> ctxList = circleSearchResponse.getEntries();
    	    		    	    		   
		for (ContentContext ctx : ctxList) {
			// Each entry is passed to its own setContent before return, the same step that search
			// and get apply to their results.
			ctx.setContent(ctx);
		}
				
		return ctxList;
	}
	
    /**
     * Performs a box search around a geopoint.
     * 
     * @param firstPoint
     * 	the first location of the topleft and botright points		
     * @param secondPoint
     * 	the second location of the topleft and botright points		
     * @param locationSearchField 
     * 	the name of the field to be searched (name -> name_obsalio_mobile_loc)
     * 
     * @return results from the query
     * 
 	* @exception ObsalioException
 	*     one of the {@link ErrorCode}s or other uncaught exception occurs
     */    	
	@SuppressWarnings("unchecked")
	public List<ContentContext> boxSearch(ObsalioGeoLocation firstPoint, ObsalioGeoLocation secondPoint, String locationSearchField) throws ObsalioException {			
		RequestItem item = new RequestItem();
    	
    	if (searchText != null) {
    		item.setSearchText(searchText);
    	}
    	
    	item.setPath("/mobimeracontents");    	    	
    	item.setContentType("obsalio-mobimera:mobimera");
    	item.setMax(max);
    	item.setPage(page);
    	item.setSortBy(sortBy);
    	item.setSortOrder(sortOrder);
    	item.setCustomCondition(getCustomCondition());
    	item.setSearchType("box");
    	
    	// Both points go into comma-joined pairs, first point first. Points (41.0, 29.0) and
    	// (40.9, 29.1) give latitude "41.0,40.9" and longitude "29.0,29.1". Both points must be
    	// non-null.
    	String latitudes = String.valueOf(firstPoint.getLatitude()) + "," + String.valueOf(secondPoint.getLatitude());
    	String longitudes = String.valueOf(firstPoint.getLongitude()) + "," + String.valueOf(secondPoint.getLongitude());
    	item.setLatitudes(latitudes);
    	item.setLongitudes(longitudes);
    	item.setLocationSearchField(locationSearchField);
    	    		    	    	
    	Request boxSearchRequest = locationSearch(item);
    	Response boxSearchResponse;
		try {
			boxSearchResponse = ObsalioClient.send(boxSearchRequest);			
		} catch (RequestException e) {
			throw new ObsalioException(ErrorCode.EC_INVALID_REQUEST, e);
		} catch (IOException e) {
			throw new ObsalioException(ErrorCode.EC_IO_EXCEPTION, e);			
		}
		    	
    	List<ContentContext> ctxList = boxSearchResponse.getEntries();
    	    		    	    		   
		for (ContentContext ctx : ctxList) {
			// Same per-entry setContent step as in circleSearch.
			ctx.setContent(ctx);
		}
				
		return ctxList;
	}	
	
    /**
     * Finds objects based on the constructed query. This method uses the cache type set in
     * {@link ContentService#setCacheType(CacheType)}.
     * 
     * @return 
     * 	results from query
     */    	
	public List<ContentContext> search() throws ObsalioException {
		List<ContentContext> result = null;
		
		// DEFAULT is handled exactly like FROM_NETWORK. A null cache type matches no branch, so
		// search returns null instead of throwing.
		if (cacheType == CacheType.DEFAULT || cacheType == CacheType.FROM_NETWORK) {			
			result = searchFromNetwork();		
		} else if (cacheType == CacheType.FROM_CACHE) {			
			result = searchFromCache();						
		} else if (cacheType == CacheType.FIRST_CACHE_THEN_NETWORK) {			
			// Any exception from the cache read falls back to the network, including a JSON parse
			// failure. A failure of that network call then reaches the caller.
			try {
				result = searchFromCache();
			} catch (Exception e) {
				result = searchFromNetwork();
			}			
		} else if (cacheType == CacheType.FIRST_NETWORK_THEN_CACHE) {			
			// Any exception from the network call falls back to the cache, runtime ones included,
			// since Exception is caught. If the cache read also fails, its exception is the one
			// the caller sees.
			try {
				result = searchFromNetwork();
			} catch (Exception e) {
				result = searchFromCache();
			}			
		}
				
		return result;
	}
	
	@SuppressWarnings("unchecked")
	private List<ContentContext> searchFromNetwork() throws ObsalioException {	  		  	
    	RequestItem item = new RequestItem();
    	
    	if (searchText != null) {
    		item.setSearchText(searchText);
    	}
    	
    	item.setPath("/mobimeracontents");    	
    	item.setContentType("obsalio-mobimera:mobimera");
    	item.setMax(max);
    	item.setPage(page);
    	item.setSortBy(sortBy);
    	item.setSortOrder(sortOrder);
    	item.setCustomCondition(getCustomCondition());    	
    	
    	Request searchRequest = searchContents(item);
    	    	
    	Response searchResponse;
		try {
			searchResponse = ObsalioClient.send(searchRequest);
		} catch (RequestException e) {
			throw new ObsalioException(ErrorCode.EC_INVALID_REQUEST, e);
		} catch (IOException e) {
			throw new ObsalioException(ErrorCode.EC_IO_EXCEPTION, e);
		}
		
    	List<ContentContext> ctxList = searchResponse.getEntries();
		    	    		    	    		   
		for (ContentContext ctx : ctxList) {
			// Same per-entry setContent step as in the location searches.
			ctx.setContent(ctx);
		}
		
		return ctxList;    	
	}
	
	private List<ContentContext> searchFromCache() throws ObsalioException {	  		  	
    	RequestItem item = new RequestItem();
    	
    	if (searchText != null) {
    		item.setSearchText(searchText);
    	}
    	
    	item.setPath("/mobimeracontents");    	
    	item.setContentType("obsalio-mobimera:mobimera");
    	item.setMax(max);
    	item.setPage(page);
    	item.setSortBy(sortBy);
    	item.setSortOrder(sortOrder);
    	item.setCustomCondition(getCustomCondition());   
    	
    	// The item is filled with the same fields as in searchFromNetwork before it becomes a
    	// cache key. Keep the two in step so that a cache lookup describes the same query as the
    	// network request.
    	String jsonString = ObsalioCache.getFromCache(ObsalioCache.generateCacheKey(item));		
		return convertCacheResultToList(jsonString);
	}
	
	/**
	 * Expects a JSON object whose "result" member is an array of content objects. Each element
	 * becomes a new ContentContext for objectName. Malformed JSON or a missing "result" becomes
	 * EC_JSON_GET_EXCEPTION, and an empty array yields an empty list.
	 */
	private List<ContentContext> convertCacheResultToList(String jsonString) throws ObsalioException {
		List<ContentContext> ctxList = new ArrayList<ContentContext>();
		
		try {
			JSONObject jsonObject = new JSONObject(jsonString);			
			JSONArray jsonArray = jsonObject.getJSONArray("result");
					
			for (int i=0;i<jsonArray.length();i++) {
				ContentContext ctx = new ContentContext(objectName);
				JSONObject obj = jsonArray.getJSONObject(i);						
				ctx.convertToContentContext(obj);
				ctxList.add(ctx);
			}
	
			return ctxList;
		} catch (JSONException e) {
			throw new ObsalioException(ErrorCode.EC_JSON_GET_EXCEPTION, e);
		}
	}
	
    /**
     * Finds objects in background based on the constructed query. When the {@link ContentService#search()} method is executed it takes 
     * a long time depending on the data amount, the {@link ContentService#searchInBackground} method is made to solve this problem. 
     * 
     * @param callback 
     * 	the callback to be executed when the search request has completed 
     */
    public void searchInBackground(ObsalioCallback<List<ContentContext>> callback) {
    	// The callback may be null, as the no-argument overload passes.
    	BackgroundService<List<ContentContext>> searchService =
    			new BackgroundService<List<ContentContext>>(callback) {
    				@Override
    				public List<ContentContext> run() throws ObsalioException {
    					return search();
    				}
    			};
    			BackgroundService.execute(searchService);
    }

    /**
     * Finds objects in background based on the constructed query. When the {@link ContentService#search()} method is executed it takes 
     * a long time depending on the data amount, the {@link ContentService#searchInBackground} method is made to solve this problem. 
     */
    public void searchInBackground() {
    	searchInBackground(null);
    }
        
    /**
     * Finds a generic content based on the path. This method determines the content environment according to the fields defined 
     * with {@link ContentService#setPath(String)}, {@link ContentService#setSortBy(String)} and {@link ContentService#setSortOrder(SortOrder)}. 
     * 
     * @return 
     * 	the generic content calculated from the query
     * @throws ObsalioException 
     * 	the path is not set or an exception occurs
     */
	public ContentContext get() throws ObsalioException {
    	RequestItem item = new RequestItem();
    	
    	// A null path is rejected here with EC_NULL_EXCEPTION. A blank but non-null path passes
    	// this check and is rejected by getContent with EC_REQUIRED_FIELD instead.
    	if (path != null) {
    		item.setPath(path);
    	} else {
    		throw new ObsalioException(ErrorCode.EC_NULL_EXCEPTION, "path");
    	}
    	
    	item.setSortBy(sortBy);
    	item.setSortOrder(sortOrder);
    	item.setContentType("obsalio-mobimera:mobimera");
    	
    	Response getResponse;
		try {
			Request getRequest = getContent(item);			
	    	getResponse = ObsalioClient.send(getRequest);
		} catch (RequestException e) {
			throw new ObsalioException(ErrorCode.EC_INVALID_REQUEST, e);
		} catch (IOException e) {
			throw new ObsalioException(ErrorCode.EC_IO_EXCEPTION, e);
		}
		
		// The cast relies on getContent setting ContentContext as the model class of the request.
		ContentContext ctx = (ContentContext) getResponse.getEntry();
		ctx.setContent(ctx);					
		return ctx;
	}
	
    /**
     * Finds a generic content in background based on the path. This method determines the content environment according to 
     * the fields defined with {@link ContentService#setPath(String)}, {@link ContentService#setSortBy(String)} and 
     * {@link ContentService#setSortOrder(SortOrder)}.
     * When the {@link ContentService#get()} method is executed it takes a long time depending on the data amount, the 
     * {@link ContentService#getInBackground} method is made to solve this problem. 
     * 
     * @param callback 
     * 	the callback to be executed when the get request has completed
     */
    public void getInBackground(ObsalioCallback<ContentContext> callback) {
    	BackgroundService<ContentContext> getService =
    			new BackgroundService<ContentContext>(callback) {
    				@Override
    				public ContentContext run() throws ObsalioException {
    					return get();
    				}
    			};
    			BackgroundService.execute(getService);
    }

    /**
     * Finds a generic content in background based on the path. This method determines the content environment according to 
     * the fields defined with {@link ContentService#setPath(String)}, {@link ContentService#setSortBy(String)} and 
     * {@link ContentService#setSortOrder(SortOrder)}.
     * When the {@link ContentService#get()} method is executed it takes a long time depending on the data amount, the 
     * {@link ContentService#getInBackground} method is made to solve this problem. 
     */
    public void getInBackground() {
    	getInBackground(null);
    }
        
	/**
	 * Builds the customCondition object: every constraint from the where methods, each followed by
	 * a comma, then the content-type clause for objectName. Because that fixed clause always comes
	 * last, a trailing comma never dangles. The result is never blank, so search requests always
	 * carry a customCondition. With constraints "age : {$gt : 5}" and "name : 'abc'" and
	 * objectName "Item", the result is {age : {$gt : 5},name :
	 * 'abc','obsalio-mobimera:api-content-type' : 'Item'}. With no constraints it is only the
	 * braced content-type clause.
	 */
	private String getCustomCondition() {
		StringBuilder strBuild = new StringBuilder();
		strBuild.append("{");
		
		if (queries.size() > 0) {				
			for (String query : queries) {
				strBuild.append(query).append(",");
			}					
		}
		
		strBuild.append("'obsalio-mobimera:api-content-type' : '").append(objectName).append("'");
		strBuild.append("}");				
		return strBuild.toString();
	}

    /**
     * Creates a content in Obsalio.
     * 
     * @param data 
     * 	data that will be saved in the content
     * @return 
     * 	the content entry
     * 
	 * @exception ObsalioException
	 *     request fields are missing or content could not be found
	 * @exception RequestException
	 *     an error occurs depending on the server's response
	 * @exception IOException
	 *     an error occurs due to the closed connection or when reading the response
	 * @exception JSONException
	 *     an error occurs when parsing JSON data
     */
	protected static ContentContext create(final JSONObject data) throws ObsalioException, RequestException, IOException, JSONException {
			        
		// First of up to three requests: a create action token for "/mobimeracontents". Its key is
		// reused for the later media update, so it has to be fetched before anything else.
		RequestItem actionTokenReqItem = new RequestItem();
		actionTokenReqItem.setPath("/mobimeracontents");
		actionTokenReqItem.setService("obsalio-mobimera");
		actionTokenReqItem.setAction("obsalio-mobimera:create-mobimera");
		
		Request actionTokenReq = createActionToken(actionTokenReqItem);
		
		Response actionResp = ObsalioClient.send(actionTokenReq);
		ObsalioActionToken actionToken = (ObsalioActionToken) actionResp.getEntry();	
		Random random = new Random();
		
		RequestItem createReqItem = new RequestItem();
		createReqItem.setActionTokenKey(actionToken.getKeyString());
		createReqItem.setPath("/mobimeracontents");
		createReqItem.setContentType("obsalio-mobimera:mobimera");
		// The content name is a random int written as text and may be negative, for example
		// "-1742". Nothing here checks it for uniqueness.
		createReqItem.setContentName(String.valueOf(random.nextInt()));
		createReqItem.setContentData(data);
		createReqItem.setContentPrivacy("public");
		
		Request createRequest = createContent(createReqItem);
		Response createResp = ObsalioClient.send(createRequest);							
		
		ContentContext ctx = (ContentContext) createResp.getEntry();
		JSONObject mediaObject = new JSONObject();
		boolean isMediaFileAdded = false;
		
		// Media can only be uploaded after the content exists, because the upload needs the site,
		// path and owner node name of the created entry. Each ObsalioMedia value is saved, and the
		// returned URL is put under the same key in mediaObject.
		Iterator<?> itr = data.keys();
		while (itr.hasNext()) {		
			String key = (String) itr.next();								
			
			if (data.get(key) instanceof ObsalioMedia) {
				isMediaFileAdded = true;
				ObsalioMedia file = (ObsalioMedia) data.get(key);
				
				Content content = ctx.getContent();
				String appId = content.getSite();
				String apiKey = ObsalioClient.securityToken;
				String contentPath = ctx.getPath();
				String viewerId = ctx.getOwner().getNodeName();				
				
				String mediaUrl = file.save(appId, apiKey, contentPath, viewerId);
				mediaObject.put(key, mediaUrl);
			}
		}
		
		// A second request writes the media URLs into the new content, using the same action
		// token. Without media, the entry from the create request is returned as is. With media,
		// the entry from this update replaces it.
		if (isMediaFileAdded) {
			RequestItem updateReqItem = new RequestItem();
			updateReqItem.setActionTokenKey(actionToken.getKeyString());
			updateReqItem.setContentType("obsalio-mobimera:mobimera");
			updateReqItem.setPath(ctx.getPath());
			updateReqItem.setContentData(mediaObject);
			updateReqItem.setContentPrivacy("public");
			
			Request updateRequest = updateContent(updateReqItem);
			Response updateResp = ObsalioClient.send(updateRequest);
			
			ctx = (ContentContext) updateResp.getEntry();			
		}
		
		return ctx;		
	}
			
	 /**
	  * Updates a content in Obsalio.
	  * 	
	  * @param data 
	  * 	data that will be inserted in the content
	  * @param path 
	  * 	the path of the content to be updated
	  * @return 
	  * 	the content entry
	  * 
	  * @exception ObsalioException
	  *     request fields are missing or content could not be found
	  * @exception RequestException
	  *     an error occurs depending on the server's response
	  * @exception IOException
	  *     an error occurs due to the closed connection or when reading the response
	  * @exception JSONException
	  *     an error occurs when parsing JSON data
	  */
	protected static ContentContext update(final JSONObject data, final String path) throws ObsalioException, RequestException, IOException, JSONException {
			        
		// The update action token is requested for the given path. Its key is used for both the
		// data update and the follow-up media update.
		RequestItem actionTokenReqItem = new RequestItem();
		actionTokenReqItem.setPath(path);
		actionTokenReqItem.setService("obsalio-mobimera");
		actionTokenReqItem.setAction("obsalio-mobimera:update-mobimera");		
		
		Request actionTokenReq = createActionToken(actionTokenReqItem);		
		Response actionResp = ObsalioClient.send(actionTokenReq);
		ObsalioActionToken actionToken = (ObsalioActionToken) actionResp.getEntry();	
		
		RequestItem updateReqItem = new RequestItem();
		updateReqItem.setActionTokenKey(actionToken.getKeyString());
		updateReqItem.setContentType("obsalio-mobimera:mobimera");
		updateReqItem.setPath(path);
		updateReqItem.setContentData(data);
		updateReqItem.setContentPrivacy("public");		
		
		Request updateRequest = updateContent(updateReqItem);
		Response updateResp = ObsalioClient.send(updateRequest);
	
		ContentContext ctx = (ContentContext) updateResp.getEntry();		
		JSONObject mediaObject = new JSONObject();
		boolean isMediaFileAdded = false;
				
		// Same media pass as in create: the data is first sent whole. Then every ObsalioMedia
		// value is uploaded against the updated entry, and its URL is stored under its key for a
		// second update.
		Iterator<?> itr = data.keys();
		while (itr.hasNext()) {		
			String key = (String) itr.next();								
			
			if (data.get(key) instanceof ObsalioMedia) {
				isMediaFileAdded = true;
				ObsalioMedia file = (ObsalioMedia) data.get(key);			
				
				Content content = ctx.getContent();
				String appId = content.getSite();
				String apiKey = ObsalioClient.securityToken;
				String contentPath = ctx.getPath();
				String viewerId = ctx.getOwner().getNodeName();				
				
				String mediaUrl = file.save(appId, apiKey, contentPath, viewerId);
				mediaObject.put(key, mediaUrl);
			}
		}
		
		if (isMediaFileAdded) {
			RequestItem updateMediaReqItem = new RequestItem();
			updateMediaReqItem.setActionTokenKey(actionToken.getKeyString());
			updateMediaReqItem.setContentType("obsalio-mobimera:mobimera");
			updateMediaReqItem.setPath(ctx.getPath());
			updateMediaReqItem.setContentData(mediaObject);
			updateMediaReqItem.setContentPrivacy("public");
			
			Request updateMediaRequest = updateContent(updateMediaReqItem);
			Response updateMediaResp = ObsalioClient.send(updateMediaRequest);
			
			ctx = (ContentContext) updateMediaResp.getEntry();			
		}
		
		return ctx;
	}
	  
	  /**
	   * Deletes a content in Obsalio.
	   * 	
	   * @param path 
	   * 	the path of the content to be deleted
	   * 
	   * @exception ObsalioException
	   *     request fields are missing or content could not be found
	   * @exception RequestException
	   *     an error occurs depending on the server's response
	   * @exception IOException
	   *     an error occurs due to the closed connection or when reading the response
	   */
	  protected static void delete(final String path) throws ObsalioException, RequestException, IOException {
		      
			// Deletion needs only a path; no action token is requested.
			RequestItem item = new RequestItem();
			item.setPath(path);
			item.setContentType("obsalio-mobimera:mobimera");
			
			Request deleteRequest = deleteContent(item);

			ObsalioClient.send(deleteRequest);
	  }

	private static Request createContent(RequestItem item) throws ObsalioException {
		// Required fields are checked in order, and the first blank one is reported by name with
		// EC_REQUIRED_FIELD. categoryPaths is optional, and ownerId is added without a check.
		Request request = new Request(null, "content.createContent", "POST");
		request.setModelClass(ContentContext.class);
	
		if (StringUtils.isNotBlank(item.getActionTokenKey())) {
			request.addParameter("contentActionToken", item.getActionTokenKey());
		} else {
			throw new ObsalioException(ErrorCode.EC_REQUIRED_FIELD, "contentActionToken");
		}
		
		if (StringUtils.isNotBlank(item.getPath())) {
			request.addParameter("path", item.getPath());
		} else {
			throw new ObsalioException(ErrorCode.EC_REQUIRED_FIELD, "path");
		}
		
		if (StringUtils.isNotBlank(item.getContentType())) {
			request.addParameter("contentType", item.getContentType());
		} else {
			throw new ObsalioException(ErrorCode.EC_REQUIRED_FIELD, "contentType");
		}
		
		if (StringUtils.isNotBlank(item.getContentName())) {
			request.addParameter("contentName", item.getContentName());
		} else {
			throw new ObsalioException(ErrorCode.EC_REQUIRED_FIELD, "contentName");
		}
		
		if (item.getContentData() != null) {
			request.addParameter("content", item.getContentData().toString());
		} else {
			throw new ObsalioException(ErrorCode.EC_REQUIRED_FIELD, "content");
		}

		request.addParameter("ownerId", item.getOwnerId());
		
		if (item.getCategoryPaths() != null) {
			// Category paths are comma-joined: ["/a", "/b"] becomes "/a,/b".
			String categoryPathsJoined = StringUtils.join(item.getCategoryPaths(), ",");
			request.addParameter("categoryPaths", categoryPathsJoined);
		}

		if (StringUtils.isNotBlank(item.getContentPrivacy())) {
			request.addParameter("contentPrivacy", item.getContentPrivacy());
		} else {
			throw new ObsalioException(ErrorCode.EC_REQUIRED_FIELD, "contentPrivacy");
		}

		return request;
	}
	
	/**
	 * Same required fields as createContent except contentName; ownerId is not sent.
	 */
	private static Request updateContent(RequestItem item) throws ObsalioException {
		Request request = new Request(null, "content.updateContent", "POST");
		request.setModelClass(ContentContext.class);

		if (StringUtils.isNotBlank(item.getActionTokenKey())) {
			request.addParameter("contentActionToken", item.getActionTokenKey());
		} else {
			throw new ObsalioException(ErrorCode.EC_REQUIRED_FIELD, "contentActionToken");
		}
		if (StringUtils.isNotBlank(item.getPath())) {
			request.addParameter("path", item.getPath());
		} else {
			throw new ObsalioException(ErrorCode.EC_REQUIRED_FIELD, "path");
		}
		if (StringUtils.isNotBlank(item.getContentType())) {
			request.addParameter("contentType", item.getContentType());
		} else {
			throw new ObsalioException(ErrorCode.EC_REQUIRED_FIELD, "contentType");
		}
		if (StringUtils.isNotBlank(item.getContentPrivacy())) {
			request.addParameter("contentPrivacy", item.getContentPrivacy());
		} else {
			throw new ObsalioException(ErrorCode.EC_REQUIRED_FIELD, "contentPrivacy");
		}

		if (item.getContentData() != null) {
			request.addParameter("content", item.getContentData().toString());
		} else {
			throw new ObsalioException(ErrorCode.EC_REQUIRED_FIELD, "content");
		}
		if (item.getCategoryPaths() != null) {
			String categoryPathsJoined = StringUtils.join(item.getCategoryPaths(), ",");
			request.addParameter("categoryPaths", categoryPathsJoined);
		}
		return request;
	}
	  
	private static Request deleteContent(RequestItem item) throws ObsalioException {
		Request request = new Request(null, "content.deleteContent", "POST");
		
		if (StringUtils.isNotBlank(item.getPath())) {
        	request.addParameter("path", item.getPath());
        } else {
        	throw new ObsalioException(ErrorCode.EC_REQUIRED_FIELD, "path");            
        }
				
		return request;
	}
		
	private static Request getContent(RequestItem item) throws ObsalioException {
		Request request = new Request(null, "content.get", "GET");
		request.setModelClass(ContentContext.class);

		if (StringUtils.isNotBlank(item.getPath())) {
			request.addParameter("path", item.getPath());
		} else {
			throw new ObsalioException(ErrorCode.EC_REQUIRED_FIELD, "path");
		}

		insertRequestItems(item, request);
		return request;
	}
	
	/**
	 * Every field is optional here. Blank or null fields are left out, so this never throws.
	 */
	private Request searchContents(RequestItem item) {
		Request request = new Request(null, "content.search", "POST");
		request.setModelClass(ContentContext.class);
		
		if (StringUtils.isNotBlank(item.getPath())) {
			request.addParameter("path", item.getPath());			
		}
	
		if (StringUtils.isNotBlank(item.getSearchText())) {
			request.addParameter("searchText", item.getSearchText());
		}
		
		if (StringUtils.isNotBlank(item.getContentType())) {
			request.addParameter("contentType", item.getContentType());
		}
		
		if (StringUtils.isNotBlank(item.getCustomCondition())) {
			request.addParameter("customCondition", item.getCustomCondition());
		}

		if (item.getCategoryPaths() != null) {
			String categoryPathsJoined = StringUtils.join(item.getCategoryPaths(), ",");
			request.addParameter("categoryPaths", categoryPathsJoined);
		}		

		insertRequestItems(item, request);
		return request;
	}
	
	/**
	 * Like searchContents, every field is optional, and latitude and longitude pass through as the
	 * single or comma-joined strings built by the callers.
	 */
	private Request locationSearch(RequestItem item) {
		Request request = new Request(null, "content.locationSearch", "POST");
		request.setModelClass(ContentContext.class);
		
		if (StringUtils.isNotBlank(item.getPath())) {
			request.addParameter("path", item.getPath());			
		}
	
		if (StringUtils.isNotBlank(item.getSearchText())) {
			request.addParameter("searchText", item.getSearchText());
		}
		
		if (StringUtils.isNotBlank(item.getContentType())) {
			request.addParameter("contentType", item.getContentType());
		}
		
		if (StringUtils.isNotBlank(item.getCustomCondition())) {
			request.addParameter("customCondition", item.getCustomCondition());
		}

		if (item.getCategoryPaths() != null) {
			String categoryPathsJoined = StringUtils.join(item.getCategoryPaths(), ",");
			request.addParameter("categoryPaths", categoryPathsJoined);
		}
		
		if (item.getSearchType() != null) {
			request.addParameter("searchType", item.getSearchType());
		}

		if (item.getLocationSearchField() != null) {
        	// The field name gets a fixed suffix: a locationSearchField of "location" is sent as
        	// "location_obsalio_mobile_loc".
        	String fieldName = item.getLocationSearchField() + "_obsalio_mobile_loc";
			request.addParameter("fieldName", fieldName);
		}

		if (item.getLatitudes() != null) {
			request.addParameter("latitude", item.getLatitudes());
		}

		if (item.getLongitudes() != null) {
			request.addParameter("longitude", item.getLongitudes());
		}

		// The distance parameter is sent only when it is nonzero, so a circle search with radius 0
		// sends no distance at all.
		if (String.valueOf(item.getDistance()) != null && item.getDistance() != 0) {
			request.addParameter("distance", String.valueOf(item.getDistance()));
		}
		
		insertRequestItems(item, request);
		return request;
	}
	
	/**
	 * Path, service and action are all required, and the first one missing is reported by name.
	 */
	private static Request createActionToken(RequestItem item) throws ObsalioException {
        Request request = new Request(null, "content.createActionToken", "GET");
        request.setModelClass(ObsalioActionToken.class);
        
        if (StringUtils.isNotBlank(item.getPath())) {
        	request.addParameter("path", item.getPath());            
        } else {
        	throw new ObsalioException(ErrorCode.EC_REQUIRED_FIELD, "path");            
        }
        
        if (StringUtils.isNotBlank(item.getService())) {
        	request.addParameter("service", item.getService());            
        } else {
        	throw new ObsalioException(ErrorCode.EC_REQUIRED_FIELD, "service");            
        }
        
        if (StringUtils.isNotBlank(item.getAction())) {
        	request.addParameter("action", item.getAction());            
        } else {
        	throw new ObsalioException(ErrorCode.EC_REQUIRED_FIELD, "action");            
        }
        
		return request;
	}
	
	private static Request setProperties(RequestItem item) throws ObsalioException {
        Request request = new Request(null, "content.setProperties", "POST");
        
        if (StringUtils.isNotBlank(item.getActionTokenKey())) {
        	request.addParameter("contentActionToken", item.getActionTokenKey());            
        } else {
        	throw new ObsalioException(ErrorCode.EC_REQUIRED_FIELD, "contentActionToken");            
        }        
        
        if (StringUtils.isNotBlank(item.getPath())) {
        	request.addParameter("path", item.getPath());            
        } else {
        	throw new ObsalioException(ErrorCode.EC_REQUIRED_FIELD, "path");            
        }
        
        if (item.getJsonData() != null) {
        	request.addParameter("propertyMap", item.getJsonData().toString());            
        } else {
        	throw new ObsalioException(ErrorCode.EC_REQUIRED_FIELD, "propertyMap");            
        }
        
		return request;		
	}
	
	private static Request removeProperty(RequestItem item) throws ObsalioException {
        Request request = new Request(null, "content.removeProperty", "POST");
        
        if (StringUtils.isNotBlank(item.getActionTokenKey())) {
        	request.addParameter("contentActionToken", item.getActionTokenKey());            
        } else {
        	throw new ObsalioException(ErrorCode.EC_REQUIRED_FIELD, "contentActionToken");            
        }        
        
        if (StringUtils.isNotBlank(item.getPath())) {
        	request.addParameter("path", item.getPath());            
        } else {
        	throw new ObsalioException(ErrorCode.EC_REQUIRED_FIELD, "path");            
        }
        
        if (StringUtils.isNotBlank(item.getProperty())) {
        	request.addParameter("property", item.getProperty());            
        } else {
        	throw new ObsalioException(ErrorCode.EC_REQUIRED_FIELD, "property");            
        }
        
		return request;		
	}	
	 
	private static Request moveContent(RequestItem item) throws ObsalioException {
        Request request = new Request(null, "content.moveContent", "POST");
        
        if (StringUtils.isNotBlank(item.getActionTokenKey())) {
        	request.addParameter("contentActionToken", item.getActionTokenKey());            
        } else {
        	throw new ObsalioException(ErrorCode.EC_REQUIRED_FIELD, "contentActionToken");            
        }        
        
        if (StringUtils.isNotBlank(item.getPath())) {
        	request.addParameter("path", item.getPath());            
        } else {
        	throw new ObsalioException(ErrorCode.EC_REQUIRED_FIELD, "path");            
        }
        
        if (StringUtils.isNotBlank(item.getNewParentPath())) {
        	request.addParameter("newParentPath", item.getNewParentPath());            
        } else {
        	throw new ObsalioException(ErrorCode.EC_REQUIRED_FIELD, "newParentPath");            
        }
        
		return request;		
	}
	
	private static Request listContents(RequestItem item) throws ObsalioException {
        Request request = new Request(null, "content.list", "POST");
        request.setModelClass(ContentContext.class);
        
        if (StringUtils.isNotBlank(item.getPath())) {
        	request.addParameter("path", item.getPath());            
        } else {
        	throw new ObsalioException(ErrorCode.EC_REQUIRED_FIELD, "path");            
        }
	      
		insertRequestItems(item, request);	       
		return request;		
	}
	
	private static Request createRelation(RequestItem item) throws ObsalioException {
        Request request = new Request(null, "content.createRelation", "POST");
        
        if (StringUtils.isNotBlank(item.getActionTokenKey())) {
        	request.addParameter("contentActionToken", item.getActionTokenKey());            
        } else {
        	throw new ObsalioException(ErrorCode.EC_REQUIRED_FIELD, "contentActionToken");            
        }        
        
        if (StringUtils.isNotBlank(item.getFromPath())) {
        	request.addParameter("pathFrom", item.getFromPath());            
        } else {
        	throw new ObsalioException(ErrorCode.EC_REQUIRED_FIELD, "pathFrom");            
        }
        
        if (StringUtils.isNotBlank(item.getToPath())) {
        	request.addParameter("pathTo", item.getToPath());            
        } else {
        	throw new ObsalioException(ErrorCode.EC_REQUIRED_FIELD, "pathTo");            
        }
        
        if (StringUtils.isNotBlank(item.getRelationType())) {
        	request.addParameter("relationType", item.getRelationType());            
        } else {
        	throw new ObsalioException(ErrorCode.EC_REQUIRED_FIELD, "relationType");            
        }		    
        
        // A relation requires an ownerId, while privacy and content data are optional.
        if (StringUtils.isNotBlank(item.getOwnerId())) {
        	request.addParameter("ownerId", item.getOwnerId());            
        } else {
        	throw new ObsalioException(ErrorCode.EC_REQUIRED_FIELD, "ownerId");            
        }
        
        if (StringUtils.isNotBlank(item.getContentPrivacy())) {
        	request.addParameter("contentPrivacy", item.getContentPrivacy());            
        }
        
        if (item.getContentData() != null) {
        	request.addParameter("content", item.getContentData().toString());            
        }   
        
		return request;		
	}
	
	private static Request deleteRelation(RequestItem item) throws ObsalioException {
        Request request = new Request(null, "content.deleteRelation", "POST");
        
        if (StringUtils.isNotBlank(item.getActionTokenKey())) {
        	request.addParameter("contentActionToken", item.getActionTokenKey());            
        } else {
        	throw new ObsalioException(ErrorCode.EC_REQUIRED_FIELD, "contentActionToken");            
        }        
        
        if (StringUtils.isNotBlank(item.getFromPath())) {
        	request.addParameter("pathFrom", item.getFromPath());            
        } else {
        	throw new ObsalioException(ErrorCode.EC_REQUIRED_FIELD, "pathFrom");            
        }
        
        if (StringUtils.isNotBlank(item.getToPath())) {
        	request.addParameter("pathTo", item.getToPath());            
        } else {
        	throw new ObsalioException(ErrorCode.EC_REQUIRED_FIELD, "pathTo");            
        }
        
        if (StringUtils.isNotBlank(item.getRelationType())) {
        	request.addParameter("relationType", item.getRelationType());            
        } else {
        	throw new ObsalioException(ErrorCode.EC_REQUIRED_FIELD, "relationType");            
        }		    
        
		return request;		
	}
			
	private static void insertRequestItems(RequestItem item, Request request) {
		// Zero means "not set" for max and page, so page 0 sends no page parameter. setMax never
		// stores a value below 1, so searches built by this class always send max.
		if (item.getMax() != 0) {
			request.addParameter("max", String.valueOf(item.getMax()));
		}

		if (item.getPage() != 0) {
			request.addParameter("page", String.valueOf(item.getPage()));
		}
				
		if (item.getFields() != null) {
			request.setFieldsParameter(item.getFields());
		}

		// Sorting needs both a non-blank field and an order. Either one alone is dropped without
		// an error.
		if (StringUtils.isNotBlank(item.getSortBy()) && item.getSortOrder() != null){
			request.addParameter("sortBy", item.getSortBy());
			request.addParameter("sortOrder", item.getSortOrder().toString());
		}
		
		// When filterBy and filterValue are both non-blank, filterOp must be non-null, since its
		// toString is called without a check.
		if (StringUtils.isNotBlank(item.getFilterBy()) && StringUtils.isNotBlank(item.getFilterValue())) {                        
            request.addParameter("filterBy", item.getFilterBy());            
            request.addParameter("filterValue", item.getFilterValue());                     
            request.addParameter("filterOp", item.getFilterOp().toString());                                  
        }		
	}
	
}
