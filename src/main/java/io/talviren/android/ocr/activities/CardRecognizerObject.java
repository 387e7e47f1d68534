/*
 * Sends identity-document images to an OCR server and turns the JSON reply into model objects,
 * which go back to a CardRecognizer or a DocumentLivenessListener. There are three request paths.
 * sendOcrRequest is driven by fields that loadFromCredentials copies from the credentials.
 * performOCRAndDocumentLiveness takes explicit arguments. performDocumentLiveness posts only two
 * images. Each builds a body of the form {"transactionId", "params"}, where the params keys are
 * ParamsKeyEnum ids written as text, and posts it asynchronously through HttpService. The reply
 * callback screens the top-level message, walks the nested "response" objects and hands each flat
 * data object to the static parse helpers at the bottom. Timeouts, connection errors and parse
 * exceptions are all turned into failure callbacks carrying resource strings.
 */
package io.talviren.android.ocr.activities;

import android.app.Activity;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.talviren.android.commons.interfaces.HttpResponseListener;
import io.talviren.android.commons.logger.LogHeader;
import io.talviren.android.commons.logger.LogItem.LogPeriod;
import io.talviren.android.commons.service.HttpService;
import io.talviren.android.ocr.CardRecognizerCredentials;
import io.talviren.android.ocr.ParamsKeyEnum;
import io.talviren.android.ocr.R;
import io.talviren.android.ocr.model.CardOCRMessage;
import io.talviren.android.ocr.model.DocumentLivenessPipelineResult;
import io.talviren.android.ocr.model.DocumentLivenessResponse;
import io.talviren.android.ocr.model.DriverLicenceOCRResponse;
import io.talviren.android.ocr.model.IDCardOCRResponse;
import io.talviren.android.ocr.model.MRZCheckResponse;
import io.talviren.android.ocr.model.OCRAndDocumentLivenessResponse;

import java.net.SocketTimeoutException;

import okhttp3.Response;

import org.json.JSONObject;

import app.hologram.JsonParamNull;
import app.hologram.JsonParamPresence;

/**
 * Holds the inputs for one recognition run as public mutable fields. The request builders read
 * these fields when they run, not when the object is built. The reply callbacks dereference
 * activity, for resource strings, and recognizer, for results, again when the asynchronous reply
 * arrives, not only when the request is sent.
 */
public class CardRecognizerObject {
    // Classes Instances Definitions
    public Activity activity;
    /**
     * Receives every result and failure from processOCR, both performOCRAndDocumentLiveness
     * overloads and sendOcrRequest. It also supplies credentials when none were assigned.
     * performDocumentLiveness never touches it and reports to its own listener instead.
     */
    public CardRecognizer recognizer;
    /**
     * Source of serverURL, transactionID, documentType, countryCode and documentLivenessActive.
     * processOCR and the no-argument performOCRAndDocumentLiveness fetch it from recognizer only
     * while it is null, so a value assigned beforehand takes precedence over the recognizer's.
     */
    public CardRecognizerCredentials credentials;

    // Document parameters
    public DocumentType documentType;
    /**
     * Image payloads placed into params exactly as stored. The front image is sent for every
     * listed document type; the back image is sent only for ID cards and driver licences. Both
     * performOCRAndDocumentLiveness overloads and sendOcrRequest read these fields, while
     * performDocumentLiveness takes its own image arguments.
     */
    public String frontImage, backImage;

    // OCR Parameters
    public String transactionID, serverURL, countryCode;

    // OCR and Document Liveness Parameters
    public boolean documentLivenessActive;

    /**
     * Stores only the collaborators and the two images. Credentials, URL, transaction id and
     * document type stay null until processOCR, the no-argument performOCRAndDocumentLiveness or a
     * direct field assignment fills them.
     */
    public CardRecognizerObject(CardRecognizer recognizer, Activity activity,
                                String frontImage, String backImage) {
        this.recognizer = recognizer;
        this.activity = activity;
        this.frontImage = frontImage;
        this.backImage = backImage;
    }

    /**
     * Leaves recognizer, credentials and both images null. performDocumentLiveness reads no
     * instance field except activity, so it works on an object built this way. The other entry
     * points dereference recognizer and read the image fields, so those must be assigned first.
     */
    public CardRecognizerObject(Activity activity) {
        this.activity = activity;
    }

    /**
     * Plain entry point: it fills credentials from recognizer if needed, copies them into the
     * fields, then posts. The endpoint is still chosen by documentLivenessActive as loaded from
     * the credentials, so this call reaches the combined liveness endpoint whenever the
     * credentials enable that flag.
     */
    public final void processOCR() {
        if (credentials == null) {
            credentials = recognizer.getCredentials();
        }
        loadFromCredentials();
        sendOcrRequest();
    }

    /**
     * Variant that takes URL, transaction id, country and type as arguments and always posts to
     * the combined OCR-and-liveness endpoint. It ignores documentLivenessActive and the matching
     * fields, which the parameters shadow and leave unchanged. The images still come from the
     * frontImage and backImage fields, and every outcome is reported to recognizer.
     */
    public final void performOCRAndDocumentLiveness(String serverURL, String transactionID,
                                                    String countryCode, DocumentType docType) {
        // The enum constant's name is sent as the document type value. A null docType throws here,
        // synchronously in the caller, before any request is built or sent.
        final String type = docType.name();

        JsonObject rootJsonObject = new JsonObject();
        rootJsonObject.addProperty("transactionId", transactionID);
        JsonObject paramsJSonObject = new JsonObject();
        // Keys are the decimal text of each ParamsKeyEnum id, not the constant's name. The server
        // and the parse helpers below must agree on the same id numbers.
        paramsJSonObject.addProperty(String.valueOf(ParamsKeyEnum.DOCUMENT_TYPE.getId()), type);

        // Any document type not listed in the cases keeps only the type entry, so no image goes
        // into params for it.
        switch (docType) {
            case OCR_ID_UPLOAD:
                paramsJSonObject.addProperty(String.valueOf(ParamsKeyEnum.DOCUMENT_COUNTRY.getId()), countryCode);
                paramsJSonObject.addProperty(String.valueOf(ParamsKeyEnum.ID_CARD_IMAGE_FRONT.getId()), frontImage);
                paramsJSonObject.addProperty(String.valueOf(ParamsKeyEnum.ID_CARD_IMAGE_BACK.getId()), backImage);
                break;
            case OCR_PASSPORT_UPLOAD:
                paramsJSonObject.addProperty(String.valueOf(ParamsKeyEnum.PASSPORT_IMAGE.getId()), frontImage);
                break;
            case OCR_DRIVER_LICENCE_UPLOAD:
                paramsJSonObject.addProperty(String.valueOf(ParamsKeyEnum.DRIVER_LICENCE_IMAGE_FRONT.getId()), frontImage);
                paramsJSonObject.addProperty(String.valueOf(ParamsKeyEnum.DRIVER_LICENCE_IMAGE_BACK.getId()), backImage);
                break;
        }

        rootJsonObject.add("params", paramsJSonObject);
        // Only params is logged here, and params includes the full image payloads. The transaction
        // id is not part of this line.
        Log.i("CardRecognizerObject", "Params requestJson: " + paramsJSonObject);

        Gson gson = new Gson();
        // Gson serialises the tree into the JSON text that postRequestAsync sends as the request
        // body.
        String requestJson = gson.toJson(rootJsonObject);

        HttpService http = new HttpService();
        // Written whatever the credentials say, because this overload always targets the liveness
        // endpoint.
        LogHeader.shared.info("Document liveness is active. OCR process will include document liveness check!",
                LogPeriod.preProcess);
        // The call returns immediately. Everything inside the listener runs later, in
        // successResponse or errorResponse, so the caller learns the outcome only through
        // recognizer.
        http.postRequestAsync(requestJson, serverURL + "/ocr/ocrAndLiveness", new HttpResponseListener() {
            @Override
            public void successResponse(Response response) {
                try {
                    // The body is read fully into one string and then closed. All later parsing
                    // works on this string: once by org.json and twice more by Gson. A timeout
                    // while reading surfaces here as SocketTimeoutException and is mapped by the
                    // outer catch.
                    String serverResponse = response.body().string();
                    response.body().close();

                    JSONObject jsonObject = null;
                    String message = null;

                    try {
                        // Malformed JSON makes the org.json constructor throw. The exception is
                        // rethrown wrapped in a plain Exception, so the outer catch reports it
                        // with the unknown-error string.
                        jsonObject = new JSONObject(serverResponse);
                    } catch (Exception ex) {
                        throw new Exception(ex);
                    }

                    try {
                        // getString throws when the message key is missing. Such a reply therefore
                        // goes to the outer catch and the unknown-error string, not to the
                        // empty-response branch just below.
                        message = jsonObject.getString("message");
                        if (message == null) {
                            LogHeader.shared.error("Error occurred while parsing server response. Response is empty!",
                                    LogPeriod.postProcess);

                            recognizer.onFailure(activity.getResources()
                                    .getString(R.string.ERR_SERVER_RESPONSE_EMPTY));
                            return;
                        }
                    } catch (Exception ex) {
                        throw new Exception(ex);
                    }

                    Log.i("CardRecognizerObject", String.valueOf(jsonObject));
                    // Transaction errors are forwarded as these literal codes rather than as
                    // localized resource strings, so the recognizer receives exactly this text.
                    if (message.equals("ERR_TRANSACTION_EXPIRED")) {
                        recognizer.onFailure("ERR_TRANSACTION_EXPIRED");
                        return;
                    }

                    if (message.equals("ERR_TRANSACTION_NOT_FOUND")) {
                        recognizer.onFailure("ERR_TRANSACTION_NOT_FOUND");
                        return;
                    }

                    // A top-level response that is absent or JSON null turns the server's message
                    // into the failure text. For example, {"message":"SOME_ERROR","response":null}
                    // leads to onFailure("SOME_ERROR").
                    if (jsonObject.isNull("response") && !message.equals(null)) {
                        recognizer.onFailure(message);
                        return;
                    }

                    if (jsonObject.isNull("response")) {
                        recognizer.onFailure(activity.getResources()
                                .getString(R.string.ERR_SERVER_RESPONSE_EMPTY));
                        return;
                    }

                    // region
                    /** OCR and DOCUMENT LIVENESS **/
                    LogHeader.shared.info("Fetching OCR and Document Liveness info", LogPeriod.preProcess);

                    // region
                    /** OCR Parsing **/
                    JsonObject cardOCRMessageJSonObject;
                    JsonElement cardOCRMessageJSonElement;
                    CardOCRMessage cardOCRMessage = null;

                    // Gson reparses the same text because the navigation below uses Gson's
                    // JsonObject API, whereas the screening above used org.json.
                    cardOCRMessageJSonElement = JsonParser.parseString(serverResponse);
                    cardOCRMessageJSonObject = cardOCRMessageJSonElement.getAsJsonObject();
                    boolean containsOcrResponse = cardOCRMessageJSonObject.has("response");

                    // The isNull check above has already returned when the response is absent or
                    // null. Here the response is present, and getAsJsonObject throws into the
                    // outer catch if it is not an object.
                    if (containsOcrResponse && !cardOCRMessageJSonObject.get("response").isJsonNull()) {
                        JsonObject cardOcrResponseObject = cardOCRMessageJSonObject.getAsJsonObject("response");

                        // In this flow the OCR output is mandatory. An absent or null ocrResponse
                        // ends the run with this fixed text, unlike the liveness sides, which may
                        // be missing.
                        if (!cardOcrResponseObject.has("ocrResponse") ||
                                cardOcrResponseObject.get("ocrResponse").isJsonNull()) {
                            recognizer.onFailure("ocrResponse is null!");
                            return;
                        }

                        JsonObject ocrResponseObject = cardOcrResponseObject.getAsJsonObject("ocrResponse");

                        // The nested message is forwarded through String.valueOf on a Gson
                        // element, which yields its JSON text. A string message such as bad image
                        // arrives with its quotes, as "\"bad image\"", and an absent message
                        // arrives as "null".
                        if (!ocrResponseObject.has("response") ||
                                ocrResponseObject.get("response").isJsonNull()) {
                            recognizer.onFailure(String.valueOf(ocrResponseObject.get("message")));
                            return;
                        }

                        JsonObject responseObject = ocrResponseObject.getAsJsonObject("response");

                        // Missing data is not a failure here. cardOCRMessage stays null and the
                        // run continues to the liveness parts, so the final combined response may
                        // carry a null OCR message.
                        if (responseObject.has("data") && !responseObject.get("data").isJsonNull()) {
                            JsonObject dataObjectElement = responseObject.getAsJsonObject("data");

                            // The card message is built first because the three sub-results are
                            // attached to it. All four helpers read the same flat data object,
                            // each picking out its own keys.
                            cardOCRMessage = parseCardOCRMessage(CardRecognizerObject.this, dataObjectElement);
                            IDCardOCRResponse idCardOCRResponse = parseIdCardOCRResponse(CardRecognizerObject.this, dataObjectElement);
                            cardOCRMessage.setIdCardOCRResponse(idCardOCRResponse);
                            // The MRZ and driver-licence helpers return null when none of their
                            // keys is present with a non-null value, so a part with no data is
                            // stored as null rather than as an empty object.
                            MRZCheckResponse mrzCheckResponse = parseMrzCheckResponse(CardRecognizerObject.this, dataObjectElement);
                            cardOCRMessage.setMrzCheckResponse(mrzCheckResponse);
                            DriverLicenceOCRResponse driverLicenceOCRResponse = parseDriverLicenceOCRResponse(CardRecognizerObject.this, dataObjectElement);
                            cardOCRMessage.setDriverLicenceOCRResponse(driverLicenceOCRResponse);

                            // Set only after every helper has returned. An exception in any helper
                            // skips this line and ends in the unknown-error callback.
                            cardOCRMessage.setFailed(false);
                        }
                    }
                    /** OCR Parsing End **/
                    // endregion

                    // region
                    /** Document Liveness Parsing **/
                    DocumentLivenessPipelineResult documentLivenessPipelineResult = null, documentLivenessPipelineResultBackSide = null;
                    JsonObject documentLivenessFrontJsonObject, documentLivenessBackJsonObject;
                    JsonElement documentLivenessJsonElement;
                    DocumentLivenessResponse documentLivenessResponseFront = null, documentLivenessResponseBackSide = null;

                    /* Parsing Front Document Liveness */
                    documentLivenessJsonElement = JsonParser.parseString(serverResponse);
                    documentLivenessFrontJsonObject = documentLivenessJsonElement.getAsJsonObject();

                    boolean containsDLFrontResponse = documentLivenessFrontJsonObject.has("response");
                    // Front-side path: response, then livenessResponseFront, then its response,
                    // then data.
                    if (containsDLFrontResponse && !documentLivenessFrontJsonObject.get("response").isJsonNull()) {
                        JsonObject dlFrontResponseObject = documentLivenessFrontJsonObject.getAsJsonObject("response");

                        // An absent front result is only logged and is not a failure. The run can
                        // still succeed on the back side alone.
                        if (dlFrontResponseObject.has("livenessResponseFront") &&
                                !dlFrontResponseObject.get("livenessResponseFront").isJsonNull()) {

                            JsonObject livenessResponseFrontJSonObject = dlFrontResponseObject.getAsJsonObject("livenessResponseFront");

                            // Once a front result exists, its own response is required. A missing
                            // or null response ends the run with the front result's message, which
                            // is passed as JSON text, quoted, as for ocrResponse above.
                            if (!livenessResponseFrontJSonObject.has("response") || livenessResponseFrontJSonObject
                                    .get("response").isJsonNull()) {
                                recognizer.onFailure(String.valueOf(livenessResponseFrontJSonObject.get("message")));
                                return;
                            }

                            JsonObject livenessResponseFrontDataJSonObject = livenessResponseFrontJSonObject.getAsJsonObject("response");

                            // A front response without data is skipped silently, leaving both
                            // front variables null.
                            if (livenessResponseFrontDataJSonObject.has("data") && !livenessResponseFrontDataJSonObject.get("data").isJsonNull()) {
                                JsonObject dataResultJSonObject = livenessResponseFrontDataJSonObject.getAsJsonObject("data");

                                LogHeader.shared.info("Parsing Document Pipeline Response for front side...", LogPeriod.preProcess);
                                // The pipeline result is parsed first because
                                // parseDocumentLivenessResponse embeds it. Both helpers read the
                                // same data object, so they are non-null together.
                                documentLivenessPipelineResult = parseDocumentLivenessPipelineResult(CardRecognizerObject.this, dataResultJSonObject);
                                LogHeader.shared.info("Parsing Document Liveness Response for front side...", LogPeriod.preProcess);
                                documentLivenessResponseFront = parseDocumentLivenessResponse(CardRecognizerObject.this, documentLivenessPipelineResult, dataResultJSonObject);
                            }
                        } else {
                            LogHeader.shared.info("Document liveness front side is null", LogPeriod.onProcess);
                        }
                    }

                    /* Parsing Back Document Liveness */
                    documentLivenessJsonElement = JsonParser.parseString(serverResponse);
                    documentLivenessBackJsonObject = documentLivenessJsonElement.getAsJsonObject();

                    boolean containsDLBackResponse = documentLivenessBackJsonObject.has("response");
                    if (containsDLBackResponse && !documentLivenessBackJsonObject.get("response").isJsonNull()) {
                        JsonObject dlBackResponseObject = documentLivenessBackJsonObject.getAsJsonObject("response");

                        if (dlBackResponseObject.has("livenessResponseBack") &&
                                !dlBackResponseObject.get("livenessResponseBack").isJsonNull()) {
                            JsonObject livenessResponseBackJSonObject = dlBackResponseObject.getAsJsonObject("livenessResponseBack");

                            // Unlike the front side in this flow, a back result without its own
                            // response is skipped rather than failed. A back-side problem then
                            // shows only through the both-sides-empty check below.
                            if (livenessResponseBackJSonObject.has("response") && !livenessResponseBackJSonObject.get("response").isJsonNull()) {
                                JsonObject livenessResponseBackDataJSonObject = livenessResponseBackJSonObject.getAsJsonObject("response");
                                if (livenessResponseBackDataJSonObject.has("data") && !livenessResponseBackDataJSonObject.get("data").isJsonNull()) {
                                    JsonObject dataResultJSonObject = livenessResponseBackDataJSonObject.getAsJsonObject("data");

                                    LogHeader.shared.info("Parsing Document Pipeline Response for back side...", LogPeriod.preProcess);
                                    documentLivenessPipelineResultBackSide = parseDocumentLivenessPipelineResult(CardRecognizerObject.this, dataResultJSonObject);
                                    LogHeader.shared.info("Parsing Document Liveness Response for back side...", LogPeriod.preProcess);
                                    documentLivenessResponseBackSide = parseDocumentLivenessResponse(CardRecognizerObject.this, documentLivenessPipelineResultBackSide, dataResultJSonObject);
                                }
                            }
                        } else {
                            LogHeader.shared.info("Document liveness back side is null", LogPeriod.onProcess);
                        }
                    }
                    /** Document Liveness Parsing End **/
                    // endregion

                    if (documentLivenessResponseFront == null && documentLivenessResponseBackSide == null) {
                        LogHeader.shared.error("Document liveness response is empty for both sides!",
                                LogPeriod.postProcess);

                        recognizer.onFailure("Document liveness response is empty for both sides!");
                        return;
                    }

                    // region
                    /* Error Handling */
                    String errorCode;
                    // Front errors are checked first and return, so when both sides carry an error
                    // code only the front one is reported. A null or empty code counts as no
                    // error.
                    if (documentLivenessPipelineResult != null) {
                        if (documentLivenessPipelineResult.getErrorCode() != null &&
                                !documentLivenessPipelineResult.getErrorCode().isEmpty()) {

                            errorCode = documentLivenessPipelineResult.getErrorCode();
                            // Known codes are compared against localized resource strings, and
                            // each match forwards that same resource string. Because a match means
                            // the two strings are equal, the recognizer receives the error code
                            // text whichever branch is taken.
                            if (errorCode.equals(activity.getResources()
                                    .getString(R.string.ERR_DOCUMENT_LIVENESS_DOCUMENT_PHOTO_NOT_FOUND))) {
                                LogHeader.shared.error(activity.getResources()
                                                .getString(R.string.ERR_DOCUMENT_LIVENESS_DOCUMENT_PHOTO_NOT_FOUND),
                                        LogPeriod.postProcess);

                                recognizer.onFailure(activity.getResources()
                                        .getString(R.string.ERR_DOCUMENT_LIVENESS_DOCUMENT_PHOTO_NOT_FOUND));
                            } else if (errorCode.equals(activity.getResources()
                                    .getString(R.string.ERR_DOCUMENT_LIVENESS_THRESHOLD_ERROR))) {
                                LogHeader.shared.error(activity.getResources()
                                                .getString(R.string.ERR_DOCUMENT_LIVENESS_THRESHOLD_ERROR),
                                        LogPeriod.postProcess);

                                recognizer.onFailure(activity.getResources()
                                        .getString(R.string.ERR_DOCUMENT_LIVENESS_THRESHOLD_ERROR));
                            } else {
                                LogHeader.shared.error(errorCode, LogPeriod.postProcess);
                                recognizer.onFailure(errorCode);
                            }
                            return;
                        }
                    }
                    // Reached only when the front side had no error code. For example, an empty
                    // front code with a non-empty back code leads to the back code being reported.
                    if (documentLivenessPipelineResultBackSide != null) {
                        if (documentLivenessPipelineResultBackSide.getErrorCode() != null &&
                                !documentLivenessPipelineResultBackSide.getErrorCode().isEmpty()) {

                            String ocrAndDocumentErrorCode = documentLivenessPipelineResultBackSide.getErrorCode();
                            errorCode = ocrAndDocumentErrorCode;

                            // This line goes to the Android log only. The LogHeader entries are
                            // written in the branches below.
                            Log.i("CardRecognizerObject", "ocrAndDocumentErrorCode is: " + ocrAndDocumentErrorCode);

                            if (ocrAndDocumentErrorCode.equals(activity.getResources()
                                    .getString(R.string.ERR_DOCUMENT_LIVENESS_DOCUMENT_PHOTO_NOT_FOUND))) {

                                LogHeader.shared.error(activity.getResources()
                                                .getString(R.string.ERR_DOCUMENT_LIVENESS_DOCUMENT_PHOTO_NOT_FOUND),
                                        LogPeriod.postProcess);

                                recognizer.onFailure(activity.getResources()
                                        .getString(R.string.ERR_DOCUMENT_LIVENESS_DOCUMENT_PHOTO_NOT_FOUND));
                            } else if (ocrAndDocumentErrorCode.equals(activity.getResources()
                                    .getString(R.string.ERR_DOCUMENT_LIVENESS_THRESHOLD_ERROR))) {

                                LogHeader.shared.error(activity.getResources()
                                                .getString(R.string.ERR_DOCUMENT_LIVENESS_THRESHOLD_ERROR),
                                        LogPeriod.postProcess);

                                recognizer.onFailure(activity.getResources()
                                        .getString(R.string.ERR_DOCUMENT_LIVENESS_THRESHOLD_ERROR));
                            } else {
                                LogHeader.shared.error(errorCode, LogPeriod.postProcess);
                                recognizer.onFailure(errorCode);
                            }
                            return;
                        }
                    }
                    /* Error Handling End */
                    // endregion

                    OCRAndDocumentLivenessResponse ocrAndDocumentLivenessResponse =
                            new OCRAndDocumentLivenessResponse(false, cardOCRMessage,
                                    documentLivenessResponseFront, documentLivenessResponseBackSide, null);

                    /* Sending parsing data to user. */
                    recognizer.didFinishOcrAndDocumentLivenessCheck(ocrAndDocumentLivenessResponse);
                    /** OCR and DOCUMENT LIVENESS END **/
                    // endregion
                } catch (Exception e) {
                    // The try also encloses the recognizer calls made above, so an exception
                    // raised inside one of them lands here as well, along with read and parse
                    // errors.
                    Log.e("CardRecognizerObject", "SEND DATA TO OCR AND DOCUMENT LIVENESS SERVICE: Error occured while parsing server response: ", e);
                    // Only an exception that is itself a SocketTimeoutException counts as a
                    // timeout. The JSON errors rethrown in wrappers above are never instances of
                    // it, so they always map to ERR_UNKNOWN.
                    if (e instanceof SocketTimeoutException) {
                        // on server time out exception
                        recognizer.onFailure(activity.getResources()
                                .getString(R.string.ERR_SERVER_TIMEOUT_EXCEPTION));
                        return;
                    } else {
                        // on other unknown exception
                        recognizer.onFailure(activity.getResources()
                                .getString(R.string.ERR_UNKNOWN));
                        return;
                    }
                }
            }

            @Override
            public void errorResponse(Throwable t) {
                // Called when the request itself fails before any body is available. It uses the
                // same timeout-or-unknown mapping as the parse catch.
                Log.e("CardRecognizerObject", "SEND DATA TO OCR AND DOCUMENT LIVENESS SERVICE: Error occured while connecting to server", t);

                if (t instanceof SocketTimeoutException) {
                    // on server time out exception
                    recognizer.onFailure(activity.getResources()
                            .getString(R.string.ERR_SERVER_TIMEOUT_EXCEPTION));
                    return;
                } else {
                    // on other unknown exception
                    recognizer.onFailure(activity.getResources()
                            .getString(R.string.ERR_UNKNOWN));
                    return;
                }
            }
        });
    }

    /**
     * Order matters here. loadFromCredentials overwrites documentLivenessActive from the
     * credentials, so the flag is forced to true afterwards, and sendOcrRequest then picks the
     * combined endpoint and reply shape regardless of the credentials.
     */
    public final void performOCRAndDocumentLiveness() {
        if (credentials == null) {
            credentials = recognizer.getCredentials();
        }
        loadFromCredentials();
        documentLivenessActive = true;
        sendOcrRequest();
    }

    /**
     * Liveness-only check that uses only its arguments and activity, and reports to
     * documentLivenessListener instead of recognizer. It does not read or change the image, URL or
     * transaction fields.
     */
    public final void performDocumentLiveness(String serverURL, String transactionID,
                                              String frontImage, String backImage,
                                              DocumentLivenessListener documentLivenessListener) {
        // Builds a smaller body with no document type or country: only transactionId plus the two
        // images under the generic document image keys.
        JsonObject rootJsonObject = new JsonObject();
        rootJsonObject.addProperty("transactionId", transactionID);
        JsonObject paramsJSonObject = new JsonObject();
        paramsJSonObject.addProperty(String.valueOf(ParamsKeyEnum.DOCUMENT_IMAGE_FRONT.getId()), frontImage);
        paramsJSonObject.addProperty(String.valueOf(ParamsKeyEnum.DOCUMENT_IMAGE_BACK.getId()), backImage);

        rootJsonObject.add("params", paramsJSonObject);
        Log.i("CardRecognizerObject", "Params requestJson: " + paramsJSonObject);

        Gson gson = new Gson();
        String requestJson = gson.toJson(rootJsonObject);

        HttpService http = new HttpService();
        // Posts to the liveness-only endpoint. The reply is screened like the combined flow, but
        // every outcome goes to documentLivenessListener, and the outcome is also written to
        // LogHeader.
        http.postRequestAsync(requestJson, serverURL + "/ocr/checkDocumentLiveness", new HttpResponseListener() {
            @Override
            public void successResponse(Response response) {
                try {
                    // Read once and closed, then parsed by org.json here and twice more by Gson
                    // below, as in the other flows.
                    String serverResponse = response.body().string();
                    response.body().close();

                    JSONObject jsonObject = null;
                    String message = null;

                    try {
                        jsonObject = new JSONObject(serverResponse);
                    } catch (Exception ex) {
                        throw new Exception(ex);
                    }

                    try {
                        // A missing message key throws and is reported as the unknown-error
                        // string, not as an empty response.
                        message = jsonObject.getString("message");
                        if (message == null) {
                            LogHeader.shared.error("Error occurred while parsing server response. Response is empty!",
                                    LogPeriod.postProcess);
                            documentLivenessListener.errorResponse(activity.getResources()
                                    .getString(R.string.ERR_SERVER_RESPONSE_EMPTY));
                            return;
                        }
                    } catch (Exception ex) {
                        throw new Exception(ex);
                    }

                    Log.i("CardRecognizerObject", String.valueOf(jsonObject));
                    // Unlike the recognizer flows, these transaction codes are also written to
                    // LogHeader before the listener receives them.
                    if (message.equals("ERR_TRANSACTION_EXPIRED")) {
                        LogHeader.shared.error("ERR_TRANSACTION_EXPIRED", LogPeriod.postProcess);
                        documentLivenessListener.errorResponse("ERR_TRANSACTION_EXPIRED");
                        return;
                    }

                    if (message.equals("ERR_TRANSACTION_NOT_FOUND")) {
                        LogHeader.shared.error("ERR_TRANSACTION_NOT_FOUND", LogPeriod.postProcess);
                        documentLivenessListener.errorResponse("ERR_TRANSACTION_NOT_FOUND");
                        return;
                    }

                    // Only this flow checks for the no-liveness message. It compares the message
                    // against the localized resource and forwards that resource text.
                    if (message.equals(activity.getResources().getString(R.string.ERR_NO_LIVENESS_PROVIDED))) {
                        LogHeader.shared.error(activity.getResources()
                                        .getString(R.string.ERR_NO_LIVENESS_PROVIDED),
                                LogPeriod.postProcess);

                        documentLivenessListener.errorResponse(activity.getResources()
                                .getString(R.string.ERR_NO_LIVENESS_PROVIDED));
                        return;
                    }

                    // As elsewhere, an absent or null response forwards the server's message as
                    // the error text.
                    if (jsonObject.isNull("response") && !message.equals(null)) {
                        LogHeader.shared.error(message, LogPeriod.postProcess);
                        documentLivenessListener.errorResponse(message);
                        return;
                    }

                    if (jsonObject.isNull("response")) {
                        LogHeader.shared.error(activity.getResources()
                                        .getString(R.string.ERR_SERVER_RESPONSE_EMPTY),
                                LogPeriod.postProcess);

                        documentLivenessListener.errorResponse(activity.getResources()
                                .getString(R.string.ERR_SERVER_RESPONSE_EMPTY));
                        return;
                    }

                    /** DOCUMENT LIVENESS **/
                    LogHeader.shared.info("Fetching Document Liveness info", LogPeriod.preProcess);

                    // region
                    /** Document Liveness Parsing **/
                    DocumentLivenessPipelineResult documentLivenessPipelineResult = null, documentLivenessPipelineResultBackSide = null;
                    JsonObject documentLivenessFrontJsonObject, documentLivenessBackJsonObject;
                    JsonElement documentLivenessJsonElement;
                    DocumentLivenessResponse documentLivenessResponseFront = null, documentLivenessResponseBackSide = null;

                    /* Parsing Front Document Liveness */
                    documentLivenessJsonElement = JsonParser.parseString(serverResponse);
                    // This is a fresh Gson parse. There is no OCR section in this flow, so
                    // liveness parsing starts directly from the root.
                    documentLivenessFrontJsonObject = documentLivenessJsonElement.getAsJsonObject();

                    boolean containsDLFrontResponse = documentLivenessFrontJsonObject.has("response");
                    if (containsDLFrontResponse && !documentLivenessFrontJsonObject.get("response").isJsonNull()) {
                        JsonObject dlFrontResponseObject = documentLivenessFrontJsonObject.getAsJsonObject("response");

                        if (dlFrontResponseObject.has("livenessResponseFront") &&
                                !dlFrontResponseObject.get("livenessResponseFront").isJsonNull()) {
                            JsonObject livenessResponseFrontJSonObject = dlFrontResponseObject.getAsJsonObject("livenessResponseFront");

                            // Here a front result lacking its own response is skipped rather than
                            // failed, the same leniency the back side gets everywhere. A failed
                            // side therefore shows only through the both-sides-empty check.
                            if (livenessResponseFrontJSonObject.has("response") && !livenessResponseFrontJSonObject.get("response").isJsonNull()) {
                                JsonObject livenessResponseFrontDataJSonObject = livenessResponseFrontJSonObject.getAsJsonObject("response");
                                if (livenessResponseFrontDataJSonObject.has("data") && !livenessResponseFrontDataJSonObject.get("data").isJsonNull()) {
                                    JsonObject dataResultJSonObject = livenessResponseFrontDataJSonObject.getAsJsonObject("data");

                                    LogHeader.shared.info("Parsing Document Pipeline Response for front side...", LogPeriod.preProcess);
                                    documentLivenessPipelineResult = parseDocumentLivenessPipelineResult(CardRecognizerObject.this, dataResultJSonObject);
                                    LogHeader.shared.info("Parsing Document Liveness Response for front side...", LogPeriod.preProcess);
                                    documentLivenessResponseFront = parseDocumentLivenessResponse(CardRecognizerObject.this, documentLivenessPipelineResult, dataResultJSonObject);
                                }
                            }
                        } else {
                            LogHeader.shared.info("Document liveness front side is null", LogPeriod.onProcess);
                        }
                    }

                    /* Parsing Back Document Liveness */
                    documentLivenessJsonElement = JsonParser.parseString(serverResponse);
                    documentLivenessBackJsonObject = documentLivenessJsonElement.getAsJsonObject();

                    boolean containsDLBackResponse = documentLivenessBackJsonObject.has("response");
                    if (containsDLBackResponse && !documentLivenessBackJsonObject.get("response").isJsonNull()) {
                        JsonObject dlBackResponseObject = documentLivenessBackJsonObject.getAsJsonObject("response");

                        if (dlBackResponseObject.has("livenessResponseBack") &&
                                !dlBackResponseObject.get("livenessResponseBack").isJsonNull()) {
                            JsonObject livenessResponseBackJSonObject = dlBackResponseObject.getAsJsonObject("livenessResponseBack");

                            if (livenessResponseBackJSonObject.has("response") && !livenessResponseBackJSonObject.get("response").isJsonNull()) {
                                JsonObject livenessResponseBackDataJSonObject = livenessResponseBackJSonObject.getAsJsonObject("response");
                                if (livenessResponseBackDataJSonObject.has("data") && !livenessResponseBackDataJSonObject.get("data").isJsonNull()) {
                                    JsonObject dataResultJSonObject = livenessResponseBackDataJSonObject.getAsJsonObject("data");

                                    LogHeader.shared.info("Parsing Document Pipeline Response for back side...", LogPeriod.preProcess);
                                    documentLivenessPipelineResultBackSide = parseDocumentLivenessPipelineResult(CardRecognizerObject.this, dataResultJSonObject);
                                    LogHeader.shared.info("Parsing Document Liveness Response for back side...", LogPeriod.preProcess);
                                    documentLivenessResponseBackSide = parseDocumentLivenessResponse(CardRecognizerObject.this, documentLivenessPipelineResultBackSide, dataResultJSonObject);
                                }
                            }
                        } else {
                            LogHeader.shared.info("Document liveness back side is null", LogPeriod.onProcess);
                        }
                    }
                    /** Document Liveness Parsing End **/
                    // endregion

                    if (documentLivenessResponseFront == null && documentLivenessResponseBackSide == null) {
                        // As in the combined flows, at least one side must yield a response, or
                        // the listener gets this fixed text.
                        LogHeader.shared.error("Document liveness response is empty for both sides!",
                                LogPeriod.postProcess);

                        documentLivenessListener.errorResponse("Document liveness response is empty for both sides!");
                        return;
                    }

                    // region
                    /* Error Handling */
                    String errorCode;
                    // The front error code is checked first, then the back. The first non-empty
                    // code found is the only one reported.
                    if (documentLivenessPipelineResult != null) {
                        if (documentLivenessPipelineResult.getErrorCode() != null &&
                                !documentLivenessPipelineResult.getErrorCode().isEmpty()) {

                            errorCode = documentLivenessPipelineResult.getErrorCode();
                            if (errorCode.equals(activity.getResources()
                                    .getString(R.string.ERR_DOCUMENT_LIVENESS_DOCUMENT_PHOTO_NOT_FOUND))) {
                                LogHeader.shared.error(activity.getResources()
                                                .getString(R.string.ERR_DOCUMENT_LIVENESS_DOCUMENT_PHOTO_NOT_FOUND),
                                        LogPeriod.postProcess);

                                documentLivenessListener.errorResponse(activity.getResources()
                                        .getString(R.string.ERR_DOCUMENT_LIVENESS_DOCUMENT_PHOTO_NOT_FOUND));
                            } else if (errorCode.equals(activity.getResources()
                                    .getString(R.string.ERR_DOCUMENT_LIVENESS_THRESHOLD_ERROR))) {
                                LogHeader.shared.error(activity.getResources()
                                                .getString(R.string.ERR_DOCUMENT_LIVENESS_THRESHOLD_ERROR),
                                        LogPeriod.postProcess);

                                documentLivenessListener.errorResponse(activity.getResources()
                                        .getString(R.string.ERR_DOCUMENT_LIVENESS_THRESHOLD_ERROR));
                            } else {
                                LogHeader.shared.error(errorCode, LogPeriod.postProcess);
                                documentLivenessListener.errorResponse(errorCode);
                            }
                            return;
                        }
                    }
                    // Reached only when the front pipeline result had no error code or no front
                    // result was parsed.
                    if (documentLivenessPipelineResultBackSide != null) {
                        if (documentLivenessPipelineResultBackSide.getErrorCode() != null &&
                                !documentLivenessPipelineResultBackSide.getErrorCode().isEmpty()) {

                            String ocrAndDocumentErrorCode = documentLivenessPipelineResultBackSide.getErrorCode();
                            errorCode = ocrAndDocumentErrorCode;

                            Log.i("CardRecognizerObject", "ocrAndDocumentErrorCode is: " + ocrAndDocumentErrorCode);

                            if (ocrAndDocumentErrorCode.equals(activity.getResources()
                                    .getString(R.string.ERR_DOCUMENT_LIVENESS_DOCUMENT_PHOTO_NOT_FOUND))) {

                                LogHeader.shared.error(activity.getResources()
                                                .getString(R.string.ERR_DOCUMENT_LIVENESS_DOCUMENT_PHOTO_NOT_FOUND),
                                        LogPeriod.postProcess);

                                documentLivenessListener.errorResponse(activity.getResources()
                                        .getString(R.string.ERR_DOCUMENT_LIVENESS_DOCUMENT_PHOTO_NOT_FOUND));
                            } else if (ocrAndDocumentErrorCode.equals(activity.getResources()
                                    .getString(R.string.ERR_DOCUMENT_LIVENESS_THRESHOLD_ERROR))) {

                                LogHeader.shared.error(activity.getResources()
                                                .getString(R.string.ERR_DOCUMENT_LIVENESS_THRESHOLD_ERROR),
                                        LogPeriod.postProcess);

                                documentLivenessListener.errorResponse(activity.getResources()
                                        .getString(R.string.ERR_DOCUMENT_LIVENESS_THRESHOLD_ERROR));
                            } else {
                                LogHeader.shared.error(errorCode, LogPeriod.postProcess);
                                documentLivenessListener.errorResponse(errorCode);
                            }
                            return;
                        }
                    }

                    // The OCR part is null because this endpoint's reply is not searched for OCR
                    // data. The flag and the last argument are passed as in the combined flows.
                    OCRAndDocumentLivenessResponse ocrAndDocumentLivenessResponse =
                            new OCRAndDocumentLivenessResponse(false, null,
                                    documentLivenessResponseFront, documentLivenessResponseBackSide, null);

                    /* Sending parsing data to user. */
                    documentLivenessListener.successResponse(ocrAndDocumentLivenessResponse);
                    /** DOCUMENT LIVENESS END **/
                    // endregion
                } catch (Exception e) {
                    // Both timeouts and other exceptions are written to LogHeader as well as to
                    // the Android log before the listener is told.
                    Log.e("CardRecognizerObject", "SEND DATA TO DOCUMENT LIVENESS SERVICE: Error occured while parsing server response: ", e);
                    if (e instanceof SocketTimeoutException) {
                        LogHeader.shared.error(activity.getResources()
                                        .getString(R.string.ERR_SERVER_TIMEOUT_EXCEPTION),
                                LogPeriod.postProcess);

                        // on server time out exception
                        documentLivenessListener.errorResponse(activity.getResources()
                                .getString(R.string.ERR_SERVER_TIMEOUT_EXCEPTION));
                    } else {
                        LogHeader.shared.error(activity.getResources()
                                        .getString(R.string.ERR_UNKNOWN),
                                LogPeriod.postProcess);
                        // on other unknown exception
                        documentLivenessListener.errorResponse(activity.getResources()
                                .getString(R.string.ERR_UNKNOWN));
                    }
                }
            }

            @Override
            public void errorResponse(Throwable t) {
                // Connection failure before any body was received. The mapping is the same as in
                // the catch above, with LogHeader entries added.
                Log.e("CardRecognizerObject", "SEND DATA TO DOCUMENT LIVENESS SERVICE: Error occured while connecting to server", t);

                if (t instanceof SocketTimeoutException) {
                    LogHeader.shared.error(activity.getResources()
                                    .getString(R.string.ERR_SERVER_TIMEOUT_EXCEPTION),
                            LogPeriod.postProcess);

                    // on server time out exception
                    documentLivenessListener.errorResponse(activity.getResources()
                            .getString(R.string.ERR_SERVER_TIMEOUT_EXCEPTION));
                } else {
                    LogHeader.shared.error(activity.getResources()
                                    .getString(R.string.ERR_UNKNOWN),
                            LogPeriod.postProcess);
                    // on other unknown exception
                    documentLivenessListener.errorResponse(activity.getResources()
                            .getString(R.string.ERR_UNKNOWN));
                }
            }
        });
    }

    /**
     * Copies five values from credentials into the fields that sendOcrRequest reads, so
     * credentials must be non-null. Calling it again after changing documentLivenessActive resets
     * that flag to the credentials' value.
     */
    public final void loadFromCredentials() {
        this.serverURL = credentials.getServerURL();
        this.transactionID = credentials.getTransactionID();
        this.documentType = credentials.getDocType();
        this.countryCode = credentials.getCountryCode();
        this.documentLivenessActive = credentials.getDocumentLivenessActive();
    }

    /**
     * Builds the request from fields set earlier, so loadFromCredentials or direct assignment must
     * come first. A null documentType throws synchronously in the caller before anything is sent.
     */
    public final void sendOcrRequest() {
        JsonObject rootJsonObject = new JsonObject();
        rootJsonObject.addProperty("transactionId", transactionID);
        // Logged before params is added, so this line shows only the transaction id.
        Log.i("CardRecognizerObject", "Tx requestJson: " + rootJsonObject);
        JsonObject paramsJSonObject = new JsonObject();
        // The type value is the enum constant's name, as in the explicit overload.
        paramsJSonObject.addProperty(String.valueOf(ParamsKeyEnum.DOCUMENT_TYPE.getId()), documentType.name());

        // Same key mapping as the explicit overload, but countryCode, frontImage and backImage are
        // read from the fields.
        switch (documentType) {
            case OCR_ID_UPLOAD:
                paramsJSonObject.addProperty(String.valueOf(ParamsKeyEnum.DOCUMENT_COUNTRY.getId()), this.countryCode);
                paramsJSonObject.addProperty(String.valueOf(ParamsKeyEnum.ID_CARD_IMAGE_FRONT.getId()), this.frontImage);
                paramsJSonObject.addProperty(String.valueOf(ParamsKeyEnum.ID_CARD_IMAGE_BACK.getId()), this.backImage);
                break;
            case OCR_PASSPORT_UPLOAD:
                paramsJSonObject.addProperty(String.valueOf(ParamsKeyEnum.PASSPORT_IMAGE.getId()), this.frontImage);
                break;
            case OCR_DRIVER_LICENCE_UPLOAD:
                paramsJSonObject.addProperty(String.valueOf(ParamsKeyEnum.DRIVER_LICENCE_IMAGE_FRONT.getId()), this.frontImage);
                paramsJSonObject.addProperty(String.valueOf(ParamsKeyEnum.DRIVER_LICENCE_IMAGE_BACK.getId()), this.backImage);
                break;
        }

        rootJsonObject.add("params", paramsJSonObject);
        Log.i("CardRecognizerObject", "Params requestJson: " + paramsJSonObject);

        Gson gson = new Gson();
        String requestJson = gson.toJson(rootJsonObject);

        HttpService http = new HttpService();
        String endPoint;
        // The flag picks the endpoint now, and it is read again in the callback to choose how the
        // reply is parsed. A change to the field between sending and the reply would parse the
        // reply with the other branch.
        if (documentLivenessActive) {
            endPoint = "/ocr/ocrAndLiveness";
        } else {
            endPoint = "/ocr/addOcrDataToServer";
        }
        // The URL is the stored serverURL plus the chosen endpoint path. The call returns at once,
        // and results reach recognizer later.
        http.postRequestAsync(requestJson, this.serverURL + endPoint, new HttpResponseListener() {
            @Override
            public void successResponse(Response response) {
                try {
                    String serverResponse = response.body().string();
                    response.body().close();

                    JSONObject jsonObject = null;
                    String message = null;

                    try {
                        jsonObject = new JSONObject(serverResponse);
                    } catch (Exception ex) {
                        throw new Exception(ex);
                    }

                    try {
                        // A missing message key throws and maps to the unknown-error string.
                        message = jsonObject.getString("message");
                        if (message == null) {
                            LogHeader.shared.error("Error occurred while parsing server response. Response is empty!",
                                    LogPeriod.postProcess);

                            recognizer.onFailure(activity.getResources()
                                    .getString(R.string.ERR_SERVER_RESPONSE_EMPTY));
                            return;
                        }
                    } catch (Exception ex) {
                        throw new Exception(ex);
                    }

                    Log.i("CardRecognizerObject", String.valueOf(jsonObject));
                    // Transaction codes are forwarded literally, exactly as in the explicit
                    // combined overload.
                    if (message.equals("ERR_TRANSACTION_EXPIRED")) {
                        recognizer.onFailure("ERR_TRANSACTION_EXPIRED");
                        return;
                    }

                    if (message.equals("ERR_TRANSACTION_NOT_FOUND")) {
                        recognizer.onFailure("ERR_TRANSACTION_NOT_FOUND");
                        return;
                    }

                    // An absent or null response forwards the server's message as the failure
                    // text.
                    if (jsonObject.isNull("response") && !message.equals(null)) {
                        recognizer.onFailure(message);
                        return;
                    }

                    if (jsonObject.isNull("response")) {
                        recognizer.onFailure(activity.getResources()
                                .getString(R.string.ERR_SERVER_RESPONSE_EMPTY));
                        return;
                    }

                    // Combined branch. Parsing and error rules here match the explicit
                    // performOCRAndDocumentLiveness overload step for step.
                    if (documentLivenessActive) {
                        // region
                        /** OCR and DOCUMENT LIVENESS **/
                        LogHeader.shared.info("Fetching OCR and Document Liveness info", LogPeriod.preProcess);

                        // region
                        /** OCR Parsing **/
                        JsonObject cardOCRMessageJSonObject;
                        JsonElement cardOCRMessageJSonElement;
                        CardOCRMessage cardOCRMessage = null;

                        // Gson reparses the same text for the OCR section, after the org.json
                        // screening above.
                        cardOCRMessageJSonElement = JsonParser.parseString(serverResponse);
                        cardOCRMessageJSonObject = cardOCRMessageJSonElement.getAsJsonObject();
                        boolean containsOcrResponse = cardOCRMessageJSonObject.has("response");

                        if (containsOcrResponse && !cardOCRMessageJSonObject.get("response").isJsonNull()) {
                            JsonObject cardOcrResponseObject = cardOCRMessageJSonObject.getAsJsonObject("response");

                            // OCR output is mandatory in the combined branch. Its absence ends the
                            // run with this fixed text.
                            if (!cardOcrResponseObject.has("ocrResponse") ||
                                    cardOcrResponseObject.get("ocrResponse").isJsonNull()) {
                                recognizer.onFailure("ocrResponse is null!");
                                return;
                            }

                            JsonObject ocrResponseObject = cardOcrResponseObject.getAsJsonObject("ocrResponse");

                            // The nested message is passed as JSON text, so a string message keeps
                            // its quotes and an absent one becomes "null".
                            if (!ocrResponseObject.has("response") ||
                                    ocrResponseObject.get("response").isJsonNull()) {
                                recognizer.onFailure(String.valueOf(ocrResponseObject.get("message")));
                                return;
                            }

                            JsonObject responseObject = ocrResponseObject.getAsJsonObject("response");

                            // Missing OCR data leaves cardOCRMessage null and the run continues to
                            // the liveness sides.
                            if (responseObject.has("data") && !responseObject.get("data").isJsonNull()) {
                                JsonObject dataObjectElement = responseObject.getAsJsonObject("data");

                                // The card message is built first so the sub-results can be
                                // attached to it. All helpers read the same data object.
                                cardOCRMessage = parseCardOCRMessage(CardRecognizerObject.this, dataObjectElement);
                                IDCardOCRResponse idCardOCRResponse = parseIdCardOCRResponse(CardRecognizerObject.this, dataObjectElement);
                                cardOCRMessage.setIdCardOCRResponse(idCardOCRResponse);
                                MRZCheckResponse mrzCheckResponse = parseMrzCheckResponse(CardRecognizerObject.this, dataObjectElement);
                                cardOCRMessage.setMrzCheckResponse(mrzCheckResponse);
                                DriverLicenceOCRResponse driverLicenceOCRResponse = parseDriverLicenceOCRResponse(CardRecognizerObject.this, dataObjectElement);
                                cardOCRMessage.setDriverLicenceOCRResponse(driverLicenceOCRResponse);

                                cardOCRMessage.setFailed(false);
                            }
                        }
                        /** OCR Parsing End **/
                        // endregion

                        // region
                        /** Document Liveness Parsing **/
                        DocumentLivenessPipelineResult documentLivenessPipelineResult = null, documentLivenessPipelineResultBackSide = null;
                        JsonObject documentLivenessFrontJsonObject, documentLivenessBackJsonObject;
                        JsonElement documentLivenessJsonElement;
                        DocumentLivenessResponse documentLivenessResponseFront = null, documentLivenessResponseBackSide = null;

                        /* Parsing Front Document Liveness */
                        documentLivenessJsonElement = JsonParser.parseString(serverResponse);
                        // A fresh parse for the front side, starting from the root again.
                        documentLivenessFrontJsonObject = documentLivenessJsonElement.getAsJsonObject();

                        boolean containsDLFrontResponse = documentLivenessFrontJsonObject.has("response");
                        if (containsDLFrontResponse && !documentLivenessFrontJsonObject.get("response").isJsonNull()) {
                            JsonObject dlFrontResponseObject = documentLivenessFrontJsonObject.getAsJsonObject("response");

                            if (dlFrontResponseObject.has("livenessResponseFront") &&
                                    !dlFrontResponseObject.get("livenessResponseFront").isJsonNull()) {

                                JsonObject livenessResponseFrontJSonObject = dlFrontResponseObject.getAsJsonObject("livenessResponseFront");

                                // As in the explicit overload, a front result without its own
                                // response is a failure that carries its message text.
                                if (!livenessResponseFrontJSonObject.has("response") || livenessResponseFrontJSonObject
                                        .get("response").isJsonNull()) {
                                    recognizer.onFailure(String.valueOf(livenessResponseFrontJSonObject.get("message")));
                                    return;
                                }

                                JsonObject livenessResponseFrontDataJSonObject = livenessResponseFrontJSonObject.getAsJsonObject("response");

                                if (livenessResponseFrontDataJSonObject.has("data") && !livenessResponseFrontDataJSonObject.get("data").isJsonNull()) {
                                    JsonObject dataResultJSonObject = livenessResponseFrontDataJSonObject.getAsJsonObject("data");

                                    LogHeader.shared.info("Parsing Document Pipeline Response for front side...", LogPeriod.preProcess);
                                    documentLivenessPipelineResult = parseDocumentLivenessPipelineResult(CardRecognizerObject.this, dataResultJSonObject);
                                    LogHeader.shared.info("Parsing Document Liveness Response for front side...", LogPeriod.preProcess);
                                    documentLivenessResponseFront = parseDocumentLivenessResponse(CardRecognizerObject.this, documentLivenessPipelineResult, dataResultJSonObject);
                                }
                            } else {
                                LogHeader.shared.info("Document liveness front side is null", LogPeriod.onProcess);
                            }
                        }

                        /* Parsing Back Document Liveness */
                        documentLivenessJsonElement = JsonParser.parseString(serverResponse);
                        // A fresh parse for the back side, starting from the root again.
                        documentLivenessBackJsonObject = documentLivenessJsonElement.getAsJsonObject();

                        boolean containsDLBackResponse = documentLivenessBackJsonObject.has("response");
                        if (containsDLBackResponse && !documentLivenessBackJsonObject.get("response").isJsonNull()) {
                            JsonObject dlBackResponseObject = documentLivenessBackJsonObject.getAsJsonObject("response");

                            if (dlBackResponseObject.has("livenessResponseBack") &&
                                    !dlBackResponseObject.get("livenessResponseBack").isJsonNull()) {
                                JsonObject livenessResponseBackJSonObject = dlBackResponseObject.getAsJsonObject("livenessResponseBack");

                                // A back result without its own response is skipped, not failed.
                                if (livenessResponseBackJSonObject.has("response") && !livenessResponseBackJSonObject.get("response").isJsonNull()) {
                                    JsonObject livenessResponseBackDataJSonObject = livenessResponseBackJSonObject.getAsJsonObject("response");
                                    if (livenessResponseBackDataJSonObject.has("data") && !livenessResponseBackDataJSonObject.get("data").isJsonNull()) {
                                        JsonObject dataResultJSonObject = livenessResponseBackDataJSonObject.getAsJsonObject("data");

                                        LogHeader.shared.info("Parsing Document Pipeline Response for back side...", LogPeriod.preProcess);
                                        documentLivenessPipelineResultBackSide = parseDocumentLivenessPipelineResult(CardRecognizerObject.this, dataResultJSonObject);
                                        LogHeader.shared.info("Parsing Document Liveness Response for back side...", LogPeriod.preProcess);
                                        documentLivenessResponseBackSide = parseDocumentLivenessResponse(CardRecognizerObject.this, documentLivenessPipelineResultBackSide, dataResultJSonObject);
                                    }
                                }
                            } else {
                                LogHeader.shared.info("Document liveness back side is null", LogPeriod.onProcess);
                            }
                        }
                        /** Document Liveness Parsing End **/
                        // endregion

                        if (documentLivenessResponseFront == null && documentLivenessResponseBackSide == null) {
                            // Fails only when neither side produced a liveness response.
                            LogHeader.shared.error("Document liveness response is empty for both sides!",
                                    LogPeriod.postProcess);

                            recognizer.onFailure("Document liveness response is empty for both sides!");
                            return;
                        }

                        // region
                        /* Error Handling */
                        String errorCode;
                        // The front error code wins over the back one, and an empty code counts as
                        // no error.
                        if (documentLivenessPipelineResult != null) {
                            if (documentLivenessPipelineResult.getErrorCode() != null &&
                                    !documentLivenessPipelineResult.getErrorCode().isEmpty()) {

                                errorCode = documentLivenessPipelineResult.getErrorCode();
                                if (errorCode.equals(activity.getResources()
                                        .getString(R.string.ERR_DOCUMENT_LIVENESS_DOCUMENT_PHOTO_NOT_FOUND))) {
                                    LogHeader.shared.error(activity.getResources()
                                                    .getString(R.string.ERR_DOCUMENT_LIVENESS_DOCUMENT_PHOTO_NOT_FOUND),
                                            LogPeriod.postProcess);

                                    recognizer.onFailure(activity.getResources()
                                            .getString(R.string.ERR_DOCUMENT_LIVENESS_DOCUMENT_PHOTO_NOT_FOUND));
                                } else if (errorCode.equals(activity.getResources()
                                        .getString(R.string.ERR_DOCUMENT_LIVENESS_THRESHOLD_ERROR))) {
                                    LogHeader.shared.error(activity.getResources()
                                                    .getString(R.string.ERR_DOCUMENT_LIVENESS_THRESHOLD_ERROR),
                                            LogPeriod.postProcess);

                                    recognizer.onFailure(activity.getResources()
                                            .getString(R.string.ERR_DOCUMENT_LIVENESS_THRESHOLD_ERROR));
                                } else {
                                    LogHeader.shared.error(errorCode, LogPeriod.postProcess);
                                    recognizer.onFailure(errorCode);
                                }
                                return;
                            }
                        }
                        // Reached only when the front side has no error code to report.
                        if (documentLivenessPipelineResultBackSide != null) {
                            if (documentLivenessPipelineResultBackSide.getErrorCode() != null &&
                                    !documentLivenessPipelineResultBackSide.getErrorCode().isEmpty()) {

                                String ocrAndDocumentErrorCode = documentLivenessPipelineResultBackSide.getErrorCode();
                                errorCode = ocrAndDocumentErrorCode;

                                Log.i("CardRecognizerObject", "ocrAndDocumentErrorCode is: " + ocrAndDocumentErrorCode);

                                if (ocrAndDocumentErrorCode.equals(activity.getResources()
                                        .getString(R.string.ERR_DOCUMENT_LIVENESS_DOCUMENT_PHOTO_NOT_FOUND))) {

                                    LogHeader.shared.error(activity.getResources()
                                                    .getString(R.string.ERR_DOCUMENT_LIVENESS_DOCUMENT_PHOTO_NOT_FOUND),
                                            LogPeriod.postProcess);

                                    recognizer.onFailure(activity.getResources()
                                            .getString(R.string.ERR_DOCUMENT_LIVENESS_DOCUMENT_PHOTO_NOT_FOUND));
                                } else if (ocrAndDocumentErrorCode.equals(activity.getResources()
                                        .getString(R.string.ERR_DOCUMENT_LIVENESS_THRESHOLD_ERROR))) {

                                    LogHeader.shared.error(activity.getResources()
                                                    .getString(R.string.ERR_DOCUMENT_LIVENESS_THRESHOLD_ERROR),
                                            LogPeriod.postProcess);

                                    recognizer.onFailure(activity.getResources()
                                            .getString(R.string.ERR_DOCUMENT_LIVENESS_THRESHOLD_ERROR));
                                } else {
                                    LogHeader.shared.error(errorCode, LogPeriod.postProcess);
                                    recognizer.onFailure(errorCode);
                                }
                                return;
                            }
                        }
                        /* Error Handling End */
                        // endregion

                        OCRAndDocumentLivenessResponse ocrAndDocumentLivenessResponse =
                                new OCRAndDocumentLivenessResponse(false, cardOCRMessage,
                                        documentLivenessResponseFront, documentLivenessResponseBackSide, null);

                        /* Sending parsing data to user. */
                        recognizer.didFinishOcrAndDocumentLivenessCheck(ocrAndDocumentLivenessResponse);
                        /** OCR and DOCUMENT LIVENESS END **/
                        // endregion
                    } else {
                        JsonObject cardOCRMessageJSonObject;
                        JsonElement cardOCRMessageJSonElement;
                        CardOCRMessage cardOCRMessage = null;

                        // Plain OCR branch. The reply shape is response, then data, one level
                        // shallower than the combined flow.
                        cardOCRMessageJSonElement = JsonParser.parseString(serverResponse);
                        cardOCRMessageJSonObject = cardOCRMessageJSonElement.getAsJsonObject();
                        boolean containsData = cardOCRMessageJSonObject.has("response");

                        if (containsData && !cardOCRMessageJSonObject.get("response").isJsonNull()) {
                            JsonObject cardOcrResponseObject = cardOCRMessageJSonObject.getAsJsonObject("response");

                            // A missing or null data object fails with this fixed text.
                            if (!cardOcrResponseObject.has("data") ||
                                    cardOcrResponseObject.get("data").isJsonNull()) {
                                recognizer.onFailure("response is null!");
                                return;
                            }

                            JsonObject dataObjectElement = cardOcrResponseObject.getAsJsonObject("data");

                            // An ERR_OCCURED entry inside data takes priority over every field. It
                            // is read with getAsString, so the raw error text, without JSON
                            // quotes, reaches onFailure.
                            if (dataObjectElement.has(String.valueOf(ParamsKeyEnum.ERR_OCCURED.getId())) &&
                                    !dataObjectElement.get(String.valueOf(ParamsKeyEnum.ERR_OCCURED.getId())).isJsonNull()) {
                                recognizer.onFailure(dataObjectElement.get(String.valueOf(ParamsKeyEnum.ERR_OCCURED.getId())).getAsString());
                                return;
                            }

                            // Uses the same four helpers as the combined flows, on the data object
                            // directly.
                            cardOCRMessage = parseCardOCRMessage(CardRecognizerObject.this, dataObjectElement);
                            IDCardOCRResponse idCardOCRResponse = parseIdCardOCRResponse(CardRecognizerObject.this, dataObjectElement);
                            cardOCRMessage.setIdCardOCRResponse(idCardOCRResponse);
                            MRZCheckResponse mrzCheckResponse = parseMrzCheckResponse(CardRecognizerObject.this, dataObjectElement);
                            cardOCRMessage.setMrzCheckResponse(mrzCheckResponse);
                            DriverLicenceOCRResponse driverLicenceOCRResponse = parseDriverLicenceOCRResponse(CardRecognizerObject.this, dataObjectElement);
                            cardOCRMessage.setDriverLicenceOCRResponse(driverLicenceOCRResponse);

                            cardOCRMessage.setFailed(false);
                        }

                        // By this point the earlier checks have returned for every case that would
                        // leave cardOCRMessage null, so onResult receives a filled message.
                        recognizer.onResult(cardOCRMessage);
                    }
                } catch (Exception e) {
                    Log.e("CardRecognizerObject", "SEND DATA TO OCR SERVICE: Error occured while parsing server response: ", e);
                    // As in the other flows, only a direct SocketTimeoutException counts as a
                    // timeout; everything else, including exceptions from onResult, maps to
                    // ERR_UNKNOWN.
                    if (e instanceof SocketTimeoutException) {
                        // on server time out exception
                        recognizer.onFailure(activity.getResources()
                                .getString(R.string.ERR_SERVER_TIMEOUT_EXCEPTION));
                        return;
                    } else {
                        // on other unknown exception
                        recognizer.onFailure(activity.getResources()
                                .getString(R.string.ERR_UNKNOWN));
                        return;
                    }
                }
            }

            @Override
            public void errorResponse(Throwable t) {
                // Connection failure before any body; uses the same timeout-or-unknown mapping as
                // the catch above.
                Log.e("CardRecognizerObject", "SEND DATA TO OCR SERVICE: Error occured while connecting to server", t);

                if (t instanceof SocketTimeoutException) {
                    // on server time out exception
                    recognizer.onFailure(activity.getResources()
                            .getString(R.string.ERR_SERVER_TIMEOUT_EXCEPTION));
                    return;
                } else {
                    // on other unknown exception
                    recognizer.onFailure(activity.getResources()
                            .getString(R.string.ERR_UNKNOWN));
                    return;
                }
            }
        });
    }

    /**
     * Copies each key that is present with a non-null value from the flat data object into a new
     * CardOCRMessage as text. Absent keys leave that setter uncalled. Unlike the MRZ and
     * driver-licence helpers, it never returns null, even when no key matched. getAsString turns
     * numbers and booleans into text, but an object value throws into the caller's catch.
     */
    public static CardOCRMessage parseCardOCRMessage(CardRecognizerObject recognizerObject, JsonObject dataObjectElement) {
        // region
        /** OCR Parsing **/
        CardOCRMessage cardOCRMessage = new CardOCRMessage();

        // Every field uses the same guard: JsonParamPresence and JsonParamNull, keyed by the enum
        // constant, then a read by the id text. The guard and the read must name the same
        // constant.
        if (JsonParamPresence.hasParam(ParamsKeyEnum.IMAGE_FILE, dataObjectElement) &&
                !JsonParamNull.isNullParam(ParamsKeyEnum.IMAGE_FILE, dataObjectElement)) {
            cardOCRMessage.setFcaseImg(dataObjectElement.get(String.valueOf(ParamsKeyEnum.IMAGE_FILE.getId())).getAsString());
        }

        if (JsonParamPresence.hasParam(ParamsKeyEnum.FIRST_NAME, dataObjectElement) &&
                !JsonParamNull.isNullParam(ParamsKeyEnum.FIRST_NAME, dataObjectElement)) {
            cardOCRMessage.setName(dataObjectElement.get(String.valueOf(ParamsKeyEnum.FIRST_NAME.getId())).getAsString());
        }

        if (JsonParamPresence.hasParam(ParamsKeyEnum.LAST_NAME, dataObjectElement) &&
                !JsonParamNull.isNullParam(ParamsKeyEnum.LAST_NAME, dataObjectElement)) {
            cardOCRMessage.setSurname(dataObjectElement.get(String.valueOf(ParamsKeyEnum.LAST_NAME.getId())).getAsString());
        }

        if (JsonParamPresence.hasParam(ParamsKeyEnum.IDENTITY_NO, dataObjectElement) &&
                !JsonParamNull.isNullParam(ParamsKeyEnum.IDENTITY_NO, dataObjectElement)) {
            cardOCRMessage.setIdentityNo(dataObjectElement.get(String.valueOf(ParamsKeyEnum.IDENTITY_NO.getId())).getAsString());
        }

        if (JsonParamPresence.hasParam(ParamsKeyEnum.BIRTH_DATE, dataObjectElement) &&
                !JsonParamNull.isNullParam(ParamsKeyEnum.BIRTH_DATE, dataObjectElement)) {
            cardOCRMessage.setBirthDate(dataObjectElement.get(String.valueOf(ParamsKeyEnum.BIRTH_DATE.getId())).getAsString());
        }

        if (JsonParamPresence.hasParam(ParamsKeyEnum.GENDER, dataObjectElement) &&
                !JsonParamNull.isNullParam(ParamsKeyEnum.GENDER, dataObjectElement)) {
            cardOCRMessage.setGender(dataObjectElement.get(String.valueOf(ParamsKeyEnum.GENDER.getId())).getAsString());
        }

        if (JsonParamPresence.hasParam(ParamsKeyEnum.NATIONALITY, dataObjectElement) &&
                !JsonParamNull.isNullParam(ParamsKeyEnum.NATIONALITY, dataObjectElement)) {
            cardOCRMessage.setNationality(dataObjectElement.get(String.valueOf(ParamsKeyEnum.NATIONALITY.getId())).getAsString());
        }

        if (JsonParamPresence.hasParam(ParamsKeyEnum.USER_ID, dataObjectElement) &&
                !JsonParamNull.isNullParam(ParamsKeyEnum.USER_ID, dataObjectElement)) {
            cardOCRMessage.setUserId(dataObjectElement.get(String.valueOf(ParamsKeyEnum.USER_ID.getId())).getAsString());
        }

        if (JsonParamPresence.hasParam(ParamsKeyEnum.DATE_OF_EXPIRY, dataObjectElement) &&
                !JsonParamNull.isNullParam(ParamsKeyEnum.DATE_OF_EXPIRY, dataObjectElement)) {
            cardOCRMessage.setExpireDate(dataObjectElement.get(String.valueOf(ParamsKeyEnum.DATE_OF_EXPIRY.getId())).getAsString());
        }

        if (JsonParamPresence.hasParam(ParamsKeyEnum.IMAGE_PATH, dataObjectElement) &&
                !JsonParamNull.isNullParam(ParamsKeyEnum.IMAGE_PATH, dataObjectElement)) {
            cardOCRMessage.setImgPath(dataObjectElement.get(String.valueOf(ParamsKeyEnum.IMAGE_PATH.getId())).getAsString());
        }

        if (JsonParamPresence.hasParam(ParamsKeyEnum.MRZ_STRING, dataObjectElement) &&
                !JsonParamNull.isNullParam(ParamsKeyEnum.MRZ_STRING, dataObjectElement)) {
            cardOCRMessage.setMrzString(dataObjectElement.get(String.valueOf(ParamsKeyEnum.MRZ_STRING.getId())).getAsString());
        }

        if (JsonParamPresence.hasParam(ParamsKeyEnum.DOCUMENT_TYPE, dataObjectElement) &&
                !JsonParamNull.isNullParam(ParamsKeyEnum.DOCUMENT_TYPE, dataObjectElement)) {
            cardOCRMessage.setDocumentType(dataObjectElement.get(String.valueOf(ParamsKeyEnum.DOCUMENT_TYPE.getId())).getAsString());
        }

        if (JsonParamPresence.hasParam(ParamsKeyEnum.DOCUMENT_COUNTRY, dataObjectElement) &&
                !JsonParamNull.isNullParam(ParamsKeyEnum.DOCUMENT_COUNTRY, dataObjectElement)) {
            cardOCRMessage.setDocumentCountry(dataObjectElement.get(String.valueOf(ParamsKeyEnum.DOCUMENT_COUNTRY.getId())).getAsString());
        }

        if (JsonParamPresence.hasParam(ParamsKeyEnum.DOCUMENT_ID, dataObjectElement) &&
                !JsonParamNull.isNullParam(ParamsKeyEnum.DOCUMENT_ID, dataObjectElement)) {
            cardOCRMessage.setDocumentId(dataObjectElement.get(String.valueOf(ParamsKeyEnum.DOCUMENT_ID.getId())).getAsString());
        }

        if (JsonParamPresence.hasParam(ParamsKeyEnum.DOCUMENT_ISSUER, dataObjectElement) &&
                !JsonParamNull.isNullParam(ParamsKeyEnum.DOCUMENT_ISSUER, dataObjectElement)) {
            cardOCRMessage.setDocumentIssuer(dataObjectElement.get(String.valueOf(ParamsKeyEnum.DOCUMENT_ISSUER.getId())).getAsString());
        }

        if (JsonParamPresence.hasParam(ParamsKeyEnum.MOTHER_NAME, dataObjectElement) &&
                !JsonParamNull.isNullParam(ParamsKeyEnum.MOTHER_NAME, dataObjectElement)) {
            cardOCRMessage.setMotherName(dataObjectElement.get(String.valueOf(ParamsKeyEnum.MOTHER_NAME.getId())).getAsString());
        }

        if (JsonParamPresence.hasParam(ParamsKeyEnum.FATHER_NAME, dataObjectElement) &&
                !JsonParamNull.isNullParam(ParamsKeyEnum.FATHER_NAME, dataObjectElement)) {
            cardOCRMessage.setFatherName(dataObjectElement.get(String.valueOf(ParamsKeyEnum.FATHER_NAME.getId())).getAsString());
        }

        if (JsonParamPresence.hasParam(ParamsKeyEnum.DATE_OF_ISSUE, dataObjectElement) &&
                !JsonParamNull.isNullParam(ParamsKeyEnum.DATE_OF_ISSUE, dataObjectElement)) {
            cardOCRMessage.setDateOfIssue(dataObjectElement.get(String.valueOf(ParamsKeyEnum.DATE_OF_ISSUE.getId())).getAsString());
        }

        // Flags such as these existence checks are kept as strings, so a JSON true arrives as
        // "true" and a number 1 as "1".
        if (JsonParamPresence.hasParam(ParamsKeyEnum.OCR_PHOTO_EXISTS, dataObjectElement) &&
                !JsonParamNull.isNullParam(ParamsKeyEnum.OCR_PHOTO_EXISTS, dataObjectElement)) {
            cardOCRMessage.setOcrPhotoExists(dataObjectElement.get(String.valueOf(ParamsKeyEnum.OCR_PHOTO_EXISTS.getId())).getAsString());
        }

        if (JsonParamPresence.hasParam(ParamsKeyEnum.OCR_SIGNATURE_EXISTS, dataObjectElement) &&
                !JsonParamNull.isNullParam(ParamsKeyEnum.OCR_SIGNATURE_EXISTS, dataObjectElement)) {
            cardOCRMessage.setOcrSignatureExists(dataObjectElement.get(String.valueOf(ParamsKeyEnum.OCR_SIGNATURE_EXISTS.getId())).getAsString());
        }

        if (JsonParamPresence.hasParam(ParamsKeyEnum.OCR_HIDDEN_PHOTO_EXISTS, dataObjectElement) &&
                !JsonParamNull.isNullParam(ParamsKeyEnum.OCR_HIDDEN_PHOTO_EXISTS, dataObjectElement)) {
            cardOCRMessage.setOcrHiddenPhotoExists(dataObjectElement.get(String.valueOf(ParamsKeyEnum.OCR_HIDDEN_PHOTO_EXISTS.getId())).getAsString());
        }

        if (JsonParamPresence.hasParam(ParamsKeyEnum.OCR_PHOTO_CHEAT, dataObjectElement) &&
                !JsonParamNull.isNullParam(ParamsKeyEnum.OCR_PHOTO_CHEAT, dataObjectElement)) {
            cardOCRMessage.setOcrPhotoCheat(dataObjectElement.get(String.valueOf(ParamsKeyEnum.OCR_PHOTO_CHEAT.getId())).getAsString());
        }

        if (JsonParamPresence.hasParam(ParamsKeyEnum.OCR_DOCUMENT_EXPIRED, dataObjectElement) &&
                !JsonParamNull.isNullParam(ParamsKeyEnum.OCR_DOCUMENT_EXPIRED, dataObjectElement)) {
            cardOCRMessage.setOcrDocumentExpired(dataObjectElement.get(String.valueOf(ParamsKeyEnum.OCR_DOCUMENT_EXPIRED.getId())).getAsString());
        }

        if (JsonParamPresence.hasParam(ParamsKeyEnum.OCR_ID_VALID, dataObjectElement) &&
                !JsonParamNull.isNullParam(ParamsKeyEnum.OCR_ID_VALID, dataObjectElement)) {
            cardOCRMessage.setOcrIdValid(dataObjectElement.get(String.valueOf(ParamsKeyEnum.OCR_ID_VALID.getId())).getAsString());
        }

        if (JsonParamPresence.hasParam(ParamsKeyEnum.OCR_VALIDATION_STRING, dataObjectElement) &&
                !JsonParamNull.isNullParam(ParamsKeyEnum.OCR_VALIDATION_STRING, dataObjectElement)) {
            cardOCRMessage.setOcrValidationString(dataObjectElement.get(String.valueOf(ParamsKeyEnum.OCR_VALIDATION_STRING.getId())).getAsString());
        }

        if (JsonParamPresence.hasParam(ParamsKeyEnum.BARCODE_DATA_EXISTS, dataObjectElement) &&
                !JsonParamNull.isNullParam(ParamsKeyEnum.BARCODE_DATA_EXISTS, dataObjectElement)) {
            // BARCODE_DATA_EXISTS goes to the card message, while BARCODE_DATA itself is parsed
            // into the MRZ result.
            cardOCRMessage.setBarcodeDataExists(dataObjectElement.get(String.valueOf(ParamsKeyEnum.BARCODE_DATA_EXISTS.getId())).getAsString());
        }
        /** OCR Parsing End **/
        // endregion
        return cardOCRMessage;
    }

    /**
     * Returns null, so every caller stores null as the ID card part, whatever data holds.
     */
    public static IDCardOCRResponse parseIdCardOCRResponse(CardRecognizerObject recognizerObject, JsonObject dataObjectElement) {
        // region
        /** ID Card Parsing **/
        // ID card fields are not parsed; the result is always empty
        LogHeader.shared.info("ID Card OCR Response is empty", LogPeriod.postProcess);
        return null;
        /** ID Card Parsing End **/
        // endregion
    }

    /**
     * Collects the MRZ, checksum, barcode and chip keys into one MRZCheckResponse using the same
     * present-and-not-null guard. It returns null when none of them matched, so callers store null
     * instead of an empty object.
     */
    public static MRZCheckResponse parseMrzCheckResponse(CardRecognizerObject recognizerObject, JsonObject dataObjectElement) {
        // region
        /** MRZ Check Parsing **/
        MRZCheckResponse mrzCheckResponse = new MRZCheckResponse();
        // Flips to false on the first stored key. It stays true only if every key is absent or
        // null.
        boolean isMrzCheckResponseEmpty = true;

        if (JsonParamPresence.hasParam(ParamsKeyEnum.MRZ_BIRTH_DATE, dataObjectElement) &&
                !JsonParamNull.isNullParam(ParamsKeyEnum.MRZ_BIRTH_DATE, dataObjectElement)) {
            mrzCheckResponse.setMrzBirthDate(dataObjectElement.get(String.valueOf(ParamsKeyEnum.MRZ_BIRTH_DATE.getId())).getAsString());
            isMrzCheckResponseEmpty = false;
        }

        if (JsonParamPresence.hasParam(ParamsKeyEnum.MRZ_BIRTH_DATE_HASH, dataObjectElement) &&
                !JsonParamNull.isNullParam(ParamsKeyEnum.MRZ_BIRTH_DATE_HASH, dataObjectElement)) {
            mrzCheckResponse.setMrzBirthDateHash(dataObjectElement.get(String.valueOf(ParamsKeyEnum.MRZ_BIRTH_DATE_HASH.getId())).getAsString());
            isMrzCheckResponseEmpty = false;
        }

        if (JsonParamPresence.hasParam(ParamsKeyEnum.MRZ_COUNTRY, dataObjectElement) &&
                !JsonParamNull.isNullParam(ParamsKeyEnum.MRZ_COUNTRY, dataObjectElement)) {
            mrzCheckResponse.setMrzCountry(dataObjectElement.get(String.valueOf(ParamsKeyEnum.MRZ_COUNTRY.getId())).getAsString());
            isMrzCheckResponseEmpty = false;
        }

        if (JsonParamPresence.hasParam(ParamsKeyEnum.MRZ_DOCUMENT_NUMBER, dataObjectElement) &&
                !JsonParamNull.isNullParam(ParamsKeyEnum.MRZ_DOCUMENT_NUMBER, dataObjectElement)) {
            mrzCheckResponse.setMrzDocumentNumber(dataObjectElement.get(String.valueOf(ParamsKeyEnum.MRZ_DOCUMENT_NUMBER.getId())).getAsString());
            isMrzCheckResponseEmpty = false;
        }

        if (JsonParamPresence.hasParam(ParamsKeyEnum.MRZ_DOCUMENT_NUMBER_HASH, dataObjectElement) &&
                !JsonParamNull.isNullParam(ParamsKeyEnum.MRZ_DOCUMENT_NUMBER_HASH, dataObjectElement)) {
            mrzCheckResponse.setMrzDocumentNumberHash(dataObjectElement.get(String.valueOf(ParamsKeyEnum.MRZ_DOCUMENT_NUMBER_HASH.getId())).getAsString());
            isMrzCheckResponseEmpty = false;
        }

        if (JsonParamPresence.hasParam(ParamsKeyEnum.MRZ_DOCUMENT_TYPE, dataObjectElement) &&
                !JsonParamNull.isNullParam(ParamsKeyEnum.MRZ_DOCUMENT_TYPE, dataObjectElement)) {
            mrzCheckResponse.setMrzDocumentType(dataObjectElement.get(String.valueOf(ParamsKeyEnum.MRZ_DOCUMENT_TYPE.getId())).getAsString());
            isMrzCheckResponseEmpty = false;
        }

        if (JsonParamPresence.hasParam(ParamsKeyEnum.MRZ_EXPIRY_DATE, dataObjectElement) &&
                !JsonParamNull.isNullParam(ParamsKeyEnum.MRZ_EXPIRY_DATE, dataObjectElement)) {
            mrzCheckResponse.setMrzExpiryDate(dataObjectElement.get(String.valueOf(ParamsKeyEnum.MRZ_EXPIRY_DATE.getId())).getAsString());
            isMrzCheckResponseEmpty = false;
        }

        if (JsonParamPresence.hasParam(ParamsKeyEnum.MRZ_EXPIRY_DATE_HASH, dataObjectElement) &&
                !JsonParamNull.isNullParam(ParamsKeyEnum.MRZ_EXPIRY_DATE_HASH, dataObjectElement)) {
            mrzCheckResponse.setMrzExpiryDateHash(dataObjectElement.get(String.valueOf(ParamsKeyEnum.MRZ_EXPIRY_DATE_HASH.getId())).getAsString());
            isMrzCheckResponseEmpty = false;
        }

        if (JsonParamPresence.hasParam(ParamsKeyEnum.MRZ_FINAL_HASH, dataObjectElement) &&
                !JsonParamNull.isNullParam(ParamsKeyEnum.MRZ_FINAL_HASH, dataObjectElement)) {
            mrzCheckResponse.setMrzFinalHash(dataObjectElement.get(String.valueOf(ParamsKeyEnum.MRZ_FINAL_HASH.getId())).getAsString());
            isMrzCheckResponseEmpty = false;
        }

        if (JsonParamPresence.hasParam(ParamsKeyEnum.MRZ_NAME, dataObjectElement) &&
                !JsonParamNull.isNullParam(ParamsKeyEnum.MRZ_NAME, dataObjectElement)) {
            mrzCheckResponse.setMrzName(dataObjectElement.get(String.valueOf(ParamsKeyEnum.MRZ_NAME.getId())).getAsString());
            isMrzCheckResponseEmpty = false;
        }

        if (JsonParamPresence.hasParam(ParamsKeyEnum.MRZ_NATIONALITY, dataObjectElement) &&
                !JsonParamNull.isNullParam(ParamsKeyEnum.MRZ_NATIONALITY, dataObjectElement)) {
            mrzCheckResponse.setMrzNationality(dataObjectElement.get(String.valueOf(ParamsKeyEnum.MRZ_NATIONALITY.getId())).getAsString());
            isMrzCheckResponseEmpty = false;
        }

        if (JsonParamPresence.hasParam(ParamsKeyEnum.MRZ_OPTIONAL_DATA, dataObjectElement) &&
                !JsonParamNull.isNullParam(ParamsKeyEnum.MRZ_OPTIONAL_DATA, dataObjectElement)) {
            mrzCheckResponse.setMrzOptionalData(dataObjectElement.get(String.valueOf(ParamsKeyEnum.MRZ_OPTIONAL_DATA.getId())).getAsString());
            isMrzCheckResponseEmpty = false;
        }

        if (JsonParamPresence.hasParam(ParamsKeyEnum.MRZ_SEX, dataObjectElement) &&
                !JsonParamNull.isNullParam(ParamsKeyEnum.MRZ_SEX, dataObjectElement)) {
            mrzCheckResponse.setMrzSex(dataObjectElement.get(String.valueOf(ParamsKeyEnum.MRZ_SEX.getId())).getAsString());
            isMrzCheckResponseEmpty = false;
        }

        if (JsonParamPresence.hasParam(ParamsKeyEnum.MRZ_SURNAME, dataObjectElement) &&
                !JsonParamNull.isNullParam(ParamsKeyEnum.MRZ_SURNAME, dataObjectElement)) {
            mrzCheckResponse.setMrzSurname(dataObjectElement.get(String.valueOf(ParamsKeyEnum.MRZ_SURNAME.getId())).getAsString());
            isMrzCheckResponseEmpty = false;
        }

        // BARCODE_DATA and CHIP_EXISTS are stored on the MRZ result despite having no MRZ prefix.
        // Either one alone is enough to make the result non-null.
        if (JsonParamPresence.hasParam(ParamsKeyEnum.BARCODE_DATA, dataObjectElement) &&
                !JsonParamNull.isNullParam(ParamsKeyEnum.BARCODE_DATA, dataObjectElement)) {
            mrzCheckResponse.setBarcodeData(dataObjectElement.get(String.valueOf(ParamsKeyEnum.BARCODE_DATA.getId())).getAsString());
            isMrzCheckResponseEmpty = false;
        }

        if (JsonParamPresence.hasParam(ParamsKeyEnum.MRZ_DIGIT_CHECK_SUM, dataObjectElement) &&
                !JsonParamNull.isNullParam(ParamsKeyEnum.MRZ_DIGIT_CHECK_SUM, dataObjectElement)) {
            mrzCheckResponse.setMrzDigitCheckSum(dataObjectElement.get(String.valueOf(ParamsKeyEnum.MRZ_DIGIT_CHECK_SUM.getId())).getAsString());
            isMrzCheckResponseEmpty = false;
        }

        if (JsonParamPresence.hasParam(ParamsKeyEnum.MRZ_OCR_DATA_MATCH, dataObjectElement) &&
                !JsonParamNull.isNullParam(ParamsKeyEnum.MRZ_OCR_DATA_MATCH, dataObjectElement)) {
            mrzCheckResponse.setMrzOcrDataMatch(dataObjectElement.get(String.valueOf(ParamsKeyEnum.MRZ_OCR_DATA_MATCH.getId())).getAsString());
            isMrzCheckResponseEmpty = false;
        }

        if (JsonParamPresence.hasParam(ParamsKeyEnum.CHIP_EXISTS, dataObjectElement) &&
                !JsonParamNull.isNullParam(ParamsKeyEnum.CHIP_EXISTS, dataObjectElement)) {
            mrzCheckResponse.setChipExists(dataObjectElement.get(String.valueOf(ParamsKeyEnum.CHIP_EXISTS.getId())).getAsString());
            isMrzCheckResponseEmpty = false;
        }

        if (JsonParamPresence.hasParam(ParamsKeyEnum.MRZ_DATA_EXISTS, dataObjectElement) &&
                !JsonParamNull.isNullParam(ParamsKeyEnum.MRZ_DATA_EXISTS, dataObjectElement)) {
            mrzCheckResponse.setMrzDataExists(dataObjectElement.get(String.valueOf(ParamsKeyEnum.MRZ_DATA_EXISTS.getId())).getAsString());
            isMrzCheckResponseEmpty = false;
        }

        // The four digit-check calc-result keys map to setters named ChecksumVerified, so key and
        // setter names differ when tracing a field.
        if (JsonParamPresence.hasParam(ParamsKeyEnum.MRZ_BIRTH_DATE_DIGIT_CHECK_CALC_RESULT, dataObjectElement) &&
                !JsonParamNull.isNullParam(ParamsKeyEnum.MRZ_BIRTH_DATE_DIGIT_CHECK_CALC_RESULT, dataObjectElement)) {
            mrzCheckResponse.setMrzBirthDateChecksumVerified(dataObjectElement.get(String.valueOf(ParamsKeyEnum.MRZ_BIRTH_DATE_DIGIT_CHECK_CALC_RESULT.getId())).getAsString());
            isMrzCheckResponseEmpty = false;
        }

        if (JsonParamPresence.hasParam(ParamsKeyEnum.MRZ_DOC_NUMBER_DIGIT_CHECK_CALC_RESULT, dataObjectElement) &&
                !JsonParamNull.isNullParam(ParamsKeyEnum.MRZ_DOC_NUMBER_DIGIT_CHECK_CALC_RESULT, dataObjectElement)) {
            mrzCheckResponse.setMrzDocumentNoChecksumVerified(dataObjectElement.get(String.valueOf(ParamsKeyEnum.MRZ_DOC_NUMBER_DIGIT_CHECK_CALC_RESULT.getId())).getAsString());
            isMrzCheckResponseEmpty = false;
        }

        if (JsonParamPresence.hasParam(ParamsKeyEnum.MRZ_EXPIRY_DATE_DIGIT_CHECK_CALC_RESULT, dataObjectElement) &&
                !JsonParamNull.isNullParam(ParamsKeyEnum.MRZ_EXPIRY_DATE_DIGIT_CHECK_CALC_RESULT, dataObjectElement)) {
            mrzCheckResponse.setMrzExpiryDateChecksumVerified(dataObjectElement.get(String.valueOf(ParamsKeyEnum.MRZ_EXPIRY_DATE_DIGIT_CHECK_CALC_RESULT.getId())).getAsString());
            isMrzCheckResponseEmpty = false;
        }

        if (JsonParamPresence.hasParam(ParamsKeyEnum.MRZ_FINAL_HASH_DIGIT_CHECK_CALC_RESULT, dataObjectElement) &&
                !JsonParamNull.isNullParam(ParamsKeyEnum.MRZ_FINAL_HASH_DIGIT_CHECK_CALC_RESULT, dataObjectElement)) {
            mrzCheckResponse.setMrzFinalChecksumVerified(dataObjectElement.get(String.valueOf(ParamsKeyEnum.MRZ_FINAL_HASH_DIGIT_CHECK_CALC_RESULT.getId())).getAsString());
            isMrzCheckResponseEmpty = false;
        }

        // For example, a data object holding only FIRST_NAME and STATE yields a null MRZ result, a
        // driver-licence result holding just the state, and a card message with just the name.
        if (isMrzCheckResponseEmpty) {
            String message = "MRZ Check Response is empty";
            LogHeader.shared.info(message, LogPeriod.postProcess);
            mrzCheckResponse = null;
        } else {
            // The string concatenation calls the model's toString, so the logged text is whatever
            // that method prints.
            String message = "MRZ Check Server Response:\n" + mrzCheckResponse;
            LogHeader.shared.info(message, LogPeriod.postProcess);
        }

        return mrzCheckResponse;
        /** MRZ Check Parsing End **/
        // endregion
    }

    /**
     * Same pattern as the MRZ helper over the licence keys, including the location fields STATE,
     * CITY and DISTRICT. It returns null when none is present with a value.
     */
    public static DriverLicenceOCRResponse parseDriverLicenceOCRResponse(CardRecognizerObject recognizerObject, JsonObject dataObjectElement) {
        // region
        /** Driver Licence OCR Parsing **/
        DriverLicenceOCRResponse driverLicenceOCRResponse = new DriverLicenceOCRResponse();
        // Stays true only when all licence keys are absent or null, which triggers the null return
        // below.
        boolean isDriverLicenceOCRResponseEmpty = true;

        if (JsonParamPresence.hasParam(ParamsKeyEnum.STATE, dataObjectElement) &&
                !JsonParamNull.isNullParam(ParamsKeyEnum.STATE, dataObjectElement)) {
            driverLicenceOCRResponse.setState(dataObjectElement.get(String.valueOf(ParamsKeyEnum.STATE.getId())).getAsString());
            isDriverLicenceOCRResponseEmpty = false;
        }

        if (JsonParamPresence.hasParam(ParamsKeyEnum.OCR_QR_APPROVAL, dataObjectElement) &&
                !JsonParamNull.isNullParam(ParamsKeyEnum.OCR_QR_APPROVAL, dataObjectElement)) {
            driverLicenceOCRResponse.setOcrQrApproval(dataObjectElement.get(String.valueOf(ParamsKeyEnum.OCR_QR_APPROVAL.getId())).getAsString());
            isDriverLicenceOCRResponseEmpty = false;
        }

        if (JsonParamPresence.hasParam(ParamsKeyEnum.OCR_QR_LICENCE_ID, dataObjectElement) &&
                !JsonParamNull.isNullParam(ParamsKeyEnum.OCR_QR_LICENCE_ID, dataObjectElement)) {
            driverLicenceOCRResponse.setOcrQrLicenceId(dataObjectElement.get(String.valueOf(ParamsKeyEnum.OCR_QR_LICENCE_ID.getId())).getAsString());
            isDriverLicenceOCRResponseEmpty = false;
        }

        if (JsonParamPresence.hasParam(ParamsKeyEnum.OCR_QR_IDENTITY_NO, dataObjectElement) &&
                !JsonParamNull.isNullParam(ParamsKeyEnum.OCR_QR_IDENTITY_NO, dataObjectElement)) {
            driverLicenceOCRResponse.setOcrQrIdentityNo(dataObjectElement.get(String.valueOf(ParamsKeyEnum.OCR_QR_IDENTITY_NO.getId())).getAsString());
            isDriverLicenceOCRResponseEmpty = false;
        }

        if (JsonParamPresence.hasParam(ParamsKeyEnum.OCR_QR_IDENTITY_NO_CHECK, dataObjectElement) &&
                !JsonParamNull.isNullParam(ParamsKeyEnum.OCR_QR_IDENTITY_NO_CHECK, dataObjectElement)) {
            driverLicenceOCRResponse.setOcrQrIdentityNoCheck(dataObjectElement.get(String.valueOf(ParamsKeyEnum.OCR_QR_IDENTITY_NO_CHECK.getId())).getAsString());
            isDriverLicenceOCRResponseEmpty = false;
        }

        if (JsonParamPresence.hasParam(ParamsKeyEnum.OCR_QR_LICENCE_ID_CHECK, dataObjectElement) &&
                !JsonParamNull.isNullParam(ParamsKeyEnum.OCR_QR_LICENCE_ID_CHECK, dataObjectElement)) {
            driverLicenceOCRResponse.setOcrQrLicenceIdCheck(dataObjectElement.get(String.valueOf(ParamsKeyEnum.OCR_QR_LICENCE_ID_CHECK.getId())).getAsString());
            isDriverLicenceOCRResponseEmpty = false;
        }

        if (JsonParamPresence.hasParam(ParamsKeyEnum.OCR_LICENCE_TYPE, dataObjectElement) &&
                !JsonParamNull.isNullParam(ParamsKeyEnum.OCR_LICENCE_TYPE, dataObjectElement)) {
            driverLicenceOCRResponse.setOcrLicenceType(dataObjectElement.get(String.valueOf(ParamsKeyEnum.OCR_LICENCE_TYPE.getId())).getAsString());
            isDriverLicenceOCRResponseEmpty = false;
        }

        if (JsonParamPresence.hasParam(ParamsKeyEnum.CITY, dataObjectElement) &&
                !JsonParamNull.isNullParam(ParamsKeyEnum.CITY, dataObjectElement)) {
            driverLicenceOCRResponse.setCity(dataObjectElement.get(String.valueOf(ParamsKeyEnum.CITY.getId())).getAsString());
            isDriverLicenceOCRResponseEmpty = false;
        }

        if (JsonParamPresence.hasParam(ParamsKeyEnum.DISTRICT, dataObjectElement) &&
                !JsonParamNull.isNullParam(ParamsKeyEnum.DISTRICT, dataObjectElement)) {
            driverLicenceOCRResponse.setDistrict(dataObjectElement.get(String.valueOf(ParamsKeyEnum.DISTRICT.getId())).getAsString());
            isDriverLicenceOCRResponseEmpty = false;
        }

        // Empty becomes null, matching the MRZ helper, so callers distinguish no licence data from
        // partial data.
        if (isDriverLicenceOCRResponseEmpty) {
            String message = "Driver Licence OCR Response is empty";
            LogHeader.shared.info(message, LogPeriod.postProcess);
            driverLicenceOCRResponse = null;
        } else {
            String message = "Driver Licence OCR Server Response:\n" + driverLicenceOCRResponse;
            LogHeader.shared.info(message, LogPeriod.postProcess);
        }

        return driverLicenceOCRResponse;
        /** Driver Licence OCR Parsing End **/
        // endregion
    }

    /**
     * Builds one side's pipeline result from that side's data object. It returns null only for a
     * null argument; otherwise it returns an object even when no key matched. A data object of {}
     * therefore yields a result with no error code, which the callers treat as a successful side.
     */
    public static DocumentLivenessPipelineResult parseDocumentLivenessPipelineResult(CardRecognizerObject recognizerObject, JsonObject dataResultJSonObject) {
        DocumentLivenessPipelineResult documentLivenessPipelineResult = null;

        // Every caller checks data for presence and non-null before calling, so this branch is
        // reached only through other callers.
        if (dataResultJSonObject == null) {
            String message = "Document Pipeline Response is empty";
            LogHeader.shared.info(message, LogPeriod.postProcess);
            documentLivenessPipelineResult = null;
        } else {
            documentLivenessPipelineResult = new DocumentLivenessPipelineResult();

            if (JsonParamPresence.hasParam(ParamsKeyEnum.PIPELINE_NAME, dataResultJSonObject) &&
                    !JsonParamNull.isNullParam(ParamsKeyEnum.PIPELINE_NAME, dataResultJSonObject)) {
                documentLivenessPipelineResult.setPipelineName(dataResultJSonObject.get(String.valueOf(ParamsKeyEnum.PIPELINE_NAME.getId())).getAsString());
            }

            if (JsonParamPresence.hasParam(ParamsKeyEnum.CALIBRATION, dataResultJSonObject) &&
                    !JsonParamNull.isNullParam(ParamsKeyEnum.CALIBRATION, dataResultJSonObject)) {
                documentLivenessPipelineResult.setCalibration(dataResultJSonObject.get(String.valueOf(ParamsKeyEnum.CALIBRATION.getId())).getAsString());
            }

            if (JsonParamPresence.hasParam(ParamsKeyEnum.DOCUMENT_LIVENESS_SCORE, dataResultJSonObject) &&
                    !JsonParamNull.isNullParam(ParamsKeyEnum.DOCUMENT_LIVENESS_SCORE, dataResultJSonObject)) {
                documentLivenessPipelineResult.setDocumentLivenessScore(dataResultJSonObject.get(String.valueOf(ParamsKeyEnum.DOCUMENT_LIVENESS_SCORE.getId())).getAsString());
            }

            if (JsonParamPresence.hasParam(ParamsKeyEnum.DOCUMENT_LIVENESS_PROBABILITY, dataResultJSonObject) &&
                    !JsonParamNull.isNullParam(ParamsKeyEnum.DOCUMENT_LIVENESS_PROBABILITY, dataResultJSonObject)) {
                documentLivenessPipelineResult.setDocumentLivenessProbability(dataResultJSonObject.get(String.valueOf(ParamsKeyEnum.DOCUMENT_LIVENESS_PROBABILITY.getId())).getAsString());
            }

            if (JsonParamPresence.hasParam(ParamsKeyEnum.DOCUMENT_STATUS_CODE, dataResultJSonObject) &&
                    !JsonParamNull.isNullParam(ParamsKeyEnum.DOCUMENT_STATUS_CODE, dataResultJSonObject)) {
                documentLivenessPipelineResult.setDocumentStatusCode(dataResultJSonObject.get(String.valueOf(ParamsKeyEnum.DOCUMENT_STATUS_CODE.getId())).getAsString());
            }

            // ERR_OCCURED becomes the error code that the callers' error handling inspects. An
            // empty string stored here counts as no error there.
            if (JsonParamPresence.hasParam(ParamsKeyEnum.ERR_OCCURED, dataResultJSonObject) &&
                    !JsonParamNull.isNullParam(ParamsKeyEnum.ERR_OCCURED, dataResultJSonObject)) {
                documentLivenessPipelineResult.setErrorCode(dataResultJSonObject.get(String.valueOf(ParamsKeyEnum.ERR_OCCURED.getId())).getAsString());
            }

            String message = "Document Pipeline Server Response:\n" + documentLivenessPipelineResult;
            LogHeader.shared.info(message, LogPeriod.postProcess);
        }

        return documentLivenessPipelineResult;
    }

    /**
     * Wraps a pipeline result together with the two aggregate fields read from the same data
     * object. It returns null only for null data.
     */
    public static DocumentLivenessResponse parseDocumentLivenessResponse(CardRecognizerObject recognizerObject,
            DocumentLivenessPipelineResult dlPipelineResult, JsonObject dataResultJSonObject) {

        DocumentLivenessResponse documentLivenessResponse = null;

        if (dataResultJSonObject == null) {
            String message = "Document Liveness Response is empty";
            LogHeader.shared.info(message, LogPeriod.postProcess);
            documentLivenessResponse = null;
        } else {
            documentLivenessResponse = new DocumentLivenessResponse();
            // dlPipelineResult is attached as given, even when null, before the aggregate fields
            // are read, so each side's response carries its own pipeline result.
            documentLivenessResponse.setPipelines(dlPipelineResult);

            // The aggregate probability and the image-quality warnings are kept as text via
            // getAsString, following the same guard as every other field.
            if (JsonParamPresence.hasParam(ParamsKeyEnum.AGGREGATE_DOCUMENT_LIVENESS_PROBABILITY, dataResultJSonObject) &&
                    !JsonParamNull.isNullParam(ParamsKeyEnum.AGGREGATE_DOCUMENT_LIVENESS_PROBABILITY, dataResultJSonObject)) {
                documentLivenessResponse.setAggregateDocumentLivenessProbability(dataResultJSonObject.get(String.valueOf(ParamsKeyEnum.AGGREGATE_DOCUMENT_LIVENESS_PROBABILITY.getId())).getAsString());
            }

            if (JsonParamPresence.hasParam(ParamsKeyEnum.AGGREGATE_DOCUMENT_IMAGE_QUALITY_WARNINGS, dataResultJSonObject) &&
                    !JsonParamNull.isNullParam(ParamsKeyEnum.AGGREGATE_DOCUMENT_IMAGE_QUALITY_WARNINGS, dataResultJSonObject)) {
                documentLivenessResponse.setAggregateDocumentImageQualityWarnings(dataResultJSonObject.get(String.valueOf(ParamsKeyEnum.AGGREGATE_DOCUMENT_IMAGE_QUALITY_WARNINGS.getId())).getAsString());
            }

            // Logged through the model's toString after both aggregate fields have been filled.
            String message = "Document Liveness Server Response:\n" + documentLivenessResponse;
            LogHeader.shared.info(message, LogPeriod.postProcess);
        }

        return documentLivenessResponse;
    }
}
