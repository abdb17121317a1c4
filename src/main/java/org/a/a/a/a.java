package org.a.a.a;

import org.apache.http.auth.AuthScheme;
import org.apache.http.auth.Credentials;

/**
 * Pairs an auth scheme with its credentials. Each argument is passed to Args.notNull with a label
 * before it is stored.
 */
public final class a {

    private final AuthScheme a_3;
    private final Credentials b;

    public a(final AuthScheme authScheme, final Credentials creds) {
        super();
        org.apache.http.util.Args.notNull(authScheme, "Auth scheme");
        org.apache.http.util.Args.notNull(creds, "User credentials");
        this.a_3 = authScheme;
        this.b = creds;
    }

    public AuthScheme a() {
        return this.a_3;
    }

    public Credentials b() {
        return this.b;
    }

    @Override
    public String toString() {
        // Only the scheme is printed; the credentials never appear.
        return this.a_3.toString();
    }

}
