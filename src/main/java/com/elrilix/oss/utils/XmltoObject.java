/*
 * Turns XML replies from an object-storage service into Bucket, ObjectInfo and OwnerInfo model
 * objects using dom4j. Each parser first calls parseText, which turns off external entities and
 * DTD loading. It then walks the root's direct children and matches them by element name. parse
 * gathers buckets from a bucket listing, parseByObject builds one bucket with its object list, and
 * parseByUploadId reads the fields of a multipart-upload start reply. Timestamps are read as UTC,
 * and a date that fails to parse is stored as null. The class has no fields, so calls share no
 * state.
 */
package com.elrilix.oss.utils;

import com.elrilix.oss.model.Bucket;
import com.elrilix.oss.model.ObjectInfo;
import com.elrilix.oss.model.OwnerInfo;

import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class XmltoObject {
    /**
     * Runs parseByUploadId on a fixed sample reply and discards the returned bucket, so it prints
     * nothing unless parsing fails.
     */
    public static void main(String[] args) throws DocumentException, ParseException {
        String xmlStr="<?xml version=\"1.0\" encoding=\"UTF-8\"?><InitiateMultipartUploadResult xmlns=\"https://test.oss.example/help.html\"><Bucket>samplebucket5</Bucket><Key>objectone20</Key><UploadId>2~1esNJfENUDyPXWR7zX_ZcB1HQvnHFxC</UploadId></InitiateMultipartUploadResult>";
        parseByUploadId(xmlStr);
    }

    // Parses XML text without resolving external entities or DTDs.
    private static Document parseText(String xmlStr) throws DocumentException {
        SAXReader reader = new SAXReader();
        // If the parser does not support one of these features, the SAXException is wrapped so
        // callers only need to handle DocumentException.
        try {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e) {
            throw new DocumentException(e);
        }
        // The input is already a Java string, so the encoding named in the XML prolog is not used
        // to decode bytes.
        return reader.read(new StringReader(xmlStr));
    }

    /**
     * Expects the nesting root, Buckets, Bucket, then Name and CreationDate. Elements with other
     * names are skipped at every level, so an unexpected document gives an empty list, not an
     * error.
     */
    public static List<Bucket> parse(String xmlStr) throws DocumentException {
        List<Bucket> bucketList=new ArrayList<Bucket>();
        Document document = parseText(xmlStr);
        Element root = document.getRootElement();
        List<Element> childElements = root.elements();
        for (Element child : childElements) {
            if(child.getName().equals("Buckets")){
                List<Element> childElements1 = child.elements();
                for (Element child1 : childElements1) {
                    if(child1.getName().equals("Bucket")){
                        // A Bucket is added for each Bucket element, even one with no Name or
                        // CreationDate child.
                        Bucket bucket=new Bucket();
                        List<Element> childElements2 = child1.elements();
                        for (Element child2 : childElements2) {

                            if(child2.getName().equals("Name")){
                                bucket.setName(child2.getTextTrim());
                            }
                            if(child2.getName().equals("CreationDate")){
                                // Starting at null means a failed parse still calls
                                // setCreationDate, with null, after the stack trace is printed.
                                Date date = null;
                                try {
                                    // ISO timestamps like 2019-12-18T09:52:42.259Z are reduced to the local pattern
                                    String str=child2.getTextTrim().replace("T", " ").replace("Z", "");
                                    // The pattern has no milliseconds, but parse(String) stops at
                                    // the end of a match, so a trailing ".259" is ignored. The
                                    // stripped "Z" means UTC, so the text is read in UTC.
                                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                                    date = formatter.parse(str);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                bucket.setCreationDate(date);
                            }
                        }
                        bucketList.add(bucket);
                    }
                }
            }
        }
        return bucketList;
    }



    /**
     * Reads the root's Name and each Contents entry. If Name repeats, the last value wins. Objects
     * keep their order in the document.
     */
    public static Bucket parseByObject(String xmlStr) throws DocumentException {
        Bucket bucket=new Bucket();
        List<ObjectInfo> objectInfoList=new ArrayList<ObjectInfo>();
        Document document = parseText(xmlStr);
        Element root = document.getRootElement();
        List<Element> childElements = root.elements();
        for (Element child : childElements) {
            if(child.getName().equals("Name")){
                bucket.setName(child.getTextTrim());
            }
            if(child.getName().equals("Contents")){
                List<Element> childElements1 = child.elements();
                // A fresh ObjectInfo for each Contents keeps entries from sharing fields. It is
                // added even when empty.
                ObjectInfo objectInfo=new ObjectInfo();
                for (Element child1 : childElements1) {
                     if(child1.getName().equals("Key")){
                         // The key is stored both as the key and as the object name.
                         String name=child1.getTextTrim();
                         objectInfo.setKey(name);
                         objectInfo.setObjectName(name);
                     }
                    if(child1.getName().equals("ETag")){
                        objectInfo.seteTag(child1.getTextTrim());
                    }
                    if(child1.getName().equals("Size")){
                        // Size is kept as text, not converted to a number.
                        objectInfo.setSize(child1.getTextTrim());
                    }
                    if(child1.getName().equals("Owner")){
                        List<Element> childElements2 = child1.elements();
                       // Gets a new OwnerInfo for each Owner element. A missing ID or DisplayName
                       // leaves that field unset, and a Contents entry with no Owner leaves the
                       // owner unset.
                       OwnerInfo owner=new OwnerInfo();
                        for (Element child2 : childElements2) {
                            if(child2.getName().equals("ID")){
                                owner.setId(child2.getTextTrim());
                            }
                            if(child2.getName().equals("DisplayName")){
                                owner.setDisplayName(child2.getTextTrim());
                            }
                        }
                        objectInfo.setOwner(owner);
                    }
                    if(child1.getName().equals("LastModified")){
                        String str=child1.getTextTrim();
                        Date date = null;
                        try {
                            // Example: "2019-12-18T09:52:42.000Z" becomes "2019-12-18
                            // 09:52:42.000". The pattern matches it up to the seconds and reads
                            // the time as UTC.
                            String time=str.replace("T", " ").replace("Z", "");
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                            date = formatter.parse(time);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // LastModified is stored through setCreationDate. It is null if the text
                        // could not be parsed.
                        objectInfo.setCreationDate(date);
                    }
                }
                objectInfoList.add(objectInfo);
            }
        }
        // Set even when there are no Contents entries, so callers get an empty list, not null.
        bucket.setObjectList(objectInfoList);
        return bucket;
    }



    /**
     * Only the direct Bucket, Key and UploadId children of the root are read. Absent elements
     * leave the matching field unset.
     */
    public static Bucket parseByUploadId(String xmlStr) throws DocumentException {
        Document document = parseText(xmlStr);
        Element root = document.getRootElement();
        List<Element> childElements = root.elements();
        Bucket bucket=new Bucket();
        for (Element child : childElements) {
            if(child.getName().equals("Bucket")){
                // If the reply repeats an element, each later value overwrites the earlier one.
                bucket.setName(child.getTextTrim());
            }
            if(child.getName().equals("Key")){
                bucket.setKey(child.getTextTrim());
            }
            if(child.getName().equals("UploadId")){
                 bucket.setUploadId(child.getTextTrim());
            }
        }
        return bucket;
    }
}
