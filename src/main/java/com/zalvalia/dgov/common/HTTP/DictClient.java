/*
 * Looks up dictionary entries from a remote dictionary service and keeps them in two process-wide
 * caches, one keyed by entry code and one holding each parent code's child list. getById and
 * getByParentId read the caches first. On a miss they call addDictToCache, which fetches all
 * children of one parent code and fills both maps before the cache is read again. getByParentIdAll
 * skips the caches and posts one query sized to return every child. clearCache empties both maps
 * so later lookups refetch.
 */
package com.zalvalia.dgov.common.HTTP;

import com.alibaba.fastjson.JSON;
import com.fasterxml.jackson.core.type.TypeReference;
import com.zalvalia.common.util.EnvUtil;
import com.zalvalia.dgov.common.commonservice.Dict;
import com.zalvalia.dgov.common.commonservice.DictQueryAllResult;
import com.zalvalia.dgov.common.commonservice.DictResult;
import com.zalvalia.dgov.common.commonservice.PageBean;
import com.zalvalia.dgov.common.util.JSONUtil;
import com.zalvalia.dgov.common.util.StringUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * 字典类，主要用于获取字典，使用获取过就存在缓存里面了，一次新建或者刷新进程即可
 * 
 * @Filename DictClient.java
 */
@Service("dicClt")
public class DictClient
{
	@Autowired
	private RestfulHTTPClient restClt;

	@Autowired
    private RestTemplate restTemplate;

	/**
	 * Name handed to EnvUtil.getVal for the service base URL; the caches are static, so instances
	 * set to different names still share entries.
	 */
	private String apiConfigVariable = "DEPEND_DIC_API";

	public String getApiConfigVariable() {
		return apiConfigVariable;
	}

	public void setApiConfigVariable(String apiConfigVariable) {
		this.apiConfigVariable = apiConfigVariable;
	}

	// 字典缓存
	private static Map<String, Dict> cache = Collections.synchronizedMap(new WeakHashMap<String, Dict>());

	// 字典列表缓存
	private static Map<String, List<Dict>> dicListCache = Collections.synchronizedMap(new WeakHashMap<String, List<Dict>>());

	// 通过id获取字典
	public Dict getById(String id)
	{
		Dict dict = cache.get(id);
		// The id must contain an underscore: the text before the last one is the parent code, so
		// A_01_3 triggers a fetch of the children of A_01.
		if (dict == null)
		{
			// 先取出父元素编号
			addDictToCache(id.substring(0, id.lastIndexOf("_")));
			// 然后从缓存中获取
			dict = cache.get(id);
			if (dict == null)
			{
				// A code the fetch did not return yields an empty Dict that is not cached, so the
				// next call for it queries again.
				dict = new Dict();
			}
		}
		return dict;
	}

	// 通过父编号获取列表
	public List<Dict> getByParentId(String parentId)
	{
		List<Dict> dictList = dicListCache.get(parentId);
		if (dictList == null)
		{
			addDictToCache(parentId);
			// 然后从缓存中获取
			dictList = dicListCache.get(parentId);
		}
		// Null when the remote query fails, because nothing is then stored under parentId.
		return dictList;
	}

    // 通过父编号获取列表(全部)
    public List<Dict> getByParentIdAll(String parentId)
    {
        String url= StringUtil.mergeUrl(EnvUtil.getVal(apiConfigVariable), "datadic/query");
        MultiValueMap<String, Object> criteria = new LinkedMultiValueMap<String, Object>();
        criteria.add("pageNo", "1");
        // One page as large as an int allows, so all children arrive in a single response.
        criteria.add("pageSize", String.valueOf(Integer.MAX_VALUE));
        criteria.add("conditions", "{dcPcode:'" + parentId + "'}"); //按父编码查询
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        ResponseEntity<String> response = restTemplate.exchange(url, HttpMethod.POST, new HttpEntity<MultiValueMap<String, Object>>(criteria, headers), String.class);
        DictQueryAllResult queryAllResult = JSON.parseObject(response.getBody(), DictQueryAllResult.class);
        List<Dict> result = new LinkedList<Dict>();
        // If the body parses to null the empty list is returned; otherwise the response's list is
        // returned as is.
        if (queryAllResult!=null)
        {
            result = queryAllResult.getData();
        }
        return result;
    }

	public void clearCache()
	{
		cache.clear();
		dicListCache.clear();
	}

	private void addDictToCache(String parentId)
	{
		String api = StringUtil.mergeUrl(EnvUtil.getVal(apiConfigVariable), "datadic/getChildDataDic?dicPcode={pcode}");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("pcode", parentId); // 设置父编码
		String dictQueryResultStr = restClt.get(api, params).getBody();
		// 解析dictQueryResultStr
		DictResult dictQueryResult = JSON.parseObject(dictQueryResultStr, DictResult.class);
		// An unsuccessful result caches nothing; on success each child is stored under its code
		// and the same list object under parentId.
		if (dictQueryResult.isQuerySuccess())
		{
			// 取出data
			PageBean<Dict> dictPage = JSONUtil.getObject(dictQueryResult.getDataInJSONStr(), new TypeReference<PageBean<Dict>>()
			{
			});
			// 填入cache
			for (Dict dic : dictPage.getList())
			{
				cache.put(dic.getDcCode(), dic);
			}
			// 还有放入dicListCache
			dicListCache.put(parentId, dictPage.getList());
		}
	}
	
}
