// Stand-in for the Alexa VSK client library (no public artifact): the request to and the response of the Alexa API endpoint service
// (AAEVS), which names the endpoint to send events to.
package com.amazon.alexa.vsk.clientlib;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class AAEVSGateway {
    static final class AAEVSRequest {
        final String url;
        final String accessToken;

        AAEVSRequest(String url, String accessToken) {
            this.url = url;
            this.accessToken = accessToken;
        }
    }

    static final class AAEVSResponse {
        final int statusCode;
        final List<String> endpoints = new ArrayList<>();
        // Long.MIN_VALUE when the response gave no time to live.
        long ttlMillis = Long.MIN_VALUE;
        String errorMessage;

        AAEVSResponse(int statusCode) {
            this.statusCode = statusCode;
        }
    }

    // Reads the endpoint URLs from the "endpoints" array (or the error "message") of the body, and the time to live in
    // seconds from the expires-after header.
    static AAEVSResponse parseResponse(int statusCode, String body, String expiresAfter) {
        AAEVSResponse response = new AAEVSResponse(statusCode);
        try {
            JSONObject json = new JSONObject(body);
            JSONArray endpoints = json.optJSONArray("endpoints");
            if (endpoints != null) {
                for (int i = 0; i < endpoints.length(); i++) {
                    Object endpoint = endpoints.get(i);
                    response.endpoints.add(endpoint instanceof JSONObject
                            ? ((JSONObject) endpoint).getString("url") : endpoint.toString());
                }
            }
            response.errorMessage = json.optString("message", null);
        } catch (JSONException e) {
            response.errorMessage = "Unreadable response: " + e.getMessage();
        }
        if (expiresAfter != null && !expiresAfter.isEmpty()) {
            try {
                response.ttlMillis = Long.parseLong(expiresAfter.trim()) * 1000L;
            } catch (NumberFormatException e) {
                Log.error("AAEVSGateway", "Bad expires-after header: " + expiresAfter);
            }
        }
        return response;
    }
}
