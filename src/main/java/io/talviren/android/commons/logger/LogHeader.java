package io.talviren.android.commons.logger;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.talviren.android.commons.interfaces.HttpResponseListener;
import io.talviren.android.commons.service.HttpService;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

/**
 * Session log of one module. Entries are collected while the module runs, and postLog sends them
 * with the result to the server. shared is never null, so any caller can log without a screen.
 */
public class LogHeader {

    public enum Module {
        OCR, HOLOGRAM
    }

    public static LogHeader shared = new LogHeader(Module.OCR);

    private final Module module;
    private final List<LogItem> items = new ArrayList<>();
    private String result;
    private boolean processFailed;

    public LogHeader(Module module) {
        this.module = module;
    }

    public Module getModule() {
        return module;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setProcessFailed(boolean processFailed) {
        this.processFailed = processFailed;
    }

    public void info(String message, LogItem.LogPeriod period) {
        add("info", message, period);
    }

    public void debug(String message, LogItem.LogPeriod period) {
        add("debug", message, period);
    }

    public void error(String message, LogItem.LogPeriod period) {
        add("error", message, period);
    }

    public void error(Throwable throwable, LogItem.LogPeriod period) {
        add("error", String.valueOf(throwable), period);
    }

    private void add(String level, String message, LogItem.LogPeriod period) {
        Log.d("LogHeader", module + " " + level + ": " + message);
        synchronized (items) {
            items.add(new LogItem(level, message, period));
        }
    }

    /**
     * Posts the collected entries with the result, the failed flag and the transaction id to
     * serverURL + "/log/addLog", fire and forget.
     */
    public void postLog(String serverURL, String transactionId, Context context) {
        JsonObject body = new JsonObject();
        body.addProperty("transactionId", transactionId);
        body.addProperty("module", module.name());
        body.addProperty("result", result);
        body.addProperty("failed", processFailed);
        synchronized (items) {
            body.add("items", new Gson().toJsonTree(items));
        }
        new HttpService().postRequestAsync(body.toString(), serverURL + "/log/addLog", new HttpResponseListener() {
            @Override
            public void successResponse(Response response) {
                response.close();
            }

            @Override
            public void errorResponse(Throwable t) {
                Log.w("LogHeader", "Log could not be posted", t);
            }
        });
    }
}
