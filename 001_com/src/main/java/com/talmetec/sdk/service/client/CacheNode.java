/*
 * Holds one in-memory cached value with its key, status, insertion time and lifetime in seconds.
 * Nodes are compared and hashed by key alone, so two nodes with equal keys match whatever their
 * data.
 */
package com.talmetec.sdk.service.client;

import java.util.UUID;

/**
 * 内存中缓存数据单元
 */
public class CacheNode<T> {
    public static final CacheNode INSTANCE = new CacheNode();
    public T data;                    //缓存的数据
    public String key;                //唯一键 （用于匹配）
    public int status;                //数据状态
    public long putTime;              //数据添加时间
    public int maxCacheSeconds;       //最大缓存时间 单位 秒

    private CacheNode() {
    }

    public static CacheNode create() {
        // A random UUID key makes each node created this way effectively unique for equals and
        // hashCode.
        return create(UUID.randomUUID().toString());
    }

    /**
     * 使用指定key 创建 CacheNode 对象
     */
    public static CacheNode create(String key) {
        CacheNode cacheNode = new CacheNode();
        cacheNode.key = key;
        return cacheNode;
    }

    public boolean isExpired() {
        // Elapsed time is truncated to whole seconds, and a node expires only when it is strictly
        // past maxCacheSeconds. With maxCacheSeconds 10, a node is still live 10.9 seconds after
        // putTime and expires at 11 seconds.
        int currentTime = (int) ((System.currentTimeMillis() - putTime) / 1000L);
        return (maxCacheSeconds < currentTime);
    }

    @Override
    public String toString() {
        return "CacheNode{" +
                "id='" + key + '\'' +
                ", data=" + data +
                ", putTime=" + putTime +
                ", maxCacheSeconds=" + maxCacheSeconds +
                ", isExpired=" + isExpired() +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CacheNode cacheNode = (CacheNode) o;
        return key.equals(cacheNode.key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }
}
