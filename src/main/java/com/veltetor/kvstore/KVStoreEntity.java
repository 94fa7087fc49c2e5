/*
 * Row holder for the key-value store: a boxed Long id, a key, a value and an extra string, exposed
 * both as public fields and through accessors used by the dao.
 */
package com.veltetor.kvstore;

public class KVStoreEntity {

    /**
     * Boxed so a new entity can carry a null id before it is stored.
     */
    public Long id;

    public String key;

    public String value;

    public String extra;

    public KVStoreEntity(Long id, String key, String value, String extra) {
        this.id = id;
        this.key = key;
        this.value = value;
        this.extra = extra;
    }

    /**
     * Leaves every field null.
     */
    public KVStoreEntity() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getKey() {
        return this.key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return this.value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getExtra() {
        return this.extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
