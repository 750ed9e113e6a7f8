/*
 * Maps a type number to an HttpRequestBuilder, but for every number it logs an error and returns
 * null, so callers must null-check the result.
 */
package com.selritra.coc.service.bodybuilder;

import com.selritra.coc.log.MyLog;

/**
 * 功能： 资源接口体创建工厂
 * 
 * 描述： 用于创建不同资源的消息体
 * 
 */
public class BodyBuilderFactory {

	private static final String TAG = "BodyBuilderFactory";

	public static HttpRequestBuilder createHttpRequestBuilder(int typeNumber) {
		// 根据数字创建相应的消息体Builder类
		// 尚未提供，标记为null
		MyLog.e(TAG, "BodyBuilderFactory - createHttpRequestBuilder(): unsolved type number: " + typeNumber);
		return null;
	}

}
