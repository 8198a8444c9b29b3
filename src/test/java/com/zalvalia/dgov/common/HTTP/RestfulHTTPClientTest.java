/*
 * Checks how RestfulHTTPClient builds GET, JSON POST and form POST requests by calling a local
 * echo server and comparing its reply text. Each reply reads method|usr header|query|body, so one
 * string shows whether placeholders were filled, the usr header sent and the body encoded.
 */
package com.zalvalia.dgov.common.HTTP;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.util.StreamUtils;

public class RestfulHTTPClientTest
{
	private static final RestfulHTTPClient restClt = Stubbed.bean(RestfulHTTPClient.class);

	private static String echo;

	/** No stand-in takes JSON: a tiny server sends back the method, the usr header, the query and the body it got. */
	@BeforeClass
	public static void startEcho() throws IOException
	{
		// Port 0 lets the system pick a free port; the real one is read back after start.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", ex -> {
			String body = StreamUtils.copyToString(ex.getRequestBody(), StandardCharsets.UTF_8);
			// A missing header or query prints as null, which the expected strings rely on.
			byte[] reply = (ex.getRequestMethod() + "|" + ex.getRequestHeaders().getFirst("usr") + "|" + ex.getRequestURI().getQuery() + "|" + body).getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, reply.length);
			try (OutputStream out = ex.getResponseBody())
			{
				out.write(reply);
			}
		});
		server.start();
		echo = "http://localhost:" + server.getAddress().getPort() + "/echo";
	}

	private static Map<String, Object> vars()
	{
		// The space in a b shows how a filled placeholder is encoded; the server reads the query
		// back decoded.
		return Collections.<String, Object> singletonMap("id", "a b");
	}

	@Test
	public void getFillsPlaceholdersAndSendsUsr()
	{
		assertEquals("GET|u1|id=a b|", restClt.get(echo + "?id={id}", vars(), "u1").getBody());
	}

	@Test
	public void postSendsObjectAsJson()
	{
		assertEquals("POST|u1|id=a b|{\"k\":1}", restClt.post(echo + "?id={id}", vars(), Collections.singletonMap("k", 1), "u1").getBody());
		// Without a user the usr header is sent empty, and a plain string goes out as a quoted
		// JSON string.
		assertEquals("POST||null|\"abc\"", restClt.post(echo, "abc").getBody());
	}

	@Test
	public void postFormSendsForm()
	{
		MultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
		params.add("a", "1");
		params.add("b", "x y");
		// Form posts send no usr header, and the body is URL-encoded with + for the space.
		assertEquals("POST|null|id=a b|a=1&b=x+y", restClt.postForm(echo + "?id={id}", vars(), params).getBody());
	}
}
