package com.tencent.wxop.stat.a;

import android.content.Context;

import com.tencent.wxop.stat.y;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stat records for tests. d's constructor is package-private, so the subclasses sit in d's
 * package; like real records each names its type as a constant, since d's constructor asks b().
 */
public class TestStatRecords {

    // A session record that adds one key of its own
    public static class Session extends d {
        public Session(Context context, int sessionId, y config) {
            super(context, sessionId, config);
        }

        @Override
        public boolean a(JSONObject json) throws JSONException {
            json.put("own", "value");
            return true;
        }

        @Override
        public e b() {
            return e.SESSION_ENV;
        }
    }

    // A network record whose own part fails
    public static class Network extends d {
        public Network(Context context, int sessionId, y config) {
            super(context, sessionId, config);
        }

        @Override
        public boolean a(JSONObject json) throws JSONException {
            throw new JSONException("record failed");
        }

        @Override
        public e b() {
            return e.NETWORK_DETECTOR;
        }
    }
}
