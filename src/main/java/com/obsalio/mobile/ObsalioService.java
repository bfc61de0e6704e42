package com.obsalio.mobile;

import com.obsalio.mobile.ObsalioCache.CacheType;
import com.obsalio.mobile.ObsalioException.ErrorCode;
import com.obsalio.mobile.model.RequestItem;
import com.obsalio.mobile.util.StringUtils;
import com.obsalio.mobile.util.URLConstants;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class provides methods to manage objects in the cloud. You can search, get and count objects using these methods. 
 *
 */
public class ObsalioService {

	private String objectName = null;
	/**
	 * Equality, regex, existence and membership conditions, each a complete "key" : value
	 * fragment, kept in the order they were added.
	 */
	private List<String> queries = new ArrayList<String>();
	/**
	 * Range conditions per key, each a fragment such as " $gt : 35". A later call on the same key
	 * goes in front of the earlier fragments.
	 */
	private Map<String, String> conditionalMap = new HashMap<String, String>();
	
	// request item for search
	private int max;
	private int page;
	private SortOrder sortOrder;
	private String sortBy;
	private String searchText;
	private String path;
	
	private ObsalioCache.CacheType cacheType;
	private long maxCacheAge;
	
	public static class SortBy {
		/**
		 * For nearby search results
		 */
		public static final String NEARBY = "nearyby_obsalio_forlocation";
		/**
		 * For sorting by create date
		 */
		public static final String CREATE_DATE = "creationdate";
		/**
		 * For sorting by update date
		 */
		public static final String UPDATE_DATE = "updatedate";
	}
	
	/**
	 * Sort orders asc and desc
	 */
	public enum SortOrder {
		/**
		 * Ascending order 
		 */
		ascending, 
		/**
		 * Descending order 
		 */
		descending};
	
	private ObsalioService() {}
	
	/**
	 * The constructor of ObsalioService.
	 * 
	 * @param objectName The object name on cloud for creating ObsalioService class.
	 */
	public ObsalioService(String objectName) {
		// A null name fails here with NullPointerException, and an empty name with
		// IllegalArgumentException.
		if (objectName.length() == 0) {
			throw new IllegalArgumentException("Content type cannot be empty.");
		}
		this.objectName = objectName;
		// Defaults are 10 items per page, the first page, network only, and the largest long as
		// the maximum cache age.
		this.max = 10;
		this.page = 0;
		this.cacheType = CacheType.FROM_NETWORK;
		this.maxCacheAge = Long.MAX_VALUE;
	}
	
	/**
	 * Returns cache type of this service
	 * @return {@linkplain CacheType} CacheType
	 */
	public CacheType getCacheType() {
		return cacheType;
	}

	/**
	 * Sets cache policy with {@link CacheType}
	 * @param cacheType cacheType
	 */
	public void setCacheType(CacheType cacheType) {
		this.cacheType = cacheType;
	}
	
	/**
	 * Deletes the results cached by this service.
	 * 
	 */
	public void deleteCacheResults() {
		// The call takes nothing from this instance.
		ObsalioCache.clearServiceCache();
	}
	
	/**
	 * Returns max age for cache query
	 * @return max age for cache
	 */
	public long getMaxCacheAge() {
		return maxCacheAge;
	}
	
	/**
	 * Set max age of the cache. When using cache, you can control how old your cache data can be. You should set the cache max age like <code> service.setMaxCacheAge(TimeUnit.SECONDS.toMillis(30)); </code>
	 *  
	 * @param maxCacheAge The max time for using cache data.
	 */
	public void setMaxCacheAge(long maxCacheAge) {
		this.maxCacheAge = maxCacheAge;
	}

	/**
	 * Sets the maximum item count per page. The default value is 10. This takes int, like... <code> service.setMax(number); </code>
	 * 
	 * @param max maximum number of items
	 */
	public void setMax(int max) {
		// Zero or negative sizes fall back to the default of 10 instead of failing.
		if (max <= 0) {
			this.max = 10;
		} else {
			this.max = max;
		}
	}
	
	/**
	 * Set the page. The default value is 0. This takes int, like... <code> service.setPage(pageNumber); </code>
	 * 
	 * @param page page number
	 */
	public void setPage(int page) {
		// Negative pages are clamped to 0.
		if (page < 0) {
			this.page = 0;
		} else {
			this.page = page;
		}
	}
	
	/**
	 * Returns path which we set to find the object on cloud.
	 * 
	 * @return {@linkplain String} Path
	 */
	public String getPath() {
		return this.path;
	}
	
	/**
	 * Sets the path of the cloud object which is fetched by the get methods. <br> <br>
	 * Example:<br>
	 * <code>
	 * service.setPath("/path/to/content");
	 * </code>
	 * 
	 * @param path path to set
	 */
	public void setPath(String path) {
		this.path = path;
	}
	
	/**
	 * Sort the objects in the search results with SortBy which must be a valid attribute. See {@link com.obsalio.mobile.ObsalioService.SortBy} to see the possible features.   <br> <br>
	 * Example:
	 * <pre><code>
	 * ObsalioService service = new ObsalioService("objectName");
	 * service.setSortBy(SortBy.UPDATE_DATE);
	 * List<ObsalioContent> ctxList = service.search();
	 * </code></pre>
	 * 
	 * @param sortBy attribute to be sorted by
	 */
	public void setSortBy(String sortBy) {
		this.sortBy = sortBy;
	}
	
	/**
	 * The order of the sorting can be set. It is used only together with a sort attribute. <br> <br>
	 * Example:
	 * <pre><code>
	 * ObsalioService service = new ObsalioService("objectName");
	 * service.setSortBy(SortBy.UPDATE_DATE);
	 * service.setSortOrder(SortOrder.descending);
	 * List<ObsalioContent> ctxList = service.search();
	 * </code></pre>
	 * 
	 * @param sortOrder order of the sorting
	 */
	public void setSortOrder(SortOrder sortOrder) {
		this.sortOrder = sortOrder;
	}
	
	/**
	 * Returns the number of the objects in a cloud object.  <br> <br>
	 * Example:
	 * <pre><code>
	 * ObsalioService service = new ObsalioService("objectName");
	 * service.addSearchText("searchQuery");
	 * long count = service.count();
	 * int intCount = (int)count;
	 * </code></pre>
	 * 
	 * @return {@linkplain Long} count
	 * @throws {@linkplain ObsalioException} 
	 */
	public long count() throws ObsalioException {

		if (!AppConfig.hasServicePermission("QUERY_SEARCH"))
			throw new ObsalioException(ErrorCode.EC_ACCOUNT_TYPE_LIMIT,
					"Your account is not allowed to do this action: Query Search");

		RequestItem item = new RequestItem();
		long totalResults = 0;
		
		if (searchText != null) {
			item.setSearchText(searchText);
		}
		item.setPath("/mobimeracontents");
		item.setContentType("obsalio-mobimera:mobimera");
		item.setMax(max);
		item.setPage(page);
		item.setCustomCondition(getCustomCondition());

		// Count sends the same search request as searchFromNetwork, including max and page, but
		// without sort settings. Only totalResults is read from the reply.
		Map<String, String> countParams = searchContents(item);
		
		try {
			String url = URLConstants.API_OBSALIO_URL + "/social/rest/content/search";
				
			String respContent = ObsalioConnectionUtils.makePostRequest(url, countParams);
			
			// A blank response yields 0 rather than an error, unlike the search methods.
			if (StringUtils.isNotBlank(respContent)) {
				JSONObject jsonObject = new JSONObject(respContent);
				totalResults = jsonObject.getLong("totalResults");
			}
			
		} catch (JSONException e) {
			throw new ObsalioException(ErrorCode.EC_INVALID_JSON, "Returning JSON is invalid.");
		}
		
		// This line is reached only after a successful request and parse; paths that throw skip
		// it.
		Obsalio.finish();
		
		return totalResults;
	}
	
	/**
	 * This method is asynchronous way to count the contents.
	 * 
	 * @param callback the callback for the request
	 */
	public void countInBackground(final ObsalioCallback<Long> callback){
		
		// The service fields are read when run executes, not when this method is called.
		BackgroundService<Long> searchService = new BackgroundService<Long>(callback) {          
			public Long run() throws ObsalioException {
				return count();
			}
		};
		BackgroundService.execute(searchService);
	}
	
	/**
	 * Removes the previous value, if exists, and sets the search text of the ObsalioService. From now on, when search and count methods are called, the result will be the closest objects to this search text.
	 * 
	 * <br><br> 
	 * Example:
	 * <pre><code>
	 * ObsalioService service = new ObsalioService("objectName");
	 * service.addSearchText("searchQuery");
	 * service.addSearchText("otherSearchQuery");
	 * List<ObsalioContent> ctxList = service.search(); 
	 * </code></pre>
	 * 
	 * Now ObsalioService has only "otherSearchQuery" as searchText. Search results will be the result of this query.
	 * 
	 * @param searchText query to be added
	 * @return this service
	 */
	public ObsalioService addSearchText(String searchText) {
		// This replaces any earlier text. Passing null removes it, because requests set searchText
		// only when it is non-null.
		this.searchText = searchText;
		return this;
	}
	
	/**	
	 * Adds whereEqual parameter to the ObsalioQuery. You can use this method with String, int, double, float, long, Date, boolean. This method works case sensitively. 
	 * <br><br>
	 * Example:
	 * <code>
	 * service.whereEqual("key", "value");
	 * </code>
	 * <br>
	 * 
	 * @param key key of the pair
	 * @param obj object of the pair
	 * @return query result
	 */
	public ObsalioService whereEqual(String key, Object obj){
		whereEqual(key, obj, false);
		return this;
	}
	
	/**
	 * Adds whereEqual parameter to the ObsalioQuery. You can use this method with String, int, double, float, long, Date, boolean. This method works with or without ignoring case.
	 * <br><br>
	 * Example:
	 * <code>
	 * service.whereEqual("key", "value", true);
	 * </code>
	 * <br>
	 * 
	 * @param key key of the pair
	 * @param obj object of the pair
	 * @param isCaseInsensitive whether the method will match case or not
	 * @return query result
	 */	
	public ObsalioService whereEqual(String key, Object obj, boolean isCaseInsensitive){
		StringBuilder strBuild = new StringBuilder();
		if( obj instanceof ObsalioUser ){
			
			// A ObsalioUser adds nothing to queries and the key is not used. It only hands the
			// static ObsalioUser.securityToken to Obsalio.
			Obsalio.setLoggedUserSecurityToken(ObsalioUser.securityToken);
			
		} else if ( obj instanceof ObsalioGeoLocation ){
			double latitude = ((ObsalioGeoLocation) obj).getLatitude();
			double longitude = ((ObsalioGeoLocation) obj).getLongitude();
			// A location is split into two string equality conditions with fixed suffixes. Key
			// "home" at 41.0, 29.0 gives "home_obsalio_mobile_latitude" : "41.0" and
			// "home_obsalio_mobile_longitude" : "29.0". isCaseInsensitive is not passed on.
			whereEqual( key + "_obsalio_mobile_latitude", String.valueOf(latitude) );
			whereEqual( key + "_obsalio_mobile_longitude", String.valueOf(longitude) );
		} else {
			strBuild.append( JSONObject.quote(key) ).append( " : " );
			if (isValueStringOrChar(obj)) {
				if( isCaseInsensitive ){
					// Case-insensitive equality is a regex anchored at both ends, so "ann" matches
					// "Ann" but not "Anna". The value goes into the pattern unchanged.
					strBuild.append( "{$regex : " ).append( JSONObject.quote("^" + obj + "$") ).append(",  $options : \"i\" }");
				} else {
					strBuild.append( JSONObject.quote(String.valueOf(obj)) );
				}
			} else {
				// Non-string values are written with toString and no quotes, so 35 gives "age" :
				// 35 and true gives "flag" : true.
				strBuild.append(obj);
			}
			queries.add( strBuild.toString() );
		}
		return this;
	}
	
	/**
	 * Adds whereGreaterThan parameter to the ObsalioQuery. You can use this method with int, double, float, long, Date, boolean.
	 * <br><br>
	 * Example:
	 * <code>
	 * service.whereGreaterThan("age", 35);
	 * </code>
	 * <br>
	 * 
	 * @param key key of the pair
	 * @param value value of the pair
	 * @return query result
	 */
	public ObsalioService whereGreaterThan(String key, Object value){
		StringBuilder strBuild = new StringBuilder();
		strBuild.append( " $gt : " );
		if (isValueStringOrChar(value)) {
			strBuild.append(JSONObject.quote(String.valueOf(value)));
		} else {
			strBuild.append(value);
		}
		
		if( conditionalMap.containsKey( key ) ) {
			// An earlier range condition on the same key is kept after the new one.
			// whereGreaterThan("age", 35) then whereLessThan("age", 37) stores " $lt : 37, $gt :
			// 35". Calling the same operator twice keeps both copies in the string.
			strBuild.append(",").append( conditionalMap.get( key ) );
		}
		
		conditionalMap.put( key, strBuild.toString() );
		return this;
	}
	
	
	/**
	 * Adds whereLessThan parameter to the ObsalioQuery. You can use this method with int, double, float, long, Date, boolean.
	 * <br><br>
	 * Example:
	 * <code>
	 * service.whereLessThan("age", 37);
	 * </code>
	 * <br>
	 * 
	 * @param key key of the pair
	 * @param value value of the pair
	 * @return query result
	 */
	public ObsalioService whereLessThan(String key, Object value){
		StringBuilder strBuild = new StringBuilder();
		strBuild.append( " $lt : " );
		if (isValueStringOrChar(value)) {
			strBuild.append(JSONObject.quote(String.valueOf(value)));
		} else {
			strBuild.append(value);
		}
		
		if( conditionalMap.containsKey( key ) ) {
			strBuild.append(",").append( conditionalMap.get( key ) );
		}
		
		conditionalMap.put( key, strBuild.toString() );
		return this;
	}
	
	/**
	 * Adds whereNotEqual parameter to the ObsalioQuery. You can use this method with String, int, double, float, long, Date, boolean.
	 * <br><br>
	 * Example:
	 * <code>
	 * service.whereNotEqual("key", "value");
	 * </code>
	 * <br>
	 * 
	 * @param key key of the pair
	 * @param obj object of the pair
	 * @return query result
	 */
	public ObsalioService whereNotEqual(String key, Object obj){
		StringBuilder strBuild = new StringBuilder();
		// Strings and characters are quoted and other values are written with toString, as in
		// whereEqual.
		strBuild.append( JSONObject.quote(key) ).append( " : {$ne : " );
		if (isValueStringOrChar(obj)) {
			strBuild.append(JSONObject.quote(String.valueOf(obj)));
		} else {
			strBuild.append(obj);
		}
		strBuild.append("}");
		queries.add(strBuild.toString());
		return this;
	}

	/**
	 * Adds whereGreaterThanOrEqual parameter to the ObsalioQuery. You can use this method with int, double, float, long, Date, boolean.
	 * <br><br>
	 * Example:
	 * <code>
	 * service.whereGreaterThanOrEqual("age", 35);
	 * </code>
	 * <br>
	 * 
	 * @param key key of the pair
	 * @param value value of the pair
	 * @return query result
	 */
	public ObsalioService whereGreaterThanOrEqual(String key, Object value){
		StringBuilder strBuild = new StringBuilder();
		strBuild.append( " $gte : " );
		if (isValueStringOrChar(value)) {
			strBuild.append(JSONObject.quote(String.valueOf(value)));
		} else {
			strBuild.append(value);
		}
		
		if( conditionalMap.containsKey( key ) ) {
			strBuild.append(",").append( conditionalMap.get( key ) );
		}
		
		conditionalMap.put( key, strBuild.toString() );
		return this;
	}
	
	/**
	 * Adds whereLessThanOrEqual parameter to the ObsalioQuery. You can use this method with int, double, float, long, Date, boolean.
	 * <br><br>
	 * Example:
	 * <code>
	 * service.whereLessThanOrEqual("age", 37);
	 * </code>
	 * <br>
	 * 
	 * @param key key of the pair
	 * @param value value of the pair
	 * @return query result
	 */
	public ObsalioService whereLessThanOrEqual(String key, Object value){
		StringBuilder strBuild = new StringBuilder();
		strBuild.append( " $lte : " );
		if (isValueStringOrChar(value)) {
			strBuild.append(JSONObject.quote(String.valueOf(value)));
		} else {
			strBuild.append(value);
		}
		
		if( conditionalMap.containsKey( key ) ) {
			strBuild.append(",").append( conditionalMap.get( key ) );
		}
		
		conditionalMap.put( key, strBuild.toString() );
		return this;
	}
	
	/**
	 * Adds whereExists parameter to the ObsalioQuery. Use this method to see if an attribute of the object exists or not. True value will give the objects with this attribute.
	 * <br><br>
	 * Example: 
	 * <code>
	 * service.whereExists("key", true);  
	 * </code>
	 * <br>
	 * 
	 * @param key key of the pair
	 * @param val value of the pair
	 * @return query result
	 */
	public ObsalioService whereExists(String key, boolean val){
		StringBuilder strBuild = new StringBuilder();
		// true selects objects that have the attribute, and false selects those without it.
		strBuild.append(JSONObject.quote(key)).append(" : {$exists : ").append(val).append("}");
		queries.add(strBuild.toString());
		return this;
	}
	
	/**
	 * Adds whereMatches parameter to the ObsalioQuery. Use this method to find results that match a regular expression. This method works case sensitively. 
	 * <br><br>
	 * Example:
	 * <code>
	 * service.whereMatches("key", "sub");
	 * </code>
	 * <br>
	 * 
	 * @param key key of the pair
	 * @param str value of the search text 
	 * @return query result
	 */
	public ObsalioService whereMatches(String key, String str){
		whereMatches(key, str, false);
		return this;
	}
	
	/**
	 * Adds whereMatches parameter to the ObsalioQuery. Use this method to find results that match a regular expression. This method works with or without ignoring case.
	 * <br><br>
	 * Example:
	 * <code>
	 * service.whereMatches("key", "sub", true);
	 * </code>
	 * <br>
	 * 
	 * @param key key of the pair
	 * @param str value of the search text 
	 * @param isCaseInsensitive whether the method will match case or not
	 * @return query result
	 */
	public ObsalioService whereMatches(String key, String str, boolean isCaseInsensitive){
		StringBuilder strBuild = new StringBuilder();
		// str is used as the regular expression as given. The "i" option makes the match ignore
		// case.
		if( isCaseInsensitive ){
			strBuild.append(JSONObject.quote(key)).append(" : {$regex : ")
					.append(JSONObject.quote(str)).append(",  $options : \"i\" }");
		} else {
			strBuild.append(JSONObject.quote(key)).append(" : {$regex : ")
			.append(JSONObject.quote(str)).append("}");
		}
		queries.add(strBuild.toString());
		return this;
	}
	
	/**
	 * Adds whereStartsWith parameter to the ObsalioQuery. Use this method to find results that start with the substring "str". This method works case sensitively.   
	 * <br><br>
	 * Example: 
	 * <code>
	 * service.whereStartsWith("key", str);
	 * </code>
	 * <br>
	 * 
	 * @param key key of the pair
	 * @param str value of the pair
	 * @return query result
	 */
	public ObsalioService whereStartsWith(String key, String str){
		whereStartsWith(key, str, false);
		return this;
	}
	
	/**
	 * Adds whereStartsWith parameter to the ObsalioQuery. Use this method to find results that start with the substring "str". This method works with or without ignoring case.   
	 * <br><br>
	 * Example: 
	 * <code>
	 * service.whereStartsWith("key", str, false);
	 * </code>
	 * <br>
	 * 
	 * @param key key of the pair
	 * @param str value of the pair
	 * @param isCaseInsensitive whether the method will match case or not
	 * @return query result
	 */
	public ObsalioService whereStartsWith(String key, String str, boolean isCaseInsensitive){
		StringBuilder strBuild = new StringBuilder();
		if( isCaseInsensitive ){
			// The "^" anchors the pattern to the start, so "ab" becomes "^ab". The rest of str is
			// not escaped.
			strBuild.append(JSONObject.quote(key)).append(" : {$regex : ")
					.append(JSONObject.quote("^" + str)).append(",  $options : \"i\" }");
		} else {
			strBuild.append(JSONObject.quote(key)).append(" : {$regex : ")
			.append(JSONObject.quote("^" + str)).append("}");
		}
		queries.add(strBuild.toString());
		return this;
	}

	/**
	 * Adds whereEndsWith parameter to the ObsalioQuery. Use this method to find results that end with the substring "str". This method works case sensitively.  
	 * <br><br>
	 * Example: 
	 * <code>
	 * service.whereEndsWith("key", str);
	 * </code>
	 * <br>
	 * 
	 * @param key key of the pair
	 * @param str value of the pair
	 * @return query result
	 */
	public ObsalioService whereEndsWith(String key, String str){
		whereEndsWith(key, str, false);
		return this;
	}
	
	/**
	 * Adds whereEndsWith parameter to the ObsalioQuery. Use this method to find results that end with the substring "str". This method works with or without ignoring case. 
	 * <br><br>
	 * Example: 
	 * <code>
	 * service.whereEndsWith("key", str, false);
	 * </code>
	 * <br>
	 * 
	 * @param key key of the pair
	 * @param str value of the pair
	 * @param isCaseInsensitive whether the method will match case or not
	 * @return query result
	 */
	public ObsalioService whereEndsWith(String key, String str, boolean isCaseInsensitive){
		StringBuilder strBuild = new StringBuilder();
		if( isCaseInsensitive ){
			// The "$" anchors the pattern to the end, so "ab" becomes "ab$".
			strBuild.append(JSONObject.quote(key)).append(" : {$regex : ")
					.append(JSONObject.quote(str + "$")).append(",  $options : \"i\" }");
		} else {
			strBuild.append(JSONObject.quote(key)).append(" : {$regex : ")
			.append(JSONObject.quote(str + "$")).append("}");
		}
		queries.add(strBuild.toString());
		return this;
	}
	
	/**
	 * Adds whereContainedIn parameter to the ObsalioQuery. Use this method to find results that contain any of the values in the list. 
	 * <br><br>
	 * Example:
	 * <code>
	 * service.whereContainedIn("key", listOfValues);
	 * </code>
	 * <br>
	 * 
	 * @param key key of the pair
	 * @param values value of the pair
	 * @return query result
	 */
	public ObsalioService whereContainedIn(String key, Collection<?> values){
		StringBuilder strBuild = new StringBuilder();
		JSONArray jsonArray = new JSONArray();
		Iterator<?> itr = values.iterator();
		while(itr.hasNext()){
			Object value = itr.next();
			jsonArray.put(value);
		}
		// Each element goes into the JSONArray as it is, so [1, 2] on key "tags" gives "tags" :
		// {$in : [1,2]}.
		strBuild.append(JSONObject.quote(key)).append(" : {$in : ").append(jsonArray).append("}");
		queries.add(strBuild.toString());
		return this;
	}
	
	/**
	 * Adds whereAllContainedIn parameter to the ObsalioQuery. Use this method to find results that contain all of the values in the list. 
	 * <br><br>
	 * Example: 
	 * <code>
	 * service.whereAllContainedIn("key", listOfValues);
	 * </code>
	 * <br>
	 * 
	 * @param key key of the pair
	 * @param values value of the pair
	 * @return query result
	 */
	public ObsalioService whereAllContainedIn(String key, Collection<?> values){
		StringBuilder strBuild = new StringBuilder();
		JSONArray jsonArray = new JSONArray();
		Iterator<?> itr = values.iterator();
		while(itr.hasNext()){
			Object value = itr.next();
			jsonArray.put(value);
		}
		// Same layout as whereContainedIn, but with $all, so every listed value must be present.
		strBuild.append(JSONObject.quote(key)).append(" : {$all : ").append(jsonArray).append("}");
		queries.add(strBuild.toString());
		return this;
	}
	
	/**
	 * Performs ObsalioQuery with whereOwnerEqual by using the current logged user.
	 * <br><br>
	 * Example:
	 * <code>
	 * service.whereOwnerEqual(user);
	 * </code>
	 * <br>
	 * 
	 * @param user object of the pair
	 * @return query result
	 * @throws {@linkplain ObsalioException}
	 */
	public ObsalioService whereOwnerEqual(ObsalioUser user) throws ObsalioException{
		
		// A null user raises EC_NULL_EXCEPTION. A non-null user adds no query condition; it only
		// passes the static security token to Obsalio.
		if( user != null ){
			if(user instanceof ObsalioUser ){
				
				Obsalio.setLoggedUserSecurityToken(ObsalioUser.securityToken);
				
			} else {
				throw new ObsalioException(ErrorCode.EC_INVALID_DATA_TYPE,"You should set the object with the type of ObsalioUser.");
			}
		} else {
			throw new ObsalioException(ErrorCode.EC_NULL_EXCEPTION, "User cannot be null.You should set current logged user.");
		}
		return this;
	}
	
	/**
	 * <code>circleSearch</code> function filters the search results by applying a circle around the selected point and shows those results. This method returns objects which are
	 * in a circle around the given GeoLocation.  
	 * <br><br>
	 * Example:
	 * <pre><code>
	 * ObsalioService service = new ObsalioService("objectName");
	 * ObsalioGeoLocation location = new ObsalioGeoLocation(latitude, longitude);
	 * List<ObsalioContent> ctxList = service.circleSearch(location, 50, "fieldName");
	 * </code></pre>
	 * 
	 * @param startLocation The center point of the search
	 * @param distance radius of the circle
	 * @param locationSearchField name of the location field
	 * @return List<{@linkplain ObsalioContent}> results of the search
	 * @throws {@linkplain ObsalioException}
	 */
	public List<ObsalioContent> circleSearch(ObsalioGeoLocation startLocation, double distance, String locationSearchField) throws ObsalioException{

		if (!AppConfig.hasServicePermission("LOCATION_SEARCH"))
			throw new ObsalioException(ErrorCode.EC_ACCOUNT_TYPE_LIMIT,
					"Your account is not allowed to do this action: Location Based Search");
		
		// A zero or negative radius is rejected before any request is made.
		if( distance <= 0 )
			throw new ObsalioException(ErrorCode.EC_VALUE_ZERO,"Distance should be greater than 0");
		
		RequestItem item = new RequestItem();
		JSONArray jsonArray = new JSONArray();
		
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
		item.setSearchType("circle");
		item.setDistance(distance);
		// A circle search sends a single coordinate pair. boxSearch sends two comma-separated
		// values per axis instead.
		item.setLatitudes(String.valueOf(startLocation.getLatitude()));
		item.setLongitudes(String.valueOf(startLocation.getLongitude()));
		item.setLocationSearchField(locationSearchField);
		
		Map<String, String> searchParams = locationSearch(item);
		
		try {
			String url = URLConstants.API_OBSALIO_URL + "/social/rest/content/locationSearch";
				
			String respContent = ObsalioConnectionUtils.makePostRequest(url, searchParams);
			
			// A blank response is treated as an error here, unlike in count, which returns 0.
			if (StringUtils.isNotBlank(respContent)) {
				JSONObject jsonObject = new JSONObject(respContent);
				jsonArray = jsonObject.getJSONArray("entry");
			} else {
				throw new ObsalioException(ErrorCode.EC_INVALID_RESPONSE, 
						"Error occurred while extracting data from response in circle search method");
			}
			
		} catch (JSONException e) {
			throw new ObsalioException(ErrorCode.EC_INVALID_JSON, "Json in the response of circle search method is invalid");
		}
		
		Obsalio.finish();
		
		return convertJsonArrayToObsalioContent(jsonArray);
	}
	
	/**
	 * This method is asynchronous way to find objects in a circle. 
	 * 
	 * @param startLocation The center point of the search
	 * @param distance radius of the circle
	 * @param locationSearchField name of the location field
	 * @param callback the callback for the request
	 */
	public void circleSearchInBackground(final ObsalioGeoLocation startLocation, final double distance, final String locationSearchField, final ObsalioCallback<List<ObsalioContent>> callback){
		BackgroundService<List<ObsalioContent>> searchService = new BackgroundService<List<ObsalioContent>>(callback){
			public List<ObsalioContent> run() throws ObsalioException {
				return circleSearch(startLocation, distance, locationSearchField);
			}
		};
		BackgroundService.execute(searchService);
	}
	
	/**
	 * <code> boxSearch </code> filters the search results by applying a rectangular area between two points (that are given as GeoLocation), 
	 * and shows those results. This method returns objects which are in the rectangular area between the given points. 
	 * 
	 * <br><br> 
	 * Example:
	 * <pre><code>
	 * ObsalioService service = new ObsalioService("objectName");
	 * ObsalioGeoLocation location1 = new ObsalioGeoLocation(latitude1, longitude1);
	 * ObsalioGeoLocation location2 = new ObsalioGeoLocation(latitude2, longitude2);
	 * List<ObsalioContent> ctxList = service.boxSearch(location1, location2, "fieldName");
	 * </code></pre>
	 * 
	 * @param firstPoint one of the corners of a rectangular area
	 * @param secondPoint the corner of the rectangular area which is in the opposite side to the firstPoint
	 * @param locationSearchField name of the location field
	 * @return List<{@linkplain ObsalioContent}> results of the search
	 * @throws {@linkplain ObsalioException}
	 */
	public List<ObsalioContent> boxSearch(ObsalioGeoLocation firstPoint, ObsalioGeoLocation secondPoint, String locationSearchField) throws ObsalioException{
		
		if (!AppConfig.hasServicePermission("LOCATION_SEARCH"))
			throw new ObsalioException(ErrorCode.EC_ACCOUNT_TYPE_LIMIT,
					"Your account is not allowed to do this action: Location Based Search");
		
		RequestItem item = new RequestItem();
		JSONArray jsonArray = new JSONArray();
		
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
		String latitudes, longitudes;
		
		// Each pair is written smaller value first, so the corners may be passed in any order. The
		// points (41.1, 29.2) and (40.9, 29.0) give latitudes "40.9,41.1" and longitudes
		// "29.0,29.2". Equal values take the else branch and give the same string.
		if( firstPoint.getLatitude() < secondPoint.getLatitude() ){
			latitudes = String.valueOf(firstPoint.getLatitude()) + "," + String.valueOf(secondPoint.getLatitude()); 
		} else {
			latitudes = String.valueOf(secondPoint.getLatitude()) + "," + String.valueOf(firstPoint.getLatitude());
		}
		
		if( firstPoint.getLongitude() < secondPoint.getLongitude() ){
			longitudes = String.valueOf(firstPoint.getLongitude()) + "," + String.valueOf(secondPoint.getLongitude());
		} else {
			longitudes = String.valueOf(secondPoint.getLongitude()) + "," + String.valueOf(firstPoint.getLongitude());
		}
		
		item.setLatitudes(latitudes);
		item.setLongitudes(longitudes);
		item.setLocationSearchField(locationSearchField);
		
		Map<String, String> searchParams = locationSearch(item);
		
		try {
			String url = URLConstants.API_OBSALIO_URL + "/social/rest/content/locationSearch";
				
			String respContent = ObsalioConnectionUtils.makePostRequest(url, searchParams);
			
			if (StringUtils.isNotBlank(respContent)) {
				JSONObject jsonObject = new JSONObject(respContent);
				jsonArray = jsonObject.getJSONArray("entry");
			} else {
				throw new ObsalioException(ErrorCode.EC_INVALID_RESPONSE, 
						"Error occurred while extracting data from response in box search method");
			}
			
		} catch (JSONException e) {
			throw new ObsalioException(ErrorCode.EC_INVALID_JSON, "Json in the response of box search method is invalid");
		}
		
		Obsalio.finish();
		
		return convertJsonArrayToObsalioContent(jsonArray);
	}
	
	/**
	 * This method is asynchronous way to find objects in a box area. 
	 * 
	 * @param firstPoint one of the corners of a rectangular area
	 * @param secondPoint the opposite corner of the rectangular area
	 * @param locationSearchField name of the location field
	 * @param callback the callback for the request
	 */
	public void boxSearchInBackground(final ObsalioGeoLocation firstPoint, final ObsalioGeoLocation secondPoint, final String locationSearchField, final ObsalioCallback<List<ObsalioContent>> callback){
		BackgroundService<List<ObsalioContent>> searchService = new BackgroundService<List<ObsalioContent>>(callback){
			public List<ObsalioContent> run() throws ObsalioException {
				return boxSearch(firstPoint, secondPoint, locationSearchField);
			}
		};
		BackgroundService.execute(searchService);
	}
	
	/**
	 * Searches for the objects by making a query created from added parameters with their values. <br><br>
	 * Example:
	 * <pre><code>
	 * ObsalioService service = new ObsalioService("objectName");
	 * service.addSearchText("searchQuery");
	 * List<ObsalioContent> ctxList = service.search(); 
	 * </code></pre>
	 * 
	 * @return search result
	 * @throws {@linkplain ObsalioException}
	 */
	public List<ObsalioContent> search() throws ObsalioException {

		if (!AppConfig.hasServicePermission("QUERY_SEARCH"))
			throw new ObsalioException(ErrorCode.EC_ACCOUNT_TYPE_LIMIT,
					"Your account is not allowed to do this action: Query Search");
		
		List<ObsalioContent> result = null;

		// DEFAULT and FROM_NETWORK never read the cache. A cacheType that matches none of the four
		// branches, including null, leaves result null.
		if (cacheType == ObsalioCache.CacheType.DEFAULT || cacheType == ObsalioCache.CacheType.FROM_NETWORK) {
			result = searchFromNetwork();
			
		} else if (cacheType == ObsalioCache.CacheType.FROM_CACHE) {
			result = searchFromCache();
			
		} else if (cacheType == ObsalioCache.CacheType.FIRST_CACHE_THEN_NETWORK) {
			try {
				result = searchFromCache();
				
				// An empty cached list counts as a miss, as does any exception from the cache
				// read. Both fall back to the network.
				if (result == null || result.size() == 0)
					result = searchFromNetwork();
				
			} catch (Exception e) {
				result = searchFromNetwork();
			}
		} else if (cacheType == ObsalioCache.CacheType.FIRST_NETWORK_THEN_CACHE) {
			try {
				result = searchFromNetwork();
			} catch (Exception e) {
				result = searchFromCache();
			}
		}
		return result;
	}
	
	private List<ObsalioContent> searchFromNetwork() throws ObsalioException {
		
		if (!AppConfig.hasServicePermission("QUERY_SEARCH"))
			throw new ObsalioException(ErrorCode.EC_ACCOUNT_TYPE_LIMIT,
					"Your account is not allowed to do this action: Query Search");
		
		RequestItem item = new RequestItem();
		JSONObject jsonObject = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		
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

		Map<String, String> searchParams = searchContents(item);
		
		try {
			String url = URLConstants.API_OBSALIO_URL + "/social/rest/content/search";
			
			String respContent = ObsalioConnectionUtils.makePostRequest(url, searchParams);
			
			if (StringUtils.isNotBlank(respContent)) {
				jsonObject = new JSONObject(respContent);
				jsonArray = jsonObject.getJSONArray("entry");
			} else {
				throw new ObsalioException(ErrorCode.EC_INVALID_RESPONSE, 
						"Error occurred while extracting data from response in search method");
			}
			
			// Results are stored only in the cache modes. The key comes from the RequestItem
			// fields, and searchFromCache sets the same fields the same way so that
			// generateCacheKey yields the same key. Change both methods together.
			if (!cacheType.equals(CacheType.DEFAULT) && !cacheType.equals(CacheType.FROM_NETWORK))
				ObsalioCache.addToCache(ObsalioCache.generateCacheKey(item), jsonArray.toString());
			
		} catch (IOException e) {
			throw new ObsalioException(ErrorCode.EC_IO_EXCEPTION, "IO Exception occurred in search method, content can not be added to cache!");
		} catch (JSONException e) {
			throw new ObsalioException(ErrorCode.EC_INVALID_JSON, "Json in the response of search method is invalid");
		}
		
		Obsalio.finish();
		
		return convertJsonArrayToObsalioContent(jsonArray);
	}
	
	private List<ObsalioContent> searchFromCache() throws ObsalioException {

		if (!AppConfig.hasServicePermission("QUERY_SEARCH"))
			throw new ObsalioException(ErrorCode.EC_ACCOUNT_TYPE_LIMIT,
					"Your account is not allowed to do this action: Query Search");
		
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
		// These fields mirror searchFromNetwork exactly; any difference changes the cache key and
		// the lookup misses.
		item.setCustomCondition(getCustomCondition());
		
		String jsonString;
		try {
			jsonString = ObsalioCache.getFromCache(ObsalioCache.generateCacheKey(item), maxCacheAge);
			
			return convertCacheResultToList(jsonString);
		} catch (IOException e) {
			throw new ObsalioException(ErrorCode.EC_IO_EXCEPTION, "IO Exception occurred while retrieving data from cache in search method");
		}
	}
	
	private List<ObsalioContent> convertCacheResultToList(String jsonString) throws ObsalioException {
		List<ObsalioContent> ctxList = new ArrayList<ObsalioContent>();
		
		// Blank or missing cache data gives an empty list, not an error.
		if (!StringUtils.isNotBlank(jsonString)) {
			return ctxList;
		}
		try {
			JSONArray jsonArray = new JSONArray(jsonString);
			for (int i = 0; i < jsonArray.length(); i++) {
				// Cached items are built with objectName, while network results use the
				// no-argument constructor.
				ObsalioContent ctx = new ObsalioContent(objectName);
				JSONObject obj = jsonArray.getJSONObject(i);
				ctx.setContent(obj);
				ctxList.add(ctx);
			}
			return ctxList;
		} catch (JSONException e) {
			throw new ObsalioException(ErrorCode.EC_INVALID_JSON, "Json retrieved from cache is invalid");
		}
	}
	
	/**
	 * This method is asynchronous way to search for the objects. 
	 * 
	 * @param callback the callback for the request
	 */
	public void searchInBackground(final ObsalioCallback<List<ObsalioContent>> callback){
		BackgroundService<List<ObsalioContent>> searchService = new BackgroundService<List<ObsalioContent>>(callback){
			public List<ObsalioContent> run() throws ObsalioException {
				// The cache policy applies here too, because run goes through search.
				return search();
			}
		};
		BackgroundService.execute(searchService);
	}

	/**
	 * Returns content for the object which is set its path by using <code>setPath</code> method on cloud. <br><br>
	 * Example:
	 * <pre><code>
	 * ObsalioService service = new ObsalioService("objectName");
	 * service.setPath("/path/to/content");
	 * ObsalioContent content = service.get();
	 * </code></pre>
	 * <br>
	 * 
	 * @return {@linkplain ObsalioContent}
	 * @throws {@linkplain ObsalioException} 
	 */
	public ObsalioContent get() throws ObsalioException {
		
		if (!AppConfig.hasServicePermission("QUERY_SEARCH"))
			throw new ObsalioException(ErrorCode.EC_ACCOUNT_TYPE_LIMIT,
					"Your account is not allowed to do this action: Query Search");
		
		ObsalioContent result = null;

		if (cacheType == ObsalioCache.CacheType.DEFAULT || cacheType == ObsalioCache.CacheType.FROM_NETWORK) {
			result = getFromNetwork();
			
		} else if (cacheType == ObsalioCache.CacheType.FROM_CACHE) {
			result = getFromCache();
			
		} else if (cacheType == ObsalioCache.CacheType.FIRST_CACHE_THEN_NETWORK) {
			try {
				result = getFromCache();
				
				// getFromCache returns null when nothing is cached, and that triggers the network
				// request. getFromNetwork throws EC_INVALID_PATH instead of returning null.
				if(result == null)
					result = getFromNetwork();
				
			} catch (Exception e) {
				result = getFromNetwork();
			}
		} else if (cacheType == ObsalioCache.CacheType.FIRST_NETWORK_THEN_CACHE) {
			try {
				result = getFromNetwork();
			} catch (Exception e) {
				result = getFromCache();
			}
		}
		
		return result;
		
	}
	
	/**
	 * This method is asynchronous way to get a list of contents, giving the path names of these contents.
	 * 
	 * @param pathList path names of the contents
	 * @param callback the callback for the request
	 */
	public void getContentsInBackground(final List<String> pathList, final ObsalioCallback<List<ObsalioContent>> callback) {
		BackgroundService<List<ObsalioContent>> getService = new BackgroundService<List<ObsalioContent>>(callback) {
			@Override
			public List<ObsalioContent> run() throws ObsalioException {
				return getContents(pathList);
			}
		};
		BackgroundService.execute(getService);
	}
	
	/**
	 * Gets a list of contents, giving the path names of these contents. Path name of the content can be learned from {@link ObsalioContent} class.
	 * <br />
	 * Example with path list:<br>
	 * 
	 * <pre>
	 * <code>
	 * List<String> paths = new ArrayList<String>();
	 * paths.add("person.409"); // some of the path names
	 * paths.add("person.200");
	 * 
	 * ObsalioService service = new ObsalioService("objectName");
	 * List<ObsalioContent> ctxList = service.getContents(paths);
	 * </code>
	 * </pre>
	 * 
	 * @param pathList list of {@linkplain ObsalioContent} paths to set as search params
	 * @return {@linkplain List} <{@linkplain ObsalioContent}> results of the search
	 * @throws {@linkplain ObsalioException}
	 */
	public List<ObsalioContent> getContents(final List<String> pathList) throws ObsalioException {
		
		if (!AppConfig.hasServicePermission("CRUD"))
			throw new ObsalioException(ErrorCode.EC_ACCOUNT_TYPE_LIMIT,
					"Your account is not allowed to do this action: Get Contents");
		
		// A null or empty list is rejected before any request is made.
		if (pathList == null || pathList.size() == 0)
			throw new ObsalioException(ErrorCode.EC_NULL_EXCEPTION, "Path List cannot be null or empty");
		
		RequestItem item = new RequestItem();
		JSONObject jsonObject = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		
		item.setMax(max);
		item.setPage(page);
		item.setSortBy(sortBy);
		item.setSortOrder(sortOrder);

		Map<String, String> listParams = new HashMap<String, String>();
		insertRequestItems(item, listParams);
		// The paths are sent as one JSON array string, for example ["person.409","person.200"]. No
		// contentType or customCondition is sent, so where conditions and searchText do not apply
		// here.
		listParams.put("paths", new JSONArray(pathList).toString());
		
		try {
			String url = URLConstants.API_OBSALIO_URL + "/social/rest/content/list";
				
			String respContent = ObsalioConnectionUtils.makePostRequest(url, listParams);
			
			if (StringUtils.isNotBlank(respContent)) {
				jsonObject = new JSONObject(respContent);
				jsonArray = jsonObject.getJSONArray("entry");
			} else {
				throw new ObsalioException(ErrorCode.EC_INVALID_RESPONSE, 
						"Error occurred while extracting data from response in get contents method");
			}
			
		} catch (JSONException e) {
			throw new ObsalioException(ErrorCode.EC_INVALID_JSON, "Json in the response of get contents method is invalid");
		}
		
		Obsalio.finish();
		
		return convertJsonArrayToObsalioContent(jsonArray);
	}
	
	private <T> T getModelInstanceFromContent(ObsalioContent content, Class<T> classOfT) throws ObsalioException {
		// Null content, or content without a "data" object, yields null rather than an exception.
		// search(Class) drops such items.
		if (content == null) {
			return null;
		}
		try {
			JSONObject object = content.getContent();
			if (object == null || !object.has("data")) {
				return null;
			}
			// Only the "data" object is mapped. path, createDate and updateDate are added to it so
			// the model can carry them next to its own fields.
			object = object.getJSONObject("data");
			object.put("path", content.getPath());
			object.put("createDate", content.getCreateDate());
			object.put("updateDate", content.getUpdateDate());
			// Gson parses every date field with this pattern, including the createDate and
			// updateDate added above.
			Gson gson = new GsonBuilder().setDateFormat("EEE MMM dd HH:mm:ss zzzz yyyy").create();
			return gson.fromJson(object.toString(), classOfT);
			
		} catch (JSONException e) {
			throw new ObsalioException(ErrorCode.EC_INVALID_JSON, "Invalid JSON");
		} catch (Exception e) {
			Writer writer = new StringWriter();
			PrintWriter pWriter = new PrintWriter(writer);
			e.printStackTrace(pWriter);
			String stackTrace = writer.toString();
			throw new ObsalioException(ErrorCode.EC_INVALID_DATA_TYPE, stackTrace);
		}
	}
	
	/**
	 * Returns an object as an instance of class specified from cloud. <br><br>
	 * Example:
	 * <pre><code>
	 * ObsalioService service = new ObsalioService("objectName");
	 * service.setPath("/path/to/content");
	 * 
	 * Content mobiMera = service.get(Content.class);
	 * 
	 * //Locations is a list in the object
	 * int locationNumber = mobiMera.content.Locations.size();
	 * </code></pre>
	 * 
	 * @return {@linkplain T}
	 * @throws {@linkplain ObsalioException} 
	 */
	public <T> T get(Class<T> classOfT) throws ObsalioException {
		ObsalioContent content = get();
		return getModelInstanceFromContent(content, classOfT);
	}
	
	/**
	 * Returns an object as an instance of class specified from cloud. This method is asynchronous, and returns result in a callback.
	 * 
	 * <br><br> 
	 * Example:
	 * <pre><code>
		ObsalioService service = new ObsalioService("objectName");
		service.setPath("/path/to/content");
		
		service.getInBackground(Content.class, new ObsalioCallback<Content>() {
		
		{@code @Override}
			public void onSuccess(Content model) {
			//the content will be here
			}
		{@code @Override}
			public void onFail(ObsalioException exception) {
				
			}
		});
	 * </code></pre>
	 * @param callback the callback for the request
	 */
	public <T> void getInBackground(final Class<T> classOfT, final ObsalioCallback<T> callback) {
		getInBackground(new ObsalioCallback<ObsalioContent>() {

			@Override
			public void onFail(ObsalioException exception) {
				callback.onFail(exception);
			}

			@Override
			public void onSuccess(ObsalioContent content) {
				try {
					T model = getModelInstanceFromContent(content, classOfT);
					callback.onSuccess(model);
				} catch (ObsalioException e) {
					// Every conversion failure reaches the callback as EC_INVALID_JSON, replacing
					// the original code and message.
					callback.onFail(new ObsalioException(ErrorCode.EC_INVALID_JSON, "Invalid JSON"));
				}
			}
		});
	}
	
	/**
	 * Returns a list of objects that matches the selected class type. <br><br>
	 * Example:
	 * <pre><code>
	 * ObsalioService service = new ObsalioService("objectName");
	 * service.addSearchText("searchQuery");
	 * List<Content> results = service.search(Content.class);
	 * </code></pre>
	 * @param classOfT the class type
	 * @return the list of the objects in the selected class type
	 * @throws ObsalioException if the search or the conversion fails
	 */
	public <T> List<T> search(Class<T> classOfT) throws ObsalioException {
		List<ObsalioContent> contents = search();
		List<T> listOfModel = new ArrayList<T>();
		// Items that convert to null are dropped, so the list can be shorter than the search
		// result.
		for (ObsalioContent content : contents) {
			T model = getModelInstanceFromContent(content, classOfT);
			if (model != null) {
				listOfModel.add(model);
			}
		}
		return listOfModel;
	}
	
	/**
	 * Returns a list of objects that matches the selected class type. This method is asynchronous, and returns result in a callback.
	 * 
	 * <br><br> 
	 * Example:
	 * <pre><code>
	 * ObsalioService service = new ObsalioService("objectName");
	 * service.addSearchText("searchQuery");
	 * 
	 * service.searchInBackground(Content.class, new ObsalioCallback<List<Content>>() {
	 * {@code @Override}
	 * 		public void onSuccess(List<Content> result) {
	 * 			//results of search are here
	 * 		}
	 * {@code @Override}
	 * 		public void onFail(ObsalioException exception) {
	 * 		
	 * 		}
	 * });
	 * </code></pre>
	 * @param classOfT the class type
	 * @param callback the callback for the request
	 */
	public <T> void searchInBackground(final Class<T> classOfT, final ObsalioCallback<List<T>> callback) {
		searchInBackground(new ObsalioCallback<List<ObsalioContent>>() {
			@Override
			public void onSuccess(List<ObsalioContent> result) {
				List<T> listOfModel = new ArrayList<T>();
				// A failing item reports onFail and is skipped, and the loop goes on. onSuccess is
				// still called with the models that did convert, so one call can deliver both
				// onFail and onSuccess.
				for (ObsalioContent content : result) {
					try {
						T model = getModelInstanceFromContent(content, classOfT);
						if (model != null) {
							listOfModel.add(model);
						}
					} catch (ObsalioException e) {
						callback.onFail(e);
					}
				}
				callback.onSuccess(listOfModel);
			}

			@Override
			public void onFail(ObsalioException exception) {
				callback.onFail(exception);
			}
		});
	}
	
	private ObsalioContent getFromNetwork() throws ObsalioException {

		RequestItem item = new RequestItem();
		JSONArray jsonArray = new JSONArray();
		JSONObject jsonObject = new JSONObject();

		if (path == null || path.length() == 0)
			throw new ObsalioException(ErrorCode.EC_NULL_EXCEPTION, "Path cannot be null or empty");
		
		item.setPath("/mobimeracontents");
		item.setContentType("obsalio-mobimera:mobimera");
		// A single result is enough because the condition names one path.
		item.setMax(1);
		item.setPage(0);
		
		// The condition uses only objectName and path. Where conditions, searchText and the sort
		// settings of this service play no part in get.
		StringBuilder customCondition = new StringBuilder();
		customCondition.append("{");
		customCondition.append("'obsalio-mobimera:api-content-type' : ").append(JSONObject.quote(objectName)).append(",");
		customCondition.append("'path' : ").append(JSONObject.quote(path));
		customCondition.append("}");
		item.setCustomCondition(customCondition.toString());
		
		Map<String, String> searchParams = searchContents(item);
		
		try {
			String url = URLConstants.API_OBSALIO_URL + "/social/rest/content/search";
			
			String respContent = ObsalioConnectionUtils.makePostRequest(url, searchParams);
			
			if (StringUtils.isNotBlank(respContent)) {
				jsonObject = new JSONObject(respContent);
				jsonArray = jsonObject.getJSONArray("entry");
			} else {
				throw new ObsalioException(ErrorCode.EC_INVALID_RESPONSE, 
						"Error occurred while extracting data from response in get method");
			}
			
			if (!cacheType.equals(CacheType.DEFAULT) && !cacheType.equals(CacheType.FROM_NETWORK))
				ObsalioCache.addToCache(ObsalioCache.generateCacheKey(item), jsonArray.toString());
			
		} catch (IOException e) {
			throw new ObsalioException(ErrorCode.EC_IO_EXCEPTION, "IO Exception occurred in get method");
		} catch (JSONException e) {
			throw new ObsalioException(ErrorCode.EC_INVALID_JSON, "Json in the response of get method is invalid");
		}
		
		Obsalio.finish();
		
		List<ObsalioContent> contents = convertJsonArrayToObsalioContent(jsonArray);
		
		if (contents.size() > 0) {
			return contents.get(0);
		} else {
			// An empty entry array means no object of objectName has this path.
			throw new ObsalioException(ErrorCode.EC_INVALID_PATH, "The path is invalid, please make sure the path is correct");
		}
	}
	
	private ObsalioContent getFromCache() throws ObsalioException {

		RequestItem item = new RequestItem();

		if (path == null || path.length() == 0)
			throw new ObsalioException(ErrorCode.EC_NULL_EXCEPTION, "Path cannot be null or empty");
		
		item.setPath("/mobimeracontents");
		item.setContentType("obsalio-mobimera:mobimera");
		item.setMax(1);
		item.setPage(0);
		
		StringBuilder customCondition = new StringBuilder();
		customCondition.append("{");
		customCondition.append("'obsalio-mobimera:api-content-type' : ").append(JSONObject.quote(objectName)).append(",");
		customCondition.append("'path' : ").append(JSONObject.quote(path));
		customCondition.append("}");
		item.setCustomCondition(customCondition.toString());
		
		String jsonString;
		try {
			jsonString = ObsalioCache.getFromCache(ObsalioCache.generateCacheKey(item), maxCacheAge);
			List<ObsalioContent> contents = convertCacheResultToList(jsonString);
			
			// Nothing cached, or an empty cached array, returns null rather than throwing, so get
			// can fall back to the network.
			if (contents.size() > 0) {
				return contents.get(0);
			} else {
				return null;
			}
			
		} catch (IOException e) {
			throw new ObsalioException(ErrorCode.EC_IO_EXCEPTION, "IO Exception occurred while retrieving data from cache in search method");
		}
	}
	
	/**
	 * Return the object as ObsalioContent from cloud. This method will works in background.
	 * 
	 * <br><br>
	 * Example:
	 * <pre><code>
	 * ObsalioService service = new ObsalioService("objectName");
	 * service.setPath("/path/to/content");
	 * 
	 * service.getInBackground(new ObsalioCallback<ObsalioContent>() {
	 * 	{@code @Override}
		public void onSuccess(ObsalioContent result) {
	 * 		//do sth with content
		}
		{@code @Override}
		public void onFail(ObsalioException exception) {
	 * 		
		}
	 * });
	 * </code></pre>
	 */
	public void getInBackground(final ObsalioCallback<ObsalioContent> callback){
		BackgroundService<ObsalioContent> getService = new BackgroundService<ObsalioContent>(callback){
			public ObsalioContent run() throws ObsalioException {
				// The cache policy applies here too, because run goes through get.
				return ObsalioService.this.get();
			}
		};
		BackgroundService.execute(getService);
	}
	/**
	 * Searches for the users who have names similar to the searched names. <br><br>
	 * Example:
	 * <pre><code>
	 * ObsalioService service = new ObsalioService("objectName");
	 * service.addSearchText("Fan");
	 * List<ObsalioUser> results = service.searchUser();
	 * </code></pre>
	 * @return search result
	 * @throws {@linkplain ObsalioException} 
	 */
	public List<ObsalioUser> searchUser() throws ObsalioException {		
		
		if (!AppConfig.hasServicePermission("CRUD"))
			throw new ObsalioException(ErrorCode.EC_ACCOUNT_TYPE_LIMIT,
					"Your account is not allowed to do this action: User Search");
		
		RequestItem item = new RequestItem();
		JSONArray jsonArray = new JSONArray();
		JSONObject jsonObject = new JSONObject();

		if (searchText != null) {
			item.setSearchText(searchText);
		}
		// User search targets "/people" and sends no contentType.
		item.setPath("/people");
		item.setMax(max);
		item.setPage(page);
		item.setSortBy(sortBy);
		item.setSortOrder(sortOrder);
		item.setCustomCondition(getUserCustomCondition());

		Map<String, String> searchParams = searchUsers(item);
		
		try {
			String url = URLConstants.API_OBSALIO_URL + "/social/rest/people/search";
				
			String respContent = ObsalioConnectionUtils.makePostRequest(url, searchParams);
			
			if (StringUtils.isNotBlank(respContent)) {
				jsonObject = new JSONObject(respContent);
				jsonArray = jsonObject.getJSONArray("entry");
			} else {
				throw new ObsalioException(ErrorCode.EC_INVALID_RESPONSE, 
						"Error occurred while extracting data from response in searchUser method");
			}
			
		} catch (JSONException e) {
			throw new ObsalioException(ErrorCode.EC_INVALID_JSON, "Json in the response of searchUser method is invalid");
		}
		
		Obsalio.finish();
		
		return convertJsonArrayToObsalioUser(jsonArray);
	}
	
	/**
	 * Searches for the users who have similar names with the searched names. This method works asynchronously returns the results in callback.
	 * <br><br>
	 * Example:
	 * <code>
		ObsalioService service = new ObsalioService("objectName");
		service.addSearchText("Fan");
		service.searchUserInBackground(new ObsalioCallback<List<ObsalioUser>>() {
	
	  	{@code @Override}
			public void onSuccess(List<ObsalioUser> result) {
			}

	  	{@code @Override}
	  		public void onFail(ObsalioException exception) {
			}
		});
	 * </code>
	 * 
	 * @param callback the callback for the request
	 */
	public void searchUserInBackground(final ObsalioCallback<List<ObsalioUser>> callback) {
		BackgroundService<List<ObsalioUser>> searchUserService = new BackgroundService<List<ObsalioUser>>(callback) {
			@Override
			public List<ObsalioUser> run() throws ObsalioException {
				return searchUser();
			}
		};
		BackgroundService.execute(searchUserService);
	}
	
	/**
	 * This is the method which you may need for getting an instance of ObsalioService. It does not require any parameter.
	 * 
	 * @return ObsalioService
	 */
	public static ObsalioService getObsalioUserService() {
		// The returned service keeps Java defaults: objectName and cacheType are null, and max and
		// page are 0. searchUser reads neither objectName nor cacheType, and max 0 means no max
		// parameter is sent.
		return new ObsalioService();
	}
	
	private String getCustomCondition(){
		StringBuilder strBuild = new StringBuilder();
		strBuild.append("{");
		if( queries.size() > 0 ){
			for(String query : queries){
				strBuild.append(query).append(",");
			}
		}
		// This returns "" when no range condition has been added, and then no extra comma is
		// written.
		String conditionalQueries = createConditionalQueries();
		if( !conditionalQueries.equals("") ){
			strBuild.append(conditionalQueries).append(",");
		}
		
		// The content-type condition always comes last, so every earlier entry can end with a
		// comma without leaving one before the closing brace. For example, whereEqual("name",
		// "Ann") on service "Person" gives {"name" : "Ann",'obsalio-mobimera:api-content-type' :
		// "Person"}.
		strBuild.append("'obsalio-mobimera:api-content-type' : ").append(JSONObject.quote(objectName));	
		strBuild.append("}");
		
		return strBuild.toString();
	}
	
	/**
	 * Builds the same conditions as getCustomCondition but without the content-type entry, so user
	 * searches are not narrowed to objectName. With no conditions the result is "{}".
	 */
	private String getUserCustomCondition() {
		StringBuilder strBuild = new StringBuilder();
		strBuild.append("{");
		int size = queries.size();
		for (int i = 0; i < size; i++) {
			String query = queries.get(i);
			strBuild.append(query);
			if (i < size - 1)
				strBuild.append(",");
		}
		String conditionalQueries = createConditionalQueries();
		if (!conditionalQueries.equals("")) {
			if (size > 0)
				strBuild.append(",");
			strBuild.append(conditionalQueries);
		}

		strBuild.append("}");

		return strBuild.toString();
	}
	
	private String createConditionalQueries(){
		StringBuilder strBuild = new StringBuilder();
		String key, value;
		
		int count = 0;
		Iterator<String> itr = conditionalMap.keySet().iterator();
		int mapSize = conditionalMap.keySet().size();
		while( itr.hasNext() ){
			key = itr.next();
			value = conditionalMap.get(key);
			// Each key becomes "key" : {  $gt : 35 } and entries are joined with ", ". The order
			// follows HashMap iteration and is not fixed.
			strBuild.append(JSONObject.quote(key)).append(" : { ").append(value).append(" } ");
			if( count < mapSize - 1){
				strBuild.append(", ");
			}
			count++;
		}
		return strBuild.toString();
	}
	
	private Map<String, String> searchContents(RequestItem item) {
		Map<String, String> map = new HashMap<String, String>();
		
		// Blank values are omitted, so a request without search text carries no searchText
		// parameter.
		if (StringUtils.isNotBlank(item.getPath())) {
			map.put("path", item.getPath());
		}
		if (StringUtils.isNotBlank(item.getSearchText())) {
			map.put("searchText", item.getSearchText());
		}
		if (StringUtils.isNotBlank(item.getContentType())) {
			map.put("contentType", item.getContentType());
		}
		if (StringUtils.isNotBlank(item.getCustomCondition())) {
			map.put("customCondition", item.getCustomCondition());
		}
		if (item.getCategoryPaths() != null) {
			// Category paths are joined with commas into one parameter.
			String categoryPathsJoined = StringUtils.join(item.getCategoryPaths(), ",");
			map.put("categoryPaths", categoryPathsJoined);
		}
		insertRequestItems(item, map);
		return map;
	}
	
	private Map<String, String> searchUsers(RequestItem item) {
		Map<String, String> map = new HashMap<String, String>();
		
		if (StringUtils.isNotBlank(item.getPath())) {
			map.put("path", item.getPath());
		}
		if (StringUtils.isNotBlank(item.getSearchText())) {
			map.put("searchText", item.getSearchText());
		}
		if (StringUtils.isNotBlank(item.getCustomCondition())) {
			map.put("customCondition", item.getCustomCondition());
		}
		
		insertRequestItems(item, map);
		return map;
	}
	
	private Map<String, String> locationSearch(RequestItem item) {
		Map<String, String> map = new HashMap<String, String>();
		
		if (StringUtils.isNotBlank(item.getPath())) {
			map.put("path", item.getPath());
		}
		if (StringUtils.isNotBlank(item.getSearchText())) {
			map.put("searchText", item.getSearchText());
		}
		if (StringUtils.isNotBlank(item.getContentType())) {
			map.put("contentType", item.getContentType());
		}
		if (StringUtils.isNotBlank(item.getCustomCondition())) {
			map.put("customCondition", item.getCustomCondition());
		}
		
		if (item.getCategoryPaths() != null) {
			String categoryPathsJoined = StringUtils.join(item.getCategoryPaths(), ",");
			map.put("categoryPaths", categoryPathsJoined);
		}
		
		if (item.getSearchType() != null) {
			map.put("searchType", item.getSearchType());
		}
		
		if (item.getLocationSearchField() != null) {
			// The location field name sent to the server is the given name plus
			// "_obsalio_mobile_loc", so "home" becomes "home_obsalio_mobile_loc".
			String fieldName = item.getLocationSearchField() + "_obsalio_mobile_loc";
			map.put("fieldName", fieldName);
		}
		
		if (item.getLatitudes() != null) {
			map.put("latitude", item.getLatitudes());
		}
		if (item.getLongitudes() != null) {
			map.put("longitude", item.getLongitudes());
		}
		// The distance parameter is sent only when it is non-zero. circleSearch rejects values at
		// or below zero before building the item, so a circle search always sends it.
		if (String.valueOf(item.getDistance()) != null && item.getDistance() != 0.0) {
			map.put("distance", String.valueOf(item.getDistance()));
		}
		
		insertRequestItems(item, map);
		return map;
	}
	
	private void insertRequestItems(RequestItem item, Map<String, String> paramMap) {
		// Zero values are left out, so page 0 sends no page parameter and a max of 0 sends no max.
		if (item.getMax() != 0) {
			paramMap.put("max", String.valueOf(item.getMax()));
		}
		if (item.getPage() != 0) {
			paramMap.put("page", String.valueOf(item.getPage()));
		}
		if (item.getFields() != null) {
			StringBuilder builder = new StringBuilder();
			for (String field : item.getFields()) {
				// The fields are joined with commas, with none before the first field.
				if (builder.length() > 0) {
					builder.append(",");
				}
				builder.append(field);
			}
			paramMap.put("fields", builder.toString());
		}
		// Sorting is sent only when both sortBy and sortOrder are set, so setSortOrder alone has
		// no effect. The order goes out as the enum name, "ascending" or "descending".
		if (StringUtils.isNotBlank(item.getSortBy()) && item.getSortOrder() != null) {
			paramMap.put("sortBy", item.getSortBy());
			paramMap.put("sortOrder", item.getSortOrder().toString());
		}
		if (StringUtils.isNotBlank(item.getFilterBy()) && StringUtils.isNotBlank(item.getFilterValue())) {
			paramMap.put("filterBy", item.getFilterBy());
			paramMap.put("filterValue", item.getFilterValue());
			paramMap.put("filterOp", item.getFilterOp().toString());
		}
	}
	
	private List<ObsalioContent> convertJsonArrayToObsalioContent(JSONArray jsonArray) throws ObsalioException {
		List<ObsalioContent> contentList = new ArrayList<ObsalioContent>();
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json = jsonArray.getJSONObject(i);
				ObsalioContent content = new ObsalioContent();
				content.setContent(json);
				contentList.add(content);
			}
		} catch (JSONException e) {
			// One non-object entry fails the whole conversion, and no partial list is returned.
			throw new ObsalioException(ErrorCode.EC_INVALID_JSON, "Json contains content is invalid");
		}
		return contentList;
	}
	
	private List<ObsalioUser> convertJsonArrayToObsalioUser(JSONArray jsonArray) throws ObsalioException {
		List<ObsalioUser> userList = new ArrayList<ObsalioUser>();
        
		if (jsonArray == null) {
			throw new ObsalioException(ErrorCode.EC_NULL_EXCEPTION, "Json contains user information is null");
		}
		
		for (int i = 0; i < jsonArray.length(); i++) {
        	try {
	    		JSONObject json = jsonArray.getJSONObject(i);	    		
	    		String email = null;
	    		if (json.has("emails")) {
	    			// Only the first email entry is checked. Users with no emails array, or whose
	    			// first entry has no value, are kept. An empty emails array throws
	    			// JSONException and aborts the whole conversion.
	    			JSONObject emailObj = (JSONObject) json.getJSONArray("emails").get(0);
	    			if (emailObj.has("value")) email = emailObj.getString("value");
	    		}
	    		
	    		// anonymous users are left out of the results
	    		if (!"anonymous@anonymous.com".equals(email)) {
	    			ObsalioUser user = new ObsalioUser();
		    		user.setUser(json);
		    		userList.add(user);
	    		}
	    		
        	} catch (JSONException e) {
        		// One malformed entry fails the whole list, and no partial result is returned.
        		throw new ObsalioException(ErrorCode.EC_INVALID_JSON, "Json contains user information is invalid");
        	}
        }
        
		return userList;
	}
	
	/**
	 * Only String and Character values are quoted. Numbers, booleans, dates and everything else
	 * are written through toString.
	 */
	private boolean isValueStringOrChar( Object val ){
		if( val instanceof String || val instanceof Character ){
			return true;
		}
		
		return false;
	}	
}
