/*
 * Blocks HTTP OPTIONS requests with a 405 unless the app.http.method.allowed.options property is
 * true or the request's Origin host appears in app.cors.enabled.hosts; every other method passes
 * straight down the filter chain.
 */
package com.evvato.jax.filter;

import com.evvato.jax.logger.LoggerService;

import java.io.IOException;
import java.net.URI;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Component;
import org.springframework.web.filter.OncePerRequestFilter;

@Component
public class MethodFilter extends OncePerRequestFilter {

	@Value("${app.http.method.allowed.options:false}")
	private boolean isHttpOptionsAllowed;

	@Value("${app.cors.enabled.hosts:}")
	private String corsEnabledHosts;
	
	private static Logger LOGGER = LoggerService.getLogger(MethodFilter.class);

	@Override
	protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
			throws ServletException, IOException {
		boolean isMethodAllowed = true;
		if (request.getMethod().equals(HttpMethod.OPTIONS.name())) {
			// by default not allowed
			if (!isHttpOptionsAllowed) {
				isMethodAllowed = false;
			}
			boolean isCorsEnabled = false;
			try {
				if (StringUtils.isNotBlank(corsEnabledHosts)) {
					String origin = request.getHeader(HttpHeaders.ORIGIN);
					if (StringUtils.isNotBlank(origin)) {
						URI originUri = URI.create(origin);
						String host = originUri.getHost();
						if (corsEnabledHosts.contains(host)) {
							isCorsEnabled = true;
						}
					}
				}
			} catch (Exception ex) {
				LOGGER.error("Error occured in method filter ", ex);
			}
			if (isCorsEnabled) {
				isMethodAllowed = true;
			}
		}
		// A blocked request gets 405 and the chain is not called, so no later filter or handler
		// sees it.
		if (!isMethodAllowed) {
			// method not allowed
			response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
		} else {
			filterChain.doFilter(request, response);
		}
	}
}
