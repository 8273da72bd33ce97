/*
 * Base for beans that fill their fields from a JSONObject in decode and build a JSONObject from
 * those fields in encode.
 */
package com.nordezo.bean;

import org.json.JSONObject;

/**
 * A bean that reads itself from, and writes itself to, JSON.
 */
public abstract class BaseModel {

    public abstract void decode(JSONObject jsonObject);

    public abstract JSONObject encode(Object object);
}
