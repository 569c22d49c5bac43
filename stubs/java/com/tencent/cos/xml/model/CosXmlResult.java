// Stand-in for an object storage request's result.
package com.tencent.cos.xml.model;

public class CosXmlResult {
}
