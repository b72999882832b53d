/*
 * Builds the requests an ad SDK sends to its ad server and picks media out of the playlists that
 * come back. The setters store the server parameters, slot configuration, player size and device
 * info. buildPlaylistUrl then sets playlistUrl, and buildRequestJson assembles the JSON body,
 * whose publisher step can append custom query parameters to that URL, so the playlist URL has to
 * be built first for them to land. On the response side, classifyMediaFiles sorts media files into
 * a 3gpp slot, three mp4 bitrate bands and a logo slot, and video selection, placement validation
 * and asset collection all read that classification. The static bitrate bounds are shared by every
 * instance and by the static helpers.
 */
package com.calrefen.android.sdk;

import android.net.Uri;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances hold per-request state (player size, parameters, the last playlist URL); the
 * response-side helpers are static and depend only on the static bitrate bounds.
 */
final class AdRequestBuilder {
	
	// Bitrate ranges used to classify mp4 media files
	public static int lowBitrateMax = 130;
	public static int midBitrateMax = 150;
	public static int highBitrateMax = 384;
	/**
	 * Lower edge of the low band: with the defaults an mp4 at 90 falls in no band and can only be
	 * reached through findMp4Index; the bands are minBitrate..lowBitrateMax, then above that up to
	 * midBitrateMax, then above that up to highBitrateMax, all inclusive at the top.
	 */
	public static int minBitrate = 100;
	
	private PlatformProfile platformProfile;
	private Logger logger = Logger.getInstance();
	/**
	 * Copied into the static bounds by configure for a TV profile, giving bands of 300..440,
	 * 441..840 and 841..1600.
	 */
	private int tvLowBitrate = 440;
	private int tvMidBitrate = 840;
	private int tvHighBitrate = 1600;
	private int tvMinBitrate = 300;
	
    /**
     * Appended as the last path segment of the ad server URL by buildPlaylistUrl, one file per ad
     * block type.
     */
    private String prerollPlaylistFile = "dynamic_preroll_playlist.xml";
    private String midrollPlaylistFile = "dynamic_midroll_playlist.xml";
    private String postrollPlaylistFile = "dynamic_postroll_playlist.xml";
    /**
     * Path segment used only by buildAdRequestUrl.
     */
    private String unfilledRequestFile = "static_register_unfilled_request.gif";
    
    private DeviceInfo deviceInfo;
    private YuMeAdParams adParams;
    private AdSlotConfig adSlotConfig;
    private int playerWidth = 0;
    private int playerHeight = 0;
    /**
     * Null until buildPlaylistUrl runs; appendPublisherParams reads it and may rewrite it, and
     * clearPlaylistUrl resets it.
     */
    private String playlistUrl = null;

    
    /////////////////////////////////////////////////////////////////////
	// Public Methods
	/////////////////////////////////////////////////////////////////////
	
	public void configure(PlatformProfile pf) {
		platformProfile = pf;
		
		// The TV values overwrite static fields, so they take effect for every instance and for
		// classifyMediaFiles; a later call with a profile that is not a TV leaves them as they
		// are.
		if (pf.isGoogleTv) {
			logger.info("Setting bitrates for Google TV...");
			minBitrate = this.tvMinBitrate;
			lowBitrateMax = this.tvLowBitrate;
			midBitrateMax = this.tvMidBitrate;
			highBitrateMax = this.tvHighBitrate;
		}
	}
	
	public void setAdSlotConfig(AdSlotConfig adSlotConfig) {
		this.adSlotConfig = adSlotConfig;
	}
	
	public void setAdParams(YuMeAdParams adParams) {
		this.adParams = adParams;
	}
	
	public void setPlayerWidth(int width) {
		playerWidth = width;
	}
	
	public void setPlayerHeight(int height) {
		playerHeight = height;
	}
	
	public void setDeviceInfo(DeviceInfo deviceInfo) {
		this.deviceInfo = deviceInfo;
	}
	
	public String getPlaylistUrl() {
		return playlistUrl;
	}
	
	public void clearPlaylistUrl() {
		playlistUrl = null;
	}
	
	/**
	 * Builds the request URL based on the Ad Block type.
	 * @param adType - YuMeAdBlockType
	 */
	public void buildPlaylistUrl(YuMeAdBlockType adType) {
		// Stays "/" only when adType matches none of the three cases below.
		String playlistFilePath = "/";
		
		switch (adType) {
		
			case YUME_ADBLOCKTYPE_PREROLL:
				playlistFilePath = prerollPlaylistFile;
				break;
				
			case YUME_ADBLOCKTYPE_MIDROLL:
				playlistFilePath = midrollPlaylistFile;
				break;
				
			case YUME_ADBLOCKTYPE_POSTROLL:
				playlistFilePath = postrollPlaylistFile;
				break;
		}
		
		// adParams must be set before this call; appendPath adds the file name after the server
		// URL's existing path, so a server path of /ads gives /ads/dynamic_preroll_playlist.xml.
		Uri.Builder playlistUrlBuilder = Uri.parse(adParams.adServerUrl).buildUpon();
		playlistUrlBuilder.appendPath(playlistFilePath);
		playlistUrl = playlistUrlBuilder.build().toString();
	}
	
	
	/**
	 * Builds the Json Request body.
	 * @param adType - YuMeAdBlockType
	 * @param preFetch - True if Pre-Fetch, false if real-time
	 * @return Request Json body
	 */
	public JSONObject buildRequestJson(YuMeAdBlockType adType, boolean preFetch) {
		// Each section fills defaults and logs its own JSONException before rethrowing; the outer
		// catches turn any failure into a null result, so callers must handle null. Publisher
		// values from qsParams are applied last, over these defaults.
		JSONObject requestJson = null;
		try {
			requestJson = new JSONObject();
			
			// Common Parameters
			try {				
				requestJson.put("domain", adParams.domainId);
				requestJson.put("publisher_channel",  "");
				requestJson.put("publisher_page",  "");
				requestJson.put("playlist_version", "v3");
				
				// Creates an empty imu array so the key is always present; appendPublisherParams
				// later adds to this same array because appendCsvArray reuses an existing one.
				appendCsvArray(requestJson, "imu", "");
				
				requestJson.put("referrer", "");				
			} catch (JSONException e) {
				logger.error("Exception appending Common Params to JSON Object.");
				throw e;
			} catch (Exception e) {
				throw e;
			}
			
			
			// Device Parameters
			try {
				JSONObject deviceJson = new JSONObject();
				// Most device fields are static DeviceInfo members, but connection type and
				// gyroscope below go through the deviceInfo instance, so setDeviceInfo must have
				// been called or those lines throw.
				deviceJson.put("uuid", DeviceInfo.uuid);
				deviceJson.put("make", DeviceInfo.make);
				deviceJson.put("model", DeviceInfo.model);
				deviceJson.put("os", DeviceInfo.os);
				deviceJson.put("os_version", DeviceInfo.osVersion);
				deviceJson.put("width", DeviceInfo.screenWidth);
				deviceJson.put("height", DeviceInfo.screenHeight);
				// Sent as the float's string form, so a quota of 50 becomes "50.0".
				deviceJson.put("storage_quota_in_mb", Float.toString(adParams.storageSize));
				deviceJson.put("hardware_version", DeviceInfo.hardwareVersion);
				
				requestJson.put("device", deviceJson);
			} catch (JSONException e) {
				logger.error("Exception appending Device Params to JSON Object.");
				throw e;
			} catch (Exception e) {
				throw e;
			}
			
			// Player Parameters
			try {
				JSONObject playerJson = new JSONObject();
				playerJson.put("version", "");
				// Sizes are sent as strings and are "0" if the setters were never called.
				playerJson.put("width", Integer.toString(playerWidth));
				playerJson.put("height", Integer.toString(playerHeight));
				
				requestJson.put("player", playerJson);
			} catch (JSONException e) {
				logger.error("Exception appending Player Params to JSON Object.");
				throw e;
			} catch (Exception e) {
				throw e;
			}
			
			// Connection Parameters
			try {
				JSONObject connectionJson = new JSONObject();
				connectionJson.put("service_provider", DeviceInfo.serviceProvider);
				connectionJson.put("type", deviceInfo.getConnectionType());
				connectionJson.put("bandwidth", DeviceInfo.bandwidth);
					
				requestJson.put("connection", connectionJson);
			} catch (JSONException e) {
				logger.error("Exception appending Connection Params to JSON Object.");
				throw e;
			} catch (Exception e) {
				throw e;
			}
			
				
			// Geography Parameters
			try {
				
				JSONObject geographyJson = new JSONObject();
				// Runs before country through latitude are read so those static fields are
				// whatever updateLocation leaves for this request.
				deviceInfo.updateLocation();
				geographyJson.put("country", DeviceInfo.country);
				geographyJson.put("state", DeviceInfo.state);
				geographyJson.put("city", DeviceInfo.city);
				geographyJson.put("postal_code", DeviceInfo.postalCode);
				geographyJson.put("longitude", DeviceInfo.longitude);
				geographyJson.put("latitude", DeviceInfo.latitude);
				geographyJson.put("gyroscope", deviceInfo.getGyroscope());
				// Left empty here; a client_ip pair in qsParams replaces it.
				geographyJson.put("ip_address", "");
		
				requestJson.put("geography", geographyJson);
			} catch (JSONException e) {
				logger.error("Exception appending Geography Params to JSON Object.");
				throw e;
			} catch (Exception e) {
				throw e;
			}
			
			// YuMe SDK Parameters
			try {
				JSONObject yumeSdkJson = new JSONObject();
				yumeSdkJson.put("version", SdkInfo.getVersion());
				// Defaults for a real-time request; for pre-fetch the put below replaces "false",
				// and appendCsvArray adds the guids to the already created ad_guid array, so
				// "g1,g2" yields ["g1","g2"].
				yumeSdkJson.put("pre_fetch", "false");			
				appendCsvArray(yumeSdkJson, "ad_guid", "");
				
				if ( preFetch ) {
					yumeSdkJson.put("pre_fetch", "true");			
					// Needs adSlotConfig to be set, since getGuidList reads its entries.
					String guidArrayStr = getGuidList(adType);
					appendCsvArray(yumeSdkJson, "ad_guid", guidArrayStr);
				}
				
				appendCsvArray(yumeSdkJson, "exclude_placements", "");
				
				requestJson.put("yume_sdk", yumeSdkJson);
			} catch (JSONException e) {
				logger.error("Exception appending YuMe SDK Params to JSON Object.");
				throw e;
			} catch (Exception e) {
				throw e;
			}
			
			// Must come after the geography and yume_sdk objects are added, because
			// appendPublisherParams fetches them with getJSONObject, which throws JSONException
			// when a key is missing.
			appendPublisherParams(requestJson);
			
		} catch (JSONException e) {
			e.printStackTrace();
			logger.error("Exception creating Request JSON Object.");
			requestJson = null;
		} catch (Exception e) {
			e.printStackTrace();
			requestJson = null;
		}
		
		return requestJson;
	}

	
	// Appends Publisher Parameters
	private void appendPublisherParams(JSONObject requestJson) throws JSONException, Exception
	{
		// Splits qsParams on "&" and "=", maps known keys onto the request sections and sends
		// every other key to the playlist URL. For "age=30&tags=a,b&foo=1", demography age becomes
		// "30", content tags becomes ["a","b"] and foo=1 is added to playlistUrl. Key matching
		// ignores case; values are used as given.
		try {
			
			JSONObject demographyJson = new JSONObject();
			JSONObject contentJson = new JSONObject();
			JSONObject geographyJson = requestJson.getJSONObject("geography");
			JSONObject yumeSdkJson = requestJson.getJSONObject("yume_sdk");
			
			demographyJson.put("age",  "");
			demographyJson.put("gender", "");
			appendCsvArray(demographyJson, "interests", "");
			appendCsvArray(demographyJson, "keywords", "");
			demographyJson.put("income", "");
			demographyJson.put("education", "");
			
			contentJson.put("guid",  "");
			contentJson.put("title",  "");
			contentJson.put("duration", "");
			appendCsvArray(contentJson, "categories", "");
			appendCsvArray(contentJson, "tags", "");
					
			// Stays null when playlistUrl is null, in which case custom parameters are dropped
			// rather than sent anywhere.
			Uri.Builder playlistUrlBuilder = null;
			String qs = adParams.qsParams;
		
			if ( qs != null ) {
				
				// Parse the Playlist URL already present.
				if ( playlistUrl != null )
					playlistUrlBuilder = Uri.parse(playlistUrl).buildUpon();
				
				// Parse the query parameters
				String[] qsArray = qs.split("&");
				for (int i = 0; i < qsArray.length; i++) {
					if ( qsArray[i].equals("") )
						continue;
					
					// Only pairs that split into at least two pieces are used, so "age=" or "age"
					// is skipped, and for "k=a=b" only "a" is taken as the value.
					String [] nvArray = qsArray[i].split("=");
					if (nvArray.length > 1) {
						String key = nvArray[0];
						String value = nvArray[1];
						
						// Single-value keys overwrite, so a repeated key keeps its last value; the
						// CSV keys (interests, keywords, categories, tags, imu,
						// exclude_placements) add to their arrays instead.
						if (key.equalsIgnoreCase("age")) {
							demographyJson.put("age", value);
						} else if (key.equalsIgnoreCase("gender")) {
							demographyJson.put("gender", value);
						} else if (key.equalsIgnoreCase("interests")) {
							appendCsvArray(demographyJson, "interests", value);
						} else if (key.equalsIgnoreCase("keywords")) {
							appendCsvArray(demographyJson, "keywords", value);
						} else if (key.equalsIgnoreCase("income")) {
							demographyJson.put("income", value);
						} else if (key.equalsIgnoreCase("education")) {
							demographyJson.put("education", value);
							
						} else if (key.equalsIgnoreCase("guid")) {
							contentJson.put("guid", value);
						} else if (key.equalsIgnoreCase("title")) {
							contentJson.put("title", value);
						} else if (key.equalsIgnoreCase("duration")) {
							contentJson.put("duration", value);
						} else if (key.equalsIgnoreCase("categories")) {
							appendCsvArray(contentJson, "categories", value);
						} else if (key.equalsIgnoreCase("tags")) {
							appendCsvArray(contentJson, "tags", value);
							
						} else if (key.equalsIgnoreCase("state")) {
							if ( geographyJson != null)
								geographyJson.put("state", value);
						} else if (key.equalsIgnoreCase("city")) {
							if ( geographyJson != null)
								geographyJson.put("city", value);
						} else if (key.equalsIgnoreCase("postal_code")) {
							if ( geographyJson != null)
								geographyJson.put("postal_code", value);
					
						}
						else if (key.equalsIgnoreCase("client_ip")) {
							
							if ( geographyJson != null)
								geographyJson.put("ip_address", value);
							
						} else if (key.equalsIgnoreCase("publisher_channel")) {
							requestJson.put("publisher_channel", value);
						} else if (key.equalsIgnoreCase("publisher_page")) {
							requestJson.put("publisher_page", value);
						} else if (key.equalsIgnoreCase("playlist_version")) {
							requestJson.put("playlist_version", value);
						} else if (key.equalsIgnoreCase("imu")) {
							appendCsvArray(requestJson, "imu", value);
						} else if (key.equalsIgnoreCase("exclude_placements")) {
							appendCsvArray(yumeSdkJson, "exclude_placements", value);
							
						} else {
							// Custom Parameters (other than the above parameters) to be added to Playlist URL
							if ( playlistUrlBuilder != null)
								playlistUrlBuilder.appendQueryParameter(key, value);
						}
					}
				}
				
				// Rewrites the shared playlistUrl; each call appends the custom parameters to
				// whatever playlistUrl holds at that moment.
				if ( playlistUrlBuilder != null)
					playlistUrl = playlistUrlBuilder.build().toString();
			}

			// Pass the Demography JSON Object to the Request JSON Object.
			requestJson.put("demography", demographyJson);
			
			// Pass the Content JSON Object to the Request JSON Object.
			requestJson.put("content", contentJson);
			
		} catch (JSONException e) {
			logger.error("Exception appending Publisher Params to JSON Object.");
			throw e;
		} catch (Exception e) {
			throw e;
		}
	}
	
	// Appends Comma Separated Values to JSON Array
	private void appendCsvArray(JSONObject jsonObject, String jsonArrayName, String csvValue) throws JSONException, Exception {
		try {
			// optJSONArray returns null both when the key is missing and when its value is not an
			// array, and either way a new array is used.
			JSONArray jsonArray = jsonObject.optJSONArray(jsonArrayName);
				  
			if ( jsonArray == null )
				jsonArray = new JSONArray();
			if ( jsonArray != null) {
				if (csvValue != "") {
					String valueArray[] = csvValue.split(",");
					if (valueArray != null) {
						for(int j = 0; j < valueArray.length; j++) {
							if(valueArray[j].equals(""))
								continue;
							jsonArray.put(valueArray[j]);
						}
					}
				}
				jsonObject.put(jsonArrayName, jsonArray);
			}
		} catch (JSONException e) {
			logger.error("Exception appending " + jsonArrayName + " JSON Array.");
			throw e;
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * Builds the Ad Request URL.
	 * @param adType - YuMeAdBlockType
	 */
	public String buildAdRequestUrl(YuMeAdBlockType adType) {
		// Builds a URL that carries the request details as query parameters. Uri.Builder encodes
		// each name and value, and unlike appendPublisherParams every qsParams pair is copied
		// here, known keys included.
		Uri.Builder requestUrlBuilder = Uri.parse(adParams.adServerUrl).buildUpon();
		requestUrlBuilder.appendPath(unfilledRequestFile);
		requestUrlBuilder.appendQueryParameter("domain", adParams.domainId);
		requestUrlBuilder.appendQueryParameter("width", Integer.toString(playerWidth));
		requestUrlBuilder.appendQueryParameter("height", Integer.toString(playerHeight));
		requestUrlBuilder.appendQueryParameter("sdk_ver", SdkInfo.getVersion());
		requestUrlBuilder.appendQueryParameter("platform", "Android");
		requestUrlBuilder.appendQueryParameter("make", Build.MANUFACTURER);
		requestUrlBuilder.appendQueryParameter("model", Build.MODEL);
		requestUrlBuilder.appendQueryParameter("sw_ver", Build.VERSION.RELEASE);
	
		String qs = adParams.qsParams;
		
		// Parse the Query String to enqueue to Ad Request URL.
		if ((qs != null)) {
			// Same pair rule as appendPublisherParams: entries without a non-empty value after "="
			// are skipped.
			String[] qsArray = qs.split("&");		
			
			for (int i = 0; i < qsArray.length; i++) {		
				if ( qsArray[i].equals("") )
					continue;
				
				String [] nvArray = qsArray[i].split("=");
				if (nvArray.length > 1)
					requestUrlBuilder.appendQueryParameter(nvArray[0], nvArray[1]);
			}			
		}
		
		// Stays empty for any ad type other than the three listed, and slot_type is then sent with
		// an empty value.
		String slotType = "";

		if (adType == YuMeAdBlockType.YUME_ADBLOCKTYPE_PREROLL)
			slotType = "PREROLL";
		else if (adType == YuMeAdBlockType.YUME_ADBLOCKTYPE_MIDROLL)
			slotType = "MIDROLL";
		else if (adType == YuMeAdBlockType.YUME_ADBLOCKTYPE_POSTROLL)
			slotType = "POSTROLL";
		
		requestUrlBuilder.appendQueryParameter("slot_type", slotType);

		return requestUrlBuilder.build().toString();
	}
	
	/**
	 * Appends the Query String parameters to the request url.
	 * @param requestUrl - Request Url
	 * @param adType - YuMeAdBlockType
	 */
	public String appendRequestParams(String requestUrl, YuMeAdBlockType adType) {

		// Builds the same parameters as buildAdRequestUrl by string concatenation onto a
		// caller-supplied URL; a null URL returns null. Each parameter is joined with a leading
		// "&" and no "?" is added here.
		if (requestUrl == null)
			return null;

		requestUrl += "&domain=" + Uri.encode(adParams.domainId);

		requestUrl = requestUrl + "&width=" + Integer.toString(playerWidth);
		
		requestUrl = requestUrl + "&height=" + Integer.toString(playerHeight);
		
		requestUrl += "&sdk_ver=" + SdkInfo.getVersion();
		requestUrl += "&platform=Android";
		requestUrl += "&make=" + Uri.encode(Build.MANUFACTURER);
		requestUrl += "&model=" + Uri.encode(Build.MODEL);
		requestUrl += "&sw_ver=" + Uri.encode(android.os.Build.VERSION.RELEASE);

		String qs = adParams.qsParams;

		if ((qs != null)) {
			String[] qsArray = qs.split("&");

			for (int i = 0; i < qsArray.length; i++) {
				if ( qsArray[i].equals("") )
					continue;
				
				String[] nvArray = qsArray[i].split("=");

				if (nvArray.length > 1) {
					// Both name and value are encoded with Uri.encode, so spaces and reserved
					// characters are escaped.
					requestUrl += "&" + Uri.encode(nvArray[0]) + "=" + Uri.encode(nvArray[1]);
				}
			}
		}

		String slotType = "";

		if (adType == YuMeAdBlockType.YUME_ADBLOCKTYPE_PREROLL)
			slotType = "PREROLL";
		else if (adType == YuMeAdBlockType.YUME_ADBLOCKTYPE_MIDROLL)
			slotType = "MIDROLL";
		else if (adType == YuMeAdBlockType.YUME_ADBLOCKTYPE_POSTROLL)
			slotType = "POSTROLL";

		requestUrl += "&slot_type=" + slotType;

		return requestUrl;
	}
	
	/**
	 * Concatenates Guids for the specified Ad Block type.
	 * Returns a comma separated Guids in a string.
	 * @param adType - Ad Block type.
	 * @return - Guid string.
	 */
	private String getGuidList(YuMeAdBlockType adType) {
		// Joins the guids of entries whose type equals adType with commas and trims a trailing
		// comma. For entries [preroll g1, midroll g2, preroll g3] and preroll, j=0 gives "g1,",
		// j=1 is skipped and j=2 is last, giving "g1,g3"; for [preroll g1, midroll g2] the loop
		// leaves "g1," and the trim gives "g1". With no entry list the result is "".
		String guidListString = "";
		
		ArrayList<AdBlockEntry> adBlockEntriesLocal = adSlotConfig.adBlockEntries;
		if (adBlockEntriesLocal != null) {
			int adBlockListSize = adBlockEntriesLocal.size();
			
			for (int j = 0; j < adBlockListSize; j++) {			
				AdBlockEntry adBlockEntry = adBlockEntriesLocal.get(j);
				
				if (adBlockEntry == null)
					continue;
				
				if(adBlockEntry.adBlockType != adType)
					continue;				

				guidListString += adBlockEntry.guid;
				
				// The comma is decided by list position, not by whether a later entry matches,
				// which is why the trailing comma is trimmed afterwards.
				if ( j < adBlockListSize - 1 ) {
					guidListString += ",";
				}
			}
		}
	
		if(guidListString != "") {
			int idx = guidListString.lastIndexOf(",");
			int len = guidListString.length();
			if ( idx == len - 1 )
				guidListString = guidListString.substring(0, len - 1);
		}
		else
			guidListString = "";
		
		return guidListString;
	}
	
	
	/**
	 * Selects the appropriate video url from the playlist considering the ad format preference(s).
	 * @param playlist - Playlist
	 * @return The selected video url, or null if none is found.
	 */
	public String selectVideoUrl(Playlist playlist) {
		// Picks one URL by preference from the classified indices. Network state is read only when
		// auto-detect is on, and the 3gpp branch runs when 3gpp is requested or when a mobile
		// network is up without Wi-Fi. With default bands and files [3gpp, mp4 140, mp4 300] the
		// index is {0,1,2} for 3gpp, mid and high: a low-bitrate preference falls back to mid and
		// returns the 140 file, while a high preference returns the 300 file.
		String vidRequestUrl = null;
		
		ArrayList<MediaFile> mediaUrls = null;
		if (playlist != null )
			mediaUrls = playlist.mediaFiles;
		
		if (mediaUrls == null) {
			logger.error("No video urls received in the playlist.");
			return vidRequestUrl;			
		}
						
		int[] index = classifyMediaFiles(mediaUrls);
		if (index == null) {
			logger.error("No required video urls received in the playlist.");
			return vidRequestUrl;	
		}
			
		// Determine if it is Wi-Fi or WWAN.
		boolean bWifiActive = false;
		boolean bWwanActive = false;
		if (this.adParams.bSupportAutoNetworkDetect) {
			bWifiActive = platformProfile.isWifiActive();
			bWwanActive = platformProfile.isWwanActive();
		}
		
		// Condition for 3GPP ad type
		if (this.adParams.bSupport3GPP 
				|| (!bWifiActive && bWwanActive)) {
			// 3gpp order: 3gpp, then low, mid and high bands, then the first mp4 of any bitrate.
			if (index[0] != -1)
				vidRequestUrl = mediaUrls.get (index[0]).url;
			else {
				logger.info("3GPP format not present in the playlist.");
				// Select low bit rate format
				if (index[1] != -1) {						
					vidRequestUrl = mediaUrls.get (index[1]).url;
				}
				// Select mid bit rate format
				else if (index[2] != -1)
				{
					vidRequestUrl = mediaUrls.get (index[2]).url;
				}
				// Select the bit rate format higher or equal
				// to the mid bit rate
				else if (index[3] != -1)
				{
					vidRequestUrl = mediaUrls.get (index[3]).url;
				}
				// Select mp4
				if (vidRequestUrl == null) {
					int idx = findMp4Index(mediaUrls);
					if (idx != -1) {
						vidRequestUrl = mediaUrls.get (idx).url;						
					}
				}
			}
		} 
		// Low bitrate mp4 preferred
		else if (this.adParams.bSupportMP4 && !this.adParams.bSupportHighBitRate) {
				
			// Select low bit rate format
			if (index[1] != -1)				
				vidRequestUrl = mediaUrls.get (index[1]).url;
			else {
				logger.info("Low bitrate mp4 format not present in the playlist.");
				
				// Select mid bit rate format
				if (index[2] != -1)
				{					
					vidRequestUrl = mediaUrls.get (index[2]).url;
				}
				// Select the bit rate format higher or equal
				// to the mid bit rate
				else if (index[3] != -1)
				{					
					vidRequestUrl = mediaUrls.get (index[3]).url;
				}
				// Select mp4
				else {
					int idx = findMp4Index(mediaUrls);
					if (idx != -1)
						vidRequestUrl = mediaUrls.get (idx).url;
				}
				
				// Select 3gpp
				if (vidRequestUrl == null) {
					if (index[0] != -1)
						vidRequestUrl = mediaUrls.get (index[0]).url;
				}
			}
		} 
		// High bitrate mp4 preferred
		else if (this.adParams.bSupportMP4 && this.adParams.bSupportHighBitRate) {
			// High-bitrate order: high, mid, low, any mp4, then 3gpp.
			if (index[3] != -1) {
				vidRequestUrl = mediaUrls.get (index[3]).url;
			}
			
			else
			{
				logger.info("High bitrate mp4 format not present in the playlist.");
									
				// Select mid bitrate format
				if (index[2] != -1)
				{					
					vidRequestUrl = mediaUrls.get (index[2]).url;
				}
				// Select the bit rate format lower
				// to the mid bit rate
				else if (index[1] != -1)
				{
					vidRequestUrl = mediaUrls.get (index[1]).url;
				}
				// Select mp4
				else {
					int idx = findMp4Index(mediaUrls);
					if (idx != -1)
						vidRequestUrl = mediaUrls.get (idx).url;
				}
				
				// Select 3gpp
				if (vidRequestUrl == null) {
					if (index[0] != -1)
						vidRequestUrl = mediaUrls.get (index[0]).url;
				}
			}
		}
		// Auto-select ad format
		else {
			logger.info("No ad format preference received. Hence, auto-selecting the ad format.");
			// With no preference the order matches the high-bitrate branch.
			if (index[3] != -1) {
				vidRequestUrl = mediaUrls.get (index[3]).url;
			}
			else
			{							
				// Select mid bit rate format
				if (index[2] != -1)
				{					
					vidRequestUrl = mediaUrls.get (index[2]).url;
				}
				// Select the bit rate format lower
				// to the mid bit rate
				else if (index[1] != -1)
				{					
					vidRequestUrl = mediaUrls.get (index[1]).url;
				}
				// Select mp4
				else {
					int idx = findMp4Index(mediaUrls);
					if (idx != -1)
						vidRequestUrl = mediaUrls.get (idx).url;
				}
				
				// Select 3gpp
				if (vidRequestUrl == null) {
					if (index[0] != -1)
						vidRequestUrl = mediaUrls.get (index[0]).url;
				}		
			}			
			
			// Select mp4
			if (vidRequestUrl == null) {
				int idx = findMp4Index(mediaUrls);
				if (idx != -1) {
					vidRequestUrl = mediaUrls.get (idx).url;						
				}
			}
		
			if (vidRequestUrl == null) {
				logger.error("No appropriate video url received in the playlist.");
			}
		}	
		
		return vidRequestUrl;
	}
	
	/**
	 * Like the high-bitrate order of selectVideoUrl but never returns 3gpp: high, mid, low, then
	 * the first mp4 of any bitrate; null when the playlist or its file list is null or nothing
	 * matches.
	 */
	public String selectPfVideoUrl(Playlist playlist) {

		String vidRequestUrl = null;
		
		ArrayList<MediaFile> mediaUrls = null;
		if (playlist != null )
			mediaUrls = playlist.mediaFiles;
	
		if (mediaUrls == null) {
			logger.error("No video urls received in the PF playlist.");
			return vidRequestUrl;			
		}
			
		int[] index = classifyMediaFiles(mediaUrls);

		if (index[3] != -1) {
			vidRequestUrl = mediaUrls.get(index[3]).url;
		}
		
		if (vidRequestUrl == null && index[2] != -1) {
			vidRequestUrl = mediaUrls.get(index[2]).url;
		}

		if (vidRequestUrl == null && index[1] != -1) {
			vidRequestUrl = mediaUrls.get(index[1]).url;
		}
		
		if (vidRequestUrl == null) {
			int idx = findMp4Index(mediaUrls);
			if (idx != -1)
				vidRequestUrl = mediaUrls.get(idx).url;
		}
		
		return vidRequestUrl;
		
	}


	/**
	 * Return array index:
	 * 
	 * 0- 3gpp
	 * 1- mp4 low bitrate format
	 * 2- mp4 mid bitrate format
	 * 3- mp4 high bitrate format
	 * 4- Logo url
	 * 
	 * @param mediaFiles - ArrayList<MediaFile>
	 * @return Array index
	 */
	private static int[] classifyMediaFiles(ArrayList<MediaFile> mediaFiles) {
		// index:
		// 0- 3gpp
		// 1- mp4 low bitrate format
		// 2- mp4 mid bitrate format
		// 3- mp4 high bitrate format
		// 4- logo url
		int[] index = { -1, -1, -1, -1, -1 };

		// Files with no mime type or an empty URL are skipped. Mime types are compared
		// lower-cased, and anything containing "image" counts as the logo. For 3gpp and image the
		// last matching file wins; within each mp4 band the highest bitrate wins and a tie keeps
		// the earlier file. For bitrates 120, 100, 140, 200, 400 at positions 0..4 under the
		// defaults: low keeps 0, mid gets 2, high gets 3, and 400 lands in no band. The array is
		// always returned, with -1 for empty slots.
		int len = mediaFiles.size();
		for (int i = 0; i < len; i++) {
			MediaFile mf = mediaFiles.get(i);
			
			if (mf == null)
				continue;
			
			String type = mf.mimeType;
			if (type == null)
				continue;
			
			type = type.toLowerCase();
			int mfBitrate = mf.bitrate;
			String videoUrl = mf.url;
			
			// Check if the video url present
			if (videoUrl == null || videoUrl.equals(""))
				continue;
			
			if (type.equals("video/3gpp")) {
				index[0] = i;
			} else if (type.equals("video/mp4")) {
				if (mfBitrate >= minBitrate && mfBitrate <= lowBitrateMax) {					
					if (index[1] == -1)
						index[1] = i;
					else if (mediaFiles.get(index[1]).bitrate < mfBitrate)
						index[1] = i;
				} else if (mfBitrate > lowBitrateMax && mfBitrate <= midBitrateMax) {
					if (index[2] == -1)
						index[2] = i;
					else if (mediaFiles.get(index[2]).bitrate < mfBitrate)
						index[2] = i;
				} else if (mfBitrate > midBitrateMax && mfBitrate <= highBitrateMax) {
					if (index[3] == -1)
						index[3] = i;
					else if (mediaFiles.get(index[3]).bitrate < mfBitrate)
						index[3] = i;
				}
			} else if (type.contains("image")) {
				String logoUrl = mf.url;
				// Check if the logo url is present
				if (logoUrl == null || logoUrl.length() <= 0)
					continue;

				index[4] = i;
			}
		}
		
		return index;
	}
	
	
	/**
	 * Validates the Playlist media files for the required ad formats
	 * @param playlist Playlist.
	 * @param bSupportMp4 Checks for mp4 type
	 * @param checkLogo Checks for Logo video url
	 * @return true if the playlist has media files else returns false
	 */
	private static boolean hasRequiredMedia(Playlist playlist, boolean bSupportMp4, boolean checkLogo) {
		boolean bResult = false;
		
		ArrayList<MediaFile> mediaUrls = null;
		if (playlist != null)
			mediaUrls = playlist.mediaFiles;
		
		if (mediaUrls != null) {
			int index[] = classifyMediaFiles(mediaUrls);
			
			if (index == null)
				return bResult;
			
			// Without the mp4 requirement a 3gpp file alone is enough; with it only mp4 counts,
			// including one outside every band through findMp4Index.
			if (!bSupportMp4) {
				if (index[0] != -1
						|| index[1] != -1
						|| index[2] != -1
						|| index[3] != -1
						|| findMp4Index(mediaUrls) != -1) {
					bResult = true;	
				}					
			} else {
				if (index[1] != -1
						|| index[2] != -1
						|| index[3] != -1
						|| findMp4Index(mediaUrls) != -1) {
					bResult = true;	
				}	
			}		

			// A logo counts only when checkLogo is set, which validatePlacement does for slate
			// placements.
			if (!bResult && checkLogo && index[4] != -1)
				bResult = true;		
		}
		
		return bResult;
	}
	
	
	/**
	 * Validates the placements: Returns true if successful; else false.
	 * @param placement - Placement
	 * @param bSupportMp4 - Checks for mp4 type
	 * @return Success (or) Failure
	 */
	public boolean validatePlacement(Placement placement, boolean bSupportMp4) {
		// A null placement is invalid. Slate placements check only the first slate name and accept
		// a logo alone; other placements need playable video from their own playlist. Failures are
		// logged with the placement name, or an empty name when the info is missing.
		boolean bIsValidPlacement = false;
		
		if (placement == null)
			return bIsValidPlacement;
				
		if (placement.hasSlates) {						
		
			HashMap<String, Slate> slatesMap = null;
			if (placement.slates != null)
				slatesMap = placement.slates.slateMap;
			// Missing slates or an empty slate map both leave the placement invalid.
			if (slatesMap == null) {
				logger.error("No Slates present in the playlist.");
				return bIsValidPlacement;
			}
			
			
			// Select the slate in the playlist and verify it
			ArrayList<String> slateNames = placement.slates.slateNames;				
			if (slateNames != null && !slateNames.isEmpty()) {
				// Only the first slate name is checked.
				String name = slateNames.get(0);
				Slate slate = slatesMap.get(name);
				
				if (slate != null) {		
					if (hasRequiredMedia(slate.playlist, bSupportMp4, true)) {
						bIsValidPlacement = true;						
					}
				}
			}
			
			if (!bIsValidPlacement) {
				
				String placementName = "";
				
				if (placement.info != null)
					placementName = placement.info.name;
				
				logger.error("None of the required video urls (or) Logo url present: Placement: " + placementName);
			}
		} else {
			bIsValidPlacement = hasRequiredMedia(placement.playlist, bSupportMp4, false);
			if (!bIsValidPlacement) {
				
				String placementName = "";
				
				if (placement.info != null)
					placementName = placement.info.name;
				
				logger.error("None of the required video urls present: Placement: " + placementName);
			}
		}
		
		return bIsValidPlacement;
	}

	
	/**
	 * Collects assets based on the key placement (if present).
	 */
	public static void collectAssets(AdResponse adResponse)
	{
		// Fetch Key Placement parameter
		Placement keyPlacement = adResponse.keyPlacement;
		// Queues assets only for the key placement. For slates, each named slate adds its video
		// and companion images tagged with the slate name, unlike validatePlacement, which checks
		// just the first slate. Otherwise the placement playlist and companions are added with no
		// slate name.
		if (keyPlacement == null)
			return;
		

		// Cache the selected video url
		if (keyPlacement.hasSlates) {
			
			if (keyPlacement.slates == null)
				return;
			
			HashMap<String, Slate> slates = keyPlacement.slates.slateMap;
			ArrayList<String> slateNames = keyPlacement.slates.slateNames;
			
			if (slates != null && slateNames != null) {
				int len = slateNames.size();
				for (int i = 0; i < len; i++) {
					String key = slateNames.get(i);
					
					Slate slate = slates.get(key);
					if (slate != null) {
						addVideoAssets(adResponse, slate.playlist, key);
						
						SlateAssets slateAssets = slate.assets;
						if ( slateAssets != null ) {
							ArrayList<AssetItem> assetItems = slateAssets.assetItems;			
							if (assetItems != null) {
								int assetItemSize = assetItems.size();
								for (int j = 0; j < assetItemSize; j++) {		
									// The cast assumes every slate asset item is a CompanionAsset;
									// any other AssetItem subtype throws ClassCastException here.
									CompanionAsset companionAd = (CompanionAsset)assetItems.get(j);
							
									if ( companionAd != null ) {
										String assetUrl = companionAd.url;
										int height = companionAd.height;
										addAsset(adResponse, assetUrl, AssetType.IMAGE, height, 0, key);
									}
								}
							}
						}
					}
				} // For
			}
		} else {
			addVideoAssets(adResponse, keyPlacement.playlist, null);
			
			// Pre-Cache the Companion Ad
			if (keyPlacement.companions != null) {
				ArrayList<CompanionAsset> companionAds = keyPlacement.companions.companionAds;
				if (companionAds != null) {
					int len = companionAds.size();
					for (int j = 0; j < len; j++) {
						CompanionAsset companionAd = companionAds.get(j);
						if ( companionAd != null ) {
							String assetUrl = companionAd.url;
							if ( assetUrl != null) {
								int height = companionAd.height;
								addAsset(adResponse, assetUrl, AssetType.IMAGE, height, 0, null);							
							}
						}
					} // For
				}
			}
		}
	}

	
	/**
	 * Adds one video asset per filled mp4 band and then the logo as an image; 3gpp files are never
	 * collected.
	 */
	private static void addVideoAssets(AdResponse adResponse, Playlist playlist, String slateName) {
		ArrayList<MediaFile> mediaUrls = null;
		if (playlist != null)
			mediaUrls = playlist.mediaFiles;
		if (mediaUrls == null)
			return;
		
		int index[] = classifyMediaFiles(mediaUrls);
		if (index == null)
			return;
		
		
		int count = 0;
		int len = index.length;
		// The bounds 1..len-2 cover only the three mp4 band slots, leaving out 3gpp at 0 and the
		// logo at 4.
		for (int i = 1; i < len - 1; i++) {
			if (index[i] != -1) {
				String assetUrl = mediaUrls.get(index[i]).url;
				int bitrate = mediaUrls.get(index[i]).bitrate;
				int height = mediaUrls.get(index[i]).height;
				
				addAsset(adResponse, assetUrl, AssetType.VIDEO, height, bitrate, slateName);
				
				count++;
			}
		}
		
		// When no band matched, the first mp4 of any bitrate is added with highBitrateMax recorded
		// as its bitrate instead of the file's own value.
		if (count == 0) {
			int idx = findMp4Index(mediaUrls);
			if (idx != -1) {
				String assetUrl = mediaUrls.get(idx).url;
				int bitrate = highBitrateMax;
				int height = mediaUrls.get(idx).height;
				
				addAsset(adResponse, assetUrl, AssetType.VIDEO, height, bitrate, slateName);
			}
		}		

		int i = 4;
		if (index[i] != -1) {
			String assetUrl = mediaUrls.get(index[i]).url;
			int height = mediaUrls.get(index[i]).height;
			addAsset(adResponse, assetUrl, AssetType.IMAGE, height, 0, slateName);	
		}
	}
	
	
	/**
	 * Add the asset details to Ad Response
	 * @param assetUrl - Asset Url
	 * @param assetType - Asset Type
	 * @param height - Height of the Asset
	 * @param bitrate - Bitrate of the Asset if it is Video
	 * @param slateName - Slate on which the Asset resides
	 */
	private static void addAsset(AdResponse adResponse, String assetUrl, AssetType assetType, int height, int bitrate, String slateName) {
		
		// A null URL adds nothing. Duplicates are detected by URL alone across all assets,
		// whatever their type or slate, so the first entry for a URL keeps its slate name and
		// bitrate. The list is created on first add, and new assets start with isCached false.
		if ( assetUrl != null ) {
			// Check for Duplicate Asset
			ArrayList<AdAsset> adAssets = adResponse.assets;
			if (adAssets != null) {
				
				int assetsCount = adAssets.size();
				AdAsset adAsset;
				
				boolean bAssetExists = false;
				for(int count = 0; count < assetsCount; count++) {
					adAsset = adAssets.get(count);
					
					if (adAsset != null && assetUrl.equals(adAsset.url)) {
						bAssetExists = true;
	    				break;
					}
				}
				
				if ( bAssetExists ) {
					// Asset already exists; Do not add.
					return;
				}
			}
			
			AdAsset adAsset = new AdAsset();
			adAsset.url = assetUrl;
			adAsset.type = assetType;
			adAsset.height = height;
			adAsset.bitrate = bitrate;
			adAsset.slateName = slateName;
			adAsset.isCached = false;
	
			if ( adResponse.assets == null )
				adResponse.assets = new ArrayList();
			adResponse.assets.add(adAsset);
		}		
	}

	
	// Returns the index of mp4 video media file if present in the playlist.
	private static int findMp4Index(ArrayList<MediaFile> mediaUrls) {
		// Returns the position of the first file whose mime type is video/mp4 in any letter case
		// and whose URL is non-empty, ignoring bitrate, or -1 when there is none or the list is
		// null.
		int idx = -1;
		
		if (mediaUrls == null)
			return idx;

		int len = mediaUrls.size();
		for (int i = 0; i < len; i++) {
			MediaFile mf = mediaUrls.get(i);
			
			if (mf == null)
				continue;
			
			String type = mf.mimeType;
			String videoUrl = mf.url;
			
			// Check if the video url present
			if (videoUrl == null || videoUrl.equals(""))
				continue;
			
			if (type != null && type.equalsIgnoreCase("video/mp4")) {
				idx = i;
				break;
			}
		}
		
		return idx;
	}
	
}
