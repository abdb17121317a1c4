/*
 * Declares two calls on a request, its response and the context. One returns a boolean and the
 * other an HttpUriRequest.
 */
package org.a.a.b;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

public interface e_2 {

    boolean a(HttpRequest request, HttpResponse response, HttpContext context);

    HttpUriRequest b(HttpRequest request, HttpResponse response, HttpContext context);
}
