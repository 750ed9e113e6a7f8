/*
 * Contract for building an Apache HttpUriRequest from a ContentValues set of key/value pairs;
 * GetHomeListBuilder's implementation returns null.
 */
package com.selritra.coc.service.bodybuilder;

import android.content.ContentValues;

import org.apache.http.client.methods.HttpUriRequest;

/**
 * 功能： 请求消息体创建器接口
 * 描述： 请求消息体创建器接口，子类通过键值对创建http请求消息体
 */
public interface HttpRequestBuilder {

	public HttpUriRequest buildHttpUriRequest(ContentValues par);

}
