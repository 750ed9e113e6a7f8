/*
 * An HttpRequestBuilder whose buildHttpUriRequest ignores the ContentValues it is given and
 * returns null, so callers must null-check the request.
 */
package com.selritra.coc.service.bodybuilder;

import android.content.ContentValues;

import org.apache.http.client.methods.HttpUriRequest;

/**
 * 功能： 首页列表数据接口体
 * 描述： 创建http消息体，用于请求首页列表数据
 */
public class GetHomeListBuilder implements HttpRequestBuilder {

	@Override
	public HttpUriRequest buildHttpUriRequest(ContentValues par) {
		// 尚未实现，返回null
		return null;
	}

}
