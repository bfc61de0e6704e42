package com.obsalio.mobile;

import com.obsalio.mobile.util.URLConstants;

import android.net.Uri;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Object type of Obsalio for media.
 * 
 */

public class ObsalioMedia {
	/**
	 * Raw image bytes sent by save; the constructor keeps the given array as is, without copying.
	 */
	private byte[] data;
	/**
	 * Full-size media URL ending in "/org", set by save; getUrl derives the other sizes from it.
	 */
	private String url;

	/**
	 * Various sizes of photo.
	 */
	public static enum PhotoSize { 
		/** original size */
		DEFAULT,
		/** thumbnail size */
		THUMBNAIL,
		/** small size */
		SMALL,
		/** medium size */
		MEDIUM,
		/** large size */
		LARGE
	};

	/**
	 * Initializes byte array.
	 * @param data	Image data as byte array
	 * 
	 */
	public ObsalioMedia(byte[] data) {
		this.data = data;
	}
	
	/**
	 * Returns byte array of image content.
	 * @return	byte array of the image
	 * 
	 */
	public byte[] getData() {
		return this.data;
	}
	
	protected void setUrl(String url){
		this.url = url;
	}
	
	/**
	 * Returns url of media with size parameter.
	 * @param size	Photo size parameter. See {@link PhotoSize}
	 * @return	URL string with size information.
	 * 
	 */
	public String getUrl(PhotoSize size) throws ObsalioException{
		// Requires url to be set. Every "/org" in the URL is replaced, so for ".../abc/org" SMALL
		// gives ".../abc/small"; DEFAULT returns the stored URL unchanged.
		String url = null;
		
		if(size == PhotoSize.SMALL){
			url = this.url.replace("/org", "/small");
		}else if(size == PhotoSize.MEDIUM){
			url = this.url.replace("/org", "/medium");
		} else if(size == PhotoSize.LARGE){
			url = this.url.replace("/org", "/large");
		} else  if(size == PhotoSize.THUMBNAIL){
			url = this.url.replace("/org", "/thumbnail");
		} else {
			url = this.url;
		}
			
		return url; 
	}
	
	/**
	 * Three requests in fixed order: fetch the upload entry (site, domain, album path), post the
	 * bytes to the uploader for an upload key, then save the photo under that album. Each step
	 * needs the previous step's output.
	 */
	protected String save(String appId , String apiKey , String contentPath , String viewerId) throws ObsalioException{
		String responseData = null;
		// Keys carry their own "=" because getData appends key, value and "&" with no separator;
		// HashMap gives no fixed parameter order.
		Map<String,Object> uploadMap = new HashMap<String, Object>();
		uploadMap.put("contentPath=", contentPath);
		uploadMap.put("st=", apiKey);
		uploadMap.put("opensocial_viewer_id=", viewerId);
		
		uploadMap.put("opensocial_obsalio_domain=", URLConstants.OBSALIO_DOMAIN);
		
		
		uploadMap.put("opensocial_app_id=", appId);
		responseData = getData(URLConstants.UPLOAD_URL , uploadMap);
		
		Map<String , String> resp = setUploadEntryParams(responseData);
		
		StringBuilder strBuild = new StringBuilder();
		// Single parameter joining site and domain, e.g. site "s1" and domain "d1" give
		// uploadType_site_domain=image_s1_d1.
		strBuild.append(URLConstants.SWF_URL).append("uploadType_site_domain=").append("image_").append(resp.get("site")).append("_").append(resp.get("domain"));
		String respDataToImage = postImageAsData(strBuild.toString(),data);
		
		String uploadKey = setUpSwfUploadResponseParams(respDataToImage);
		
		strBuild = new StringBuilder();
		strBuild.append(URLConstants.SAVE_PHOTO_URL).append("st=").append(Uri.encode(apiKey)).append("&").append("album="+Uri.encode(resp.get("path"))).append("&")
				.append("uploadedPhotoHash="+uploadKey).append("&").append("cdnDomain="+URLConstants.CDN_DOMAIN).append("&")
				.append("opensocial_app_id="+resp.get("site")).append("&").append("opensocial_obsalio_domain="+resp.get("domain"))
				.append("&").append("opensocial_viewer_id="+Uri.encode(viewerId)).append("&");
				
		// Parameters are already in the URL, so no map is passed.
		String result = getData(strBuild.toString(),null);
		
		// A malformed or incomplete response fails the save with EC_INVALID_JSON and leaves the
		// field's earlier value in place.
		try {
			JSONObject responseObj = new JSONObject(result);
			JSONObject photoObj = responseObj.getJSONObject("photo");
			JSONObject contentObj = photoObj.getJSONObject("content");
			JSONObject dataObj = contentObj.getJSONObject("data");
			// "/org" marks the original size so getUrl can swap it for a size name.
			url = dataObj.getString("thumbnailUrl")+"/org";
		} catch (JSONException e) {
			e.printStackTrace();
			throw new ObsalioException(ObsalioException.ErrorCode.EC_INVALID_JSON,"Json contains saved photo in media file is invalid.");
		}		
		return url;
	}
	

	/**
	 * url must already end where parameters begin; each pair is appended as key, encoded value, "&".
	 * Returns null when the response has no body.
	 */
	private String getData(String url ,Map<String, Object> mapParams) throws ObsalioException {
		
		HttpClient httpclient = new DefaultHttpClient();
		String result = null;
		
		StringBuilder strBuild = new StringBuilder();
		
		strBuild.append(url);
		if(mapParams != null){
			Iterator<String> itr = mapParams.keySet().iterator();
			while(itr.hasNext()){
				String paramName = itr.next();
				strBuild.append(paramName).append(Uri.encode(String.valueOf(mapParams.get(paramName)))).append("&");
			}
		}
		HttpGet httpget = new HttpGet(strBuild.toString());
		try 
		{
			HttpResponse response = httpclient.execute(httpget);		
			HttpEntity resEntity = response.getEntity();
			if (resEntity != null) {
				result = EntityUtils.toString(resEntity);
			}	
		} 
		catch (IOException e) {
			throw new ObsalioException(ObsalioException.ErrorCode.EC_IO_EXCEPTION, "IO Exception occurred while saving media data");		
		}
		finally 
		{
			// The client is built per call, so its connections are released here on every path.
			httpclient.getConnectionManager().shutdown();
		}
		return result;
		
	}
	
	private String postImageAsData(String url, byte[] data) throws ObsalioException {
		String result = null;
		HttpClient httpclient = new DefaultHttpClient();
        httpclient.getParams().
            setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        HttpPost httppost = new HttpPost(url);
		MultipartEntity mpEntity = new MultipartEntity();
		// Field name "Filedata" and the JPEG type are fixed whatever format the bytes hold.
		ByteArrayBody bab = new ByteArrayBody(data, "image/jpeg", "file.jpg");
		mpEntity.addPart("Filedata", bab);
		httppost.setEntity(mpEntity);
		try {
			HttpResponse response = httpclient.execute(httppost);			
			HttpEntity resEntity = response.getEntity();
			if (resEntity != null) {
				result = EntityUtils.toString(resEntity);
			}			
		} 
		catch (IOException e) {
			throw new ObsalioException(ObsalioException.ErrorCode.EC_IO_EXCEPTION, "IO Exception occurred while saving media data");
		}
		finally 
		{
			httpclient.getConnectionManager().shutdown();
		}
		
		return result;
	}
	/**
	 * Sets params which are returned from upload response to Map.
	 * 
	 * @param JSONString	Returned upload response.
	 * 
	 * @return Returns Map of site,domain and album path.
	 */
	private Map<String,String> setUploadEntryParams(String JSONString) throws ObsalioException{
		
		// site, domain and path are left out of the map when missing or JSON null, so lookups then
		// return null.
		Map<String,String> resultMap = new HashMap<String, String>();
		String site = null;
		String domain = null;
		String path =  null;
		
		try{
			JSONObject obj = new JSONObject(JSONString);
			if(!obj.isNull("site"))		{
				site = (String)obj.get("site");
				resultMap.put("site", site);
			}
			if(!obj.isNull("domain")) {
				domain = (String)obj.get("domain");
				resultMap.put("domain" , domain);
			}
	
			// A missing albumList key throws JSONException, reported as EC_INVALID_JSON; an empty
			// list only leaves path out.
			JSONArray albumList = (JSONArray)obj.get("albumList");
			
			if(albumList != null && albumList.length() != 0){
				// Only the first album is used.
				JSONObject firstObj = (JSONObject)albumList.get(0);
				JSONObject content = (JSONObject)firstObj.get("content");
				path = (String)content.get("path");
				resultMap.put("path", path);
			}
		}catch (JSONException e){
			throw new ObsalioException(ObsalioException.ErrorCode.EC_INVALID_JSON,"Json contains album list information in media file is invalid.");
		}
		return resultMap;
	}
	
	/**
	 * Sets uploadKey param which is returned from flash uploader response.
	 * @param JSONString	Returned flash uploader response.
	 * @return	Returns uploadKey param which is extracted from flash uploader response.
	 * 
	 */
	private String setUpSwfUploadResponseParams(String JSONString) throws ObsalioException{
		// Stays null when the response has no uploadKey or it is JSON null.
		String uploadKey = null;
		try
		{
			JSONObject obj = new JSONObject(JSONString);
			if(!obj.isNull("uploadKey"))
				uploadKey = (String)obj.get("uploadKey");
		}
		catch(JSONException e)
		{
			throw new ObsalioException(ObsalioException.ErrorCode.EC_INVALID_JSON,"Json contains upload key in media file is invalid.");
		}
		return uploadKey;
	}
}
