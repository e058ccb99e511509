package com.braradex.braradex.webtv.util;

import com.braradex.braradex.webtv.BraradexApplication;
import com.braradex.braradex.webtv.R;
import com.braradex.braradex.webtv.database.objects.ServerResponseObject;
import com.braradex.braradex.webtv.vod.network.RetrofitHelper;

import java.io.IOException;
import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Response;

/**
 * Reads a Retrofit error body as JSON through the shared Retrofit instance's converter. The error
 * body is a one-shot stream, so call only one of these methods per response. To get both the
 * message and the code, use ErrorBody.
 */
public class ErrorUtils {

    /**
     * Retrieves the right message body and returns the wanted message
     *
     * @param response the response returned from the API
     * @return the correct message from the server else the default Unexpected error messaage
     */
    public static String ErrorMessage(Response<?> response) {
        // Converts the error body to ServerResponseObject. Falls back to the localized "unexpected
        // error" text on a null response, a missing body or an IOException while parsing.
        Converter<ResponseBody, ServerResponseObject> converter =
                RetrofitHelper.retrofitInstance.responseBodyConverter(ServerResponseObject.class, new Annotation[0]);
        ServerResponseObject error;
        String message;
        try {
            if (response != null && response.errorBody() != null) {
                error = converter.convert(response.errorBody());
                message = error.getExtra_data();
            } else {
                message = BraradexApplication.get().getResources().getString(R.string.unexpected_error);
            }
        } catch (IOException e) {
            message = BraradexApplication.get().getResources().getString(R.string.unexpected_error);
            e.printStackTrace();
        }

        return message;
    }

    /**
     * Gets the status code of the error returned from the API
     *
     * @param response the response from the API
     * @return 0 if there is no error body, else the status code from the error body
     */
    public static int ErrorStatusCode(Response<?> response) {
        Converter<ResponseBody, ServerResponseObject> converter =
                RetrofitHelper.retrofitInstance.responseBodyConverter(ServerResponseObject.class, new Annotation[0]);
        ServerResponseObject error;

        // Stays 0 when the response or its body is null, or when parsing fails, so 0 means no code
        // was read.
        int statusCode = 0;
        try {
            if (response != null && response.errorBody() != null) {
                error = converter.convert(response.errorBody());
                statusCode = error.getStatus_code();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return statusCode;
    }

    /**
     * Finds and returns the Server Response Object of the error
     *
     * @param response the response from the API
     * @return the right error body
     */
    public static ServerResponseObject ErrorBody(Response<?> response) {
        Converter<ResponseBody, ServerResponseObject> converter =
                RetrofitHelper.retrofitInstance.responseBodyConverter(ServerResponseObject.class, new Annotation[0]);
        ServerResponseObject error;
        // Resolved before the try so both fallback branches can build the same default object.
        String unexpectedError = BraradexApplication.get().getResources().getString(R.string.unexpected_error);
        try {
            // The response must be non-null here; unlike the two methods above, it is dereferenced
            // without a null check.
            if (response.errorBody() != null) {
                error = converter.convert(response.errorBody());
            } else {
                error = new ServerResponseObject<>(unexpectedError);
            }
        } catch (IOException e) {
            error = new ServerResponseObject<>(unexpectedError);
            e.printStackTrace();
        }

        return error;
    }

}
