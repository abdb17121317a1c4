/*
 * Declares five auth operations over a target host, its HTTP response and the request context: a
 * boolean test, a String-to-Header map, a queue of scheme and credentials pairs built from such a
 * map, and two void calls taking a scheme.
 */
package org.a.a.b;

import java.util.Map;
import java.util.Queue;

import org.a.a.a.a;
import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScheme;
import org.apache.http.protocol.HttpContext;

public interface b_2 {

    boolean a(
            HttpHost authhost, HttpResponse response, HttpContext context);

    Map<String, Header> b(
            HttpHost authhost, HttpResponse response, HttpContext context);

    Queue<a> a(
            Map<String, Header> challenges,
            HttpHost authhost, HttpResponse response, HttpContext context);

    void a(HttpHost authhost, AuthScheme authScheme, HttpContext context);

    void b(HttpHost authhost, AuthScheme authScheme, HttpContext context);

}
