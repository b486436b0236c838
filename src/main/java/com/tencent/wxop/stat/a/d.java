/*
 * Base for statistics events that serialize to JSON. The constructor records the creation time in
 * seconds, the session id and several context-derived strings, and a non-null y may override three
 * of those when l.c accepts its values. g() writes the shared fields and then lets the subclass
 * add its own through a(JSONObject). The static j is shared by all instances. It is recomputed
 * only when h.b(j) is false, and it falls back to "0" when l.c rejects it.
 */
package com.tencent.wxop.stat.a;

import android.content.Context;

import com.tencent.wxop.stat.am;
import com.tencent.wxop.stat.b.l;
import com.tencent.wxop.stat.b.r;
import com.tencent.wxop.stat.v;
import com.tencent.wxop.stat.y;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class d {
    protected static String j = null;
    protected String b = null;
    protected com.tencent.wxop.stat.b.c e_2 = null;
    protected String g = null;
    protected Context l_2;
    protected String h = null;
    protected String i = null;
    protected long c;
    protected int d;
    protected int f;
    protected boolean k = false;
    private y a = null;

    d(Context context, int sessionId, y config) {
        this.l_2 = context;
        // Stored in seconds, so 12345678 ms becomes 12345.
        this.c = System.currentTimeMillis() / 1000;
        this.d = sessionId;
        this.h = v.b(context);
        this.i = l.j(this.l_2);
        this.b = v.a(this.l_2);
        if (config != null) {
            this.a = config;
            if (l.c(this.a.c())) {
                this.b = this.a.c();
            }
            if (l.c(this.a.d())) {
                this.h = this.a.d();
            }
            if (l.c(this.a.b())) {
                this.i = this.a.b();
            }
            this.k = this.a.e();
        }
        this.g = v.d(this.l_2);
        this.e_2 = am.a(this.l_2).b(this.l_2);
        // b() is called from the constructor, so subclasses must return their type without relying
        // on their own fields. For NETWORK_DETECTOR, f is the negated a() of that type. Otherwise
        // it comes from l.q.
        if (b() != e.NETWORK_DETECTOR) {
            this.f = l.q(this.l_2);
        } else {
            this.f = -e.NETWORK_DETECTOR.a();
        }
        if (!com.tencent.a.a.a.a.h.b(j)) {
            j = v.e(context);
            if (!l.c(j)) {
                j = "0";
            }
        }
    }

    public abstract boolean a(JSONObject jSONObject) throws JSONException;

    public abstract e b();

    public final long c() {
        return this.c;
    }

    public final y d() {
        return this.a;
    }

    public final Context e() {
        return this.l_2;
    }

    public final boolean f() {
        return this.k;
    }

    /**
     * Writes the shared fields and then returns the subclass's a(JSONObject) result. Any exception
     * yields false and leaves the object partly filled.
     */
    private boolean b(JSONObject jsonObject) {
        try {
            r.a(jsonObject, "ky", this.b);
            jsonObject.put("et", b().a());
            if (this.e_2 != null) {
                jsonObject.put("ui", this.e_2.a());
                r.a(jsonObject, "mc", this.e_2.b());
                int userType = this.e_2.d();
                jsonObject.put("ut", userType);
                if (userType == 0 && l.t(this.l_2) == 1) {
                    jsonObject.put("ia", 1);
                }
            }
            r.a(jsonObject, "cui", this.g);
            // av and ch are left out for SESSION_ENV events only.
            if (b() != e.SESSION_ENV) {
                r.a(jsonObject, "av", this.i);
                r.a(jsonObject, "ch", this.h);
            }
            if (this.k) {
                jsonObject.put("impt", 1);
            }
            r.a(jsonObject, "mid", j);
            jsonObject.put("idx", this.f);
            jsonObject.put("si", this.d);
            jsonObject.put("ts", this.c);
            jsonObject.put("dts", l.a(this.l_2, false));
            return a(jsonObject);
        } catch (Throwable th) {
            return false;
        }
    }

    public final String g() {
        try {
            JSONObject httpJsonObject = new JSONObject();
            // The boolean from b is ignored, so a failed or refused fill still serializes whatever
            // was put in before it. Only a throw here yields the empty string.
            b(httpJsonObject);
            return httpJsonObject.toString();
        } catch (Throwable th) {
            return "";
        }
    }
}
