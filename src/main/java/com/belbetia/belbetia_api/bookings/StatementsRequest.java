/*
 * Fetches a page of statements, parses each element of the JSON array into a Statement with Gson,
 * and then reports the parsed list and its size through OnGetStatementsCallback, with the list
 * first.
 */
package com.belbetia.belbetia_api.bookings;

import com.google.gson.Gson;
import com.belbetia.logger.Log;
import com.belbetia.belbetia_api.ApiErrorListener;
import com.belbetia.belbetia_api.GetJsonArrayRequest;
import com.belbetia.belbetia_app.model.bookings.statements.Statement;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatementsRequest extends GetJsonArrayRequest<Object> {

    /**
     * Here the offset placeholder fills the page parameter and count fills limit, unlike the
     * bookings query, where they keep their own names.
     */
    private static final String URL = "/statements?page={offset}&limit={count}";

    public interface OnGetStatementsCallback {
        void OnStatementsReceived(List<Statement> statements);

        void OnTotalStatementsReceived(int total);
    }

    public StatementsRequest(OnGetStatementsCallback callback, ApiErrorListener errorListener) {

        super(URL, (JSONArray jsonArray) -> {

            Log.functionCall(GetStatementRequest.class);

            List<Statement> statementsList = new ArrayList<>();
            Gson gson = new Gson();
            for (int i = 0; i < jsonArray.length(); ++i) {
                try {
                    JSONObject booking = jsonArray.getJSONObject(i);
                    statementsList.add(gson.fromJson(booking.toString(), Statement.class));
                } catch (Exception ex) {
                    // An element that fails to read or parse is logged and left out, so the list,
                    // and the reported total, can be shorter than the array.
                    Log.e(ex);
                }
            }
            callback.OnStatementsReceived(statementsList);
            callback.OnTotalStatementsReceived(statementsList.size());
        }, errorListener);
    }
}
