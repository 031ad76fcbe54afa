package de.quanerio.clansystem.utils.api.rest.routes.filter;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

/**
 * Lets a request through only with the header "Authorization: Bearer <token>"; the token is set
 * once by CertificateManager before the server starts. Everything else is answered with 401.
 */
public class BearerTokenAuthFilter implements Filter {

    /**
     * Static, so one token is shared by every instance of this filter.
     */
    private static String validToken;

    public static void setValidToken(String token) {
        validToken = token;
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        String header = ((HttpServletRequest) request).getHeader("Authorization");

        // While no token is set, every request is refused. The match is exact: "Bearer" with that
        // case, one space, then the token.
        if (validToken == null || header == null || !header.equals("Bearer " + validToken)) {
            HttpServletResponse resp = (HttpServletResponse) response;
            resp.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
            resp.getWriter().write("Unauthorized");
            return;
        }
        chain.doFilter(request, response);
    }
}
