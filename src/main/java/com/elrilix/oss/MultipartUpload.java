/*
 * Uploads a local file to an object store through an HTTP gateway in parts. It asks for an upload
 * id, splits the file into 100 MB byte ranges and uploads each range on a fixed pool of five
 * threads. It then lists the parts and posts an XML completion request. Each worker adds the ETag
 * returned for its part to a static synchronized list. The calling thread waits for the pool to
 * terminate, checks the list against the part count, sorts it by part number and sends it. Every
 * request is signed the same way: a string of verb, optional content type, GMT date and resource
 * path is HMAC-signed with the secret and sent as "AWS key:signature" beside a Date header holding
 * that same date.
 */
package com.elrilix.oss;

import com.elrilix.oss.model.Bucket;
import com.elrilix.oss.model.PartETag;
import com.elrilix.oss.model.UploadPartRequest;
import com.elrilix.oss.model.UploadPartResult;
import com.elrilix.oss.utils.HMAC_SHA1;
import com.elrilix.oss.utils.HttpConnectProxy;
import com.elrilix.oss.utils.IOUtil;
import com.elrilix.oss.utils.XmltoObject;
import com.elrilix.smart.base.util.UJson;
import com.elrilix.smart.vo.GenericResponse;
import com.elrilix.smart.vo.HttpProxyResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.dom4j.DocumentException;

public class MultipartUpload {

    /**
     * Shared by every call; it is shut down at the end of each upload, so the next call has to
     * replace it before submitting parts.
     */
    private static ExecutorService executorService = Executors.newFixedThreadPool(5);
    /**
     * Static and shared across calls, cleared at the start of each upload, so its contents always
     * belong to the most recent call; workers append to it in completion order, not part order.
     */
    private static List<PartETag> partETags = Collections.synchronizedList(new ArrayList<PartETag>());
    /**
     * Path prefix inserted between the gateway address and "/bucket/object" in every request URL;
     * the signed resource string leaves it out and starts at the bucket.
     */
    private static String postfixUrl="/v1/storage/oss";

    /**
     * 文件分片上传服务
     * @param key：AccessKey_ID
     * @param secret ：AccessKeySecret
     * @param publicUrl ：请求网关地址
     * @param bucketName：buket名称，一般是母公司名称+任意字母命名
     * @param objectName：现在传入文件名称
     * @param ossAuth：权限设置，默认private
     * @param sampleFile：现在传入的文件
     * @return
     * @throws IOException
     * @throws DocumentException
     */
    public static String multipartUpload(String key, String secret, String publicUrl, String bucketName, String objectName, String ossAuth,File sampleFile) throws IOException, DocumentException {

        // 线程池在上一次上传结束时已关闭，需重新创建；清除上一次上传的分片记录
        if (executorService.isShutdown()) {
            executorService = Executors.newFixedThreadPool(5);
        }
        // Without clearing, ETags from an earlier upload would inflate the size check below and be
        // sent in the completion body.
        partETags.clear();

        //1.获取UploadId
        String uploadId = getUploadId(key, secret, publicUrl, bucketName, objectName);
        System.out.println("Claiming a new upload id " + uploadId + "\n");

        // 100 * 1024 * 1024 = 104,857,600, which still fits in int before being widened to long.
        long partSize = 100 * 1024 * 1024;   // Set part size to 100 MB.

        //2.计算分片数量
        long fileLength = sampleFile.length();
        // Ceiling division: a 250 MB file gives 250 / 100 = 2 with remainder 50, so partCount
        // becomes 3; an empty file gives 0 parts and submits no work.
        int partCount = (int) (fileLength / partSize);
        if (fileLength % partSize != 0) {
            partCount++;
        }
        // Rejects files needing more than 1000 parts, that is anything over 1000 × 100 MB.
        if (partCount > 1000) {
            throw new RuntimeException("Total parts count should not exceed 10000");
        }
        System.out.println("Total parts count " + partCount + "\n");

        // 多线程上传分片
        System.out.println("Begin to upload multiparts to OSS from a file\n");

        for (int i = 0; i < partCount; i++) {
            // i is widened to long by the multiplication, so offsets past 2 GB do not overflow;
            // for the 250 MB example part 3 starts at 200 MB.
            long startPos = i * partSize;
            // Only the last part takes the remainder (50 MB in the example); every other part is
            // exactly partSize.
            long curPartSize = (i + 1 == partCount) ? (fileLength - startPos) : partSize;

            // Part numbers are 1-based, while the loop index is 0-based.
            executorService.execute(new PartUploader(sampleFile, startPos, curPartSize, i + 1, uploadId,
                    bucketName, objectName,key,secret,publicUrl));
        }

        // shutdown lets the queued parts run but accepts no new tasks, which is what lets
        // isTerminated become true once all parts finish.
        executorService.shutdown();
        // awaitTermination returns after 60 seconds or on termination, whichever comes first, so
        // the loop keeps waiting in 60-second steps until every part has ended.
        while (!executorService.isTerminated()) {
            try {
                executorService.awaitTermination(60, TimeUnit.SECONDS);
                System.out.println(" 到达指定时间，还有线程没执行完，不再等待，关闭线程池!");
            } catch (InterruptedException e) {
                // Stops the parts still running and keeps the interrupt; the unfinished parts
                // fail the count check below.
                executorService.shutdownNow();
                // Restores the interrupt flag cleared by the caught exception so callers can still
                // see it.
                Thread.currentThread().interrupt();
                break;
            }
        }

        // A part that threw adds no ETag, so any failed or interrupted part leaves the list short
        // and stops the upload before completion is requested.
        if (partETags.size() != partCount) {
            throw new IllegalStateException("Upload multiparts fail due to some parts are not finished yet");
        } else {
            System.out.println("Succeed to complete multiparts into an object named " + key + "\n");
        }

        // 3.list已经分配的所有分片
        // List all parts
        listAllParts(key, secret, publicUrl,bucketName, objectName, uploadId);

        // 4.拼接URL返回
        // Complete to upload multiparts
        String result=completeMultipartUpload(key, secret, publicUrl, bucketName, objectName, uploadId, ossAuth);
        System.out.println("Fetching an object");
        return result;
    }

    /**
     * One task per part; it holds everything needed to read and upload its byte range
     * independently, including the credentials used to sign its own request.
     */
    private static class PartUploader implements Runnable {
        private File localFile;
        private long startPos;
        private long partSize;
        private int partNumber;
        private String uploadId;
        private String bucketName;
        private String objectName;
        private String key;
        private String secret;
        private String publicUrl;

        public PartUploader(File localFile, long startPos, long partSize, int partNumber, String uploadId,
                            String bucketName, String objectName,String key,String secret,String publicUrl) {
            this.localFile = localFile;
            this.startPos = startPos;
            this.partSize = partSize;
            this.partNumber = partNumber;
            this.uploadId = uploadId;
            this.bucketName = bucketName;
            this.objectName = objectName;
            this.key = key;
            this.secret = secret;
            this.publicUrl = publicUrl;
        }

        @Override
        public void run() {
            InputStream instream = null;
            try {
                // Each task opens its own stream on the file, so parallel parts never share a read
                // position.
                instream = new FileInputStream(this.localFile);
                // Positions the stream at this part's first byte before the request wraps it.
                instream.skip(this.startPos);

                UploadPartRequest uploadPartRequest = new UploadPartRequest();
                uploadPartRequest.setBucketName(this.bucketName);
                uploadPartRequest.setObjectName(this.objectName);
                uploadPartRequest.setKey(this.key);
                uploadPartRequest.setSecret(this.secret);
                uploadPartRequest.setPublicUrl(this.publicUrl);
                uploadPartRequest.setUploadId(this.uploadId);
                uploadPartRequest.setInputStream(instream);
                uploadPartRequest.setPartSize(this.partSize);
                uploadPartRequest.setPartNumber(this.partNumber);

                // 将分片内容包装为可重复读取的InputStream
                // Replaces the raw file stream with a repeatable copy limited to this part's
                // range. If building it fails, the part fails and adds no ETag.
                InputStream repeatableInputStream = IOUtil.newRepeatableInputStream(uploadPartRequest.buildPartialStream());
                uploadPartRequest.setInputStream(repeatableInputStream);

                // Runs on the worker thread and blocks until the PUT for this part returns.
                UploadPartResult uploadPartResult = uploadPart(uploadPartRequest);

                System.out.println("Part#" + this.partNumber + " done\n");
                // The list is already synchronized; the extra lock also keeps the add exclusive
                // with any code that holds the list's monitor.
                synchronized (partETags) {
                    partETags.add(uploadPartResult.getPartETag());
                }
            } catch (Exception e) {
                // The exception is swallowed here; the only trace left for the caller is the
                // missing ETag.
                e.printStackTrace();
            } finally {
                // Closes the raw file stream whether or not the upload succeeded.
                if (instream != null) {
                    try {
                        instream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Create a temp file with 50M iterations of two-line text blocks.
     */

    private static File createSampleFile() throws IOException {
        // Creates a temporary file removed when the JVM exits and fills it with text in three
        // bands: 20,000 fixed line pairs, then 20,000 pairs tagged with the counter, then the rest
        // up to 50,000,000 iterations.
        File file = File.createTempFile("oss-java-sdk-", ".txt");
        file.deleteOnExit();

        Writer writer = new OutputStreamWriter(new FileOutputStream(file));
        for (int i = 0; i < 50000000; i++) {
            if (i < 20000) {
                writer.write("abcdefghijklmnopqrstuvwxyz\n");
                writer.write("0123456789011234567890\n");
            } else if (i < 40000) {
                writer.write("tuvwxyzabcdefghijklmnopqrs\n");
                writer.write("6789012345678901123450:" + i + "\n");
            } else {
                writer.write("lijufalijufalijufalijufalijufa\n");
                writer.write("0345345012345678901123450:" + i + "\n");
            }
        }
        writer.close();
        return file;
    }

    /**
     * Step 4: complete multipart upload
     */
    private static String completeMultipartUpload(String key, String secret, String publicUrl, String bucketName, String objectName, String uploadId,String ossAuth) throws IOException {

        // Make part numbers in ascending order
        Collections.sort(partETags, new Comparator<PartETag>() {

            @Override
            public int compare(PartETag p1, PartETag p2) {
                // Subtraction cannot overflow here because part numbers are at most 1000; the sort
                // is needed because workers finish in any order, while the completion body lists
                // parts ascending.
                return p1.getPartNumber() - p2.getPartNumber();
            }
        });

        System.out.println("Completing to upload multiparts\n");

        StringBuffer etagS=new StringBuffer();
        // The body lists each part number with the ETag string returned for it, inserted as-is
        // without escaping.
        etagS.append("<CompleteMultipartUpload>");
        for(PartETag partETag : partETags){
              etagS.append("<Part>");
             etagS.append("<PartNumber>"+partETag.getPartNumber()+"</PartNumber>");
             etagS.append("<ETag>"+partETag.getETag()+"</ETag>");
            etagS.append("</Part>");
        }
        etagS.append("</CompleteMultipartUpload>");
        System.out.println(etagS.toString());

        return uploadFileService(key, secret, publicUrl, bucketName, objectName, uploadId, etagS.toString(), ossAuth);
    }

    /**
     * Step 3: list all parts
     */
    private static void listAllParts(String key, String secret, String publicUrl, String bucketName, String objectName, String uploadId) {

        System.out.println("Listing all parts......");


       // The listing is only printed; it has no effect on the completion request that follows.
       String resultStr = getUploadInfo(key, secret, publicUrl, bucketName, objectName, uploadId);
        System.out.println(resultStr);
    }

    /**
     *获取该uploadID上传分片信息（返回分片ETAG）
     * @param key
     * @param secret
     * @param publicUrl
     * @param bucketName
     * @param objectName
     * @param uploadId
     * @return
     */
    public static String getUploadInfo(String key, String secret, String publicUrl, String bucketName, String objectName,
                                       String uploadId) {
        // Returns the gateway's listing for this upload id wrapped into a JSON GenericResponse by
        // getResultStr.
        String url = publicUrl+postfixUrl+"/" + bucketName + "/" + objectName+"?uploadId="+uploadId;
        Map<String,Object> header = new HashMap<String, Object>();
        String dateStr = getDateStr();
        header.put("Date", dateStr);
        // Empty Content-MD5 and Content-Type lines keep the fixed positions of the string to sign;
        // the date must be the same string sent in the Date header.
        String data="GET\n\n\n"+dateStr+"\n/"+bucketName+"/"+objectName+"?uploadId="+uploadId;
        //获取signature值
        String signature = createSign(secret, data);
        //获取authorization值
        String sign = "AWS " + key + ":" + signature;
        header.put("Authorization", sign);
        HttpProxyResponse result = HttpConnectProxy.getHttpProxyResponseWithHeader(url, null,header);
        String resultStr = getResultStr(result);
        return resultStr;
    }

    /**
     * 获取uploadID  POST
     * @param key
     * @param secret
     * @param publicUrl
     * @param bucketName
     * @param objectName
     * @return
     * @throws DocumentException
     */
    public static String getUploadId(String key, String secret, String publicUrl, String bucketName, String objectName) throws DocumentException {
        // The "?uploads" subresource appears both in the URL and in the signed resource, so the
        // two must change together.
        String url = publicUrl + postfixUrl+"/" + bucketName + "/" + objectName + "?uploads";
        Map<String,Object> header = new HashMap<String, Object>();
        String dateStr = getDateStr();
        header.put("Date", dateStr);
        String data="POST\n\n\n"+dateStr+"\n/"+bucketName+"/"+objectName+"?uploads";
        String signature = createSign(secret, data);
        String sign = "AWS " + key + ":" + signature;
        header.put("Authorization", sign);
        HttpProxyResponse result = HttpConnectProxy.postWithHeaderByOss(url, null,header);
        System.out.println("getUploadId"+result.getResult());
        // The POST reply is XML; the upload id is read from it, and a reply without one makes the
        // whole upload fail here or in the first part request.
        Bucket bucket =XmltoObject.parseByUploadId(result.getResult());
        return bucket.getUploadId();
    }

    /**
     * 将文件流，添加到类中，方便统一处理
     * @param uploadPartRequest
     * @return
     * @throws IOException
     */
    public static UploadPartResult uploadPart(UploadPartRequest uploadPartRequest) throws IOException {
        // Unpacks the request and passes the part's stream to the signed PUT; the returned ETag is
        // combined with the part number and size into the result.
        int partNumber = uploadPartRequest.getPartNumber();
        String uploadId = uploadPartRequest.getUploadId();
        InputStream instream = uploadPartRequest.getInputStream();
        /**
         * 参数：public url  accessKey secretKey
         * bucketName：用户名称
         * objectName：ObjectKey
         * partNumber：分片号
         * uploadId：该文件上传ID
         * instream：分片内容
         */
        String bucketName=uploadPartRequest.getBucketName();
        String objectName=uploadPartRequest.getObjectName();
        String key=uploadPartRequest.getKey();
        String secret=uploadPartRequest.getSecret();
        String publicUrl=uploadPartRequest.getPublicUrl();

        String eTag = getUploadFilePartETag(key,secret,publicUrl,bucketName, objectName, partNumber+"", uploadId, instream);

        UploadPartResult result = new UploadPartResult();
        result.setPartNumber(partNumber);
        result.setETag(eTag);  // 设置part的ETag值
        result.setPartSize(uploadPartRequest.getPartSize());
        return result;
    }

    /**
     * 获取该分片ETAG
     * @param key
     * @param secret
     * @param publicUrl
     * @param bucketName
     * @param objectName
     * @param partNumber
     * @param uploadId
     * @param instream
     * @return
     * @throws IOException
     */
    public static String getUploadFilePartETag(String key,String secret,String publicUrl,String bucketName,String objectName,String partNumber,String uploadId,InputStream instream) throws IOException {
        // Part number and upload id go in the query string in the same order as in the signed
        // resource below.
        String url = publicUrl + postfixUrl+"/" + bucketName + "/" + objectName + "?partNumber=" + partNumber + "&uploadId=" + uploadId;
        Map<String,Object> header = new HashMap<String, Object>();
        String dateStr = getDateStr();
        header.put("Date", dateStr);

        String data="PUT\n\n\n"+dateStr+"\n/"+bucketName+"/"+objectName+"?partNumber="+partNumber+"&uploadId="+uploadId;
        String signature = createSign(secret, data);
        String sign = "AWS " + key + ":" + signature;
        header.put("Authorization", sign);
        // Streams the part body; whatever the gateway returns as its result is used directly as
        // the part's ETag.
        HttpProxyResponse result = HttpConnectProxy.putStreamByPartETagHttpProxyResponseWithHeader(url, instream,header);
        System.out.println("getUploadFilePartETag"+result.getResult());
        return result.getResult();
    }

    /**
     * 完成上传分片服务
     * @param key
     * @param secret
     * @param publicUrl
     * @param bucketName
     * @param objectName
     * @param uploadId
     * @param content
     * @param ossAuth
     * @return
     * @throws IOException
     */
    public static String uploadFileService(String key,String secret,String publicUrl,String bucketName,String objectName,String uploadId,String content,String ossAuth) throws IOException {
        String url = publicUrl+postfixUrl+"/" + bucketName + "/" + objectName +"?uploadId="+ uploadId;
        Map<String, Object> header = new HashMap<String, Object>();
        String dateStr = getDateStr();
        header.put("Date", dateStr);
        // The ACL value is sent as a header and also written into the string to sign.
        header.put("x-oss-acl",ossAuth);

        // The content type is signed as text/xml, so the Content-Type header set below must carry
        // exactly that value or the signature will not match.
        String data = "POST\n\ntext/xml\n" + dateStr + "\n" + "x-amz-acl:" + ossAuth + "\n/" + bucketName + "/" + objectName +"?uploadId="+uploadId;
        String signature = createSign(secret, data);
        String sign = "AWS " + key + ":" + signature;
        header.put("Authorization", sign);
        header.put("Content-Type", "text/xml");

        // Posts the sorted part list as the body; the gateway's reply, wrapped as JSON, becomes
        // the return value of multipartUpload.
        HttpProxyResponse result = HttpConnectProxy.postHttpProxyResponseWithHeader(url, content,header);
        String resultStr = getResultStr(result);
        System.out.println("uploadFileService"+resultStr);
        return resultStr;
    }

    /**
     * Copies code, message, success flag and result into a GenericResponse and serializes it, so
     * callers get JSON whether or not the request succeeded.
     */
    public static String getResultStr(HttpProxyResponse result) {
        GenericResponse ret = new GenericResponse();
        ret.setMsgCode(result.getMsgCode());
        ret.setMsgInfo(result.getMsgInfo());
        ret.setSuccess(result.isSuccess());
        ret.setResult(result.getResult());
        return UJson.toString(ret);
    }

    /**
     * 生成 Signature  (HMAC-SHA1)
     * stringToSign = HTTP-Verb + "\n" 必选元素
     * + Content-MD5 + "\n" 可选元素
     * + Content-Type + "\n" 可选元素
     * + Date + "\n" 必选元素
     * + CanonicalizedAmzHeaders
     * + CanonicalizedResource
     * @return
     */

    public static String createSign(String secret,String data){
        // Delegates the HMAC-SHA1 signing of the string to sign with the secret.
        String signature = HMAC_SHA1.getSignature(secret,data);
        return signature;
    }
    /**
     * 生成Request Headers "Date" 的值
     * @return
     */
    public static String getDateStr(){
        Date nowdate = new Date();
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe and
        // this runs on several worker threads at once; Locale.US keeps day and month names in
        // English.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        // Fixes the clock to GMT so the string matches its literal 'GMT' suffix, for example "Tue,
        // 05 Mar 2024 08:15:30 GMT".
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        String dateStr = sdf.format(nowdate);
        return dateStr;
    }
}
