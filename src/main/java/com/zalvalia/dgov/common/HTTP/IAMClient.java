/*
 * Fetches user, company and department records from a remote identity service over GET. Each
 * response is parsed with fastjson into IAMResult, and its data part is then parsed into typed
 * IAMInfo objects. Users and departments are cached per instance in weak-keyed maps, while company
 * lookups are fetched anew each time. getIAMUserById calls getIAMCompanyInfo so that each cached
 * user carries its company's id and name. clearCache empties both maps.
 */
package com.zalvalia.dgov.common.HTTP;

import com.alibaba.fastjson.JSON;
import com.fasterxml.jackson.core.type.TypeReference;
import com.zalvalia.common.util.EnvUtil;
import com.zalvalia.dgov.common.iam.IAMInfo;
import com.zalvalia.dgov.common.iam.IAMInfoDeptAttribute;
import com.zalvalia.dgov.common.iam.IAMInfoUserAttribute;
import com.zalvalia.dgov.common.iam.IAMResult;
import com.zalvalia.dgov.common.util.JSONUtil;
import com.zalvalia.dgov.common.util.StringUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("iamClt")
public class IAMClient
{

	private String apiConfigVariable = "DEPEND_IAM_API";

	public String getApiConfigVariable()
	{
		return apiConfigVariable;
	}

	private Map<String, IAMInfo<IAMInfoUserAttribute>> userCache = Collections.synchronizedMap(new WeakHashMap<String, IAMInfo<IAMInfoUserAttribute>>());

	private Map<String, IAMInfo<IAMInfoDeptAttribute>> deptCache = Collections.synchronizedMap(new WeakHashMap<String, IAMInfo<IAMInfoDeptAttribute>>());

	public void setApiConfigVariable(String apiConfigVariable)
	{
		this.apiConfigVariable = apiConfigVariable;
	}

	@Autowired
	RestfulHTTPClient restClt;

	// 通过用户编号查询用户信息
	public IAMInfo<IAMInfoUserAttribute> getIAMUserById(String id)
	{
		IAMInfo<IAMInfoUserAttribute> user = userCache.get(id);
		if (user == null)
		{
			// The {uuid} placeholder in this template is filled from params by the REST client.
			String api = EnvUtil.getVal(apiConfigVariable) + "/users/queryUserInfoByUuid/{uuid}";
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("uuid", id);
			String iamUserRespBody = restClt.get(api, params).getBody();
			IAMResult iamUserResp = JSON.parseObject(iamUserRespBody, IAMResult.class);
			// On an unsuccessful query null is returned and nothing is cached.
			if (iamUserResp.isQuerySuccess())
			{
				// The company is then looked up by the attributes' cn value. Because
				// getIAMCompanyInfo never returns null, a failed company query sets id and name
				// from an empty object. The user is cached under the uuid from the response, so a
				// later call hits the cache only when that equals the requested id.
				user = JSONUtil.getObject(iamUserResp.getDataInJSONStr(), new TypeReference<IAMInfo<IAMInfoUserAttribute>>()
				{
				});

                // 需要查询所属公司
                IAMInfo<IAMInfoDeptAttribute> comp = getIAMCompanyInfo(user.getAttributes().getCn());
                // 设置公司信息
                user.getAttributes().setCompanyId(comp.getUuid());
                user.getAttributes().setCompanyName(comp.getDisplayName());

				// 放入缓存
				userCache.put(user.getUuid(), user);
			}
		}
		return user;
	}

	// 通过用户账号查询所属公司信息
	public IAMInfo<IAMInfoDeptAttribute> getIAMCompanyInfo(String account)
	{
		// Not cached: every call sends a request, with the account appended directly to the path.
		IAMInfo<IAMInfoDeptAttribute> comp = null;

		// 查询公司的api是/users/queryCompanyByUserName/{account}
		String api = EnvUtil.getVal(apiConfigVariable) + "/users/queryCompanyByUserName/" + account;

        String iamCompRespBody = restClt.get(api, new HashMap<String, Object>()).getBody();
        IAMResult iamCompResp = JSON.parseObject(iamCompRespBody, IAMResult.class);
        if (iamCompResp.isQuerySuccess())
        {
            comp= JSONUtil.getObject(iamCompResp.getDataInJSONStr(), new TypeReference<IAMInfo<IAMInfoDeptAttribute>>()
                {
                });
        }
        // An empty IAMInfo replaces a failed result so callers can read its fields without a null
        // check.
        if (comp == null){
        	comp = new IAMInfo<IAMInfoDeptAttribute>();
        }
        return comp;
	}

	// 通过部门编号查询部门信息
	public IAMInfo<IAMInfoDeptAttribute> getIAMDeptInfo(String deptId)
	{
		IAMInfo<IAMInfoDeptAttribute> dept = deptCache.get(deptId);
		if (dept == null)
		{
			String api = EnvUtil.getVal(apiConfigVariable) + "/depts/" + deptId;
			String iamDeptBody = restClt.get(api, new HashMap<String, Object>()).getBody();
			IAMResult iamDeptResp = JSON.parseObject(iamDeptBody, IAMResult.class);
			if (iamDeptResp.isQuerySuccess())
			{
				dept = JSONUtil.getObject(iamDeptResp.getDataInJSONStr(), new TypeReference<IAMInfo<IAMInfoDeptAttribute>>()
				{
				});
			}
			// A failed query stores null, but get also returns null for it, so the next call
			// queries again.
			deptCache.put(deptId, dept);
		}
		// Callers always get an IAMInfo, empty when the query failed.
		if (dept == null){
			dept = new IAMInfo<IAMInfoDeptAttribute>();
		}
		
		return dept;
	}
	
	public List<IAMInfo<IAMInfoDeptAttribute>> getDeptInfoInComp(String compId, Boolean all)
	{
		List<IAMInfo<IAMInfoDeptAttribute>> deptList = new LinkedList<IAMInfo<IAMInfoDeptAttribute>>();
		
		String ifQueryAllDept = "1";
		
		// The Boolean is unboxed here, so it must not be null. True selects code 2 for all
		// descendants; otherwise code 1 returns direct children only.
		if (all){
			ifQueryAllDept = "2";
		}

		// An empty compId returns the empty list without sending any request.
		if (StringUtil.isNotEmpty(compId))
		{
			// api 为/depts/queryDepartmentsByParentUuid/{ifQueryAllDept}/{companyUUID}
			// 如果ifQueryAllDept为1则为查询父节点下的所有直接子节点（不包含下次子节点）；如果ifQueryAllDept为2则为查询父节点下的所有子节点(包含下级子节点)
			String api = EnvUtil.getVal(apiConfigVariable) + "/depts/queryDepartmentsByParentUuid/" + ifQueryAllDept + "/" + compId;
			
			String iamDeptBody = restClt.get(api).getBody();
			IAMResult iamDeptResp = JSON.parseObject(iamDeptBody, IAMResult.class);
			if (iamDeptResp.isQuerySuccess() && StringUtil.isNotEmpty(iamDeptResp.getData()))
			{
				// The data string carries backslash-escaped quotes; turning each into a plain
				// quote gives JSON the parser accepts.
				String deptListJSON = iamDeptResp.getData().replace("\\\"", "\"");
				deptList = JSONUtil.getObject(deptListJSON, new TypeReference<List<IAMInfo<IAMInfoDeptAttribute>>>()
				{
				});
			}
		}
		
		return deptList;
	}

	public void clearCache()
	{
		deptCache.clear();
		userCache.clear();
	}

}
