/*
 * Stand-in, for the tests and the example only, of the outside services that the clients call, on one
 * HTTP server with its data in memory, loaded from stubs/data.json:
 * - /iam: a plain stand-in of the IAM identity service (users, departments, companies as one tree);
 * - /dic: a small working replacement of the data dictionary service;
 * - /commonservice: a small working replacement of the common service (the users holding a role in a unit);
 * - /bpm: BpmStub, a plain stand-in of the BPM workflow engine, behind Basic sign-in.
 */
package com.zalvalia.stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.util.StreamUtils;

public class StubServer implements HttpHandler
{
	/** The port that the shipped settings (dgov-common.properties) name. */
	public static final int DEFAULT_PORT = 18080;

	private final JSONObject data;

	private final BpmStub bpm;

	private StubServer(JSONObject data)
	{
		this.data = data;
		this.bpm = new BpmStub(this);
	}

	public static void main(String[] args) throws IOException
	{
		int port = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT).getAddress().getPort();
		System.out.println("Stub services on http://localhost:" + port + "/iam, /dic, /commonservice and /bpm");
	}

	/**
	 * Starts the server on localhost; port 0 takes a free port, which getAddress() then tells.
	 */
	public static HttpServer start(int port) throws IOException
	{
		byte[] json = Files.readAllBytes(Paths.get("stubs", "data.json"));
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", new StubServer(JSON.parseObject(new String(json, StandardCharsets.UTF_8))));
		server.start();
		return server;
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException
	{
		String[] path = ex.getRequestURI().getPath().substring(1).split("/", 2);
		Map<String, List<String>> q = params(ex.getRequestURI().getRawQuery());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded"))
		{
			q.putAll(params(StreamUtils.copyToString(ex.getRequestBody(), StandardCharsets.UTF_8)));
		}
		Object answer = null;
		if (path.length == 2)
		{
			switch (path[0])
			{
				case "iam":
					answer = iam(path[1].split("/"));
					break;
				case "dic":
					answer = dictionary(path[1], q);
					break;
				case "commonservice":
					answer = commonService(path[1], q);
					break;
				case "bpm":
					// The engine asks for Basic sign-in; any user and password pass.
					if (ex.getRequestHeaders().getFirst("Authorization") == null)
					{
						ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"bpm\"");
						ex.sendResponseHeaders(401, -1);
						ex.close();
						return;
					}
					answer = bpm.handle(path[1], ex.getRequestMethod(), q);
					break;
			}
		}
		byte[] body = (answer == null ? "not found" : answer instanceof String ? (String) answer : JSON.toJSONString(answer)).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(answer == null ? 404 : 200, body.length);
		try (OutputStream out = ex.getResponseBody())
		{
			out.write(body);
		}
	}

	private Object iam(String[] p)
	{
		Object found = null;
		if (p.length == 3 && p[1].equals("queryUserInfoByUuid"))
		{
			JSONObject user = find("users", "uuid", p[2]);
			if (user != null)
			{
				JSONObject attributes = new JSONObject();
				attributes.put("cn", user.getString("cn"));
				JSONObject info = unitInfo(user);
				info.put("attributes", attributes);
				info.put("parent", unitInfo(find("units", "uuid", user.getString("dept"))));
				found = info;
			}
		} else if (p.length == 3 && p[1].equals("queryCompanyByUserName"))
		{
			JSONObject user = find("users", "cn", p[2]);
			if (user != null)
			{
				JSONObject unit = find("units", "uuid", user.getString("dept"));
				while (unit.getString("parent") != null)
				{
					unit = find("units", "uuid", unit.getString("parent"));
				}
				found = unitInfo(unit);
			}
		} else if (p.length == 4 && p[1].equals("queryDepartmentsByParentUuid"))
		{
			if (find("units", "uuid", p[3]) != null)
			{
				JSONArray depts = new JSONArray();
				for (JSONObject dept : below(p[3], "2".equals(p[2])))
				{
					depts.add(unitInfo(dept));
				}
				// The identity service sends this list as a JSON string.
				found = depts.toJSONString();
			}
		} else if (p.length == 2 && p[0].equals("depts"))
		{
			JSONObject dept = find("units", "uuid", p[1]);
			found = dept == null ? null : unitInfo(dept);
		}
		return queryResult(found);
	}

	private Object dictionary(String path, Map<String, List<String>> q)
	{
		if (path.equals("datadic/getChildDataDic"))
		{
			List<JSONObject> list = select("dicts", "dcPcode", first(q, "dicPcode"));
			JSONObject page = new JSONObject();
			page.put("list", list);
			return queryResult(list.isEmpty() ? null : page);
		}
		if (path.equals("datadic/query"))
		{
			List<JSONObject> list = select("dicts", "dcPcode", JSON.parseObject(first(q, "conditions")).getString("dcPcode"));
			JSONObject result = new JSONObject();
			result.put("data", page(list, first(q, "pageNo"), first(q, "pageSize")));
			return result;
		}
		return null;
	}

	private Object commonService(String path, Map<String, List<String>> q)
	{
		if (!path.equals("common/get/unit/role/users"))
		{
			return null;
		}
		String unitId = first(q, "unitId");
		Set<String> units = new HashSet<String>();
		units.add(unitId);
		if ("1".equals(first(q, "isContainNextLevel")))
		{
			for (JSONObject unit : below(unitId, true))
			{
				units.add(unit.getString("uuid"));
			}
		}
		JSONArray users = new JSONArray();
		for (JSONObject member : select("roles", "roleId", first(q, "roleId")))
		{
			if (units.contains(member.getString("unitId")))
			{
				JSONObject user = new JSONObject();
				user.put("userId", member.getString("userId"));
				user.put("userName", find("users", "uuid", member.getString("userId")).getString("displayName"));
				users.add(user);
			}
		}
		JSONObject result = new JSONObject();
		result.put("data", users);
		// JSONP with a callback name of four letters.
		return "jsnp(" + result.toJSONString() + ")";
	}

	private static JSONObject queryResult(Object found)
	{
		JSONObject result = new JSONObject();
		result.put("querySuccess", found != null);
		result.put("data", found);
		return result;
	}

	/** A unit or a user as the identity service gives it, with the chain of its parent units. */
	private JSONObject unitInfo(JSONObject entry)
	{
		JSONObject info = new JSONObject();
		info.put("uuid", entry.getString("uuid"));
		info.put("displayName", entry.getString("displayName"));
		if (entry.getString("parent") != null)
		{
			info.put("parent", unitInfo(find("units", "uuid", entry.getString("parent"))));
		}
		return info;
	}

	/** The units right below a unit, or with all, every unit below it. */
	private List<JSONObject> below(String uuid, boolean all)
	{
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject unit : select("units", "parent", uuid))
		{
			found.add(unit);
			if (all)
			{
				found.addAll(below(unit.getString("uuid"), true));
			}
		}
		return found;
	}

	List<JSONObject> select(String table, String field, String value)
	{
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (int i = 0; i < data.getJSONArray(table).size(); i++)
		{
			JSONObject row = data.getJSONArray(table).getJSONObject(i);
			if (value != null && value.equals(row.getString(field)))
			{
				found.add(row);
			}
		}
		return found;
	}

	JSONObject find(String table, String field, String value)
	{
		List<JSONObject> found = select(table, field, value);
		return found.isEmpty() ? null : found.get(0);
	}

	/** One page of a list, pages counted from 1; a page size up to Integer.MAX_VALUE is taken. */
	static <T> List<T> page(List<T> list, String pageNo, String pageSize)
	{
		long size = Long.parseLong(pageSize);
		long from = Math.min((Long.parseLong(pageNo) - 1) * size, list.size());
		return list.subList((int) from, (int) Math.min(from + size, list.size()));
	}

	static String first(Map<String, List<String>> q, String name)
	{
		List<String> values = q.get(name);
		return values == null ? null : values.get(0);
	}

	/** The pairs of a query string or a form body, each name with all its values in order. */
	private static Map<String, List<String>> params(String encoded) throws IOException
	{
		Map<String, List<String>> q = new HashMap<String, List<String>>();
		if (encoded != null && !encoded.isEmpty())
		{
			for (String pair : encoded.split("&"))
			{
				String[] nv = pair.split("=", 2);
				String name = URLDecoder.decode(nv[0], "UTF-8");
				if (!q.containsKey(name))
				{
					q.put(name, new ArrayList<String>());
				}
				q.get(name).add(nv.length > 1 ? URLDecoder.decode(nv[1], "UTF-8") : "");
			}
		}
		return q;
	}
}
