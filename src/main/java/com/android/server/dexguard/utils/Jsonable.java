/*
 * Contract for types that can render themselves as a JSONObject.
 */
package com.android.server.dexguard.utils;

import org.json.JSONObject;

public interface Jsonable {
    JSONObject toJson();
}
