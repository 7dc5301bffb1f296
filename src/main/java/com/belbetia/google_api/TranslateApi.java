/*
 * Sends a text and a source and target language pair to the Google translation REST service and
 * returns the parsed result as a Translation. translate builds a TranslateResultTask, runs it on
 * AsyncTask's thread pool and blocks on get(), so the calling thread waits for the whole network
 * round trip. The task builds the request URI from the API key and the three inputs, fetches the
 * body with RestTemplate and maps it with Gson. A failure in either the task or the wait gives a
 * Translation built from the inputs. The Locale overloads reduce locales to language codes before
 * delegating.
 */
package com.belbetia.google_api;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.belbetia.google_api.model.Translation;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Locale;

import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public class TranslateApi extends Base {

    private static final String SCHEME = "https";
    private static final String HOST = "translation.googleapis.com";
    private static final String PATH = "language/translate/v2";
    private static final String ENCODING = "UTF-8";
    /**
     * Sent as the key query parameter on every request; set once by the constructor.
     */
    private String apiKey;

    public TranslateApi(String apiKey) {
        this.apiKey = apiKey;
    }

    public Translation translate(String query, String from, String to) {
        Translation translation = null;
        try {
            TranslateResultTask resultTask = new TranslateResultTask(query, from, to);
            // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks rather than queue
            // on the serial executor; get() then holds the caller until doInBackground returns.
            translation = resultTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
        } catch (Exception e) {
            log(e);
            // Reached when the wait is interrupted or the task throws; the object is still created
            // so the log call below can read its getters.
            translation = new Translation(query, from, to);
        }
        log("translate :: %s -> %s : %s => %s",
                translation.getFrom(), translation.getTo(),
                translation.getQuery(), translation.getTranslation());
        return translation;
    }

    public Translation translate(String query, Locale from, Locale to) {
        // Locale.getLanguage gives the lowercase language code, e.g. Locale.FRANCE becomes "fr",
        // which the string overload sends as source or target.
        return translate(query, from.getLanguage(), to.getLanguage());
    }

    public Translation translate(String query, Locale from, String to) {
        return translate(query, from.getLanguage(), to);
    }

    public Translation translate(String query, String from, Locale to) {
        return translate(query, from, to.getLanguage());
    }

    /**
     * Non-static inner class, so doInBackground can read the enclosing instance's apiKey.
     */
    private class TranslateResultTask extends AsyncTask<Void, Void, Translation> {

        private String query;
        private String from;
        private String to;

        private TranslateResultTask(String query, String from, String to) {
            this.query = query;
            this.from = from;
            this.to = to;
        }

        @Override
        protected Translation doInBackground(Void... urls) {
            Translation translation = null;
            try {
                // URLEncoder form-encodes the values, so spaces, plus signs and non-ASCII text in q
                // survive in the query string.
                URI uri = UriComponentsBuilder.newInstance()
                        .scheme(SCHEME)
                        .host(HOST)
                        .path(PATH)
                        .queryParam("key", URLEncoder.encode(apiKey, ENCODING))
                        .queryParam("source", URLEncoder.encode(from, ENCODING))
                        .queryParam("target", URLEncoder.encode(to, ENCODING))
                        .queryParam("q", URLEncoder.encode(query, ENCODING))
                        .build(true).toUri();
                // The query string carries the API key, so only scheme, host and path are logged
                log("Obtaining translation from %s", uri.getScheme() + "://" + uri.getHost() + uri.getPath());
                // A new RestTemplate per request; the converter appended below decodes String
                // bodies as UTF-8.
                RestTemplate restTemplate = new RestTemplate();
                restTemplate.getMessageConverters().add(new StringHttpMessageConverter(Charset.forName(ENCODING)));
                // Plain GET; the whole response body comes back as one String for Gson to parse.
                String result = restTemplate.getForObject(uri, String.class);
                translation = new Gson().fromJson(result, Translation.class);
            } catch (Exception e) {
                log(e);
                // Encoding, network, HTTP status or JSON parse errors all land here and give an
                // empty Translation, which the lines below fill with the inputs.
                translation = new Translation();
            }
            // The request's own inputs overwrite whatever the response held for these fields, so
            // the caller gets back the query and language codes it passed.
            translation.setQuery(query);
            translation.setFrom(from);
            translation.setTo(to);
            return translation;
        }
    }
}
