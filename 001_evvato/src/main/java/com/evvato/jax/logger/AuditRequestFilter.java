/*
 * Servlet filter that, before passing each request on down the chain, sets the actor id in
 * AppContextUtil from an optional AuditDetailProvider bean. Its order value of Integer.MAX_VALUE
 * gives it the lowest precedence among ordered filters.
 */
package com.evvato.jax.logger;

import com.evvato.jax.AppContextUtil;

import java.io.IOException;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

@Component
@Order(value = Integer.MAX_VALUE)
public class AuditRequestFilter implements Filter {

	public final static int AUDIT_PRECEDENCE = Integer.MAX_VALUE;

	
	@Autowired(required=false)
	AuditDetailProvider auditDetailProvider;

	public AuditRequestFilter() {
	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
	}

	@Override
	public void doFilter(ServletRequest req, ServletResponse resp, FilterChain fc)
			throws IOException, ServletException {
		// The provider bean is optional (required=false). Without it this step is skipped and the
		// request passes straight through.
		if(auditDetailProvider != null) {
			AppContextUtil.setActorId(auditDetailProvider.getActor());
		}
		fc.doFilter(req, resp);
	}

	@Override
	public void destroy() {

	}

}
