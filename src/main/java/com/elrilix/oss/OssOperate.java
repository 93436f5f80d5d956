package com.elrilix.oss;

/**
 * OSS操作测试类
 */
public class OssOperate {

    /**
     * Creates one bucket with placeholder credentials, passing all values straight to
     * OssClient.createBucket, and prints its answer. The gateway address (region) is the first
     * argument where one is given, else empty.
     */
    public static void main(String[] args) {
		//用户ACCESSKEY
		String accessKey = "YOUR_ACCESS_KEY";
	    //用户SECRETKEEY
	    String secretKey = "YOUR_SECRET_KEY";
	    //区域
	    String region = "";
	    if (args.length > 0) {
	    	region = args[0];
	    }
	    //创建的桶名称
	    String bucketname = "bucketone";
	    //创建的桶权限
	    String acl = "private";
	    
	    //创建桶
	    System.out.println(OssClient.createBucket(accessKey, secretKey, region, bucketname, acl));
    }
}
