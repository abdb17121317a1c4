/*
 * Gson deserializer that reads the element's string text and converts it with
 * DateUtils.parseIsoDate into epoch milliseconds, yielding null when the text doesn't match;
 * deserialize delegates to parseTimestamp.
 */
package com.valrovel.helpers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public class TimestampDeserializer implements JsonDeserializer<Long> {

    @Override
    public Long deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return parseTimestamp(json, typeOfT, context);
    }

    public Long parseTimestamp(JsonElement json, Type typeOfT, JsonDeserializationContext context) {

        String dateTimeStr = json.getAsString();

        return DateUtils.parseIsoDate(dateTimeStr);
    }
}
