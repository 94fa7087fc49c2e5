package com.veltetor.core;

/**
 * 由ServiceRegistry按tag注册和查找的服务
 */
public interface BrowserService {
}
