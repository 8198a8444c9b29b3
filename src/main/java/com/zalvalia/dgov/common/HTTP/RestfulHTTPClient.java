/*
 * Wraps a RestTemplate so that every call returns the raw response body as a String. The get and
 * post overloads all go through the five-argument exchange. It builds a JSON entity with a usr
 * header, empty when none is given, and expands {name} placeholders in the URL from urlVars.
 * postForm instead sends a form-encoded body without the usr header.
 */
package com.zalvalia.dgov.common.HTTP;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * 
 * @Filename RestfulHTTPClient.java
 *
 * @Description 通过RestTemplate调用http接口，返回值为string
 */
@Service("restClt")
public class RestfulHTTPClient
{

	@Autowired
	RestTemplate restSvc;

	public ResponseEntity<String> post(String url, Object obj)
	{
		// With an empty urlVars map the URL must contain no placeholders, since no values are
		// supplied for them.
		return exchange(url, new HashMap<String, Object>(), obj, HttpMethod.POST, "");
	}

	public ResponseEntity<String> post(String url, Map<String, Object> urlVars, Object obj, String usr)
	{
		return exchange(url, urlVars, obj, HttpMethod.POST, usr);
	}

	public ResponseEntity<String> post(String url, Map<String, Object> urlVars, final Object obj)
	{
		return exchange(url, urlVars, obj, HttpMethod.POST, "");
	}

	public ResponseEntity<String> postForm(String url, Map<String, Object> urlVars, MultiValueMap<String, String> params)
	{
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
		// RestTemplate writes params as application/x-www-form-urlencoded fields because of the
		// content type set above.
		HttpEntity<Object> entity = new HttpEntity<>(params, headers);
		return restSvc.exchange(url, HttpMethod.POST, entity, String.class, urlVars);
	}

	public ResponseEntity<String> get(String url, Map<String, Object> urlVars, String usr)
	{
		// A null body yields an entity that carries headers only.
		return exchange(url, urlVars, null, HttpMethod.GET, usr);
	}
	
	public ResponseEntity<String> get(String url, Map<String, Object> urlVars)
	{
		return exchange(url, urlVars, null, HttpMethod.GET, "");

	}

	public ResponseEntity<String> get(String url)
	{
		return exchange(url, new HashMap<String, Object>(), null, HttpMethod.GET, "");
	}

	private <T> ResponseEntity<String> exchange(String url, Map<String, Object> urlVars, Object obj, HttpMethod method, String usr)
	{
		return restSvc.exchange(url, method, jsonDefaultHttpEntity(obj, usr), String.class, urlVars);
	}

	private <T> ResponseEntity<String> exchange(String url, Object obj, HttpMethod method, String usr)
	{
		return restSvc.exchange(url, method, jsonDefaultHttpEntity(obj, usr), String.class);
	}

	private HttpEntity<?> jsonDefaultHttpEntity(Object obj, String usr)
	{
		HttpHeaders headers = new HttpHeaders();
		headers.set(HttpHeaders.CONTENT_TYPE, "application/json; charset=UTF-8");
		headers.set("usr", usr);
		// The body is serialized here with fastjson, so callers pass plain objects rather than
		// JSON text; a null object sends no body.
		return new HttpEntity<>(obj == null ? null : JSON.toJSONString(obj), headers);
	}

}
