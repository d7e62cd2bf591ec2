package com.alvelia.sdk.utils;

/**
 * 客服模块的回调（开关状态、未读消息数、SVIP状态）
 */
public interface USListener {
	void qdServiceCallFunc();
}
