/*
 * Maps an error reply body to one of a fixed set of error constants, each tied to a string
 * resource that getMessage resolves through a Context. parse reads the Message of the first entry
 * in the ModelStateErrors array. When the body is not that JSON shape, it uses the whole text
 * instead, then matches the result, upper-cased, against the constant names.
 */
package com.valrovel.enumerator;

import android.content.Context;

import com.fendeno.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public enum BackendErrorResponse {

    FIELD_IS_REQUIRED(R.string.message_field_is_required),
    FIELD_TO_SHORT(R.string.message_field_to_short),
    PASSWORD_CONFIRM_FAIL(R.string.message_password_confirm_fail),
    INCORRECT_PASSWORD(R.string.message_incorrect_password),
    INCORRECT_EMAIL(R.string.message_incorrect_email),
    USER_NOT_FOUND(R.string.message_user_not_found),
    SENDING_MAIL_FAILED(R.string.message_sending_mail_failed),
    USER_WITH_THIS_EMAIL_ALREADY_EXIST(R.string.message_user_with_this_email_already_exist),
    INCORRECT_LANGUAGE(R.string.message_incorrect_language),
    INCORRECT_EMAIL_OR_PASSWORD(R.string.message_incorrect_email_or_password),
    INCORRECT_ACCESS_TOKEN(R.string.message_incorrect_access_token),
    UNEXPECTED(R.string.message_error_unexpected);

    private int messageRes;

    BackendErrorResponse(int messageRes) {
        this.messageRes = messageRes;
    }

    public String getMessage(Context context) {
        return context.getString(messageRes);
    }

    public static BackendErrorResponse parse(String jsonText) {

        String text;

        try {

            JSONObject jsonObject = new JSONObject(jsonText);

            JSONArray modelStateErrors = jsonObject.getJSONArray("ModelStateErrors");

            // Only the first error is read; an empty array makes get(0) throw JSONException, so
            // the raw body text is matched instead.
            JSONObject error = (JSONObject) modelStateErrors.get(0);

            text = error.getString("Message");

        } catch (JSONException ex) {

            text = jsonText;
        }

        BackendErrorResponse response;
        try {

            // Names must match exactly after upper-casing, so "user_not_found" gives
            // USER_NOT_FOUND; any other text ends in UNEXPECTED.
            response = valueOf(text.toUpperCase());

        } catch (Exception ex) {

            response = UNEXPECTED;
        }

        return response;

    }

}
