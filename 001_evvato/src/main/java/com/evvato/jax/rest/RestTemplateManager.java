/*
 * Picks one of two optional RestTemplate beans by checking which configured base URL a request URL
 * contains.
 */
package com.evvato.jax.rest;

import com.evvato.jax.AppConfig;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

@Component
public class RestTemplateManager {
	
	@Autowired(required=false)
	private RestTemplate restTemplateMsSp;
	
	@Autowired(required=false)
	private RestTemplate restTemplateExtApi;
	
	@Autowired
	private AppConfig appConfig;
	
	public RestTemplate getCustomRestTemplate(String url) {
		RestTemplate restTemplate = null;
		// Both checks run in turn, so a URL containing both configured URLs gets the external-API
		// template. A blank or unmatched URL returns null, and so does a match whose bean was
		// never wired.
		if (StringUtils.isNotBlank(url) && url.contains(appConfig.getServiceProviderURL())) {
			restTemplate = restTemplateMsSp;
		} 
		if (StringUtils.isNotBlank(url) && url.contains(appConfig.getMyratebUrl())) {
			restTemplate = restTemplateExtApi;
		}
		return restTemplate;
	}
}
