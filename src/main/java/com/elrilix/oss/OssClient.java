/*
 * Static helpers that talk to an S3-style object storage gateway at publicUrl plus a fixed path,
 * covering buckets, objects, access control lists, multipart upload and image operations. Most
 * request methods follow one recipe: build the URL, take one GMT date string, sign a
 * newline-joined string with createSign, send it through HttpConnectProxy with a Date header and
 * an "AWS key:signature" Authorization header, then wrap the reply into JSON text with
 * getResultStr. Helpers such as deleteBucketList, doesBucketExist and doesObjectExist read that
 * JSON text again by substring checks. A multipart upload calls getUploadId first, then
 * getUploadFilePartETag once per part in order, then uploadFileService to complete it. The image
 * methods send only the key and the operation name in Authorization, with no date and no HMAC.
 */
package com.elrilix.oss;

import com.elrilix.oss.model.Bucket;
import com.elrilix.oss.model.UploadPartRequest;
import com.elrilix.oss.utils.HMAC_SHA1;
import com.elrilix.oss.utils.HMacUtil;
import com.elrilix.oss.utils.HttpConnectProxy;
import com.elrilix.oss.utils.UrlCodeStr;
import com.elrilix.oss.utils.XmltoObject;
import com.elrilix.smart.base.util.UJson;
import com.elrilix.smart.base.util.UString;
import com.elrilix.smart.vo.GenericResponse;
import com.elrilix.smart.vo.HttpProxyResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.dom4j.DocumentException;

public class OssClient{
	
    /**
     * Path segment placed between publicUrl and the bucket in every request URL built here except
     * generatePresignedUrl, which uses publicUrl/bucket/object directly. The signed strings never
     * contain it; they start their resource at the bucket. The field is static and not final, so
     * assigning it changes every later request from every caller.
     */
    static String postfixUrl = "/v1/storage/oss";
    
	
	/**
	 * 列出用户名下所有Bucket
	 *  
	 * @param key
	 * @param secret
	 * @param publicUrl
	 * @return
	 */
    public static List<Bucket> listBuckets(String key, String secret,String publicUrl){
    	// Lists all buckets by signing a GET on the root resource "/". The URL carries publicUrl
    	// and postfixUrl, but the signed resource does not.
    	String url = publicUrl + postfixUrl;
		Map<String,Object> header = new HashMap<String, Object>();
		// One date string feeds both the Date header and the string to sign. The server can only
		// rebuild the same signature if both hold identical text, so it is computed once per
		// request and reused.
		String dateStr = getDateStr();
		header.put("Date", dateStr);
		// String to sign in the S3 version-2 layout: verb, empty Content-MD5, empty Content-Type,
		// date, then the canonical resource, joined by newlines. Here it is GET, two empty lines,
		// the date, and "/".
		String data = "GET"+"\n"+""+"\n"+""+"\n"+dateStr+"\n"+"/";
		String signature = createSign(secret,data);
		// The Authorization value is the literal "AWS ", the access key, a colon and the output of
		// createSign for the string above.
		String sign = "AWS " + key+":"+signature;
		header.put("Authorization", sign);
		HttpProxyResponse result = HttpConnectProxy.getHttpProxyResponseWithHeader(url,null,header);
        // Stays null when the body cannot be parsed as XML, because the DocumentException is only
        // printed. Callers must therefore handle a null list as well as a parsed one.
        List<Bucket> bucketList = null;
		try {
			bucketList = XmltoObject.parse(result.getResult());
		} catch (DocumentException e) {
			e.printStackTrace();
		}
        return bucketList;
    }
    
    
	/**
	 * 查询Bucket详情
	 * 
	 * @param key			Access Key ID
	 * @param secret		Access Key Secret
	 * @param publicUrl
	 * @param bucketName	Bucket name
	 * @return
	 */
    public static String getBucketInfo(String key, String secret,String publicUrl,String bucketName){
    	// A bucket-level resource ends with a slash in both the URL and the signed string. Keep
    	// the two in step when editing, since only the signed form enters the HMAC.
    	String url = publicUrl + postfixUrl+"/"+bucketName+"/";
		Map<String,Object> header = new HashMap<String, Object>();
		String dateStr = getDateStr();
		header.put("Date", dateStr);
		String data = "GET"+"\n"+""+"\n"+""+"\n"+dateStr+"\n"+"/"+bucketName+"/";
		String signature = createSign(secret,data);
		String sign = "AWS " + key+":"+signature;
		header.put("Authorization", sign);
		HttpProxyResponse result = HttpConnectProxy.getHttpProxyResponseWithHeader(url,null,header);
		// Returns the JSON wrapper of the raw reply, not a parsed bucket. doesBucketExist reads
		// this text, and getBucketInfoByObject is the parsed variant.
		String resultStr = getResultStr(result);
        return resultStr;
    }
    
	/**
	 * 查询Bucket详情
	 * 
	 * @param key			Access Key ID
	 * @param secret		Access Key Secret
	 * @param publicUrl
	 * @param bucketName	Bucket name
	 * @return
	 */
    public static Bucket getBucketInfoByObject(String key, String secret,String publicUrl,String bucketName){
    	String url = publicUrl + postfixUrl+"/"+bucketName+"/";
		Map<String,Object> header = new HashMap<String, Object>();
		String dateStr = getDateStr();
		header.put("Date", dateStr);
		String data = "GET"+"\n"+""+"\n"+""+"\n"+dateStr+"\n"+"/"+bucketName+"/";
		String signature = createSign(secret,data);
		String sign = "AWS " + key+":"+signature;
		header.put("Authorization", sign);
		HttpProxyResponse result = HttpConnectProxy.getHttpProxyResponseWithHeader(url,null,header);
		Bucket bucket = null;
		try {
			// A body without the text "Name" is treated as an error reply. It is printed and null
			// is returned, so the XML parser only ever sees bodies that look like bucket data. A
			// parse failure also ends in null.
			if(!result.getResult().contains("Name")){
				String resultStr = getResultStr(result);
				System.out.println(resultStr);
				return bucket;
			}
			bucket = XmltoObject.parseByObject(result.getResult());
		} catch (DocumentException e) {
			e.printStackTrace();
		}
        return bucket;
    }
    
    /**
     * 创建Bucket
     * 
     * @param key
     * @param secret
     * @param publicUrl
     * @param bucketName
     * @param ossAuth	private：私有
     * 					public-read：共有读，
     * 					public-read-write：公有读写
     * @return
     */
    public static String createBucket(String key, String secret,String publicUrl,String bucketName,String ossAuth){
    	// The URL has no trailing slash, while the signed resource below is "/bucket/". Keep that
    	// pairing as it stands when changing either side.
    	String url = publicUrl + postfixUrl+"/"+bucketName;
		Map<String,Object> header = new HashMap<String, Object>();
		String dateStr = getDateStr();
		// The requested ACL is sent in the x-oss-acl header and is also signed as a canonical
		// header line between the date and the resource. Every method here that takes ossAuth
		// repeats this layout.
		header.put("x-oss-acl", ossAuth);
		header.put("Date", dateStr);
		// For bucket "photos" and ACL "private", the signed text reads PUT, empty, empty, the
		// date, "x-amz-acl:private", "/photos/", one per line.
		String data = "PUT"+"\n"+""+"\n"+""+"\n"+dateStr+"\n"+"x-amz-acl:"+ossAuth+"\n"+"/"+bucketName+"/";
		String signature = createSign(secret,data);
		String sign = "AWS " + key+":"+signature;
		header.put("Authorization", sign);
		HttpProxyResponse result = HttpConnectProxy.putHttpProxyResponseWithHeader(url,null,header);
		String resultStr = getResultStr(result);
        return resultStr;
    }
    
    /**
     * 删除Bucket
     * 
     * @param key
     * @param secret
     * @param publicUrl
     * @param bucketName
     * @return
     */
    public static String deleteBucket(String key, String secret,String publicUrl,String bucketName){
    	// Deletes a single bucket. The verb in the signed string must be DELETE to match the
    	// request sent below.
    	String url = publicUrl + postfixUrl+"/"+bucketName;
		Map<String,Object> header = new HashMap<String, Object>();
		String dateStr = getDateStr();
		header.put("Date", dateStr);
		String data = "DELETE"+"\n"+""+"\n"+""+"\n"+dateStr+"\n"+"/"+bucketName+"/";
		String signature = createSign(secret,data);
		String sign = "AWS " + key+":"+signature;
		header.put("Authorization", sign);
		HttpProxyResponse result = HttpConnectProxy.deleteHttpProxyResponseWithHeader(url,null,header);
		String resultStr = getResultStr(result);
        return resultStr;
    }
    
    /**
     * 批量删除Bucket
     * 
     * @param key
     * @param secret
     * @param publicUrl
     * @param bucketList
     * @return
     */
    public static String deleteBucketList(String key, String secret,String publicUrl,List<Bucket> bucketList){
		// Deletes buckets one at a time through deleteBucket and appends ";name:outcome" for each.
		// Buckets a and b give ";a:删除成功;b:删除失败：{json}", with a leading semicolon. An empty list
		// returns an empty string, and a failed bucket does not stop the loop.
		String result = "";
    	for(Bucket bucket : bucketList){
    		String str = deleteBucket(key, secret, publicUrl, bucket.getName());
			// Success is judged from the JSON text made by getResultStr, by looking for the
			// substrings "success" and "true" anywhere in it rather than by parsing a field.
			if(str.contains("success") && str.contains("true")){
    			result = result+";"+bucket.getName()+":"+"删除成功";
    		}else{
    			result = result+";"+bucket.getName()+":"+"删除失败："+str;
    		}
    	}
        return result;
    }
    
    /**
     * 查看Bucket权限
     * 
     * @param key
     * @param secret
     * @param publicUrl
     * @param bucketName
     * @return
     */
    public static String getBucketAcl(String key, String secret,String publicUrl,String bucketName){
    	// The "?acl" subresource appears in both the URL and the signed resource, after the
    	// bucket's trailing slash.
    	String url = publicUrl + postfixUrl+"/"+bucketName+"/?acl";
		Map<String,Object> header = new HashMap<String, Object>();
		String dateStr = getDateStr();
		header.put("Date", dateStr);
		String data = "GET"+"\n"+""+"\n"+""+"\n"+dateStr+"\n"+"/"+bucketName+"/?acl";
		String signature = createSign(secret,data);
		String sign = "AWS " + key+":"+signature;
		header.put("Authorization", sign);
		HttpProxyResponse result = HttpConnectProxy.getHttpProxyResponseWithHeader(url,null,header);
		String resultStr = "";
		// Only a successful reply is classified. A failed request returns the JSON wrapper text
		// instead of one of the three labels.
		if(result.isSuccess()){
			// The tests run from widest to narrowest grant, because a body that grants WRITE also
			// contains READ and FULL_CONTROL; testing READ first would report public-read for it.
			// A successful body containing none of the three words leaves the result as an empty
			// string.
			if(result.getResult().contains("WRITE") && result.getResult().contains("READ") && result.getResult().contains("FULL_CONTROL")){
				resultStr="public-read-write";
				
			}else if(result.getResult().contains("READ")&& result.getResult().contains("FULL_CONTROL")){
				resultStr = "public-read";
				
			}else if(result.getResult().contains("FULL_CONTROL")){
				resultStr = "private";
			}
		}else{
			resultStr = getResultStr(result);
		}
        return resultStr;
    }
    
    /**
     * 设置Bucket权限
     * 
     * @param key
     * @param secret
     * @param publicUrl
     * @param bucketName
     * @param ossAuth	private：私有
     * 					public-read：共有读，
     * 					public-read-write：公有读写
     * @return
     */
    public static String setBucketAcl(String key, String secret,String publicUrl,String bucketName,String ossAuth){
    	// Same request shape as createBucket, but aimed at the "?acl" subresource, so it changes
    	// the ACL of an existing bucket instead of creating one.
    	String url = publicUrl + postfixUrl+"/"+bucketName+"/?acl";
		Map<String,Object> header = new HashMap<String, Object>();
		String dateStr = getDateStr();
		header.put("x-oss-acl", ossAuth);
		header.put("Date", dateStr);
		String data = "PUT"+"\n"+""+"\n"+""+"\n"+dateStr+"\n"+"x-amz-acl:"+ossAuth+"\n"+"/"+bucketName+"/?acl";
		String signature = createSign(secret,data);
		String sign = "AWS " + key+":"+signature;
		header.put("Authorization", sign);
		HttpProxyResponse result = HttpConnectProxy.putHttpProxyResponseWithHeader(url,null,header);
		String resultStr = getResultStr(result);
        return resultStr;
    }
    
    /**
     * 判断Bucket是否存在
     * 
     * @param key
     * @param secret
     * @param publicUrl
     * @param bucketName
     * @return
     */
    public static boolean doesBucketExist(String key, String secret,String publicUrl,String bucketName){
    	// Existence rests on getBucketInfo's JSON text containing "success", "true" and the bucket
    	// name itself. Any other reply, including a transport failure wrapped by getResultStr,
    	// gives false.
    	String str = getBucketInfo(key, secret, publicUrl, bucketName);
		if(str.contains("success") && str.contains("true") && str.contains(bucketName)){
    		return true;
    	}
        return false;
    }
    
    /**
     * Percent-encodes in UTF-8 in HTML-form style, so a space becomes "+" and "&" becomes "%26";
     * for example "a b&c" gives "a+b%26c". Null yields an empty string. The encoding exception
     * cannot occur for UTF-8, since the Java platform always supports that charset.
     */
    public static String getURLEncoderString(String str) {  
        String result = "";    
        if (null == str) {    
            return "";    
        }    
        try {    
            result = URLEncoder.encode(str, "UTF-8");    
        } catch (UnsupportedEncodingException e) {    
            e.printStackTrace();    
        }    
    
        return result;    
    }

    /**
     * Inverse of getURLEncoderString: "a+b%26c" decodes back to "a b&c", and null yields an empty
     * string. A malformed "%" sequence makes URLDecoder throw IllegalArgumentException, which is
     * not caught here.
     */
    public static String URLDecoderString(String str) {    
          String result = "";    
          if (null == str) {    
              return "";    
          }    
          try {    
              result = URLDecoder.decode(str, "UTF-8");    
          } catch (UnsupportedEncodingException e) {    
              e.printStackTrace();    
          }    
          return result;    
    }  
    
    /**
     * 创建Object
     * 
     * @param key
     * @param secret
     * @param publicUrl
     * @param bucketName
     * @param objectName
     * @param ossAuth	private：私有
     * 					public-read：共有读，
     * 					public-read-write：公有读写
     * @param content
     * @return
     */
    public static String putObject(String key, String secret,String publicUrl,String bucketName,String objectName,String ossAuth,String content){
    	// Object-level URL: /bucket/object with no trailing slash. objectName is concatenated as
    	// given into both the URL and the signed string, so reserved characters in it must already
    	// be prepared by the caller.
    	String url = publicUrl + postfixUrl+"/"+bucketName+"/"+objectName;
    	Map<String,Object> params = new HashMap<String,Object>();
    	// The text body travels as the "Data" entry of the parameter map passed to
    	// putHttpProxyResponseWithHeader, not as a raw stream.
    	params.put("Data", content);
		Map<String,Object> header = new HashMap<String, Object>();
		String dateStr = getDateStr();
		header.put("x-oss-acl", ossAuth);
		header.put("Date", dateStr);
		// Signed like setBucketAcl: the ACL header line sits before the resource "/bucket/object".
		String data = "PUT"+"\n"+""+"\n"+""+"\n"+dateStr+"\n"+"x-amz-acl:"+ossAuth+"\n"+"/"+bucketName+"/"+objectName;
		String signature = createSign(secret,data);
		String sign = "AWS " + key+":"+signature;
		header.put("Authorization", sign);
		HttpProxyResponse result = HttpConnectProxy.putHttpProxyResponseWithHeader(url,params,header);
		String resultStr = getResultStr(result);
        return resultStr;
    }
    
    /**
     * 创建Object（字符数组）
     * 
     * @param key
     * @param secret
     * @param publicUrl
     * @param bucketName
     * @param objectName
     * @param ossAuth	private：私有
     * 					public-read：共有读，
     * 					public-read-write：公有读写
     * @param content
     * @return
     */
    public static String putObject(String key, String secret,String publicUrl,String bucketName,String objectName,String ossAuth,byte[] content){
    	String url = publicUrl + postfixUrl+"/"+bucketName+"/"+objectName;
    	Map<String,Object> params = new HashMap<String,Object>();
    	// The bytes are first turned into a string by HMacUtil.byteArrayToHexString and then sent
    	// under the same "Data" key as the String overload. The body therefore carries that string
    	// form, not the raw bytes.
    	params.put("Data", HMacUtil.byteArrayToHexString(content));
		Map<String,Object> header = new HashMap<String, Object>();
		String dateStr = getDateStr();
		header.put("x-oss-acl", ossAuth);
		header.put("Date", dateStr);
		String data = "PUT"+"\n"+""+"\n"+""+"\n"+dateStr+"\n"+"x-amz-acl:"+ossAuth+"\n"+"/"+bucketName+"/"+objectName;
		String signature = createSign(secret,data);
		String sign = "AWS " + key+":"+signature;
		header.put("Authorization", sign);
		HttpProxyResponse result = HttpConnectProxy.putHttpProxyResponseWithHeader(url,params,header);
		String resultStr = getResultStr(result);
        return resultStr;
    }
    
   /**
    * 创建Object(数据流形式)
    * @param key
    * @param secret
    * @param publicUrl
    * @param bucketName
    * @param objectName
    * @param ossAuth	private：私有
    * 					public-read：共有读，
    * 					public-read-write：公有读写
    * @param content
    * @return
    */
    public static String putObject(String key, String secret,String publicUrl,String bucketName,String objectName,String ossAuth,InputStream content){
    	// Stream overload: the signing is the same as the other putObject forms, but the body is
    	// the caller's InputStream rather than a parameter map.
    	String url = publicUrl + postfixUrl+"/"+bucketName+"/"+objectName;
		Map<String,Object> header = new HashMap<String, Object>();
		String dateStr = getDateStr();
		header.put("x-oss-acl", ossAuth);
		header.put("Date", dateStr);
		String data = "PUT"+"\n"+""+"\n"+""+"\n"+dateStr+"\n"+"x-amz-acl:"+ossAuth+"\n"+"/"+bucketName+"/"+objectName;
		String signature = createSign(secret,data);
		String sign = "AWS " + key+":"+signature;
		header.put("Authorization", sign);
		// The stream is passed straight to putStreamHttpProxyResponseWithHeader. Nothing in this
		// method closes it.
		HttpProxyResponse result = HttpConnectProxy.putStreamHttpProxyResponseWithHeader(url,content,header);
		String resultStr = getResultStr(result);
        return resultStr;
    }

    /**
     * 创建Object（本地文件，大文件分段上传）
     * 
     * @param key
     * @param secret
     * @param publicUrl
     * @param bucketName
     * @param objectName
     * @param ossAuth	private：私有
     * 					public-read：共有读，
     * 					public-read-write：公有读写
     * @param localFilePath 本地文件路径
     * @return
     */
   public static String putObjectByLocalFile(String key, String secret,String publicUrl,String bucketName,String objectName,String ossAuth,String localFilePath){
	   // Chooses between a single PUT and a multipart upload by file size; a missing path or a
	   // directory never reaches the network.
	   File file = new File(localFilePath);
		if(file.exists()&&file.isFile()){
			// Integer division truncates to whole MiB. 104,857,599 bytes gives 99 and takes the
			// single PUT; 104,857,600 bytes (exactly 100 MiB) gives 100 and goes multipart.
			if( file.length()/1024L/1024L <100){		//小于100M走正常接口
				return  putObjectByLocalFilePath(key,secret,publicUrl,bucketName,objectName,ossAuth,localFilePath);
			}else{
				try {
					// Larger files go to MultipartUpload.multipartUpload with the File object. Any
					// exception it throws becomes the failure response built in the catch block
					// below.
					return MultipartUpload.multipartUpload(key,secret,publicUrl,bucketName,objectName,ossAuth,file);
				} catch (Exception e) {
					// A failure in the multipart path is reported as unsuccessful, with a message in
					// the result.
					GenericResponse ret = new GenericResponse();
					ret.setSuccess(false);
					ret.setResult("系统异常");
					return UJson.toString(ret);
				}
			}
		}else{
			// A missing path or a directory is also reported as unsuccessful, with a message in the
			// result.
			GenericResponse ret = new GenericResponse();
			ret.setSuccess(false);
			ret.setResult("file doesn't exist or is not a file");
			return UJson.toString(ret);
		}
    }
    
    /**
     * 创建Object（本地文件）
     * 
     * @param key
     * @param secret
     * @param publicUrl
     * @param bucketName
     * @param objectName
     * @param ossAuth	private：私有
     * 					public-read：共有读，
     * 					public-read-write：公有读写
     * @param localFilePath 本地文件路径
     * @return
     */
    public static String putObjectByLocalFilePath(String key, String secret,String publicUrl,String bucketName,String objectName,String ossAuth,String localFilePath){
    	// Single-request upload of a local file. It does no existence check of its own;
    	// putObjectByLocalFile performs that check before calling here.
    	String url = publicUrl + postfixUrl+"/"+bucketName+"/"+objectName;
		Map<String,Object> header = new HashMap<String, Object>();
		String dateStr = getDateStr();
		header.put("x-oss-acl", ossAuth);
		header.put("Date", dateStr);
		String data = "PUT"+"\n"+""+"\n"+""+"\n"+dateStr+"\n"+"x-amz-acl:"+ossAuth+"\n"+"/"+bucketName+"/"+objectName;
		String signature = createSign(secret,data);
		String sign = "AWS " + key+":"+signature;
		header.put("Authorization", sign);
		// The local path, not a stream, is handed to
		// putStreamByBigFileHttpProxyResponseWithHeader, which reads the file itself.
		HttpProxyResponse result = HttpConnectProxy.putStreamByBigFileHttpProxyResponseWithHeader(url,localFilePath,header);
		String resultStr = getResultStr(result);
        return resultStr;
    }
    
    
	/**
	 * 查询并下载Object
	 * 
	 * @param key
	 * @param secret		Access Key Secret
	 * @param publicUrl
	 * @param bucketName	Bucket name
	 * @param objectName	Object name
	 * @return
	 */
    public static String getObject(String key, String secret,String publicUrl,String bucketName,String objectName){
    	// Fetches an object; whatever the proxy returns as the body ends up in the "result" field
    	// of the JSON wrapper.
    	String url = publicUrl + postfixUrl+"/"+bucketName+"/"+objectName;
		Map<String,Object> header = new HashMap<String, Object>();
		String dateStr = getDateStr();
		header.put("Date", dateStr);
		String data = "GET"+"\n"+""+"\n"+""+"\n"+dateStr+"\n"+"/"+bucketName+"/"+objectName;
		String signature = createSign(secret,data);
		String sign = "AWS " + key+":"+signature;
		header.put("Authorization", sign);
		HttpProxyResponse result = HttpConnectProxy.getHttpProxyResponseWithHeader(url,null,header);
		String resultStr = getResultStr(result);
        return resultStr;
    }
    
    
	/**
	 * 查询并下载Object至本地路径
	 * 
	 * @param key
	 * @param secret		Access Key Secret
	 * @param publicUrl
	 * @param bucketName	Bucket name
	 * @param objectName	Object name
	 * @return
	 */
    public static String getObjectToLocal(String key, String secret,String publicUrl,String bucketName,String objectName,String localUrl){
    	// Signed exactly like getObject. objectName and localUrl are also passed to
    	// getHttpProxyResponseWithHeaderToLocal so it can place the download under localUrl.
    	String url = publicUrl + postfixUrl+"/"+bucketName+"/"+objectName;
		Map<String,Object> header = new HashMap<String, Object>();
		String dateStr = getDateStr();
		header.put("Date", dateStr);
		String data = "GET"+"\n"+""+"\n"+""+"\n"+dateStr+"\n"+"/"+bucketName+"/"+objectName;
		String signature = createSign(secret,data);
		String sign = "AWS " + key+":"+signature;
		header.put("Authorization", sign);
		HttpProxyResponse result = HttpConnectProxy.getHttpProxyResponseWithHeaderToLocal(url,null,header,objectName,localUrl);
		String resultStr = getResultStr(result);
        return resultStr;
    }
    
    
	/**
	 * find out Object information
	 * 
	 * @param key			Access Key ID
	 * @param secret		Access Key Secret
	 * @param publicUrl
	 * @param bucketName	Bucket name
	 * @param objectName	Object name
	 * @return
	 */
    public static String getObjectInfo(String key, String secret,String publicUrl,String bucketName,String objectName){
    	String url = publicUrl + postfixUrl+"/"+bucketName+"/"+objectName;
		Map<String,Object> header = new HashMap<String, Object>();
		String dateStr = getDateStr();
		header.put("Date", dateStr);
		// The signed verb is HEAD, matching headHttpProxyResponseWithHeader below; signing GET for
		// a HEAD request would give a different signature.
		String data = "HEAD"+"\n"+""+"\n"+""+"\n"+dateStr+"\n"+"/"+bucketName+"/"+objectName;
		String signature = createSign(secret,data);
		String sign = "AWS " + key+":"+signature;
		header.put("Authorization", sign);
		HttpProxyResponse result = HttpConnectProxy.headHttpProxyResponseWithHeader(url,null,header);
		String resultStr = getResultStr(result);
        return resultStr;
    }
    
    /**
     * 删除Object
     * 
     * @param key
     * @param secret
     * @param publicUrl
     * @param bucketName
     * @param objectName
     * @return
     */
    public static String deleteObject(String key, String secret,String publicUrl,String bucketName,String objectName){
    	// Deletes one object. Both the URL and the signed resource are "/bucket/object" with no
    	// trailing slash.
    	String url = publicUrl + postfixUrl+"/"+bucketName+"/"+objectName;
		Map<String,Object> header = new HashMap<String, Object>();
		String dateStr = getDateStr();
		header.put("Date", dateStr);
		String data = "DELETE"+"\n"+""+"\n"+""+"\n"+dateStr+"\n"+"/"+bucketName+"/"+objectName;
		String signature = createSign(secret,data);
		String sign = "AWS " + key+":"+signature;
		header.put("Authorization", sign);
		HttpProxyResponse result = HttpConnectProxy.deleteHttpProxyResponseWithHeader(url,null,header);
		String resultStr = getResultStr(result);
        return resultStr;
    }
    
    /**
     * 查看Object权限
     * 
     * @param key
     * @param secret
     * @param publicUrl
     * @param bucketName
     * @param objectName
     * @return
     */
    public static String getObjectAcl(String key, String secret,String publicUrl,String bucketName,String objectName){
    	// For objects, "?acl" follows the object name directly with no slash, in both the URL and
    	// the signed resource.
    	String url = publicUrl + postfixUrl+"/"+bucketName+"/"+objectName+"?acl";
		Map<String,Object> header = new HashMap<String, Object>();
		String dateStr = getDateStr();
		header.put("Date", dateStr);
		String data = "GET"+"\n"+""+"\n"+""+"\n"+dateStr+"\n"+"/"+bucketName+"/"+objectName+"?acl";
		String signature = createSign(secret,data);
		String sign = "AWS " + key+":"+signature;
		header.put("Authorization", sign);
		HttpProxyResponse result = HttpConnectProxy.getHttpProxyResponseWithHeader(url,null,header);
		String resultStr = "";
		// Same widest-to-narrowest classification as getBucketAcl: WRITE plus READ plus
		// FULL_CONTROL, then READ plus FULL_CONTROL, then FULL_CONTROL alone. Otherwise an empty
		// string on success, or the JSON wrapper on failure.
		if(result.isSuccess()){
			if(result.getResult().contains("WRITE") && result.getResult().contains("READ") && result.getResult().contains("FULL_CONTROL")){
				resultStr="public-read-write";
				
			}else if(result.getResult().contains("READ")&& result.getResult().contains("FULL_CONTROL")){
				resultStr = "public-read";
				
			}else if(result.getResult().contains("FULL_CONTROL")){
				resultStr = "private";
			}
		}else{
			resultStr = getResultStr(result);
		}
        return resultStr;
    }
    
    /**
     * 设置Object权限
     * 
     * @param key
     * @param secret
     * @param publicUrl
     * @param bucketName
     * @param objectName
     * @param ossAuth
     * @return
     */
    public static String setObjectAcl(String key, String secret,String publicUrl,String bucketName,String objectName,String ossAuth){
    	// Same header and signing layout as putObject, aimed at the object's "?acl" subresource
    	// with no request body.
    	String url = publicUrl + postfixUrl+"/"+bucketName+"/"+objectName+"?acl";
		Map<String,Object> header = new HashMap<String, Object>();
		String dateStr = getDateStr();
		header.put("x-oss-acl", ossAuth);
		header.put("Date", dateStr);
		String data = "PUT"+"\n"+""+"\n"+""+"\n"+dateStr+"\n"+"x-amz-acl:"+ossAuth+"\n"+"/"+bucketName+"/"+objectName+"?acl";
		String signature = createSign(secret,data);
		String sign = "AWS " + key+":"+signature;
		header.put("Authorization", sign);
		HttpProxyResponse result = HttpConnectProxy.putHttpProxyResponseWithHeader(url,null,header);
		String resultStr = getResultStr(result);
        return resultStr;
    }
    
    /**
     * 判断Object是否存在
     * 
     * @param key
     * @param secret
     * @param publicUrl
     * @param bucketName
     * @param objectName
     * @return
     */
    public static boolean doesObjectExist(String key, String secret,String publicUrl,String bucketName,String objectName){
    	// True only when getObjectInfo's JSON wrapper contains "success", "true" and "ETag". A
    	// reply lacking any of these, for example a failed HEAD, gives false.
    	String str = getObjectInfo(key, secret, publicUrl, bucketName, objectName);
		if(str.contains("success") && str.contains("true") && str.contains("ETag")){
    		return true;
    	}
        return false;
    }
    
    /**
     * 生成访问URL
     * 
     * @param key
     * @param secret
     * @param publicUrl
     * @param bucketName
     * @param objectName
     * @param expires	过期时间（秒）
     * @return
     */
    public static String generatePresignedUrl(String key, String secret,String publicUrl,String bucketName,String objectName,int expires){
    	// Expiry is an absolute Unix time in seconds: with the clock at 1,000,000 s and expires
    	// 3600, expiresTime is 1,003,600. It takes the place of the date line in the string to
    	// sign.
    	long expiresTime = (new Date().getTime()/1000)+expires;
    	// No ACL line and no Date header here. The server recomputes this string from the Expires
    	// query value, so both must carry the same number.
    	String data = "GET"+"\n"+""+"\n"+""+"\n"+expiresTime+"\n"+"/"+bucketName+"/"+objectName;
    	String signature = createSign(secret,data);
    	char keep = '/';//需要避免编码的字符   
    	try {
			// If encoding fails, the raw signature is kept and still placed in the URL.
			signature = UrlCodeStr.encode(signature, "UTF-8", keep);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Query-string form of the credentials: access key, expiry and the encoded signature. The
		// key and expiry are appended as they are, without encoding.
		String url = publicUrl+"/"+bucketName+"/"+objectName+"?AWSAccessKeyId="+key+"&Expires="+expiresTime+"&Signature="+signature;
        return url;
    }
	
	/**
	 * 获取签名
	 * 
	 * @param secret
	 * @param data
	 * @return
	 */
	public static String createSign(String secret,String data){
		// Every signed request in this class passes its string to sign through here, so changing
		// the algorithm or the secret handling changes all of them at once.
		String signature = HMAC_SHA1.getSignature(secret, data);
		return signature;
	}
	
	/**
	 * 获取时间
	 * 
	 * @return
	 */
	public static String getDateStr(){
		Date nowdate=new Date();
		// Produces a date such as "Tue, 05 Mar 2024 08:00:00 GMT". Locale.US keeps day and month
		// names in English whatever the JVM default locale is, and the GMT time zone keeps the
		// clock value consistent with the literal GMT suffix.
		SimpleDateFormat sdf=new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		// A fresh SimpleDateFormat per call avoids sharing that non-thread-safe class between
		// concurrent callers.
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		String dateStr = sdf.format(nowdate);
		return dateStr;
	}
    
	/**
	 * 格式化结果
	 * 
	 * @param result
	 * @return
	 */
    public static String getResultStr(HttpProxyResponse result){
    	// Copies code, message, success flag and body from the proxy reply into a GenericResponse
    	// and serialises it with UJson. The resulting text is what the substring checks elsewhere
    	// in this class inspect.
    	GenericResponse ret = new GenericResponse();
        ret.setMsgCode(result.getMsgCode());
        ret.setMsgInfo(result.getMsgInfo());
        ret.setSuccess(result.isSuccess());
        ret.setResult(result.getResult());
        return UJson.toString(ret);
    }
    
    /**
     * 获取uploadId
     * 
     * @param key
     * @param secret
     * @param publicUrl
     * @param bucketName
     * @param objectName
     * @return
     * @throws DocumentException
     */
	public static String getUploadId(String key,String secret,String publicUrl,String bucketName,String objectName) throws DocumentException{
    	// Starts a multipart upload with POST on the "?uploads" subresource. The same suffix
    	// appears in the signed resource.
    	String url = publicUrl + postfixUrl+"/"+bucketName+"/"+objectName+"?uploads";
		Map<String,Object> header = new HashMap<String, Object>();
		String dateStr = getDateStr();
		header.put("Date", dateStr);
		String data = "POST"+"\n"+""+"\n"+""+"\n"+dateStr+"\n"+"/"+bucketName+"/"+objectName+"?uploads";
		String signature = createSign(secret,data);
		String sign = "AWS " + key+":"+signature;
		header.put("Authorization", sign);
		HttpProxyResponse result = HttpConnectProxy.postWithHeaderByOss(url,null,header);
		System.out.println("getUploadId"+result.getResult());
		// The reply XML is parsed into a Bucket only to read its uploadId. A body that is not
		// valid XML throws DocumentException to the caller.
		Bucket bucket = XmltoObject.parseByUploadId(result.getResult());
    	return bucket.getUploadId();
    }
	
	/**
	 * 分段上传文件
	 * 
	 * @param key
	 * @param secret
	 * @param publicUrl
	 * @param bucketName
	 * @param objectName
	 * @param sampleFile
	 * @throws IOException
	 */
	@SuppressWarnings("resource")
	public static String uploadFile(String key,String secret,String publicUrl,String bucketName,String objectName,File sampleFile) throws IOException {
		// Multipart flow: obtain an uploadId, upload each 100 MiB slice and collect its ETag, then
		// post the collected list to complete the upload.
		String uploadId = null;
		try {
			uploadId = getUploadId(key,secret,publicUrl,bucketName,objectName);
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		// A parse failure above leaves uploadId null, and an empty id also lands here. Either way
		// the upload stops before any part is sent.
		if(!UString.notEmpty(uploadId)){
			GenericResponse ret = new GenericResponse();
			ret.setSuccess(false);
			ret.setResult("uploadId 获取失败。");
			return UJson.toString(ret);
		}
		// 100 × 1024 × 1024 = 104,857,600 bytes per part. The long type keeps the offset
		// arithmetic below in 64 bits.
		final long partSize = 100 * 1024 * 1024;
		long fileLength = sampleFile.length();
		// Ceiling division: a 250 MiB file gives 2 full parts plus a remainder, so partCount
		// becomes 3. A zero-length file gives 0 parts, so the completion body has no Part
		// elements.
		int partCount = (int) (fileLength / partSize);
		if (fileLength % partSize != 0) {
			partCount++;
		}
		StringBuffer etagS = new StringBuffer();
		etagS.append("<CompleteMultipartUpload>");
		for (int i = 0; i < partCount; i++){
			int partNumber = i+1;
			// i is an int, but partSize is long, so the product is computed as a long and offsets
			// past 2 GiB do not overflow.
			long startPos = i * partSize;
			// Only the last part takes the remainder: in the 250 MiB example, parts 1 and 2 are
			// 100 MiB and part 3 is 262,144,000 − 209,715,200 = 52,428,800 bytes.
			long curPartSize = (i + 1 == partCount) ? (fileLength - startPos) : partSize;
			// A new stream is opened for every part, moved to the part's start with skip and limited
			// to curPartSize bytes, so each part request sends only its own range.
			InputStream instream = new FileInputStream(sampleFile);
			instream.skip(startPos);
			UploadPartRequest partRequest = new UploadPartRequest();
			partRequest.setInputStream(instream);
			partRequest.setPartSize(curPartSize);
			System.out.println(startPos);
			// Part numbers are 1-based and sent as strings. The returned text is used directly as
			// that part's ETag.
			String eTag = getUploadFilePartETag(key,secret,publicUrl,bucketName,objectName,partNumber+"",uploadId,partRequest.buildPartialStream()) ;                      
			// An empty ETag ends the whole upload with a failure response. Parts already sent are
			// left as they are.
			if(!UString.notEmpty(eTag)){
				GenericResponse ret = new GenericResponse();
				ret.setSuccess(false);
				ret.setResult("ETag 获取失败。");
				return UJson.toString(ret);
			}
			// Parts are appended in ascending number order, matching the order of the loop.
			etagS.append("<Part>");
			etagS.append("<PartNumber>"+partNumber+"</PartNumber>");
			etagS.append("<ETag>"+eTag+"</ETag>");
			etagS.append("</Part>");
		}
		etagS.append("</CompleteMultipartUpload>");
    	// Completion always uses the "private" ACL, whatever ACL the caller might want for the
    	// object.
    	return uploadFileService(key,secret,publicUrl,bucketName,objectName,uploadId,etagS.toString(),"private");
    }
	
	/**
	 * 上传文件（服务）
	 * 
	 * @param key
	 * @param secret
	 * @param publicUrl
	 * @param bucketName
	 * @param objectName
	 * @param uploadId
	 * @param content
	 * @param ossAuth
	 * @throws IOException
	 */
	public static String uploadFileService(String key,String secret,String publicUrl,String bucketName,String objectName,String uploadId,String content,String ossAuth) throws IOException {
    	// The completion request carries "?uploadId=" in both the URL and the signed resource. The
    	// id is appended as returned, without encoding.
    	String url = publicUrl + postfixUrl+"/"+bucketName+"/"+objectName+"?uploadId="+uploadId;
		Map<String,Object> header = new HashMap<String, Object>();
		String dateStr = getDateStr();
		header.put("Date", dateStr);
		header.put("x-oss-acl", ossAuth);
		// Unlike the other signed strings, the Content-Type slot holds "text/xml". The header set
		// below must carry the same value or the server's recomputed signature will differ.
		String data = "POST"+"\n"+""+"\n"+"text/xml"+"\n"+dateStr+"\n"+"x-amz-acl:"+ossAuth+"\n"+"/"+bucketName+"/"+objectName+"?uploadId="+uploadId;
		String signature = createSign(secret,data);
		String sign = "AWS " + key+":"+signature;
		header.put("Authorization", sign);
		header.put("Content-Type", "text/xml");
		// content is the CompleteMultipartUpload XML built by uploadFile, posted as the request
		// body.
		HttpProxyResponse result = HttpConnectProxy.postHttpProxyResponseWithHeader(url,content,header);
		String resultStr = getResultStr(result);
		System.out.println("uploadFileService"+resultStr);
		return resultStr;
    }
	
	/**
	 * 获取文件分段ETag
	 * 
	 * @param key
	 * @param secret
	 * @param publicUrl
	 * @param bucketName
	 * @param objectName
	 * @param partNumber
	 * @param uploadId
	 * @param instream
	 * @throws IOException
	 */
	public static String getUploadFilePartETag(String key,String secret,String publicUrl,String bucketName,String objectName,String partNumber,String uploadId,InputStream instream) throws IOException {
    	// The query order partNumber then uploadId must be identical in the URL and in the signed
    	// resource, since the signature covers the exact text.
    	String url = publicUrl + postfixUrl+"/"+bucketName+"/"+objectName+"?partNumber="+partNumber+"&uploadId="+uploadId;
		Map<String,Object> header = new HashMap<String, Object>();
		String dateStr = getDateStr();
		header.put("Date", dateStr);
		String data = "PUT"+"\n"+""+"\n"+""+"\n"+dateStr+"\n"+"/"+bucketName+"/"+objectName+"?partNumber="+partNumber+"&uploadId="+uploadId;
		String signature = createSign(secret,data);
		String sign = "AWS " + key+":"+signature;
		header.put("Authorization", sign);
		// The part's bytes come from the bounded stream built by uploadFile. The raw result text
		// is returned and treated as the ETag.
		HttpProxyResponse result = HttpConnectProxy.putStreamByPartETagHttpProxyResponseWithHeader(url,instream,header);
		System.out.println("getUploadFilePartETag"+result.getResult());
        return result.getResult();
    }
    
    /**
     * 查询Object分段上传信息
     * 
     * @param key
     * @param secret
     * @param publicUrl
     * @param bucketName
     * @param objectName
     * @param uploadId
     * @return
     */
    public static String getUploadInfo(String key,String secret,String publicUrl,String bucketName,String objectName,String uploadId){
    	// Queries an in-progress multipart upload by its uploadId. The signed resource repeats the
    	// same query text as the URL.
    	String url = publicUrl + postfixUrl+"/"+bucketName+"/"+objectName+"?uploadId="+uploadId;
		Map<String,Object> header = new HashMap<String, Object>();
		String dateStr = getDateStr();
		header.put("Date", dateStr);
		String data = "GET"+"\n"+""+"\n"+""+"\n"+dateStr+"\n"+"/"+bucketName+"/"+objectName+"?uploadId="+uploadId;
		String signature = createSign(secret,data);
		String sign = "AWS " + key+":"+signature;
		header.put("Authorization", sign);
		HttpProxyResponse result = HttpConnectProxy.getHttpProxyResponseWithHeader(url,null,header);
		String resultStr = getResultStr(result);
        return resultStr;
    }
    
    
    /***********************************图像处理************************************/
    /**
	 * Object图像旋转
	 * 
	 * @param key 
	 * @param secret
	 * @param publicUrl
	 * @param bucketName
	 * @param objectName
	 * @param value	0, 90, 180, 270
	 * @param type 是否本地上传	0 否	1 是
	 * @return
	 */
	public static String imageRotate(String key,String secret,String publicUrl,String bucketName,String objectName,String value,String type){
		// Image operations take their parameters as query values appended without encoding, here
		// value 0, 90, 180 or 270 and type 0 or 1. These values must already be URL-safe.
		String url = publicUrl + postfixUrl+"/"+bucketName+"/"+objectName+"?imageRotate="+value+"&type="+type;
		Map<String,Object> header = new HashMap<String, Object>();
		// The Authorization value pairs the key with the operation name as a fixed label. No Date
		// header is set and no HMAC is computed; the same pattern holds for every image method
		// below.
		String sign = "AWS " + key+":"+"imageRotate";
		header.put("Authorization", sign);
		HttpProxyResponse result = HttpConnectProxy.getHttpProxyResponseWithHeader(url,null,header);
		String resultStr = getResultStr(result);
		System.out.println(resultStr);
		return resultStr;
	}
	
	/**
	 * 获取图片信息
	 * 
	 * @param key
	 * @param secret
	 * @param publicUrl
	 * @param bucketName
	 * @param objectName
	 * @param type 是否本地上传		0 否	1 是
	 * @return
	 */
	public static String imageInfo(String key,String secret,String publicUrl,String bucketName,String objectName,String type){
		// "imageInfo" is a bare flag with no value, followed by "&type=", giving for example
		// "...?imageInfo&type=0".
		String url = publicUrl + postfixUrl+"/"+bucketName+"/"+objectName+"?imageInfo"+"&type="+type;
		Map<String,Object> header = new HashMap<String, Object>();
		String sign = "AWS " + key+":"+"imageInfo";
		header.put("Authorization", sign);
		HttpProxyResponse result = HttpConnectProxy.getHttpProxyResponseWithHeader(url,null,header);
		String resultStr = getResultStr(result);
		System.out.println(resultStr);
		return resultStr;
	}
	
	/**
	 * 图片压缩
	 * 
	 * @param key
	 * @param secret
	 * @param publicUrl
	 * @param bucketName
	 * @param objectName
	 * @param value	
	 * @param type
	 * @return
	 */
	public static String imageSlim(String key,String secret,String publicUrl,String bucketName,String objectName,String value,String type){
		// The compression setting goes as the imageSlim query value, unencoded, followed by type.
		String url = publicUrl + postfixUrl+"/"+bucketName+"/"+objectName+"?imageSlim="+value+"&type="+type;
		Map<String,Object> header = new HashMap<String, Object>();
		String sign = "AWS " + key+":"+"imageSlim";
		header.put("Authorization", sign);
		HttpProxyResponse result = HttpConnectProxy.getHttpProxyResponseWithHeader(url,null,header);
		String resultStr = getResultStr(result);
		System.out.println(resultStr);
		return resultStr;
	}
	
	/**
	 * 图像格式转换
	 * 
	 * @param key
	 * @param secret
	 * @param publicUrl
	 * @param bucketName
	 * @param objectName
	 * @param value		要转换的目标格式
	 * @param type
	 * @return
	 */
	public static String imageFormat(String key,String secret,String publicUrl,String bucketName,String objectName,String value,String type){
		// value names the target format and is placed unencoded as the imageFormat query value.
		String url = publicUrl + postfixUrl+"/"+bucketName+"/"+objectName+"?imageFormat="+value+"&type="+type;
		Map<String,Object> header = new HashMap<String, Object>();
		String sign = "AWS " + key+":"+"imageFormat";
		header.put("Authorization", sign);
		HttpProxyResponse result = HttpConnectProxy.getHttpProxyResponseWithHeader(url,null,header);
		String resultStr = getResultStr(result);
		System.out.println(resultStr);
		return resultStr;
	}
	
	/**
	 * 图片裁剪（指定图片长度）
	 * 
	 * @param key
	 * @param secret
	 * @param publicUrl
	 * @param bucketName
	 * @param objectName
	 * @param value
	 * @param type
	 * @return
	 */
	public static String imageCutOff(String key,String secret,String publicUrl,String bucketName,String objectName,String value,String type){
		// The cut-off length goes as the imageCutOff query value. Like the other image calls, the
		// reply is printed and also returned as JSON text.
		String url = publicUrl + postfixUrl+"/"+bucketName+"/"+objectName+"?imageCutOff="+value+"&type="+type;
		Map<String,Object> header = new HashMap<String, Object>();
		String sign = "AWS " + key+":"+"imageCutOff";
		header.put("Authorization", sign);
		HttpProxyResponse result = HttpConnectProxy.getHttpProxyResponseWithHeader(url,null,header);
		String resultStr = getResultStr(result);
		System.out.println(resultStr);
		return resultStr;
	}
	
	/**
	 * 缩放（指定图片宽度和高度）
	 * 
	 * @param key
	 * @param secret
	 * @param publicUrl
	 * @param bucketName
	 * @param objectName
	 * @param value
	 * @param type
	 * @return
	 */
	public static String imageScale(String key,String secret,String publicUrl,String bucketName,String objectName,String value,String type){
		// imageScale takes a single value string; how width and height are packed into it is left
		// to the caller and server.
		String url = publicUrl + postfixUrl+"/"+bucketName+"/"+objectName+"?imageScale="+value+"&type="+type;
		Map<String,Object> header = new HashMap<String, Object>();
		String sign = "AWS " + key+":"+"imageScale";
		header.put("Authorization", sign);
		HttpProxyResponse result = HttpConnectProxy.getHttpProxyResponseWithHeader(url,null,header);
		String resultStr = getResultStr(result);
		System.out.println(resultStr);
		return resultStr;
	}
	
	/**
	 * 缩放（固定宽度）
	 * 
	 * @param key
	 * @param secret
	 * @param publicUrl
	 * @param bucketName
	 * @param objectName
	 * @param value
	 * @param type
	 * @return
	 */
	public static String imageFixDoubleSize(String key,String secret,String publicUrl,String bucketName,String objectName,String value,String type){
		// Fixed-width scaling: value goes unencoded into the imageFixDoubleSize parameter.
		String url = publicUrl + postfixUrl+"/"+bucketName+"/"+objectName+"?imageFixDoubleSize="+value+"&type="+type;
		Map<String,Object> header = new HashMap<String, Object>();
		String sign = "AWS " + key+":"+"imageFixDoubleSize";
		header.put("Authorization", sign);
		HttpProxyResponse result = HttpConnectProxy.getHttpProxyResponseWithHeader(url,null,header);
		String resultStr = getResultStr(result);
		System.out.println(resultStr);
		return resultStr;
	}
	
	/**
	 * 缩放（固定高度）
	 * 
	 * @param key
	 * @param secret
	 * @param publicUrl
	 * @param bucketName
	 * @param objectName
	 * @param value
	 * @param type
	 * @return
	 */
	public static String imageFixSingleSize(String key,String secret,String publicUrl,String bucketName,String objectName,String value,String type){
		// Fixed-height scaling: same shape as imageFixDoubleSize, with the imageFixSingleSize
		// parameter.
		String url = publicUrl + postfixUrl+"/"+bucketName+"/"+objectName+"?imageFixSingleSize="+value+"&type="+type;
		Map<String,Object> header = new HashMap<String, Object>();
		String sign = "AWS " + key+":"+"imageFixSingleSize";
		header.put("Authorization", sign);
		HttpProxyResponse result = HttpConnectProxy.getHttpProxyResponseWithHeader(url,null,header);
		String resultStr = getResultStr(result);
		System.out.println(resultStr);
		return resultStr;
	}
	
	/**
	 * 文字水印
	 * 
	 * @param key
	 * @param secret
	 * @param publicUrl
	 * @param bucketName
	 * @param objectName
	 * @param value
	 * @param position
	 * @param color
	 * @param type
	 * @return
	 */
	public static String imageAddWordWatermark(String key,String secret,String publicUrl,String bucketName,String objectName,String value,String position,String color,String type){
		// Only the watermark text passes through getURLEncoderString, so spaces and non-ASCII text
		// survive in the query. position and color are appended raw and must already be URL-safe.
		String url = publicUrl + postfixUrl+"/"+bucketName+"/"+objectName+"?imageAddWordWatermark="+getURLEncoderString(value)+"&position="+position+"&color="+color+"&type="+type;
		Map<String,Object> header = new HashMap<String, Object>();
		String sign = "AWS " + key+":"+"imageAddWordWatermark";
		header.put("Authorization", sign);
		HttpProxyResponse result = HttpConnectProxy.getHttpProxyResponseWithHeader(url,null,header);
		String resultStr = getResultStr(result);
		System.out.println(resultStr);
		return resultStr;
	}
	
	/**
	 * 图片水印
	 * 
	 * @param key
	 * @param secret
	 * @param publicUrl
	 * @param bucketName
	 * @param objectName
	 * @param imageUrl
	 * @param type 是否本地上传		0 否	1 是
	 * @param position
	 * @return
	 */
	public static String imageAddImageWatermark(String key,String secret,String publicUrl,String bucketName,String objectName,String imageUrl,String type,String position){
		// imageUrl is appended without encoding, so any "&" or "=" inside it would be read as
		// extra query parameters.
		String url = publicUrl + postfixUrl+"/"+bucketName+"/"+objectName+"?imageAddImageWatermark="+imageUrl+"&type="+type+"&position="+position;
		Map<String,Object> header = new HashMap<String, Object>();
		String sign = "AWS " + key+":"+"imageAddImageWatermark";
		header.put("Authorization", sign);
		HttpProxyResponse result = HttpConnectProxy.getHttpProxyResponseWithHeader(url,null,header);
		String resultStr = getResultStr(result);
		System.out.println(resultStr);
		return resultStr;
	}
	
	
	/**
	 * 混合水印
	 * 
	 * @param key
	 * @param secret
	 * @param publicUrl
	 * @param bucketName
	 * @param objectName
	 * @param imageUrl
	 * @param type 是否本地上传		0 否	1 是
	 * @param imagePosition
	 * @param word
	 * @param wordPosition
	 * @param color
	 * @return
	 */
	public static String imageAddMixWatermark(String key,String secret,String publicUrl,String bucketName,String objectName,String imageUrl,String type,String imagePosition,String word,String wordPosition,String color){
		// The image reference travels under the parameter name imagePath, not imageUrl. The word
		// is encoded while the positions and color are not; the flag imageAddMixWatermark carries
		// no value.
		String url = publicUrl + postfixUrl+"/"+bucketName+"/"+objectName+"?imageAddMixWatermark"+"&imagePath="+imageUrl+"&type="+type+"&imagePosition="+imagePosition+"&word="+getURLEncoderString(word)+"&wordPosition="+wordPosition+"&color="+color;
		Map<String,Object> header = new HashMap<String, Object>();
		String sign = "AWS " + key+":"+"imageAddMixWatermark";
		header.put("Authorization", sign);
		HttpProxyResponse result = HttpConnectProxy.getHttpProxyResponseWithHeader(url,null,header);
		String resultStr = getResultStr(result);
		System.out.println(resultStr);
		return resultStr;
	}
	
	
	/***
	 * 内切圆
	 * 
	 * @param key
	 * @param secret
	 * @param publicUrl
	 * @param bucketName
	 * @param objectName
	 * @return
	 */
	public static String imageInscribedCircle(String key,String secret,String publicUrl,String bucketName,String objectName,String imageInscribedCircle,String type){
		// The circle setting is passed unencoded as the imageInscribedCircle query value, followed
		// by type.
		String url = publicUrl + postfixUrl+"/"+bucketName+"/"+objectName+"?imageInscribedCircle="+imageInscribedCircle+"&type="+type;
		Map<String,Object> header = new HashMap<String, Object>();
		String sign = "AWS " + key+":"+"imageInscribedCircle";
		header.put("Authorization", sign);
		HttpProxyResponse result = HttpConnectProxy.getHttpProxyResponseWithHeader(url,null,header);
		String resultStr = getResultStr(result);
		System.out.println(resultStr);
		return resultStr;
	}
	
	/***
	 * 圆角（UGC/PGC）
	 * 
	 * @param key
	 * @param secret
	 * @param publicUrl
	 * @param bucketName
	 * @param objectName
	 * @param imageRoundPic
	 * @return
	 */
	public static String imageRoundPic(String key,String secret,String publicUrl,String bucketName,String objectName,String imageRoundPic,String type){
		// The rounding setting goes unencoded as the imageRoundPic query value, followed by type.
		String url = publicUrl + postfixUrl+"/"+bucketName+"/"+objectName+"?imageRoundPic="+imageRoundPic+"&type="+type;
		Map<String,Object> header = new HashMap<String, Object>();
		String sign = "AWS " + key+":"+"imageRoundPic";
		header.put("Authorization", sign);
		HttpProxyResponse result = HttpConnectProxy.getHttpProxyResponseWithHeader(url,null,header);
		String resultStr = getResultStr(result);
		System.out.println(resultStr);
		return resultStr;
	}
	
	/***
	 * 主色调提取
	 * 
	 * @param key
	 * @param secret
	 * @param publicUrl
	 * @param bucketName
	 * @param objectName
	 * @param type
	 * @return
	 */
	public static String imageDominantColor(String key,String secret,String publicUrl,String bucketName,String objectName,String type){
		// Bare flag with no value followed by type, like imageInfo.
		String url = publicUrl + postfixUrl+"/"+bucketName+"/"+objectName+"?imageDominantColor"+"&type="+type;
		Map<String,Object> header = new HashMap<String, Object>();
		String sign = "AWS " + key+":"+"imageDominantColor";
		header.put("Authorization", sign);
		HttpProxyResponse result = HttpConnectProxy.getHttpProxyResponseWithHeader(url,null,header);
		String resultStr = getResultStr(result);
		System.out.println(resultStr);
		return resultStr;
	}
	
	
	/***
	 * 简笔画
	 * 
	 * @param key
	 * @param secret
	 * @param publicUrl
	 * @param bucketName
	 * @param objectName
	 * @param type
	 * @return
	 */
	public static String imageStickFigure(String key,String secret,String publicUrl,String bucketName,String objectName,String type){
		// Another bare-flag call: "?imageStickFigure&type=" plus the type value.
		String url = publicUrl + postfixUrl+"/"+bucketName+"/"+objectName+"?imageStickFigure"+"&type="+type;
		Map<String,Object> header = new HashMap<String, Object>();
		String sign = "AWS " + key+":"+"imageStickFigure";
		header.put("Authorization", sign);
		HttpProxyResponse result = HttpConnectProxy.getHttpProxyResponseWithHeader(url,null,header);
		String resultStr = getResultStr(result);
		System.out.println(resultStr);
		return resultStr;
	}
	
	/***
	 * 特效
	 * 
	 * @param key
	 * @param secret
	 * @param publicUrl
	 * @param bucketName
	 * @param objectName
	 * @param operation
	 * @param type
	 * @return
	 */
	public static String imageFilterEffect(String key,String secret,String publicUrl,String bucketName,String objectName,String operation,String type){
		// operation selects the effect and is placed unencoded as the imageFilterEffect value.
		String url = publicUrl + postfixUrl+"/"+bucketName+"/"+objectName+"?imageFilterEffect="+operation+"&type="+type;
		Map<String,Object> header = new HashMap<String, Object>();
		String sign = "AWS " + key+":"+"imageFilterEffect";
		header.put("Authorization", sign);
		HttpProxyResponse result = HttpConnectProxy.getHttpProxyResponseWithHeader(url,null,header);
		String resultStr = getResultStr(result);
		System.out.println(resultStr);
		return resultStr;
	}
	
	/***
	 * 增强
	 * 
	 * @param key
	 * @param secret
	 * @param publicUrl
	 * @param bucketName
	 * @param objectName
	 * @param operation
	 * @param multiple
	 * @param type
	 * @return
	 */
	public static String imageEnhance(String key,String secret,String publicUrl,String bucketName,String objectName,String operation,String multiple,String type){
		// Two parameters reach the server here: operation as the imageEnhance value and multiple
		// as its own query value, both unencoded.
		String url = publicUrl + postfixUrl+"/"+bucketName+"/"+objectName+"?imageEnhance="+operation+"&multiple="+multiple+"&type="+type;
		Map<String,Object> header = new HashMap<String, Object>();
		String sign = "AWS " + key+":"+"imageEnhance";
		header.put("Authorization", sign);
		HttpProxyResponse result = HttpConnectProxy.getHttpProxyResponseWithHeader(url,null,header);
		String resultStr = getResultStr(result);
		System.out.println(resultStr);
		return resultStr;
	}
	
	/***
	 * 获取图像指定点颜色
	 * 
	 * @param key
	 * @param secret
	 * @param publicUrl
	 * @param bucketName
	 * @param objectName
	 * @param imagePoint
	 * @param type
	 * @return
	 */
	public static String imagePoint(String key,String secret,String publicUrl,String bucketName,String objectName,String imagePoint,String type){
		// The point is passed unencoded as the imagePoint value; its coordinate format is decided
		// by the caller and the server.
		String url = publicUrl + postfixUrl+"/"+bucketName+"/"+objectName+"?imagePoint="+imagePoint+"&type="+type;
		Map<String,Object> header = new HashMap<String, Object>();
		String sign = "AWS " + key+":"+"imagePoint";
		header.put("Authorization", sign);
		HttpProxyResponse result = HttpConnectProxy.getHttpProxyResponseWithHeader(url,null,header);
		String resultStr = getResultStr(result);
		System.out.println(resultStr);
		return resultStr;
	}
	
	/***
	 * 图像反转
	 * 
	 * @param key
	 * @param secret
	 * @param publicUrl
	 * @param bucketName
	 * @param objectName
	 * @param type
	 * @return
	 */
	public static String imageFlip(String key,String secret,String publicUrl,String bucketName,String objectName,String type){
		// Bare flag "imageFlip" followed by type. No direction parameter is sent.
		String url = publicUrl + postfixUrl+"/"+bucketName+"/"+objectName+"?imageFlip"+"&type="+type;
		Map<String,Object> header = new HashMap<String, Object>();
		String sign = "AWS " + key+":"+"imageFlip";
		header.put("Authorization", sign);
		HttpProxyResponse result = HttpConnectProxy.getHttpProxyResponseWithHeader(url,null,header);
		String resultStr = getResultStr(result);
		System.out.println(resultStr);
		return resultStr;
	}


}
